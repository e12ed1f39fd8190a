/*
 * Renders a board screen for one form item. A full-screen RelativeLayout gets a background image
 * or colour, then a server request returns the form's page elements, and each element is placed at
 * its own left/top offset with its own width and height. Video elements play from a local cache or
 * show a thumbnail while a download is requested. Link elements open in an embedded WebView, which
 * gets a session cookie for one URL prefix. Text and image elements are drawn directly, and box,
 * list and block elements become week or status child fragments or trigger a second request whose
 * to-do items fill a RecyclerView. onCreateView must set the context, the REST service, the
 * session id and the container before doDform starts.
 */
package com.jalridor.pos.vendingmachine.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.upload.DownloadVideoUtils;
import com.jalridor.pos.vendingmachine.VendingMachineActivity;
import com.jalridor.pos.vendingmachine.adapter.DformPageBlockAdapter;
import com.jalridor.pos.vendingmachine.adapter.DformPageBoxAdapter;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPageGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformPageGetResponse;
import com.jalridor.pos.vendingmachine.bean.GetDocTodoListRequest_board;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.view.MyImageView;
import com.jalridor.pos.vendingmachine.view.MyLinearLayout;
import com.jalridor.pos.vendingmachine.view.MyTextView;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets its content only from the two-argument constructor. Both network callbacks add views to the
 * same container in the order their responses arrive. An error code of -9 from either request
 * finishes the host activity.
 */
public class StartPlayListFragment extends Fragment {

    /**
     * Used for building views and for Glide loads. It comes from the constructor, or from
     * getActivity() in onCreateView when the no-argument constructor was used or null was passed.
     */
    private Context context;
    /**
     * Form item whose user_input_json styles the background and whose dform_id selects which page
     * elements are fetched.
     */
    private DformGetResponse.Item currentDformItem;
    /**
     * Leaves currentDformItem null, so doDform returns before drawing or requesting anything and
     * the screen stays as inflated.
     */
    public StartPlayListFragment() {

    }

    /**
     * Copies play_dform_id into dform_id on the passed object itself, so the caller's item changes
     * too and dformPageGet later requests pages for play_dform_id. A null dformItem makes this
     * assignment throw.
     */
    public StartPlayListFragment(Context context, DformGetResponse.Item dformItem) {
        this.context = context;
        this.currentDformItem = dformItem;
        currentDformItem.dform_id = currentDformItem.play_dform_id;
    }

