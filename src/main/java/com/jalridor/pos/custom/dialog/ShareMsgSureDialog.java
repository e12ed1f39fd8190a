/*
 * Confirmation dialog for sharing a message by WhatsApp, SMS or email before it is finally sent.
 * showDialog stores the customer and member contacts and shows the dialog, which builds the views
 * on first show. It then fills the phone or email field, preferring the member's value, and the
 * content field. It also starts Retrofit calls that load the member's vouchers and the store's
 * promotions into collapsible lists, which can be copied to the clipboard. The confirm button
 * assembles greeting, content and script into one message and hands it to ShareMsgLastSureDialog.
 * dismiss restores the defaults so the same instance can be reused.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.popup.TagCountryCodePopupWindow;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.adapter.PromotionAdapter;
import com.jalridor.pos.manage.bean.GetCuxiaoListResponse;
import com.jalridor.pos.manage.bean.GetUserVoucherListRequest;
import com.jalridor.pos.manage.bean.GetUserVoucherListResponse;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.view.MyListView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareMsgSureDialog extends MyDialog {
    private LinearLayout ll_share_mobile;
    private TextView tv_share_title;
    private LinearLayout ll_country_code;
    private TextView tv_country_code;
    private LinearLayout ll_share_email;
    private EditText et_share_phone;
    private EditText et_share_email;
    private EditText et_share_content;
    private EditText et_to;
    private EditText et_script;
    private TextView tv_copy;
    private TextView tv_promotion_copy;
    private TextView tv_property;
    private TextView tv_promotion;
    private TextView tv_cancel;
    private TextView tv_sure;
    private BaseActivity context;
    /**
     * Dialling code without the plus sign, "852" by default; setPhoneValue switches it to "86" for
     * 11-character numbers, but the confirm handler reads the code from tv_country_code, not from
     * this field.
     */
    private String countrycode = "852";
    private ImageView iv_change;
    private TagCountryCodePopupWindow tagSettingPopupWindow;
    private LinearLayout ll_phone_msg;
    private TextView tv_customer_phone;
    private TextView tv_member_phone;
    private ImageView iv_select_customer_phone;
    private ImageView iv_select_member_phone;
    private LinearLayout ll_email_msg;
    private TextView tv_customer_email;
    private TextView tv_member_email;
    private ImageView iv_select_customer_email;
    private ImageView iv_select_member_email;
    /**
     * Which contact source the selector icons mark: 0 is the customer value, any other value the
     * member value; it starts at 1 to match setPhone, which fills the fields with the member value
     * first.
     */
    private int select_position = 1;
    private String url;
    private String email;
    private String phone;
    private String name;
    private String member_eamil;
    private String member_phone;
    private ImageView iv_promotion_status;
    private MyListView lv_promotion;
    private PromotionAdapter promotionAdapter;
    private ArrayList<GetCuxiaoListResponse.Promotion> list_promotion;
    private MsgAdapter msgAdapter_member;
    private MyListView lv_member_msg;
    private LinearLayout ll_member;
    private MemberResponse.MemberBean member_info;
    private MyListView lv_property;
    private OrderVoucherAdapter memberVoucherAdapter;
    private LinearLayout ll_property;
    private ImageView iv_property_status;
    private LinearLayout ll_lv;
    private LinearLayout ll_promotion;
    private APIService mAPIService;
    private String sessionId;
    private SessionManager sessionManager;
    private String userId;
    private String str_no_empty;
    private String str_customer_phone;
    private String str_member_mobile;
    private String str_customer_email;
    private String str_member_email;
    private String str_member_name3;
    private String str_addr1;
    private String str_honorific;
    private String str_balance;
    private String str_spending_enough;
    private String str_purchasing_ticket_time;
    private String str_expirydate;
    private String str_copy_succ;
    private String str_desc;
    private String str_activity_date;
    private ShareMsgLastSureDialog shareMsgLastSureDialog;
    private String str_phone_not_empty;
    private String str_email_not_empty;
    private String str_content_script_not_empty;
    private Gson gson;
    private String str_wrong_format_email;
    private ShareDialog shareDialog;
    private String today_;
    //今天 yyyy-MM-dd
    private String today_time;

    /**
     * Resolves all label strings once, up front, so the click handlers and list builders can
     * concatenate them directly; today_time is also fixed here, so voucher "today" checks compare
     * against the date on which this instance was built.
     */
    public ShareMsgSureDialog(BaseActivity context) {
        super(context);
        this.context = context;
        // Same "yyyy-MM-dd" pattern that stringToDate produces, so copyStoreVoucher can compare
        // the two strings with equals.
        today_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        shareMsgLastSureDialog = new ShareMsgLastSureDialog(context);
        gson = new Gson();
        str_no_empty = context.getString(R.string.str_no_empty);

        // Labels that prefix a value get ": " appended here, so tv_customer_phone shows label,
        // colon and number with plain concatenation; the expiry, description and activity-date
        // labels use a full-width colon instead.
        str_customer_phone = context.getString(R.string.str_customer_phone) + ": ";
        str_member_mobile = context.getString(R.string.str_member_mobile) + ": ";
        str_customer_email = context.getString(R.string.str_customer_email) + ": ";
        str_member_email = context.getString(R.string.str_member_email) + ": ";
        str_member_name3 = context.getString(R.string.str_member_name3);
        str_addr1 = context.getString(R.string.str_addr1);
        str_honorific = context.getString(R.string.str_honorific);
        str_balance = context.getString(R.string.str_balance) + ": ";
        str_spending_enough = context.getString(R.string.str_spending_enough) + ": ";
        str_purchasing_ticket_time = context.getString(R.string.str_purchasing_ticket_time) + ": ";
        str_expirydate = context.getString(R.string.str_expirydate) + "：";

        str_copy_succ = context.getString(R.string.str_copy_succ);
        str_desc = context.getString(R.string.str_desc) + "：";
        str_activity_date = context.getString(R.string.str_activity_date) + "：";
        str_phone_not_empty = context.getString(R.string.str_phone_not_empty);
        str_email_not_empty = context.getString(R.string.str_email_not_empty);
        str_content_script_not_empty = context.getString(R.string.str_content_script_not_empty);
        str_wrong_format_email = context.getString(R.string.str_wrong_format_email);

        list_promotion = new ArrayList<>();
    }

    /**
     * Dialog.onCreate runs during the first show(), so the views below exist only after showDialog
     * has called show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because each findViewById there looks inside it.
        setContentView(R.layout.dialog_share_msg);
        initService();
        initView();
        setWindow();
    }

    /**
     * Builds the Retrofit client used by the voucher and promotion requests, with a 15-second
     * connect timeout and Gson conversion of request and response bodies.
     */
    private void initService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(context);
        // Session id and user id are read once, when the dialog is first created, and every later
        // request from this instance reuses them.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    /**
     * Besides closing, puts the instance back into its initial state so the next showDialog starts
     * clean: contact fields cleared, member source selected, both lists expanded and all inputs
     * emptied.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        url = null;
        email = null;
        phone = null;
        ll_share_mobile.setVisibility(View.GONE);
        //设置为默认的
        ll_share_email.setVisibility(View.GONE);
        // tv_country_code keeps its last text here; the next showDialog rewrites it through
        // setPhoneValue.
        countrycode = "852";
        select_position = 1;
        // Passing the icon itself as the tag marks the list as open, so both the voucher and the
        // promotion lists reopen expanded.
        setPropertyStatus(iv_property_status);
        setPromotionStatus(iv_promotion_status);

        clearFocus();


    }

    /**
     * Empties and unfocuses all five inputs; called from dismiss, so no previous recipient,
     * content or script leaks into the next share.
     */
    private void clearFocus() {
        et_share_phone.setText("");
        et_share_content.setText("");
        et_share_email.setText("");
        et_to.setText("");
        et_script.setText("");

        et_share_phone.clearFocus();
        et_share_content.clearFocus();
        et_share_email.clearFocus();
        et_to.clearFocus();
        et_script.clearFocus();
    }

    private void clearEditText(EditText et) {
        et.setText("");
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.clearFocus();
    }

    /**
     * Looks up every view, wires the shared onClickListener, creates the three list adapters and
     * gives the action buttons their ripple; must run after setContentView.
     */
    private void initView() {
        ll_share_mobile = (LinearLayout) findViewById(R.id.ll_share_mobile);
        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        ll_country_code = (LinearLayout) findViewById(R.id.ll_country_code);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        ll_share_email = (LinearLayout) findViewById(R.id.ll_share_email);
        et_share_email = (EditText) findViewById(R.id.et_share_email);
        et_share_phone = (EditText) findViewById(R.id.et_share_phone);
        et_share_content = (EditText) findViewById(R.id.et_share_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        tv_country_code.setOnClickListener(onClickListener);
        tv_cancel.setOnClickListener(onClickListener);
        tv_sure.setOnClickListener(onClickListener);

        //设置国家代码的pop
        iv_change = (ImageView) findViewById(R.id.iv_change);
        tagSettingPopupWindow = new TagCountryCodePopupWindow(context);
        // Popup choices only rewrite tv_country_code; the confirm handler reads that text, so the
        // picked code is what gets prepended to the number.
        tagSettingPopupWindow.setOnMyListener(new TagCountryCodePopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_china:
                        tv_country_code.setText("+86");
                        break;
                    case R.id.tv_hk:
                        tv_country_code.setText("+852");
                        break;
                }
            }
        });

        ll_phone_msg = (LinearLayout) findViewById(R.id.ll_phone_msg);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_member_phone = (TextView) findViewById(R.id.tv_member_phone);
        iv_select_customer_phone = (ImageView) findViewById(R.id.iv_select_customer_phone);
        iv_select_member_phone = (ImageView) findViewById(R.id.iv_select_member_phone);

        iv_select_customer_phone.setOnClickListener(onClickListener);
        iv_select_member_phone.setOnClickListener(onClickListener);

        ll_email_msg = (LinearLayout) findViewById(R.id.ll_email_msg);
        tv_customer_email = (TextView) findViewById(R.id.tv_customer_email);
        tv_member_email = (TextView) findViewById(R.id.tv_member_email);
        iv_select_customer_email = (ImageView) findViewById(R.id.iv_select_customer_email);
        iv_select_member_email = (ImageView) findViewById(R.id.iv_select_member_email);

        iv_select_customer_email.setOnClickListener(onClickListener);
        iv_select_member_email.setOnClickListener(onClickListener);

        ll_member = (LinearLayout) findViewById(R.id.ll_member);
        lv_member_msg = (MyListView) findViewById(R.id.lv_member_msg);
        msgAdapter_member = new MsgAdapter(context, lv_member_msg);
        lv_member_msg.setAdapter(msgAdapter_member);
        // The embedded lists are made non-focusable so they do not take focus from the edit texts
        // around them.
        lv_member_msg.setFocusable(false);

        lv_property = (MyListView) findViewById(R.id.lv_property);
        memberVoucherAdapter = new OrderVoucherAdapter(context, null, false);
        lv_property.setAdapter(memberVoucherAdapter);
        lv_property.setFocusable(false);

        ll_property = (LinearLayout) findViewById(R.id.ll_property);
        iv_property_status = (ImageView) findViewById(R.id.iv_property_status);
        iv_property_status.setOnClickListener(onClickListener);
        // Voucher and promotion lists start expanded, the same state dismiss restores.
        setPropertyStatus(iv_property_status);

        ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
        tv_property = (TextView) findViewById(R.id.tv_property);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(onClickListener);

        et_to = (EditText) findViewById(R.id.et_to);
        et_script = (EditText) findViewById(R.id.et_script);

        lv_promotion = (MyListView) findViewById(R.id.lv_promotion);
        // The promotion adapter reads list_promotion, which getPromotionList clears and refills in
        // place before notifying the adapter.
        promotionAdapter = new PromotionAdapter(context, list_promotion, et_share_email);
        lv_promotion.setAdapter(promotionAdapter);
        lv_promotion.setFocusable(false);

        iv_promotion_status = (ImageView) findViewById(R.id.iv_promotion_status);
        iv_promotion_status.setOnClickListener(onClickListener);
        setPromotionStatus(iv_promotion_status);
        tv_promotion = (TextView) findViewById(R.id.tv_promotion);
        tv_promotion_copy = (TextView) findViewById(R.id.tv_promotion_copy);
        tv_promotion_copy.setOnClickListener(onClickListener);
        ll_promotion = (LinearLayout) findViewById(R.id.ll_promotion);

        CommonUtils.setWaterRippleForView(context, tv_cancel);
        CommonUtils.setWaterRippleForView(context, tv_sure);
        CommonUtils.setWaterRippleForView(context, tv_copy);
        CommonUtils.setWaterRippleForView(context, tv_promotion_copy);
    }


    /**
     * Centres the dialog and sizes it from the screen: on a pad the width is five sixths of
     * screenWidth, e.g. 1200 gives 1000; otherwise it is screenHeight minus 40, e.g. 720 gives
     * 680.
     */
    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonFileds.screenWidth * 5 / 6;
        if (!CommonFileds.isPad) {
            lp.width = CommonFileds.screenHeight - 40;
        }
        dialogWindow.setAttributes(lp);

        // Outside touches are ignored so typed content is not lost; the dialog closes only through
        // the cancel button or the share flow.
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Entry point: name picks the channel ("WhatsApp", "SMS" or "email"), phone and email are the
     * customer's contacts, member_eamil and member_phone the member's; member_info may be null, in
     * which case the member and voucher sections stay hidden.
     */
    public void showDialog(String url, String email, String phone, String name, String member_eamil, String member_phone,
                           MemberResponse.MemberBean member_info,
                           ShareDialog shareDialog) {
        // Returns without storing anything when CommonUtils.isCanShow refuses the show.
        if (!CommonUtils.isCanShow(context, this)) return;
        this.url = url;
        this.email = email;
        this.phone = phone;
        this.name = name;
        this.member_eamil = member_eamil;
        this.shareDialog = shareDialog;

        try {
            // Drops a bracketed prefix from the member phone, e.g. "(852)91234567" becomes
            // "91234567"; with "(" but no ")" indexOf gives -1 and substring(0) keeps the whole
            // string.
            if (member_phone != null && member_phone.length() > 0 && member_phone.contains("(")) {
                member_phone = member_phone.substring(member_phone.indexOf(")") + 1);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        this.member_phone = member_phone;

        this.member_info = member_info;

        // show() must come before the view calls below, since on first use it is what triggers
        // onCreate and initView.
        show();

        // Channel decides which contact row is visible; any other name shows neither section,
        // though both fields are still filled below.
        if ("WhatsApp".equals(name) || "SMS".equals(name)) {
            ll_share_mobile.setVisibility(View.VISIBLE);
            ll_share_email.setVisibility(View.GONE);
            //替换掉传过来的电话，使用会员的默认电话
            if (null == member_phone || "".equals(member_phone)) {
                // When no member phone was passed, the member record's default number is used,
                // then a bracketed mobilenum with its prefix stripped; a mobilenum without "(" is
                // not used.
                if (member_info != null && member_info.def_mobilenum != null && member_info.def_mobilenum.length() > 0) {
                    this.member_phone = member_info.def_mobilenum;
                } else {
                    if (member_info != null) {
                        String mobilenum = member_info.mobilenum;
                        if (mobilenum != null && mobilenum.length() > 0) {
                            try {
                                if (mobilenum.contains("(")) {
                                    this.member_phone = mobilenum.substring(mobilenum.indexOf(")") + 1);
                                }
                            } catch (Exception ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    }
                }
            }
            // The comparison row gets the member phone as passed and stripped, while a number
            // taken from member_info goes only into the field that setPhoneValue reads below.
            showPhoneMsg(phone, member_phone);
        } else if ("email".equals(name)) {
            ll_share_email.setVisibility(View.VISIBLE);
            ll_share_mobile.setVisibility(View.GONE);

            //替换掉传过来的邮箱，使用会员的邮箱
            if (member_info != null && member_info.e_mail != null && member_info.e_mail.length() > 0) {
                // A non-empty e_mail on the member record replaces the passed member email in the
                // field, but showEmailMsg still compares against the passed value.
                this.member_eamil = member_info.e_mail;
            }
            showEmailMsg(email, member_eamil);
        }

        // Title is the localized "send to" text with the channel name filled in.
        String tv_to = context.getString(R.string.str_send_to, name);
        tv_share_title.setText(tv_to);
        // setPhone prefers the member value and falls back to the customer's, matching
        // select_position 1; setPhoneValue also picks the dialling code.
        setPhoneValue(setPhone(phone, this.member_phone));
        // The email field is filled through the same member-first helper used for phones.
        setEmailValue(setPhone(email, this.member_eamil));
        et_share_content.setText(url);

        et_share_phone.clearFocus();
        et_share_email.clearFocus();
        et_share_content.clearFocus();


        // All member-related sections are hidden first and shown again only with member data;
        // ll_lv can also be shown later by the promotion response.
        ll_lv.setVisibility(View.GONE);
        ll_property.setVisibility(View.GONE);
        ll_member.setVisibility(View.GONE);
        if (member_info != null) {
            String memberName = member_info.fullname;
            ll_lv.setVisibility(View.VISIBLE);
            ll_member.setVisibility(View.VISIBLE);
            ArrayList<MsgBean> msgBeans_member = new ArrayList<>();
            // Builds the member summary rows (name, mobile, address field and email) shown in the
            // member list.
            CommonUtils.addMsgBean(msgBeans_member, str_member_name3, memberName, true);
            CommonUtils.addMsgBean(msgBeans_member, str_member_mobile, member_info.mobilenum, true);
            CommonUtils.addMsgBean(msgBeans_member, str_addr1, member_info.belongings_selfkeep, true);
            CommonUtils.addMsgBean(msgBeans_member, str_member_email, member_info.e_mail, true);
            msgAdapter_member.updateData(msgBeans_member);
            // Vouchers are reloaded for each show, and the member's full name pre-fills the
            // greeting field when present.
            goGetVouchers(member_info);
            if (memberName != null && memberName.length() > 0) {
                et_to.setText(memberName);
            }
        }
        //获取优惠活动
        getPromotionList();
    }

    /**
     * Requests the current store's promotions for this user; the reply lands on the main thread
     * through Retrofit's enqueue, and a status of -5 from the server triggers CommonUtils.reLogin.
     */
    private void getPromotionList() {
        GetUserVoucherListRequest getUserVoucherListRequest = new GetUserVoucherListRequest();
        getUserVoucherListRequest.userid = userId;
        getUserVoucherListRequest.stores_id = CommonFileds.currentStore.stores_id;
        Gson gson = new Gson();
        String jsonString = gson.toJson(getUserVoucherListRequest);

        Call<GetCuxiaoListResponse> call = mAPIService.getCuxiaoList(sessionId, getUserVoucherListRequest);
        call.enqueue(new Callback<GetCuxiaoListResponse>() {
            @Override
            public void onResponse(Call<GetCuxiaoListResponse> call, Response<GetCuxiaoListResponse> response) {
                // The list is cleared and the section hidden on every response, even an
                // unsuccessful one, and the adapter is always notified. On failure nothing changes.
                list_promotion.clear();
                ll_promotion.setVisibility(View.GONE);
                if (response.isSuccessful() && null != response.body()) {
                    GetCuxiaoListResponse bean = response.body();
                    if (bean.status == -5) {
                        //后台登入信息过期，自动登入
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        // Only a non-empty list opens the promotion section and the shared ll_lv
                        // container, and sets the count label, e.g. three promotions pass 3 into
                        // str_promotion_count.
                        if (bean.list != null && bean.list.size() > 0) {
                            ll_lv.setVisibility(View.VISIBLE);
                            ll_promotion.setVisibility(View.VISIBLE);
                            list_promotion.addAll(bean.list);
                            tv_promotion.setText(context.getString(R.string.str_promotion_count, list_promotion.size()));
                        } else {
                            ll_promotion.setVisibility(View.GONE);
                        }
                    }
                }
                promotionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GetCuxiaoListResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Clears the voucher adapter, then fires one request for each voucher type 1 to 4; the four
     * replies arrive in any order and each one appends to what the adapter already holds.
     */
    private void goGetVouchers(MemberResponse.MemberBean memberInfoResp) {
        memberVoucherAdapter.updateData(null, null);
        for (int voucherType = 1; voucherType < 5; voucherType++) {
            getUserVoucherList(memberInfoResp, voucherType);
        }
    }

    private void getUserVoucherList(MemberResponse.MemberBean memberInfoResp, final int voucher_type) {
        GetUserVoucherListRequest getUserVoucherListRequest = new GetUserVoucherListRequest();
        getUserVoucherListRequest.userid = userId;
        getUserVoucherListRequest.stores_id = CommonFileds.currentStore.stores_id;
        // Each request identifies the member by memappid and asks for a single voucher type.
        getUserVoucherListRequest.memappid = memberInfoResp.memappid;
        getUserVoucherListRequest.voucher_type = voucher_type;

        Call<GetUserVoucherListResponse> call = mAPIService.getUserVoucherList(sessionId, getUserVoucherListRequest);
        call.enqueue(new Callback<GetUserVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetUserVoucherListResponse> call, Response<GetUserVoucherListResponse> response) {
                if (response.isSuccessful() && null != response.body()) {
                    GetUserVoucherListResponse bean = response.body();
                    if (bean.status == -5) {
                        //后台登入信息过期，自动登入
                        CommonUtils.reLogin(context);
                    } else if (bean.status == 1) {
                        if (bean.voucher_list != null && bean.voucher_list.size() > 0) {
                            ArrayList<StoreVoucher> storeVouchers = new ArrayList<>();
                            // Merges by copying the adapter's current vouchers and adding this
                            // reply's, so after types 1 and 3 return two and one vouchers the
                            // adapter holds three and the label shows 3.
                            storeVouchers.addAll(memberVoucherAdapter.getVoucherBeans());
                            for (UserVoucher userVoucher : bean.voucher_list) {
                                try {
                                    // UserVoucher becomes StoreVoucher through a JSON round trip,
                                    // which carries over the fields whose JSON names match; a
                                    // voucher that fails to convert is skipped without notice.
                                    StoreVoucher storeVoucher = gson.fromJson(gson.toJson(userVoucher), StoreVoucher.class);
                                    storeVouchers.add(storeVoucher);
                                } catch (Exception ex) {
                                }
                            }
                            memberVoucherAdapter.updateData(null, storeVouchers);
                            tv_property.setText(context.getString(R.string.str_member_property_count, storeVouchers.size()));
                            ll_property.setVisibility(View.VISIBLE);
                        }
                        // Visibility follows the merged adapter count, so an empty reply for one
                        // type keeps the section open if an earlier type already added vouchers.
                        if (memberVoucherAdapter != null && memberVoucherAdapter.getCount() > 0) {
                            ll_property.setVisibility(View.VISIBLE);
                        } else {
                            ll_property.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserVoucherListResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Null or empty input clears the email field; any other value replaces it.
     */
    private void setEmailValue(String str_email) {
        if (str_email != null && str_email.length() > 0) {
            et_share_email.setText(str_email);
        } else {
            et_share_email.setText("");
        }
    }

    /**
     * Shows the customer/member choice row only when both phones are non-empty and differ; equal
     * or missing values hide it, since there is nothing to choose.
     */
    private void showPhoneMsg(String str_phone_customer, String str_phone_member) {
        if (str_phone_customer != null && str_phone_customer.length() > 0 &&
                str_phone_member != null && str_phone_member.length() > 0) {
            if (!str_phone_customer.equals(str_phone_member)) {
                ll_phone_msg.setVisibility(View.VISIBLE);
                tv_customer_phone.setText(str_customer_phone + str_phone_customer);
                tv_member_phone.setText(str_member_mobile + str_phone_member);
                // Icons reflect the current select_position, member by default, rather than which
                // value is in the field.
                setSelectedView(iv_select_customer_phone, iv_select_member_phone);
            } else {
                ll_phone_msg.setVisibility(View.GONE);
            }
        } else {
            ll_phone_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as showPhoneMsg for emails: the choice row appears only for two different
     * non-empty addresses.
     */
    private void showEmailMsg(String str_email_customer, String str_email_member) {
        if (str_email_customer != null && str_email_customer.length() > 0 &&
                str_email_member != null && str_email_member.length() > 0) {
            if (!str_email_customer.equals(str_email_member)) {
                ll_email_msg.setVisibility(View.VISIBLE);
                tv_customer_email.setText(str_customer_email + str_email_customer);
                tv_member_email.setText(str_member_email + str_email_member);
                setSelectedView(iv_select_customer_email, iv_select_member_email);
            } else {
                ll_email_msg.setVisibility(View.GONE);
            }
        } else {
            ll_email_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the dialling code from the number's length: 11 characters gives "+86", any other
     * non-empty value "+852", e.g. "91234567" has 8 and gets "+852".
     */
    private void setPhoneValue(String str_phone) {
        if (str_phone != null && str_phone.length() > 0) {
            //11位号码按内地号码处理
            if (str_phone.length() == 11) {
                countrycode = "86";
            } else {
                countrycode = "852";
            }
            et_share_phone.setText(str_phone);
        } else {
            // With an empty number the code resets to "+852" but the phone field keeps its current
            // text.
            countrycode = "852";
        }
        tv_country_code.setText("+" + countrycode);
    }

    /**
     * Marks one icon selected and the other unselected according to select_position; the
     * parameters are reused for the email icon pair.
     */
    private void setSelectedView(ImageView iv_select_customer_phone, ImageView iv_select_member_phone) {
        if (select_position == 0) {
            iv_select_customer_phone.setImageResource(R.drawable.icon_selected);
            iv_select_member_phone.setImageResource(R.drawable.icon_unselected);
        } else {
            iv_select_customer_phone.setImageResource(R.drawable.icon_unselected);
            iv_select_member_phone.setImageResource(R.drawable.icon_selected);
        }
    }

    /**
     * Member value first, then the customer value, and "" when both are null or empty, so callers
     * never receive null.
     */
    private String setPhone(String str_phone_customer, String str_phone_member) {
        if (str_phone_member != null && str_phone_member.length() > 0) {
            return str_phone_member;
        } else {
            if (str_phone_customer != null && str_phone_customer.length() > 0) {
                return str_phone_customer;
            }
        }

        return "";
    }


    /**
     * One listener serves every clickable view in the dialog and dispatches on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_country_code:
                    tagSettingPopupWindow.showPopupWindow(view, iv_change);
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_copy:
                    // Copy does nothing when no vouchers have loaded yet.
                    ArrayList<StoreVoucher> storeVouchers = memberVoucherAdapter.getVoucherBeans();
                    if (storeVouchers != null && storeVouchers.size() > 0) {
                        copyStoreVoucher(storeVouchers);
                    }
                    break;
                case R.id.tv_promotion_copy:
                    if (list_promotion != null && list_promotion.size() > 0) {
                        copyPromotion(list_promotion);
                    }
                    break;
                case R.id.tv_sure:
                    String str_phone = et_share_phone.getText().toString();
                    String str_content = et_share_content.getText().toString();
                    String str_email = et_share_email.getText().toString();
                    String str_country_code = tv_country_code.getText().toString();
                    String str_name = et_to.getText().toString();
                    String str_script = et_script.getText().toString();

                    // msg is the text actually sent and may contain HTML for email; all collects
                    // only content and script, plain, and is used just to decide whether there is
                    // anything to send.
                    String msg = "";
                    String all = "";
                    // The greeting alone does not count as content: with only the name filled, all
                    // stays empty and the user gets the content-or-script toast.
                    if (null != str_name && str_name.length() > 0) {
                        msg = msg + str_honorific + str_name + " :" + "\n";
                    }
                    if (null != str_content && str_content.length() > 0) {
                        if ("email".equals(name)) {
                            // For email, a content value that CommonUtils.isLink accepts is
                            // wrapped in an anchor tag with itself as the link text; other
                            // channels always get the raw text.
                            if (CommonUtils.isLink(str_content)) {
                                String url = "<a href='" + str_content + "'>" + str_content + "</a>";
                                msg = msg + url + "\n";

                                all = all + str_content + "\n";
                            } else {
                                msg = msg + str_content + "\n";

                                all = all + str_content + "\n";
                            }
                        } else {
                            msg = msg + str_content + "\n";

                            all = all + str_content + "\n";
                        }
                    }
                    if (null != str_script && str_script.length() > 0) {
                        msg = msg + str_script;

                        all = all + str_script;
                    }

                    // Drops the leading "+" from the shown code, so "+852" and "91234567" are
                    // passed on as "85291234567".
                    String substring = str_country_code.substring(1);

                    // WhatsApp and SMS need a phone number and some content or script; when a
                    // check fails, the phone toast is shown first.
                    if ("WhatsApp".equals(name)) {
                        if (str_phone != null && str_phone.length() > 0 &&
                                all != null && all.length() > 0) {
                            shareMsgLastSureDialog.showDialog(name, substring + str_phone, msg, ShareMsgSureDialog.this, shareDialog);
                        } else {
                            if (str_phone == null || "".equals(str_phone)) {
                                MyToast.showToastInCenter(context, str_phone_not_empty);
                            } else if (all == null || "".equals(all)) {
                                MyToast.showToastInCenter(context, str_content_script_not_empty);
                            }
                        }
                    } else if ("email".equals(name)) {
                        // For email the address format is checked before handing off;
                        // getEmailString shows its own toast on a bad format, and the handler then
                        // stops.
                        if (str_email != null && str_email.length() > 0 &&
                                all != null && all.length() > 0) {
                            if (str_email != null && str_email.length() > 0) {
                                str_email = getEmailString(str_email);
                                if (str_email == null) {
                                    return;
                                }
                            }
                            shareMsgLastSureDialog.showDialog(name, str_email, msg, ShareMsgSureDialog.this, shareDialog);
                        } else {
                            // With an address but no content, the format is still checked first,
                            // so a bad address shows the format toast instead of the
                            // missing-content toast.
                            if (str_email == null || "".equals(str_email)) {
                                MyToast.showToastInCenter(context, str_email_not_empty);
                            } else {
                                if (str_email != null && str_email.length() > 0) {
                                    str_email = getEmailString(str_email);
                                    if (str_email == null) {
                                        return;
                                    }
                                }
                                if (all == null || "".equals(all)) {
                                    MyToast.showToastInCenter(context, str_content_script_not_empty);
                                }
                            }
                        }
                    } else if ("SMS".equals(name)) {
                        if (str_phone != null && str_phone.length() > 0 &&
                                all != null && all.length() > 0) {
                            shareMsgLastSureDialog.showDialog(name, substring + str_phone, msg, ShareMsgSureDialog.this, shareDialog);
                        } else {
                            if (str_phone == null || "".equals(str_phone)) {
                                MyToast.showToastInCenter(context, str_phone_not_empty);
                            } else if (all == null || "".equals(all)) {
                                MyToast.showToastInCenter(context, str_content_script_not_empty);
                            }
                        }
                    }

                    break;
                // The phone and email selector pairs share select_position; clicking the already
                // selected source does nothing, otherwise the field is refilled from the stored
                // customer or member value.
                case R.id.iv_select_customer_phone:
                    if (select_position != 0) {
                        select_position = 0;
                        setSelectedView(iv_select_customer_phone, iv_select_member_phone);
                        setPhoneValue(phone);
                    }
                    break;
                case R.id.iv_select_member_phone:
                    if (select_position != 1) {
                        select_position = 1;
                        setSelectedView(iv_select_customer_phone, iv_select_member_phone);
                        setPhoneValue(member_phone);
                    }
                    break;
                case R.id.iv_select_customer_email:
                    if (select_position != 0) {
                        select_position = 0;
                        setSelectedView(iv_select_customer_email, iv_select_member_email);
                        setEmailValue(email);
                    }
                    break;
                case R.id.iv_select_member_email:
                    if (select_position != 1) {
                        select_position = 1;
                        setSelectedView(iv_select_customer_email, iv_select_member_email);
                        setEmailValue(member_eamil);
                    }
                    break;
                // The tag doubles as the open flag: null means collapsed, so each click flips the
                // voucher list between shown and hidden.
                case R.id.iv_property_status:
                    if (iv_property_status.getTag() == null) {
                        setPropertyStatus(iv_property_status);
                    } else {
                        setPropertyStatus(null);
                    }
                    break;
                case R.id.iv_promotion_status:
                    if (iv_promotion_status.getTag() == null) {
                        setPromotionStatus(iv_promotion_status);
                    } else {
                        setPromotionStatus(null);
                    }
                    break;
            }
        }
    };

    /**
     * Trims the address and returns it, or shows the wrong-format toast and returns null when
     * CommonUtils.checkEmail rejects it.
     */
    private String getEmailString(String str_email) {
        str_email = str_email.trim();
        if (!CommonUtils.checkEmail(str_email)) {
            MyToast.showToastInCenter(context, str_wrong_format_email);
            return null;
        }

        return str_email;
    }

    /**
     * Builds one HTML text with every promotion: a leading break, a break between entries, the
     * name in 【】 brackets, the description converted from its HTML, and the date range as start
     * "-" end. The result is turned into text and copied.
     */
    private void copyPromotion(ArrayList<GetCuxiaoListResponse.Promotion> list_promotion) {
        StringBuffer sb = new StringBuffer();
        sb.append("<br/>");
        int k = 0;
        for (GetCuxiaoListResponse.Promotion promotion : list_promotion) {
            if (k > 0) {
                sb.append("<br/>");
            }
            k++;

            sb.append("【" + promotion.promotion_name + "】");
            String htmltext = promotion.htmltext;
            if (htmltext != null && htmltext.length() > 0) {
                CommonUtils.appendKeyValue(sb, ":  ", CommonUtils.fromHtml(htmltext) + "", false);
                sb.append("<br/>");
            }

            CommonUtils.appendKeyValue(sb, str_activity_date, promotion.start_time + "-" + promotion.end_time, false);
        }

        // The assembled HTML is turned into styled text through CommonUtils.fromHtml and then into
        // a String before it goes to the clipboard.
        String htmlycontent = String.valueOf(CommonUtils.fromHtml(sb.toString()));
        MyToast.showToastInCenter(context, str_copy_succ);
        CommonUtils.putTextIntoClip(context, htmlycontent);
    }

    /**
     * Picks out the vouchers whose enterdate falls on today_time and passes both that list and the
     * full list to CommonUtils.getVoucherShareMsg2, then copies the text.
     */
    private void copyStoreVoucher(ArrayList<StoreVoucher> storeVouchers) {
        StringBuffer sb = new StringBuffer();
        ArrayList<StoreVoucher> currentvouchers = new ArrayList<>();
        for (StoreVoucher storeVoucher : storeVouchers) {
            //判断是不是当天新领到的票券;是，放入今天领到的票券列表
            if (storeVoucher.enterdate != null && storeVoucher.enterdate.length() > 0 ) {
                try {
                    // An enterdate that does not parse as "yyyy-MM-dd HH:mm" throws
                    // ParseException, which is printed, and that voucher is simply not counted as
                    // today's.
                    String enterTime = stringToDate(storeVoucher.enterdate);
                    if (today_time.equals(enterTime)) {
                        currentvouchers.add(storeVoucher);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        sb.append(CommonUtils.getVoucherShareMsg2(context, null, null, currentvouchers, storeVouchers));
        String htmlycontent = String.valueOf(CommonUtils.fromHtml(sb.toString()));
        MyToast.showToastInCenter(context, str_copy_succ);
        CommonUtils.putTextIntoClip(context, htmlycontent);
    }
    //yyyy-MM-dd
    private String stringToDate(String time) throws ParseException {
        // Reduces a "yyyy-MM-dd HH:mm" value to its date part, so it can be compared with
        // today_time using equals.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parse = sdf.parse(time);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf1.format(parse);
    }
    /**
     * Any non-null argument opens the voucher list and shows the up arrow; null collapses it. The
     * argument is kept as the icon's tag for the toggle in onClick.
     */
    private void setPropertyStatus(Object openPropertyView) {
        iv_property_status.setTag(openPropertyView);
        if (openPropertyView == null) {
            iv_property_status.setImageResource(R.drawable.icon_arrow_down);
            lv_property.setVisibility(View.GONE);
        } else {
            iv_property_status.setImageResource(R.drawable.icon_arrow_up);
            lv_property.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same open/closed tag rule as setPropertyStatus, applied to the promotion list and its arrow.
     */
    private void setPromotionStatus(Object openPropertyView) {
        iv_promotion_status.setTag(openPropertyView);
        if (openPropertyView == null) {
            iv_promotion_status.setImageResource(R.drawable.icon_arrow_down);
            lv_promotion.setVisibility(View.GONE);
        } else {
            iv_promotion_status.setImageResource(R.drawable.icon_arrow_up);
            lv_promotion.setVisibility(View.VISIBLE);
        }
    }

    private void goSMS(String str_phone, String msg, String substring) {
        Uri smsToUri = null;
        Intent intent = null;
        try {
            smsToUri = Uri.parse("smsto:+" + substring + str_phone);
            intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", msg);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goEmail(String str_email, String str_content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + str_email));
        intent.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.getPrintStoreName()); // 主题
        intent.putExtra(Intent.EXTRA_TEXT, str_content); // 正文

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void goWhatsapp(String str_phone, String str_content, String substring) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + substring + str_phone + "&text=" + URLEncoder.encode(str_content, "UTF-8");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.setData(Uri.parse(url));

            if (whatsappIntent.resolveActivity(packageManager) != null) {
                context.startActivity(whatsappIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
