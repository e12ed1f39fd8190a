/*
 * Shows a member's recent email or WhatsApp send records in a centred dialog: a list on one side
 * and the selected record's content in a WebView. The flag given at construction picks the mode
 * ("whatsapp" or anything else for email) and decides the title, which endpoint is called, the
 * count text and how content is rendered. The caller uses showDialog, which stores the member
 * details, shows the dialog and starts the matching request through a Retrofit service built in
 * onCreate. A successful response fills list_email, which is shared with the adapter, and loads
 * the first record into the WebView; dismiss empties everything again.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.dine.adapter.SendEmailAdapter;
import com.jalridor.pos.dine.dinebean.EmailRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Records for one member, selected by memappid, are listed; content loads through setEmailContent,
 * which is public and receives the dialog itself as passed to the adapter.
 */
public class SendEmailListDialog extends MyDialog {

    private BaseActivity context;
    private TextView tv_title, tv_fullname;
    private ImageButton iv_close;
    private RecyclerView rv_email;
    private WebView tv_email_content;
    private SendEmailAdapter adapter;
    /**
     * Backing list handed to SendEmailAdapter by reference, so every clear/addAll here must be
     * followed by an adapter notify call to keep the RecyclerView in step.
     */
    List<EmailRecord.SendEmailMem> list_email = new ArrayList<>();
    private String str_email_records_30, str_whatsapp_records_30;

    private String memappid;
    private String store_id;
    private String fullname;
    private String email_num;
    private String msg;

    private APIService mAPIService;
    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    private Gson gson;
    private TextView tv_num;
    private String str_email_num;
    private String flag;

    /**
     * Both title strings are read here, before onCreate, so initView can pick one without touching
     * resources again.
     */
    public SendEmailListDialog(BaseActivity context, String flag) {
        super(context);
        this.context = context;
        this.flag = flag;
        Resources resources = context.getResources();
        str_email_records_30 = resources.getString(R.string.str_email_records_30);
        str_whatsapp_records_30 = resources.getString(R.string.str_whatsapp_records_30);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_email_list);