    /**
     * Root view inflated in onCreateView; also passed to initView for the view lookups.
     */
    private View mView;
    /**
     * Full-screen background image view from the inflated layout. It is re-added to rv_dform_main
     * as its first child when a background image URL is set.
     */
    private ImageView iv_main;
    /**
     * Container that receives every page element. Elements are positioned through RelativeLayout
     * params, so server coordinates are pixel offsets from its top-left corner.
     */
    private RelativeLayout rv_dform_main;
    /**
     * Pixels per sp on this display. Dividing a pixel font size by it gives the sp value that
     * setTextSize(float) expects; for example, 36 px at 2.0 becomes 18 sp, which renders as 36 px
     * again.
     */
    public float scaledDensity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework attaches the view that onCreateView
        // returns.
        mView = inflater.inflate(R.layout.start_play_fragment, container, false);
        // This fallback must run before initRestService, which passes the context to
        // SessionManager.
        if (context == null) {
            context = getActivity();
        }
        // Read before any request is sent, because the response callbacks divide font sizes by
        // this value.
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Must come before doDform, because dformPageGet reads restService and sessionId.
        initRestService();
        // Must come before doDform, which uses rv_dform_main and iv_main.
        initView(mView);
        // Starts the asynchronous page request, so the view is returned with only its background.
        // Page elements appear when the response arrives.
        doDform();
        return mView;
    }


    /**
     * Draws the background from user_input_json, then requests the page elements. It returns
     * without drawing or requesting anything when the item or its json is null.
     */
    private void doDform() {
        if (currentDformItem == null) return;

        DformGetResponse.User_input_json json = currentDformItem.user_input_json;
        if (json == null) return;


        // Removes children left from an earlier render, so elements added by callbacks are not
        // stacked twice.
        if (rv_dform_main.getChildCount() != 0) {
            rv_dform_main.removeAllViews();
        }
        rv_dform_main.setVisibility(View.VISIBLE);
        // A non-empty bgimg takes priority over bgcolor; with neither set, the container falls
        // back to white.
        if (json.bgimg != null && !"".equals(json.bgimg)) {
            iv_main.setVisibility(View.VISIBLE);
            try {
                // Glide loads asynchronously. The catch covers only exceptions thrown while
                // starting the request; a failed load just leaves the image empty.
                Glide.with(context).load(json.bgimg).into(iv_main);
            } catch (Exception e) {
            }
            // Added first, so it draws beneath every element the callbacks add later.
            rv_dform_main.addView(iv_main);
        } else {
            if (json.bgcolor != null && !"".equals(json.bgcolor)) {
                iv_main.setVisibility(View.GONE);
                // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for anything else; nothing here catches it.
                rv_dform_main.setBackgroundColor(Color.parseColor(json.bgcolor));
            } else {
                rv_dform_main.setBackgroundColor(Color.parseColor("#ffffff"));
                iv_main.setVisibility(View.GONE);
            }

        }
        // Sends the item's dform_id, which the two-argument constructor copied from play_dform_id.
        dformPageGet(currentDformItem);
    }


    /**
     * Retrofit service shared by the page request and the to-do request.
     */
    private APIService restService;
    private String endpoint;
    /**
     * Read once at setup and sent with both requests. setSessionCookie instead reads the id again
     * from SessionManager.
     */
    private String sessionId;
    private SessionManager session;

    /**
     * Obtains the REST service and reads the stored session id under the session_id key. The
     * context must already be set.
     */
    private void initRestService() {
        restService = CommonUtils.getAPIService();

        session = SessionManager.getInstance(context);
        sessionId = session.getUserDetails().get("session_id");


    }


    /**
     * Binds the two views that doDform and the callbacks need from the inflated layout.
     */
    private void initView(View mView) {
        iv_main = mView.findViewById(R.id.iv_main);
        rv_dform_main = mView.findViewById(R.id.rv_dform_main);
    }


    /**
     * Requests the page elements for item.dform_id. The callback builds one view per element that
     * has a contenthtml payload and adds them in list order, so later elements draw above earlier
     * ones.
     */
    private void dformPageGet(DformGetResponse.Item item) {
        DformPageGetRequest postData = new DformPageGetRequest();
        postData.dform_id = item.dform_id;
        Call<DformPageGetResponse> call = restService.getDformPage(sessionId, postData);
        // Retrofit runs the call off the main thread and delivers both callbacks on the Android
        // main thread, which is why the callback can build and add views directly.
        call.enqueue(new Callback<DformPageGetResponse>() {
            @Override
            public void onResponse(Call<DformPageGetResponse> call, Response<DformPageGetResponse> response) {
                DformPageGetResponse formResponse = response.body();
                // A null body, as Retrofit returns for a non-2xx HTTP status, drops the response
                // and nothing is drawn.
                if (formResponse == null) return;
                if (formResponse.isSuccess) {
                    if (formResponse.items != null && formResponse.items.size() > 0) {
                        for (int i = 0; i < formResponse.items.size(); i++) {
                            DformPageGetResponse.Items items = formResponse.items.get(i);
                            // Elements without contenthtml are skipped. Each remaining element is
                            // dispatched on contenthtml.type, and a type matching no branch adds
                            // nothing.
                            if (items.contenthtml != null) {
                                if ("video".equals(items.contenthtml.type)) {
                                    // Outer frame that carries position, size, border and
                                    // rotation; the inner layout carries the background and the
                                    // media view.
                                    LinearLayout subFrameLayout = new LinearLayout(context);
                                    subFrameLayout.setFocusable(false);
                                    subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                                    // Width, height, left and top come straight from the style in
                                    // pixels. For example, width 400, height 300, left 50 and top
                                    // 20 put a 400 by 300 px box 50 px from the left and 20 px
                                    // from the top.
                                    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(items.contenthtml.style.width, items.contenthtml.style.height);
                                    frameParams.leftMargin = items.contenthtml.style.left;
                                    frameParams.topMargin = items.contenthtml.style.top;
                                    subFrameLayout.setLayoutParams(frameParams);
                                    // A stroke is drawn only when the width is non-zero and a
                                    // colour is given. Padding equal to the width keeps the
                                    // content inside the stroke; a width of 4 leaves a 4 px inset
                                    // on each side.
                                    if (items.contenthtml.style.border_width != 0 && items.contenthtml.style.border_color != null && !"".equals(items.contenthtml.style.border_color)) {
                                        GradientDrawable drawable = new GradientDrawable();
                                        drawable.setShape(GradientDrawable.RECTANGLE);
                                        drawable.setStroke(items.contenthtml.style.border_width, Color.parseColor(items.contenthtml.style.border_color));
                                        subFrameLayout.setBackground(drawable);
                                        subFrameLayout.setPadding(items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width);
                                    }

                                    // transform holds degrees as text. "0" and "360" are skipped
                                    // as no-ops, "45" rotates 45 degrees about the view centre,
                                    // and a non-numeric value makes Float.valueOf throw.
                                    if (items.contenthtml.style.transform != null && !"0".equals(items.contenthtml.style.transform) && !"360".equals(items.contenthtml.style.transform)) {
                                        subFrameLayout.setRotation(Float.valueOf(items.contenthtml.style.transform));
                                    }

                                    final LinearLayout linearLayout = new LinearLayout(context);
                                    linearLayout.setFocusable(false);
                                    // When transparent is true, no background image or colour is
                                    // applied. Otherwise a background image takes priority over a
                                    // colour.
                                    if (!items.contenthtml.style.transparent) {
                                        if (items.contenthtml.style.bgimg != null && !"".equals(items.contenthtml.style.bgimg)) {
                                            // Loaded as a Bitmap into a SimpleTarget because the
                                            // target is a layout, not an ImageView. The drawable
                                            // is set whenever Glide finishes, which may be after
                                            // the element is already on screen.
                                            Glide.with(context)
                                                    .asBitmap()
                                                    .load(items.contenthtml.style.bgimg)
                                                    .into(new SimpleTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                            linearLayout.setBackground(bitmapDrawable);
                                                        }
                                                    });
                                        } else if (items.contenthtml.style.bgcolor != null && !"".equals(items.contenthtml.style.bgcolor)) {
                                            linearLayout.setBackgroundColor(Color.parseColor(items.contenthtml.style.bgcolor));
                                        }

                                    }
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    subFrameLayout.setLayoutParams(frameParams);
                                    linearLayout.setLayoutParams(linearParams);

                                    // the cached video file is named after the "sn=" part of the URL
                                    String videoCode = items.contenthtml.url;
                                    // split uses "sn=" as a boundary, and index 1 is the text up
                                    // to any second occurrence; "...?sn=abc123" gives abc123. A
                                    // URL without "sn=" keeps the whole URL as the file name.
                                    if (items.contenthtml.url != null && items.contenthtml.url.contains("sn=")) {
                                        String[] urlStrings = items.contenthtml.url.split("sn=");
                                        videoCode = urlStrings[1];
                                    }
                                    // Creates the cache directory on first use, so the existence
                                    // check and any download have a directory to work in.
                                    File dir1 = new File(AndroidMethod.getPrivateDir2() + "/hmc/video/");
                                    if (!dir1.exists()) {
                                        dir1.mkdirs();
                                    }
                                    String finalPath = AndroidMethod.getPrivateDir2() + "/hmc/video/" + videoCode + ".mp4";
                                    // Resolves both paths canonically, so a code containing ../
                                    // cannot place the file outside the video directory. In that
                                    // case the element shows only its thumbnail and no download
                                    // starts.
                                    boolean inVideoDir = isInsideDir(dir1, new File(finalPath));
                                    // The cached file plays only when it exists and no download is
                                    // in progress, so a file that may still be being written is
                                    // not opened.
                                    if (inVideoDir && new File(finalPath).exists() && !DownloadVideoUtils.getInstance().isDownloading()) {
                                        final VideoView videoView = new VideoView(context);
                                        videoView.setVideoPath(finalPath);
                                        // Looping and volume are set in onPrepared because the
                                        // MediaPlayer is ready only then. mutestatus 1 silences
                                        // both channels; any other value keeps the default volume.
                                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setLooping(true);
                                                mp.start();
                                                if (VendingMachineActivity.mutestatus == 1) {
                                                    mp.setVolume(0, 0);
                                                }
                                            }
                                        });
                                        videoView.requestFocus();
                                        // VideoView accepts start() before preparation and begins
                                        // playing once prepared; onPrepared also starts the
                                        // player.
                                        videoView.start();
                                        videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        linearLayout.addView(videoView);
                                    } else {
                                        // When the cached file is not used, the thumbnail stands
                                        // in. This pass never swaps it for the video, so the video
                                        // shows only when the page is built again after the
                                        // download finishes.
                                        final ImageView videoImageView = new ImageView(context);
                                        videoImageView.setFocusable(false);
                                        videoImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        Glide.with(context).load(items.contenthtml.thumburl).into(videoImageView);
                                        linearLayout.addView(videoImageView);
                                        // A download is requested whenever the cached file is not
                                        // used, including while another download is running, but
                                        // never for a path outside the video directory.
                                        if (inVideoDir) {
                                            DownloadVideoUtils.getInstance().startDownloadVideo(items.contenthtml.url, finalPath);
                                        }
                                    }
                                    // The inner layout goes into the frame before the frame is
                                    // added to the container, so the whole element attaches at
                                    // once.
                                    subFrameLayout.addView(linearLayout);
                                    rv_dform_main.addView(subFrameLayout);
                                } else if (items.contenthtml.type != null && (items.contenthtml.type.equals("link") || items.contenthtml.type.equals("link_acc"))) {
                                    LinearLayout subFrameLayout = new LinearLayout(context);
                                    subFrameLayout.setFocusable(false);
                                    subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                                    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(items.contenthtml.style.width, items.contenthtml.style.height);
                                    frameParams.leftMargin = items.contenthtml.style.left;
                                    frameParams.topMargin = items.contenthtml.style.top;
                                    subFrameLayout.setLayoutParams(frameParams);
                                    // The cast and lookups below require board_web's root to be a
                                    // MyLinearLayout holding tv_web_txt, webView and iv_refresh.
                                    final MyLinearLayout linearLayout = (MyLinearLayout) LayoutInflater.from(context).inflate(R.layout.board_web, null, false);

                                    final TextView textView = linearLayout.findViewById(R.id.tv_web_txt);
                                    // A blank or whitespace-only page name hides the title row
                                    // rather than leaving empty space.
                                    if (items.dformpage_name != null && items.dformpage_name.trim().length() > 0) {
                                        textView.setText(items.dformpage_name);
                                    } else {
                                        textView.setVisibility(View.GONE);
                                    }
                                    if (items.contenthtml.style.font_style != null && items.contenthtml.style.font_style.size() > 0) {
                                        setFontStyle(items.contenthtml.style.font_style, textView);
                                    }
                                    // Here font_size is applied as raw pixels, which gives the
                                    // same rendered size the other branches get by dividing by
                                    // scaledDensity.
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, items.contenthtml.style.font_size);
                                    if (items.contenthtml.style.color != null && !"".equals(items.contenthtml.style.color)) {
                                        textView.setTextColor(Color.parseColor(items.contenthtml.style.color));
                                    }
                                    final WebView webView = linearLayout.findViewById(R.id.webView);
                                    webView.setVerticalScrollBarEnabled(true);
                                    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                                    setPopuWebViewSetting(webView);

                                    // Returning true after loadUrl keeps link navigation inside
                                    // this embedded WebView instead of handing it to another app.
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            view.loadUrl(url);
                                            return true;
                                        }
                                    });
                                    // Pages under one fixed static-page URL prefix get the session
                                    // cookie. It must be set before loadUrl below so the first
                                    // request carries it. Any exception, including a null url in
                                    // the check, is printed and skipped.
                                    try {
                                        if (items.contenthtml.url.contains("https://shop.example/statichtml/")) {
                                            setSessionCookie(items.contenthtml.url);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    webView.loadUrl(items.contenthtml.url);
                                    ImageView imageView = linearLayout.findViewById(R.id.iv_refresh);
                                    // Reloads whatever page the WebView currently shows, including
                                    // pages reached through links.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            webView.reload();
                                        }
                                    });
                                    // Same background precedence as the other elements, applied to
                                    // the inflated layout, so the title and WebView sit on it.
                                    if (!items.contenthtml.style.transparent) {
                                        if (items.contenthtml.style.bgimg != null && !"".equals(items.contenthtml.style.bgimg)) {
                                            try {
                                                Glide.with(context)
                                                        .asBitmap()
                                                        .load(items.contenthtml.style.bgimg)
                                                        .into(new SimpleTarget<Bitmap>() {
                                                            @Override
                                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                                linearLayout.setBackground(bitmapDrawable);
                                                            }
                                                        });
                                            } catch (Exception e) {
                                            }
                                        } else if (items.contenthtml.style.bgcolor != null && !"".equals(items.contenthtml.style.bgcolor)) {
                                            linearLayout.setBackgroundColor(Color.parseColor(items.contenthtml.style.bgcolor));
                                        }
                                    }
                                    // Padding equal to the border width insets the title and
                                    // WebView by the width that MyLinearLayout.setAttr receives
                                    // along with the colour.
                                    if (items.contenthtml.style.border_width != 0 && items.contenthtml.style.border_color != null) {
                                        linearLayout.setPadding(items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width);
                                        linearLayout.setAttr(items.contenthtml.style.border_color, items.contenthtml.style.border_width);
                                    }
                                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                    subFrameLayout.addView(linearLayout);
                                    rv_dform_main.addView(subFrameLayout);
                                } else if (items.contenthtml.type != null && (items.contenthtml.type.equals("txt"))) {
                                    // A text element is a single MyTextView positioned directly in
                                    // the container, without the frame used by video and link
                                    // elements.
                                    final MyTextView textView = new MyTextView(context);
                                    textView.setFocusable(false);
                                    if (items.contenthtml.style.border_width != 0 && items.contenthtml.style.border_color != null) {
                                        textView.setAttr(items.contenthtml.style.border_color, items.contenthtml.style.border_width);
                                    }
                                    if (!items.contenthtml.style.transparent) {
                                        if (items.contenthtml.style.bgimg != null && !"".equals(items.contenthtml.style.bgimg)) {
                                            try {
                                                Glide.with(context)
                                                        .asBitmap()
                                                        .load(items.contenthtml.style.bgimg)
                                                        .into(new SimpleTarget<Bitmap>() {
                                                            @Override
                                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                                textView.setBackground(bitmapDrawable);
                                                            }
                                                        });
                                            } catch (Exception e) {
                                            }
                                        } else if (items.contenthtml.style.bgcolor != null && !"".equals(items.contenthtml.style.bgcolor)) {
                                            textView.setBackgroundColor(Color.parseColor(items.contenthtml.style.bgcolor));
                                        }
                                    }

                                    // Rotation here turns the text view itself, since there is no
                                    // outer frame.
                                    if (items.contenthtml.style.transform != null && !"0".equals(items.contenthtml.style.transform) && !"360".equals(items.contenthtml.style.transform)) {
                                        textView.setRotation(Float.valueOf(items.contenthtml.style.transform));
                                    }
                                    if (items.contenthtml.style.font_style != null && items.contenthtml.style.font_style.size() > 0) {
                                        setFontStyle(items.contenthtml.style.font_style, textView);
                                    }
                                    textView.setText(items.contenthtml.text);
                                    // font_size is in pixels; dividing by scaledDensity gives sp,
                                    // so the rendered size matches. For example, 24 px at a scale
                                    // of 1.5 becomes 16 sp.
                                    textView.setTextSize(items.contenthtml.style.font_size / scaledDensity);
                                    if (items.contenthtml.style.color != null && !"".equals(items.contenthtml.style.color)) {
                                        textView.setTextColor(Color.parseColor(items.contenthtml.style.color));
                                    } else {
                                        // Text falls back to black when no colour is configured.
                                        textView.setTextColor(Color.parseColor("#000000"));
                                    }
                                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(items.contenthtml.style.width, items.contenthtml.style.height);
                                    textParams.leftMargin = items.contenthtml.style.left;
                                    textParams.topMargin = items.contenthtml.style.top;
                                    textView.setLayoutParams(textParams);
                                    rv_dform_main.addView(textView);
                                } else if (items.contenthtml.type != null && (items.contenthtml.type.equals("img"))) {
                                    // An image element is a single MyImageView positioned directly
                                    // in the container, with optional background, border and
                                    // rotation.
                                    final MyImageView imageView = new MyImageView(context);
                                    imageView.setFocusable(false);
                                    if (!items.contenthtml.style.transparent) {
                                        if (items.contenthtml.style.bgimg != null && !"".equals(items.contenthtml.style.bgimg)) {
                                            try {
                                                Glide.with(context)
                                                        .asBitmap()
                                                        .load(items.contenthtml.style.bgimg)
                                                        .into(new SimpleTarget<Bitmap>() {
                                                            @Override
                                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                                BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                                imageView.setBackground(bitmapDrawable);
                                                            }
                                                        });
                                            } catch (Exception e) {
                                            }

                                        } else if (items.contenthtml.style.bgcolor != null && !"".equals(items.contenthtml.style.bgcolor)) {
                                            imageView.setBackgroundColor(Color.parseColor(items.contenthtml.style.bgcolor));
                                        }
                                    }

                                    if (items.contenthtml.style.border_width != 0 && items.contenthtml.style.border_color != null) {
                                        imageView.setPadding(items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width, items.contenthtml.style.border_width);
                                        imageView.setAttr(items.contenthtml.style.border_color, items.contenthtml.style.border_width);
                                    }

                                    if (items.contenthtml.style.transform != null && !"0".equals(items.contenthtml.style.transform) && !"360".equals(items.contenthtml.style.transform)) {
                                        imageView.setRotation(Float.valueOf(items.contenthtml.style.transform));
                                    }

                                    // FIT_XY stretches the image to fill the element box exactly
                                    // and ignores its aspect ratio.
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(items.contenthtml.style.width, items.contenthtml.style.height);
                                    imgParams.leftMargin = items.contenthtml.style.left;
                                    imgParams.topMargin = items.contenthtml.style.top;

                                    imageView.setLayoutParams(imgParams);
                                    try {
                                        // The image loads into the view after its size is fixed by
                                        // the layout params, so Glide targets the element box.
                                        Glide.with(context).load(items.contenthtml.img).into(imageView);
                                    } catch (Exception e) {
                                    }

                                    rv_dform_main.addView(imageView);
                                } else if ((items.contenthtml.type != null && items.contenthtml.type.equals("box")) || (items.contenthtml.type != null && items.contenthtml.type.equals("blocklist")) || (items.contenthtml.type != null && items.contenthtml.type.equals("block"))) {
                                    if (items.contenthtml.selectjson.view != null && "week".equals(items.contenthtml.selectjson.view)) {
                                        displayWeekView(items);
                                    } else if (items.contenthtml.selectjson.search_type != null && ("share".equals(items.contenthtml.selectjson.search_type) || "search".equals(items.contenthtml.selectjson.search_type) || "all".equals(items.contenthtml.selectjson.search_type) || "join".equals(items.contenthtml.selectjson.search_type))) {
                                        getDocTodoList(items);
                                    } else {
                                        displayStatusView(items);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Other failures are ignored. Error code -9 finishes the host activity, and
                    // the getActivity check skips this when the fragment is already detached.
                    if (formResponse.error == -9 && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            // Network failures are ignored, leaving only the background on screen.
            @Override
            public void onFailure(Call<DformPageGetResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Appending the separator stops a sibling directory that shares the prefix from matching. With
     * base /d/hmc/video/, /d/hmc/video/a.mp4 passes but /d/hmc/videos/a.mp4 does not. Canonical
     * paths resolve .. and symbolic links first, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Installs the cookie handlers, then stores a session cookie for the given URL and syncs it
     * before the caller loads the page.
     */
    private void setSessionCookie(String url) {
        setCookieManager();
        CookieManager.getInstance().setAcceptCookie(true);
        String sess_id = session.getUserDetails().get("session_id");
        // Joining a null stored id yields the text PHPSESSID=null, because string concatenation
        // renders null as "null".
        String cookieString = "PHPSESSID=" + sess_id;
        // Kept in csm so sync runs on the instance just created.
        csm = CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setCookie(url, cookieString);
        csm.sync();
    }


    /**
     * Creates the CookieSyncManager with the activity and installs a new java.net.CookieManager as
     * the process-wide default CookieHandler, replacing the previous one on every call. The put
     * override only delegates to the parent.
     */
    private void setCookieManager() {

        CookieSyncManager.createInstance(getActivity());

        java.net.CookieManager cookieManager = new java.net.CookieManager() {

            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        };

        CookieHandler.setDefault(cookieManager);

    }

    /**
     * Holds the sync manager created in setSessionCookie for its sync call.
     */
    private CookieSyncManager csm;

    /**
     * Configures each embedded WebView before its first load; called before loadUrl in the link
     * branch.
     */
    private void setPopuWebViewSetting(WebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Wide viewport with overview mode makes pages lay out at their own width and zoom out to
        // fit the element box.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // Skips the HTTP cache and loads from the network, so every load and refresh shows current
        // content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // Fixed at 100 so the system font-size setting does not rescale page text.
        settings.setTextZoom(100);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
    }


    /**
     * Counts status views built by this fragment. The count picks which of ten fixed container ids
     * the next StatusTodoFragment goes into, and nothing in this class resets it.
     */
    int fragment_status_num = 0;

    private void displayStatusView(DformPageGetResponse.Items item) {
        dealWeekOrStatusView(item, "status");
    }


    /**
     * Counts week views built by this fragment, mapping the nth one to board_week_main_n. Nothing
     * in this class resets it.
     */
    int fragment_week_num = 0;

    private void displayWeekView(DformPageGetResponse.Items item) {
        dealWeekOrStatusView(item, "week");
    }

    private void dealWeekOrStatusView(final DformPageGetResponse.Items item, String type) {
        LinearLayout subFrameLayout = new LinearLayout(context);
        subFrameLayout.setFocusable(false);
        subFrameLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(item.contenthtml.style.width, item.contenthtml.style.height);
        frameParams.leftMargin = item.contenthtml.style.left;
        frameParams.topMargin = item.contenthtml.style.top;
        subFrameLayout.setLayoutParams(frameParams);
        if (item.contenthtml.style.border_width != 0 && item.contenthtml.style.border_color != null && !"".equals(item.contenthtml.style.border_color)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setStroke(item.contenthtml.style.border_width, Color.parseColor(item.contenthtml.style.border_color));
            subFrameLayout.setBackground(drawable);
            subFrameLayout.setPadding(item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width);
        }

        if (item.contenthtml.style.transform != null && !"0".equals(item.contenthtml.style.transform) && !"360".equals(item.contenthtml.style.transform)) {
            subFrameLayout.setRotation(Float.valueOf(item.contenthtml.style.transform));
        }

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setFocusable(false);
        if (!item.contenthtml.style.transparent) {
            if (item.contenthtml.style.bgimg != null && !"".equals(item.contenthtml.style.bgimg)) {
                try {
                    Glide.with(context)
                            .asBitmap()
                            .load(item.contenthtml.style.bgimg)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                    linearLayout.setBackground(bitmapDrawable);
                                }
                            });
                } catch (Exception e) {
                }
            } else if (item.contenthtml.style.bgcolor != null && !"".equals(item.contenthtml.style.bgcolor)) {
                linearLayout.setBackgroundColor(Color.parseColor(item.contenthtml.style.bgcolor));
            }
        }
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The frame takes the same params again; its position and size are unchanged.
        subFrameLayout.setLayoutParams(frameParams);
        linearLayout.setLayoutParams(linearParams);

        TextView textView = new TextView(context);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // padding must be a decimal integer string, or Integer.parseInt throws. "10" gives margins
        // of 10 on the left, top and right and 30 on the bottom.
        if (item.contenthtml.style.padding != null && !"".equals(item.contenthtml.style.padding)) {
            int padding = Integer.parseInt(item.contenthtml.style.padding);
            textParams.setMargins(padding, padding, padding, padding + 20);
        }
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(item.dformpage_name);

        if (item.contenthtml.style.color != null && !"".equals(item.contenthtml.style.color)) {
            textView.setTextColor(Color.parseColor(item.contenthtml.style.color));
        } else {
            textView.setTextColor(Color.parseColor("#000000"));
        }
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Font size is applied as raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.contenthtml.style.font_size);


        // One-pixel grey divider, used only under the status title.
        View line = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.parseColor("#d4d4d4"));

        // The inner layout is attached to the frame before its children are added; the frame joins
        // rv_dform_main at the end of the method.
        subFrameLayout.addView(linearLayout);

        // The title and divider built above are not added in this branch, so the week layout fills
        // the frame alone.
        if (type.equals("week")) {
            fragment_week_num = fragment_week_num + 1;
            View view = LayoutInflater.from(context).inflate(R.layout.board_week_layout, null);
            // Each inflated container gets a distinct id so each child-fragment transaction
            // targets its own container. From the eleventh week view on, no id is set and no
            // fragment is added, so that layout stays empty.
            if (fragment_week_num == 1) {
                view.setId(R.id.board_week_main_1);
            } else if (fragment_week_num == 2) {
                view.setId(R.id.board_week_main_2);
            } else if (fragment_week_num == 3) {
                view.setId(R.id.board_week_main_3);
            } else if (fragment_week_num == 4) {
                view.setId(R.id.board_week_main_4);
            } else if (fragment_week_num == 5) {
                view.setId(R.id.board_week_main_5);
            } else if (fragment_week_num == 6) {
                view.setId(R.id.board_week_main_6);
            } else if (fragment_week_num == 7) {
                view.setId(R.id.board_week_main_7);
            } else if (fragment_week_num == 8) {
                view.setId(R.id.board_week_main_8);
            } else if (fragment_week_num == 9) {
                view.setId(R.id.board_week_main_9);
            } else if (fragment_week_num == 10) {
                view.setId(R.id.board_week_main_10);
            }
            linearLayout.addView(view);
            ToDoWeekFragment toDoWeekFragment = new ToDoWeekFragment(context);
            // Passes the element's colour, line height, pixel font size and font styles to the
            // week fragment before it is attached.
            toDoWeekFragment.setTextStyle(item.contenthtml.style.color, item.contenthtml.style.line_height, item.contenthtml.style.font_size, item.contenthtml.style.font_style);
            // Group and date types are passed only when both are present; otherwise the week
            // fragment keeps its own settings.
            if (item.contenthtml.selectjson.group_type != null && item.contenthtml.selectjson.date_type != null) {
                toDoWeekFragment.setGroupTypeAndDateType(item.contenthtml.selectjson.group_type, item.contenthtml.selectjson.date_type);
            }
            MatterTagResponse.MatterTag matterTag = new MatterTagResponse.MatterTag();
            // A missing or non-numeric tagid, such as null or "abc", is caught and becomes tag 0;
            // "15" becomes 15.
            try {
                matterTag.keywordtagid = Integer.valueOf(item.contenthtml.selectjson.tagid);
            } catch (Exception e) {
                matterTag.keywordtagid = 0;
            }
            toDoWeekFragment.setCurrentTag(matterTag);
            // commitAllowingStateLoss schedules the add instead of running it at once. By the time
            // it runs, subFrameLayout has been added to rv_dform_main, so the container id can be
            // found. It also lets the commit go ahead after the host state has been saved.
            if (fragment_week_num == 1) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_1, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 2) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_2, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 3) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_3, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 4) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_4, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 5) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_5, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 6) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_6, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 7) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_7, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 8) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_8, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 9) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_9, toDoWeekFragment).commitAllowingStateLoss();
            } else if (fragment_week_num == 10) {
                getChildFragmentManager().beginTransaction().add(R.id.board_week_main_10, toDoWeekFragment).commitAllowingStateLoss();
            }
        } else if (type.equals("status")) {
            linearLayout.addView(textView);
            linearLayout.addView(line);
            // The counter advances only after the title and divider are in place, and it picks
            // this view's container id below.
            fragment_status_num = fragment_status_num + 1;
            View view = LayoutInflater.from(context).inflate(R.layout.board_status_layout, null);
            // Same id scheme as the week branch: the nth status view gets board_status_main_n, and
            // past ten neither an id nor a fragment is set.
            if (fragment_status_num == 1) {
                view.setId(R.id.board_status_main_1);
            } else if (fragment_status_num == 2) {
                view.setId(R.id.board_status_main_2);
            } else if (fragment_status_num == 3) {
                view.setId(R.id.board_status_main_3);
            } else if (fragment_status_num == 4) {
                view.setId(R.id.board_status_main_4);
            } else if (fragment_status_num == 5) {
                view.setId(R.id.board_status_main_5);
            } else if (fragment_status_num == 6) {
                view.setId(R.id.board_status_main_6);
            } else if (fragment_status_num == 7) {
                view.setId(R.id.board_status_main_7);
            } else if (fragment_status_num == 8) {
                view.setId(R.id.board_status_main_8);
            } else if (fragment_status_num == 9) {
                view.setId(R.id.board_status_main_9);
            } else if (fragment_status_num == 10) {
                view.setId(R.id.board_status_main_10);
            }
            linearLayout.addView(view);
            // Built with the host activity rather than the stored context, then given the whole
            // page element to read its own settings from.
            StatusTodoFragment statusTodoFragment = new StatusTodoFragment(getActivity());
            statusTodoFragment.setCurrentDformPage(item);
            if (fragment_status_num == 1) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_1, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 2) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_2, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 3) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_3, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 4) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_4, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 5) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_5, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 6) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_6, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 7) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_7, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 8) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_8, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 9) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_9, statusTodoFragment).commitAllowingStateLoss();
            } else if (fragment_status_num == 10) {
                getChildFragmentManager().beginTransaction().add(R.id.board_status_main_10, statusTodoFragment).commitAllowingStateLoss();
            }
        }
        // Adding the frame here, after the transaction was scheduled, is what lets the pending
        // fragment find its container.
        rv_dform_main.addView(subFrameLayout);
    }


    /**
     * Copies the element's selectjson filters field by field into a board to-do request and draws
     * the matched items when the response arrives. The element can therefore be added after
     * elements that followed it in the page list, and so draw above them.
     */
    private void getDocTodoList(final DformPageGetResponse.Items item) {
        GetDocTodoListRequest_board getDocTodoList = new GetDocTodoListRequest_board();
        getDocTodoList.limit = item.contenthtml.selectjson.limit;
        getDocTodoList.search_type = item.contenthtml.selectjson.search_type;
        getDocTodoList.tagid = item.contenthtml.selectjson.tagid;
        getDocTodoList.itemsLimit = item.contenthtml.selectjson.itemsLimit;
        getDocTodoList.todo_status = item.contenthtml.selectjson.todo_status;
        getDocTodoList.todo_status_is = item.contenthtml.selectjson.todo_status_is;
        getDocTodoList.search_id_user = item.contenthtml.selectjson.search_id_user;
        getDocTodoList.search_todo_status = item.contenthtml.selectjson.search_todo_status;
        getDocTodoList.senderids = item.contenthtml.selectjson.senderids;
        getDocTodoList.sender_is = item.contenthtml.selectjson.sender_is;
        getDocTodoList.workerids = item.contenthtml.selectjson.workerids;
        getDocTodoList.worker_is = item.contenthtml.selectjson.worker_is;
        getDocTodoList.search_duedate = item.contenthtml.selectjson.search_duedate;
        getDocTodoList.search_part = item.contenthtml.selectjson.search_part;
        getDocTodoList.search_keyword = item.contenthtml.selectjson.search_keyword;
        getDocTodoList.keyword_is = item.contenthtml.selectjson.keyword_is;
        getDocTodoList.order_type = item.contenthtml.selectjson.order_type;
        Call<MatterResponse> call = restService.getDocTodoList_board(sessionId, getDocTodoList);
        call.enqueue(new Callback<MatterResponse>() {
            @Override
            public void onResponse(Call<MatterResponse> call, Response<MatterResponse> response) {
                MatterResponse matterResponse = response.body();
                // A null body, as for a non-2xx status, draws nothing for this element.
                if (matterResponse == null) return;
                if (matterResponse.isSuccess) {
                    // On success, an empty or missing item list draws nothing for the element, not
                    // even its title.
                    if (matterResponse.items != null && matterResponse.items.size() > 0) {
                        // type is non-null here because the dispatch in dformPageGet already
                        // matched it.
                        if (item.contenthtml.type.equals("box")) {
                            LinearLayout subFrameLayout = new LinearLayout(context);
                            subFrameLayout.setFocusable(false);
                            subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(item.contenthtml.style.width, item.contenthtml.style.height);
                            frameParams.leftMargin = item.contenthtml.style.left;
                            frameParams.topMargin = item.contenthtml.style.top;
                            subFrameLayout.setLayoutParams(frameParams);
                            if (item.contenthtml.style.border_width != 0 && item.contenthtml.style.border_color != null && !"".equals(item.contenthtml.style.border_color)) {
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setShape(GradientDrawable.RECTANGLE);
                                drawable.setStroke(item.contenthtml.style.border_width, Color.parseColor(item.contenthtml.style.border_color));
                                subFrameLayout.setBackground(drawable);
                                subFrameLayout.setPadding(item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width);
                            }

                            if (item.contenthtml.style.transform != null && !"0".equals(item.contenthtml.style.transform) && !"360".equals(item.contenthtml.style.transform)) {
                                subFrameLayout.setRotation(Float.valueOf(item.contenthtml.style.transform));
                            }

                            final LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setFocusable(false);
                            if (!item.contenthtml.style.transparent) {
                                if (item.contenthtml.style.bgimg != null && !"".equals(item.contenthtml.style.bgimg)) {
                                    try {
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(item.contenthtml.style.bgimg)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                        linearLayout.setBackground(bitmapDrawable);
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                } else if (item.contenthtml.style.bgcolor != null && !"".equals(item.contenthtml.style.bgcolor)) {
                                    linearLayout.setBackgroundColor(Color.parseColor(item.contenthtml.style.bgcolor));
                                }
                            }
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            subFrameLayout.setLayoutParams(frameParams);
                            linearLayout.setLayoutParams(linearParams);

                            TextView textView = new TextView(context);
                            if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                                setFontStyle(item.contenthtml.style.font_style, textView);
                            }
                            textView.setFocusable(false);
                            textView.setPadding(5, 5, 5, 5);
                            // The header shows the page name with the total count, so name Tasks
                            // with itemCount 12 gives Tasks(12).
                            textView.setText(item.dformpage_name + "(" + matterResponse.itemCount + ")");
                            if (item.contenthtml.style.color != null && !"".equals(item.contenthtml.style.color)) {
                                textView.setTextColor(Color.parseColor(item.contenthtml.style.color));
                            } else {
                                textView.setTextColor(Color.parseColor("#000000"));
                            }
                            // Applied after setFontStyle, so the title ends up bold in the default
                            // family and italic from font_style is lost. Underline and
                            // strike-through, being paint flags, remain.
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // Pixel size divided by scaledDensity gives the sp value that
                            // setTextSize expects.
                            textView.setTextSize(item.contenthtml.style.font_size / scaledDensity);

                            RecyclerView recyclerView = new RecyclerView(context);
                            recyclerView.setFocusable(false);
                            recyclerView.setClickable(false);
                            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            // The box adapter renders the returned to-do items as rows inside the
                            // frame.
                            DformPageBoxAdapter dformPageBoxAdapter = new DformPageBoxAdapter(context, matterResponse.items);
                            // The adapter receives the font size already converted to sp, plus the
                            // line height and the left and right list insets from the style.
                            dformPageBoxAdapter.setTextAttr(item.contenthtml.style.color, item.contenthtml.style.font_size / scaledDensity, item.contenthtml.style.line_height, item.contenthtml.style.list_left, item.contenthtml.style.list_right);
                            if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                                dformPageBoxAdapter.setTextType(item.contenthtml.style.font_style);
                            }
                            recyclerView.setAdapter(dformPageBoxAdapter);

                            linearLayout.addView(textView);
                            linearLayout.addView(recyclerView);
                            subFrameLayout.addView(linearLayout);
                            rv_dform_main.addView(subFrameLayout);
                        } else if (item.contenthtml.type.equals("blocklist")) {
                            // Same frame as the box view, but with the block adapter and a title
                            // without a count.
                            LinearLayout subFrameLayout = new LinearLayout(context);
                            subFrameLayout.setFocusable(false);
                            subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(item.contenthtml.style.width, item.contenthtml.style.height);
                            frameParams.leftMargin = item.contenthtml.style.left;
                            frameParams.topMargin = item.contenthtml.style.top;
                            subFrameLayout.setLayoutParams(frameParams);
                            if (item.contenthtml.style.border_width != 0 && item.contenthtml.style.border_color != null && !"".equals(item.contenthtml.style.border_color)) {
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setShape(GradientDrawable.RECTANGLE);
                                drawable.setStroke(item.contenthtml.style.border_width, Color.parseColor(item.contenthtml.style.border_color));
                                subFrameLayout.setBackground(drawable);
                                subFrameLayout.setPadding(item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width);
                            }

                            if (item.contenthtml.style.transform != null && !"0".equals(item.contenthtml.style.transform) && !"360".equals(item.contenthtml.style.transform)) {
                                subFrameLayout.setRotation(Float.valueOf(item.contenthtml.style.transform));
                            }

                            final LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setFocusable(false);
                            if (!item.contenthtml.style.transparent) {
                                if (item.contenthtml.style.bgimg != null && !"".equals(item.contenthtml.style.bgimg)) {
                                    try {
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(item.contenthtml.style.bgimg)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                        linearLayout.setBackground(bitmapDrawable);
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                } else if (item.contenthtml.style.bgcolor != null && !"".equals(item.contenthtml.style.bgcolor)) {
                                    linearLayout.setBackgroundColor(Color.parseColor(item.contenthtml.style.bgcolor));
                                }
                            }
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            subFrameLayout.setLayoutParams(frameParams);
                            linearLayout.setLayoutParams(linearParams);

                            TextView textView = new TextView(context);
                            if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                                setFontStyle(item.contenthtml.style.font_style, textView);
                            }
                            textView.setFocusable(false);
                            textView.setPadding(5, 5, 5, 5);
                            textView.setText(item.dformpage_name);
                            if (item.contenthtml.style.color != null && !"".equals(item.contenthtml.style.color)) {
                                textView.setTextColor(Color.parseColor(item.contenthtml.style.color));
                            } else {
                                textView.setTextColor(Color.parseColor("#000000"));
                            }
                            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            textView.setTextSize(item.contenthtml.style.font_size / scaledDensity);

                            RecyclerView recyclerView = new RecyclerView(context);
                            recyclerView.setFocusable(false);
                            recyclerView.setClickable(false);
                            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            DformPageBlockAdapter dformPageBlockAdapter = new DformPageBlockAdapter(context, matterResponse.items);
                            dformPageBlockAdapter.setTextAttr(item.contenthtml.style.color, item.contenthtml.style.font_size / scaledDensity, item.contenthtml.style.line_height, item.contenthtml.style.list_left, item.contenthtml.style.list_right);
                            if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                                dformPageBlockAdapter.setTextType(item.contenthtml.style.font_style);
                            }
                            recyclerView.setAdapter(dformPageBlockAdapter);

                            linearLayout.addView(textView);
                            linearLayout.addView(recyclerView);
                            subFrameLayout.addView(linearLayout);
                            rv_dform_main.addView(subFrameLayout);
                        } else if (item.contenthtml.type.equals("block")) {
                            // No title row here; the block adapter's list fills the frame.
                            LinearLayout subFrameLayout = new LinearLayout(context);
                            subFrameLayout.setFocusable(false);
                            subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(item.contenthtml.style.width, item.contenthtml.style.height);
                            frameParams.leftMargin = item.contenthtml.style.left;
                            frameParams.topMargin = item.contenthtml.style.top;
                            subFrameLayout.setLayoutParams(frameParams);
                            if (item.contenthtml.style.border_width != 0 && item.contenthtml.style.border_color != null && !"".equals(item.contenthtml.style.border_color)) {
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setShape(GradientDrawable.RECTANGLE);
                                drawable.setStroke(item.contenthtml.style.border_width, Color.parseColor(item.contenthtml.style.border_color));
                                subFrameLayout.setBackground(drawable);
                                subFrameLayout.setPadding(item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width);
                            }

                            if (item.contenthtml.style.transform != null && !"0".equals(item.contenthtml.style.transform) && !"360".equals(item.contenthtml.style.transform)) {
                                subFrameLayout.setRotation(Float.valueOf(item.contenthtml.style.transform));
                            }

                            final LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setFocusable(false);
                            if (!item.contenthtml.style.transparent) {
                                if (item.contenthtml.style.bgimg != null && !"".equals(item.contenthtml.style.bgimg)) {
                                    try {
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(item.contenthtml.style.bgimg)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                        linearLayout.setBackground(bitmapDrawable);
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                } else if (item.contenthtml.style.bgcolor != null && !"".equals(item.contenthtml.style.bgcolor)) {
                                    linearLayout.setBackgroundColor(Color.parseColor(item.contenthtml.style.bgcolor));
                                }
                            }
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            subFrameLayout.setLayoutParams(frameParams);
                            linearLayout.setLayoutParams(linearParams);

                            RecyclerView recyclerView = new RecyclerView(context);
                            recyclerView.setFocusable(false);
                            recyclerView.setClickable(false);
                            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            DformPageBlockAdapter dformPageBlockAdapter = new DformPageBlockAdapter(context, matterResponse.items);
                            dformPageBlockAdapter.setTextAttr(item.contenthtml.style.color, item.contenthtml.style.font_size / scaledDensity, item.contenthtml.style.line_height, item.contenthtml.style.list_left, item.contenthtml.style.list_right);
                            if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                                dformPageBlockAdapter.setTextType(item.contenthtml.style.font_style);
                            }
                            recyclerView.setAdapter(dformPageBlockAdapter);

                            linearLayout.addView(recyclerView);
                            subFrameLayout.addView(linearLayout);
                            rv_dform_main.addView(subFrameLayout);
                        }
                    }
                } else {
                    // On failure, status 4 or 6 draws a frame with the page name, a blank line and
                    // the server's message; other statuses draw nothing. Both checks run, so a
                    // status 4 or 6 reply that also has error -9 draws the frame and then finishes
                    // the activity.
                    if (matterResponse.status == 4 || matterResponse.status == 6) {
                        LinearLayout subFrameLayout = new LinearLayout(context);
                        subFrameLayout.setFocusable(false);
                        subFrameLayout.setOrientation(LinearLayout.VERTICAL);
                        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(item.contenthtml.style.width, item.contenthtml.style.height);
                        frameParams.leftMargin = item.contenthtml.style.left;
                        frameParams.topMargin = item.contenthtml.style.top;
                        subFrameLayout.setLayoutParams(frameParams);
                        if (item.contenthtml.style.border_width != 0 && item.contenthtml.style.border_color != null && !"".equals(item.contenthtml.style.border_color)) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(GradientDrawable.RECTANGLE);
                            drawable.setStroke(item.contenthtml.style.border_width, Color.parseColor(item.contenthtml.style.border_color));
                            subFrameLayout.setBackground(drawable);
                            subFrameLayout.setPadding(item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width, item.contenthtml.style.border_width);
                        }

                        if (item.contenthtml.style.transform != null && !"0".equals(item.contenthtml.style.transform) && !"360".equals(item.contenthtml.style.transform)) {
                            subFrameLayout.setRotation(Float.valueOf(item.contenthtml.style.transform));
                        }

                        final LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setFocusable(false);
                        if (!item.contenthtml.style.transparent) {
                            if (item.contenthtml.style.bgimg != null && !"".equals(item.contenthtml.style.bgimg)) {
                                try {
                                    Glide.with(context)
                                            .asBitmap()
                                            .load(item.contenthtml.style.bgimg)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                                                    linearLayout.setBackground(bitmapDrawable);
                                                }
                                            });
                                } catch (Exception e) {
                                }
                            } else if (item.contenthtml.style.bgcolor != null && !"".equals(item.contenthtml.style.bgcolor)) {
                                linearLayout.setBackgroundColor(Color.parseColor(item.contenthtml.style.bgcolor));
                            }
                        }
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        TextView textView = new TextView(context);
                        if (item.contenthtml.style.font_style != null && item.contenthtml.style.font_style.size() > 0) {
                            setFontStyle(item.contenthtml.style.font_style, textView);
                        }
                        textView.setFocusable(false);
                        textView.setPadding(5, 5, 5, 5);
                        // The two newlines leave one empty line between the page name and the
                        // message.
                        textView.setText(item.dformpage_name + "\n\n" + matterResponse.message);
                        if (item.contenthtml.style.color != null && !"".equals(item.contenthtml.style.color)) {
                            textView.setTextColor(Color.parseColor(item.contenthtml.style.color));
                        } else {
                            textView.setTextColor(Color.parseColor("#000000"));
                        }
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setTextSize(item.contenthtml.style.font_size / scaledDensity);
                        linearLayout.addView(textView);
                        subFrameLayout.addView(linearLayout);
                        rv_dform_main.addView(subFrameLayout);
                    }
                    // Error -9 finishes the host activity when the fragment is still attached.
                    if (matterResponse.error == -9 && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            // Network failures are ignored and this element is not drawn.
            @Override
            public void onFailure(Call<MatterResponse> call, Throwable t) {
            }
        });
    }


    /**
     * Bits from bold and italic are ORed into one style and reapplied each time, so bold plus
     * italic ends as BOLD|ITALIC (1|2 = 3, BOLD_ITALIC) in either order. Underline and
     * line-through add paint flags to the existing ones. Unknown strings and duplicates change
     * nothing further, and an empty list leaves the view as it was.
     */
    private void setFontStyle(List<String> font_style, TextView textView) {
        int style = Typeface.NORMAL;
        for (int i = 0; i < font_style.size(); i++) {
            String s = font_style.get(i);
            if ("bold".equals(s)) {
                style |= Typeface.BOLD;
                // A null family with a style selects the default family in that style.
                textView.setTypeface(null, style);
            } else if ("italic".equals(s)) {
                style |= Typeface.ITALIC;
                textView.setTypeface(null, style);
            } else if ("underline".equals(s)) {
                // Paint flags are ORed in, so flags already set, including strike-through, remain.
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if ("line-through".equals(s)) {
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
