/*
 * Confirmation dialog that shows the recipient and text of a share and, once confirmed, passes
 * them to an outside app through an intent. The intent is chosen by the share type: "WhatsApp",
 * "email" or "SMS". Callers use showDialog, which stores the type, recipient, text and the two
 * earlier dialogs in fields before calling show(); the click listener reads those fields later.
 * Confirming starts the chosen intent, then dismisses the two earlier dialogs and this one, while
 * cancel closes only this dialog. Failures to start an intent are caught and printed, so the user
 * sees no error.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareMsgLastSureDialog extends MyDialog {
    /**
     * Kept as BaseActivity because it supplies strings, the package manager, the content resolver
     * and runOnUiThread, and it starts every outgoing intent.
     */
    private BaseActivity context;
    private TextView tv_share_title, tv_to, tv_share_content, tv_cancel, tv_sure;
    private LinearLayout ll_member, ll_property, ll_lv, ll_promotion;

    private APIService mAPIService;
    private String send_to, send_content, type;
    private Gson gson;
    private SessionManager sessionManager;
    private String sessionId, userId;

    /**
     * showDialog must receive non-null dialogs here, since confirming calls dismiss on both.
     */
    private ShareDialog shareDialog;
    private ShareMsgSureDialog shareMsgSureDialog;

    public ShareMsgLastSureDialog(BaseActivity context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_last_msg);
        initService();
        initView();
        setWindow();
    }

    private void initService() {
        // Built on first creation with a 15-second connect timeout against the shared base URL.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .build();
        mAPIService = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(APIService.class);

        // Session id and user id are read once, when the dialog is first created.
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    private void initView() {
        tv_share_title = findViewById(R.id.tv_share_title);
        tv_to = findViewById(R.id.tv_to);
        tv_share_content = findViewById(R.id.tv_share_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);

        CommonUtils.setWaterRippleForView(context, tv_cancel);
        CommonUtils.setWaterRippleForView(context, tv_sure);
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Tablets get half the screen width; phones use the screen height less 40, e.g. a height
        // of 720 gives a dialog 680 wide.
        lp.width = CommonFileds.screenWidth * 1 / 2;
        if (!CommonFileds.isPad) {
            lp.width = CommonFileds.screenHeight - 40;
        }
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void showDialog(String type, String send_to, String send_content, ShareMsgSureDialog shareMsgSureDialog, ShareDialog shareDialog) {
        // Returns without storing anything when isCanShow refuses, so the values from an earlier
        // call stay in place.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.type = type;
        this.send_to = send_to;
        this.send_content = send_content;
        this.shareMsgSureDialog = shareMsgSureDialog;
        this.shareDialog = shareDialog;
        // show() comes before the setText calls because Dialog runs onCreate, which binds the
        // views, during its first show; setting text earlier would hit views that are still null.
        show();
        // Phone-based types get a leading "+" for display, e.g. "123456" shows as "+123456"; email
        // addresses show unchanged.
        if ("WhatsApp".equals(type) || "SMS".equals(type)) {
            tv_to.setText("+" + send_to);
        } else {
            tv_to.setText(send_to);
        }
        // The type string itself is inserted into the title, so it appears exactly as passed.
        String content = context.getString(R.string.str_sure_share_to, type);
        tv_share_title.setText(content);
        tv_share_content.setText(send_content);
    }

    private void goSMS(String send_to, String send_content) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            // The "+" is added to the number here too, matching the display; an exception such as
            // no app handling the intent is printed and ignored.
            smsIntent.setData(Uri.parse("smsto:" + "+" + send_to));
            smsIntent.putExtra("sms_body", send_content);
            context.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goEmail(String send_to, String send_content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + send_to));

        // Falls back to "pos" unless the current store has a non-empty name; the length check runs
        // before trim, so a name of only spaces becomes an empty subject.
        String subject = "pos";
        if (CommonFileds.currentStore != null
                && CommonFileds.currentStore.stores_name != null
                && CommonFileds.currentStore.stores_name.length() > 0) {
            subject = CommonFileds.currentStore.stores_name.trim();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, send_content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toWhatsApp(String send_to, String send_content, String img_url) {
        // A null img_url chooses the text-only path; the click handler always passes null.
        if (img_url != null) {
            goWhatsappWithImg(send_to, send_content, img_url);
        } else {
            goWhatsapp(send_to, send_content);
        }
    }

    private void goWhatsapp(String send_to, String send_content) {
        try {
            {
                PackageManager packageManager = context.getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The text is URL-encoded as UTF-8, so spaces become "+"; the phone goes in
                // without the "+" that SMS and the display add.
                String url = "https://api.whatsapp.com/send?phone=" + send_to + "&text=" + URLEncoder.encode(send_content, "UTF-8");
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                // When no installed app resolves the intent, nothing starts and nothing is shown.
                if (i.resolveActivity(packageManager) != null) {
                    context.startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goWhatsappWithImg(String send_to, String send_content, String img_url) {
        try {
            // Glide loads the image asynchronously, and the intent is built only once the bitmap
            // arrives; the try block covers just the starting of the load.
            Glide.with(context).asBitmap().load(img_url).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is saved into the shared image store, and the returned
                            // content URI string is what the share intent carries as its stream.
                            String imgPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", null);
                            Log.i("quoteswahttodo", "is onresoursereddy" + imgPath);
                            Uri bmpUri = Uri.parse(imgPath);
                            Log.i("quoteswahttodo", "is onresoursereddy" + bmpUri);
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            // The recipient is passed as a jid extra built from the number plus a
                            // fixed suffix, alongside the text.
                            i.putExtra("jid", send_to + "@s.whatsapp.net");
                            i.putExtra(Intent.EXTRA_TEXT, send_content);
                            i.setAction(Intent.ACTION_SEND);
                            i.setPackage("com.whatsapp");
                            i.setType("image/*");
                            context.startActivity(i);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    // An unrecognised type starts nothing but still closes all three dialogs
                    // below.
                    if ("WhatsApp".equals(type)) {
                        toWhatsApp(send_to, send_content, null);
                    } else if ("email".equals(type)) {
                        goEmail(send_to, send_content);
                    } else if ("SMS".equals(type)) {
                        goSMS(send_to, send_content);
                    }
                    // The earlier share dialogs close before this one, so the whole share flow is
                    // gone after confirming.
                    shareDialog.dismiss();
                    shareMsgSureDialog.dismiss();
                    dismiss();
                    break;
            }
        }
    };
}
