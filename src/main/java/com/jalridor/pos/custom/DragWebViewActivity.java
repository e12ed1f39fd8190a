/*
 * Shows a member-related web page inside a centered, draggable floating activity window whose
 * title and size depend on the "type" extra. onCreate reads the extras, sizes the window and
 * builds the WebView; onAttachedToWindow then applies that size to the decor view's layout params,
 * which the title-bar touch listener later shifts through updatePosition. Every link the page
 * follows goes through goActivity, which parses the URL into barInfo and either opens
 * FilePreviewActivity or loads the link in place, with the PHPSESSID session cookie reapplied for
 * base-URL hosts. Calls from page script arrive on the posApi bridge and are handed to the
 * main-thread handler, and finish refreshes the screen the window was opened over.
 */
package com.jalridor.pos.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.manage.bean.GetMlgCartNum;
import com.jalridor.pos.manage.bean.Member;
import com.jalridor.pos.manage.fragment.manageFra.uploadfile.FilePreviewActivity;
import com.jalridor.pos.order.MemberInfoWebViewActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员消费记录
 *
 */
public class DragWebViewActivity extends BaseActivity {
    public WebView webView;
    public LinearLayout ll_cart_num;
    public TextView tv_cart_num;
    public ImageButton btn_close;
    private SessionManager sessionManager;
    private String userId;
    private String memappid;
    private String stores_id, table_flag;
    private View view;
    private WindowManager.LayoutParams lp;
    /**
     * Default window size, kept only when no type extra is given; onCreate otherwise replaces both
     * from the stored screen size before onAttachedToWindow reads them.
     */
    int mActivityWindowWidth = 600;
    int mActivityWindowHeight = 500;
    /**
     * Display width and height, filled in onAttachedToWindow and used to turn a centered position
     * into an offset.
     */
    int width = 0;
    int height = 0;
    private CookieSyncManager csm;
    /**
     * Touch point inside the title bar at ACTION_DOWN, reset to zero on ACTION_UP.
     */
    private float startX;
    private float startY;
    /**
     * Latest raw screen coordinates of the finger, written on every touch event before
     * updatePosition reads them.
     */
    private float x;
    private float y;

    Intent intent;

    private Map<String, String> map;
    private String type;
    private TextView tv_title;
    private LinearLayout titleDrag = null;