        // Order matters: the service and session values must exist before any request, and views
        // must be bound before setWindow and before showDialog writes to them.
        initService();
        initView();
        setWindow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        list_email.clear();
        adapter.notifyDataSetChanged();
        tv_fullname.setText("");
        tv_email_content.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
    }

    /**
     * Builds a dedicated Retrofit client with a 15-second connect timeout; the session id and user
     * id are read once here and reused for every request this dialog sends.
     */
    private void initService() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        if ("whatsapp".equals(flag)) {
            tv_title.setText(str_whatsapp_records_30);
        } else {
            tv_title.setText(str_email_records_30);
        }
        tv_fullname = (TextView) findViewById(R.id.tv_fullname);
        iv_close = (ImageButton) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);

        tv_email_content = (WebView) findViewById(R.id.tv_email_content);
        tv_email_content = (WebView) findViewById(R.id.tv_email_content);
        WebSettings webSettings = tv_email_content.getSettings();

        // JavaScript, wide viewport and overview mode let full HTML emails scale to the WebView
        // width; SINGLE_COLUMN reflows text to fit.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        // A text zoom of 100 keeps the page at its normal scale.
        tv_email_content.getSettings().setTextZoom(100);

        rv_email = (RecyclerView) findViewById(R.id.rv_email);
        // The anonymous subclass only forces vertical scrolling on; layout is otherwise the plain
        // vertical LinearLayoutManager.
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        adapter = new SendEmailAdapter(context, list_email, SendEmailListDialog.this, flag);
        rv_email.setLayoutManager(llm);
        rv_email.setAdapter(adapter);

        tv_num = (TextView) findViewById(R.id.tv_num);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Sizes the dialog from cached screen dimensions, e.g. 1280x800 gives width 1260 and height
     * 740.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        int width = CommonFileds.screenWidth - 20;
        int height = CommonFileds.screenHeight - 60;
        params.width = width;
        params.height = height;
        // On non-pad devices the width is replaced by screenHeight minus 40, so the 1280x800
        // example becomes 760 wide.
        if (!CommonFileds.isPad) {
            params.width = CommonFileds.screenHeight - 40;
        }
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * show() must run before the views are touched, because the first show() triggers onCreate,
     * which binds tv_fullname and tv_num; if fullname is empty the label keeps the blank text set
     * by dismiss.
     */
    public void showDialog(String memappid, String store_id, String fullname, String email_num) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.memappid = memappid;
        this.store_id = store_id;
        this.fullname = fullname;
        this.email_num = email_num;
        show();
        if (fullname != null && fullname.length() > 0) {
            tv_fullname.setText("(" + fullname + ")");
        }
        if ("whatsapp".equals(flag)) {
            // The count is formatted into an HTML-capable string resource and rendered with
            // fromHtml below.
            str_email_num = context.getString(R.string.str_whatsapp_num, email_num);
            getWhatsAppList();
        } else {
            str_email_num = context.getString(R.string.str_email_num, email_num);
            getEmailList();
        }
        tv_num.setText(CommonUtils.fromHtml(str_email_num));
    }

    /**
     * get whatsapp records
     */
    public void getWhatsAppList() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, "bad net");
            return;
        }

        // stores_id comes from the current store in CommonFileds, not from the store_id stored by
        // showDialog; memappid selects the member.
        final EmailRecord.EmailRecordRequest request = new EmailRecord.EmailRecordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memappid;
        String data = new Gson().toJson(request);

        Call<EmailRecord.EmailRecordResponse> call = mAPIService.getWhatsappRecords(sessionId, request);
        call.enqueue(new Callback<EmailRecord.EmailRecordResponse>() {
            @Override
            public void onResponse(Call<EmailRecord.EmailRecordResponse> call, Response<EmailRecord.EmailRecordResponse> response) {
                // The old list is cleared on every non-null response, so an error status or empty
                // list leaves the view empty rather than stale.
                list_email.clear();
                if (response != null) {
                    EmailRecord.EmailRecordResponse body = response.body();
                    if (body != null) {
                        // Status -5 shows the server message and sends the user to log in again;
                        // only 1 and 2 are treated as success.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1 || body.status == 2) {
                            ArrayList<EmailRecord.SendEmailMem> list = body.list;
                            if (list != null && list.size() > 0) {
                                list_email.addAll(list);
                                // Index 0 is safe here because the list was just checked to be
                                // non-empty.
                                setEmailContent(0);
                            }
                        }
                    }
                    // Runs for every non-null response, including error statuses, so the adapter
                    // redraws against the cleared or refilled list.
                    adapter.notifyData(0);
                }
            }

            @Override
            public void onFailure(Call<EmailRecord.EmailRecordResponse> call, Throwable t) {
                // On failure the list is left untouched and only a toast with the exception
                // message is shown.
                MyToast.showToastInCenter(context, "fail\n" + t.getMessage());
            }
        });
    }

    /**
     * get emails
     */
    public void getEmailList() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, "bad net");
            return;
        }

        final EmailRecord.EmailRecordRequest request = new EmailRecord.EmailRecordRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memappid;
        String data = new Gson().toJson(request);

        Call<EmailRecord.EmailRecordResponse> call = mAPIService.getEmailRecords(sessionId, request);
        call.enqueue(new Callback<EmailRecord.EmailRecordResponse>() {
            @Override
            public void onResponse(Call<EmailRecord.EmailRecordResponse> call, Response<EmailRecord.EmailRecordResponse> response) {
                list_email.clear();
                if (response != null) {
                    EmailRecord.EmailRecordResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(context);
                        } else if (body.status == 1 || body.status == 2) {
                            ArrayList<EmailRecord.SendEmailMem> list = body.list;
                            if (list != null && list.size() > 0) {
                                list_email.addAll(list);
                                setEmailContent(0);
                            }
                        }
                    }
                    adapter.notifyData(0);
                }
            }

            @Override
            public void onFailure(Call<EmailRecord.EmailRecordResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, "fail\n" + t.getMessage());
            }
        });
    }

    /**
     * position must be a valid index into list_email. WhatsApp records load img_url as a URL,
     * while email records render the msg field as inline HTML with no base URL.
     */
    public void setEmailContent(int position) {
        if ("whatsapp".equals(flag)) {
            msg = list_email.get(position).img_url;
            tv_email_content.loadUrl(msg);
        } else {
            msg = list_email.get(position).msg;
            tv_email_content.loadDataWithBaseURL(null, msg, "text/html", "UTF-8", null);
        }

    }
}