    private String TAG = DragWebViewActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dragwebview);
        // userId is read once here for the cart-count request, while the session id is read from
        // the session again on each cookie update.
        sessionManager = SessionManager.getInstance(this);
        userId = sessionManager.getUserDetails().get("id_user");
        intent = getIntent();
        memappid = intent.getStringExtra("memappid");
        stores_id = intent.getStringExtra("stores_id");
        table_flag = intent.getStringExtra("table_flag");
        type = intent.getStringExtra("type");
        initView();
        // With a type, the title follows it and the window takes the full stored screen size; on
        // phones the two screen dimensions are swapped, so the width comes from screenHeight. A
        // type with no matching title still gets the resize.
        if (type != null) {
            if (type.equals("purchase_records")) {
                tv_title.setText(getString(R.string.str_purchase_rcords));
            } else if (type.equals("delete_history")) {
                tv_title.setText(getString(R.string.str_delete_history));
            } else if (type.equals("voucher_use_rcords")) {
                tv_title.setText(getString(R.string.str_voucher_use_rcords));
            } else if (type.equals("gift")) {
                tv_title.setText(getString(R.string.str_give_preferential));
            } else if (type.equals("member_manage")) {
                tv_title.setText(getString(R.string.str_member_manage));
            }

            if (CommonFileds.isPad) {
                mActivityWindowWidth = CommonFileds.screenWidth * 1;
                mActivityWindowHeight = CommonFileds.screenHeight * 1;
            } else {
                mActivityWindowWidth = CommonFileds.screenHeight * 1;
                mActivityWindowHeight = CommonFileds.screenWidth * 1;
            }
        }
        // Runs after initView because the progress bar used by the WebView callbacks is looked up
        // there.
        loadUrl();

    }

    @Override
    public void finish() {
        // Refreshes the screen underneath before closing: exchange and gift reload the voucher
        // list on the member selection screen, while the record and member screens reload the
        // ordering screen's cart only when that fragment is set. Other types close without
        // refreshing.
        if (type != null) {
            if (type.equals("exchange") || type.equals("gift")) {
                //选择会员界面刷新优惠券信息
                CommonFileds.selectMemberActity.getVoucherList();
            } else if (type.equals("purchase_records") ||
                    type.equals("delete_history") ||
                    type.equals("member_manage")) {
                if (CommonFileds.dineChooseFragment != null) {
                    //点餐界面刷新购物车
                    CommonFileds.dineChooseFragment.doneCartDetails();
                }
            }
        }
        super.finish();
    }

    private void initView() {
        titleDrag = (LinearLayout) findViewById(R.id.ll_title);
        // Dragging the title bar moves the whole window: DOWN stores the grab point inside the
        // bar, MOVE and UP recompute the position from the raw finger point, and returning true
        // keeps the rest of the gesture coming to this listener.
        titleDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY();
                Log.d(TAG, "------X: " + x + "------Y:" + y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatePosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        updatePosition();
                        startX = startY = 0;
                        break;
                }
                return true;
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden finish, so the refresh of the underlying screen also
                // runs.
                finish();
            }
        });
        ll_cart_num = (LinearLayout) findViewById(R.id.ll_cart_num);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // Built once here; the handler reuses it for each share request from the page.
        shareDialog = new ShareDialog(this);
    }


    private void loadUrl() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setEnabled(true);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the posApi bridge, whose JsHandler methods run on a WebView
        // thread and so only post messages to handler; caching is off so each load fetches the
        // page again.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //添加js接口
        webView.addJavascriptInterface(new JsHandler(), "posApi");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Boolean done = goActivity(url, view);
                if (done != null)
                    return done;
                return super.shouldOverrideUrlLoading(view, request);
            }

            // The parameter holds the page now starting and is stored in the oldUrl field; the
            // view stays hidden until onPageFinished shows it again.
            public void onPageStarted(WebView view, String oldUrl, Bitmap favicon) {
                DragWebViewActivity.this.oldUrl = oldUrl;
                super.onPageStarted(view, oldUrl, favicon);
                //webView加载新的网页之前，先隐藏该webview ， 等网页加载完再显示出来
                webView.setVisibility(View.GONE);

            }

            public void onPageFinished(WebView view, String oldUrl) {
                super.onPageFinished(view, oldUrl);
                // Reapplies the session cookie for the finished page's URL; hosts outside the base
                // URL are skipped inside setSessionCookie.
                setSessionCookie(oldUrl);
                //网页加载完毕，显示页面	
                webView.setVisibility(View.VISIBLE);
            }
        });

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            //获取加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at 100 and otherwise shows it and sets the value, so a new load
                // after a finished one makes it visible again.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Shows and focuses the view after one second even if no page has finished yet, since
        // onPageStarted hides it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
        }, 1000);

        // Chooses the start page from type, passing memappid, stores_id and table_flag either as
        // path segments or as query parameters depending on the page; a type with no branch leaves
        // default_url unchanged.
        if (type != null) {
            if (type.equals("gift")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/give_voucher" +
                        "/type/1/" + "/memappid/" + memappid + "/stores_id/" + stores_id + "/from/app";
            } else if (type.equals("exchange")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/buy_voucher" +
                        "/memappid/" + memappid + "/stores_id/" + stores_id + "/from/app";
            } else if (type.equals("voucher_use_rcords")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/voucher_history" +
                        "/memappid/" + memappid + "/stores_id/" + stores_id + "/from/app";
            } else if (type.equals("purchase_records")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/lists_pos_details2?stores_id=" + stores_id +
                        "&memappid=" + memappid + "&table_flag=" + table_flag;
            } else if (type.equals("delete_history")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Report2/delete_cart_details?stores_id=" + stores_id +
                        "&table_flag=" + table_flag + "&source=pos";
            } else if (type.equals("member_manage")) {
                default_url = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Mstore/Member/lists?stores_id=" + stores_id;
            }
        }

        map = new HashMap<>();
        map.put("PHPSESSID", sessionManager.getUserDetails().get("session_id"));
        // The cookie is set before the first load so the first request to the base host can
        // already carry PHPSESSID.
        setSessionCookie(default_url);
        webView.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/elderly");
        webView.loadUrl(default_url);

    }

    /**
     * 根据手指移动,更新位置
     */
    private void updatePosition() {
        // Worked example: with a 600-pixel window on a 1280-pixel display the centered offset is
        // 300 - 640 = -340; grabbing the bar 40 pixels from its left edge and moving the finger to
        // raw x 500 gives offX 460, so lp.x becomes 120. Needs lp and view from
        // onAttachedToWindow.
        int offX = (int) (x - startX);
        int offY = (int) (y - startY);
        Log.i(TAG, "计算位置:" + offX + " " + offY);

        lp.x = mActivityWindowWidth / 2 - width / 2 + (offX); // 更新浮动窗口位置参数
        lp.y = mActivityWindowHeight / 2 - height / 2 + (offY);

        // Applies the new offsets to the attached decor view; changing lp alone does not move the
        // window.
        getWindowManager().updateViewLayout(view, lp); // 刷新显示

    }

    @Override
    public void onAttachedToWindow() {
        // The display size is read here, and the sizes chosen in onCreate are already in place
        // because attachment follows onCreate.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        super.onAttachedToWindow();
        view = this.getWindow().getDecorView();
        lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // With CENTER gravity x and y act as offsets from the display center, and a drag with zero
        // offset lands on the same place set here; e.g. height 500 on a 720-pixel display gives
        // lp.y = 250 - 360 = -110.
        lp.gravity = Gravity.CENTER;
        lp.width = mActivityWindowWidth;
        lp.height = mActivityWindowHeight;
        lp.x = mActivityWindowWidth / 2 - width / 2;
        lp.y = mActivityWindowHeight / 2 - height / 2;
        getWindowManager().updateViewLayout(view, lp);
    }


    /**
     * Result of the latest getBarInfoFromUrl call, read by goActivity and goUploadFilePage right
     * after it.
     */
    private MemberInfoWebViewActivity.BarInfo barInfo;
    private String htmlFenXiangurl;
    private String htmlContext;
    private String htmlImageUrl;
    private String htmlTittle;
    private String shareTittle;
    private String default_url;
    private String oldUrl;
    private String jsCallBackType;

    private ShareDialog shareDialog;

    /**
     * Created on the main thread when the activity is built, so messages sent from bridge threads
     * are handled on the UI thread: code 10 opens the share dialog, 2 closes the activity and 1
     * refreshes the cart count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof Member) {
                        Member member = (Member) msg.obj;
                        // Only the share URL, email, phone and memappid are handed on; the other
                        // three arguments are null, so the image, title and content from the page
                        // are not used here.
                        shareDialog.showDialog(member.shareurl, null, null, member.member_email, member.member_phone, null, member.memappid);
                    }
                    break;
                case 2:
                    finish();
                    break;
                case 1:
                    getMlgCartNum();
                    break;
            }
        }
    };

    public class JsHandler {
        @JavascriptInterface
        public void getMemberCartNum() {
        }

        @JavascriptInterface
        public void getPosVoucherShare(String memappid, String eamil, String phone, String shareurl, String img, String title, String content) {
            // Packs the page's values into a Member and sends it to handler, because this runs on
            // a WebView thread and must not touch the UI.
            Message message = Message.obtain();
            Member member = new Member();
            member.memappid = memappid;
            member.member_email = eamil;
            member.member_phone = phone;
            member.shareurl = shareurl;
            member.img = img;
            member.title = title;
            member.content = content;
            message.what = 10;
            message.obj = member;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void close(){
            // Closing is posted as message 2 so finish, with its refreshes, runs on the main
            // thread.
            handler.sendEmptyMessage(2);
        }
    }

    public void showShare(){
    }


    /**
     * 跳转页面
     *
     * @param url
     * @param webView
     * @return
     */
    private Boolean goActivity(final String url, WebView webView) {
        // Only action=upload is handled natively, by opening FilePreviewActivity and returning
        // true. Every other URL is loaded here and true is returned, so the WebView does not load
        // it again.
        getBarInfoFromUrl(url);
        String action = barInfo.hmAction.get("action");
        if (action != null) {
            if ("upload".equals(action)) {
                return goUploadFilePage(url);
            }
        }

        // Exceptions from loadUrl are printed and ignored, so the cookie is still set and true is
        // still returned.
        try {
            webView.loadUrl(url);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        setSessionCookie(url);
        return true;
    }


    /**
     * 跳转到文件查看页面
     *
     * @param url
     * @return
     */
    private Boolean goUploadFilePage(String url) {
        // The title comes from the title key of the parsed beginappi block and is null when that
        // key is absent; the undecoded link is sent as the download URL.
        String tittle = barInfo.hmAction.get("title");
        Intent intent = new Intent(this, FilePreviewActivity.class);
        intent.putExtra("downLoadUrl", url);
        intent.putExtra("tgTittle", tittle);
        startActivity(intent);
        return true;
    }

    /**
     * 根据url解析成barInfo
     *
     * @param url
     */
    private void getBarInfoFromUrl(String url) {
        try {
            // Decoding first turns encoded separators into literal ones before parsing; if
            // decoding throws, the raw URL is parsed instead.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception ignored) {

        }
        barInfo = new MemberInfoWebViewActivity.BarInfo();
        // Mall home links, with an optional trailing slash, index.html, query or fragment, only
        // get type home and no actions.
        if (url.matches(".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$")) {
            barInfo.type = "home";
            return;
        }

        // Listed payment hosts get type webPay with no actions; a URL matching no branch gets a
        // fresh BarInfo with no type set here.
        if (url.contains("alipay.com") || url.contains("95516.com") || url.contains("paypal.com")) {
            barInfo.type = "webPay";// 支付统一成这个类型
        } else if (url.contains("beginappi&")) {
            // Parses the text between "beginappi&" and "&endappi", or to the end when the end
            // marker is missing; if the end marker comes before the start, substring throws and
            // the whole decoded URL is parsed. Example:
            // "beginappi&navbar=cart&ico=a-b&action=upload&title=Doc&endappi" yields icons a and
            // b, actions navbar, action and title, and type cart.
            int begin = url.indexOf("beginappi&") + "beginappi&".length();
            int end = url.indexOf("&endappi");
            if (end == -1) {
                end = url.length();
            }
            try {
                url = url.substring(begin, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<String> cs = new ArrayList<>();
            if (url.contains("&")) {
                String[] ss = url.split("&");
                for (String s : ss) {
                    cs.add(s);
                }
            } else {
                cs.add(url);
            }
            for (String s : cs) {
                // Each pair is split on every "=", so only the text up to a second "=" is kept as
                // the value; a key without "=" is stored with a null value.
                String[] ss = s.split("=");
                if (ss[0].equals("ico")) {
                    String values = ss.length > 1 ? ss[1] : null;
                    // Empty or blank ico values are skipped; otherwise hyphens separate several
                    // icon names.
                    if (values == null || values.trim().length() <= 0) continue;
                    if (values.contains("-")) {
                        String[] items = values.split("-");
                        for (String item : items) {
                            barInfo.alIco.add(item);
                        }
                    } else {
                        barInfo.alIco.add(values);
                    }
                } else {
                    if (ss.length < 2) {
                        barInfo.hmAction.put(ss[0], null);
                    } else {
                        barInfo.hmAction.put(ss[0], ss[1]);
                    }
                }
            }
            // The navbar value becomes the type, falling back to default when it is absent or
            // null.
            if (barInfo.hmAction.get("navbar") != null) {
                barInfo.type = barInfo.hmAction.get("navbar");
            } else {
                barInfo.type = "default";
            }
        }
    }


    /**
     * 设置webView的sessionid
     *
     * @param oldUrl
     */
    private void setSessionCookie(String oldUrl) {
        // Only URLs accepted by CommonUtils.isBaseUrlHost get the session cookie.
        if (!CommonUtils.isBaseUrlHost(oldUrl)) {
            return;
        }
        setCookieManager();
        CookieManager.getInstance().setAcceptCookie(true);
        // The session id is read on every call, so a changed id is picked up on the next page.
        String oldCookie = "PHPSESSID=" + sessionManager.getUserDetails().get("session_id");
        csm = CookieSyncManager.createInstance(this);
        // The cookie is set for this exact URL and then flushed through the CookieSyncManager
        // created just above.
        CookieManager.getInstance().setCookie(oldUrl, oldCookie);
        csm.sync();
    }

    private void setCookieManager() {
        CookieSyncManager.createInstance(this);
        // The local subclass only forwards put to java.net.CookieManager; a new instance becomes
        // the process-wide default CookieHandler on every call, replacing the earlier one.
        class MyCookieManager extends java.net.CookieManager {
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                super.put(uri, responseHeaders);
            }
        }
        CookieHandler.setDefault(new MyCookieManager());
    }

    /**
     * 获取购物车商品数量
     */
    public void getMlgCartNum() {
        // Without a network connection shows the ordering screen's bad-network text and sends
        // nothing.
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, CommonFileds.dineActivity.str_bad_net);
            return;
        }

        // The badge stays hidden until a successful reply reports a count above zero.
        ll_cart_num.setVisibility(View.GONE);
        GetMlgCartNum.GetMlgCartNumRequest getMlgCartNumRequest = new GetMlgCartNum.GetMlgCartNumRequest();
        getMlgCartNumRequest.stores_id = stores_id;
        getMlgCartNumRequest.userid = userId;
        // table_flag must be a decimal integer string here; a null or non-numeric extra makes
        // parseInt throw before any request is made.
        getMlgCartNumRequest.table_flag = Integer.parseInt(table_flag);

        // Uses the ordering activity's API service and session id, so CommonFileds.dineActivity
        // must be set when this runs.
        Call<GetMlgCartNum.GetMlgCartNumResponse> getMlgCartNumResponseCall = CommonFileds.dineActivity.mAPIService.getMlgCartNum(CommonFileds.dineActivity.sessionId,
                getMlgCartNumRequest);
        getMlgCartNumResponseCall.enqueue(new Callback<GetMlgCartNum.GetMlgCartNumResponse>() {
            @Override
            public void onResponse(Call<GetMlgCartNum.GetMlgCartNumResponse> call, Response<GetMlgCartNum.GetMlgCartNumResponse> response) {

                // Replies without a body are ignored and leave the badge hidden.
                if (null == response) {
                    return;
                }

                GetMlgCartNum.GetMlgCartNumResponse getMlgCartNumResponse = response.body();
                if (getMlgCartNumResponse == null) {
                    return;
                }
                // Status -5 shows the server message and sends the user to log in again through
                // the manage activity; status 1 shows the count, e.g. 3 shows "3" with the badge
                // visible while 0 keeps it hidden; other statuses change nothing.
                if (getMlgCartNumResponse.status == -5) {
                    MyToast.showToastInCenter(DragWebViewActivity.this, getMlgCartNumResponse.msg);
                    CommonUtils.reLogin(CommonFileds.manageActivity);

                } else if (getMlgCartNumResponse.status == 1) {
                    tv_cart_num.setText("" + getMlgCartNumResponse.num);
                    if (getMlgCartNumResponse.num > 0) {
                        ll_cart_num.setVisibility(View.VISIBLE);
                    } else {
                        ll_cart_num.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<GetMlgCartNum.GetMlgCartNumResponse> call, Throwable t) {
            }
        });
    }


    /**
     * Looked up in initView and used by the WebChromeClient progress callback.
     */
    private ProgressBar myProgressBar;

}
