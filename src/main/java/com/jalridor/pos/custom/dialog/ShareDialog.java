/*
 * Shows a centred share dialog offering a URL through a grid of targets: copy link, WhatsApp,
 * email, SMS and open-in-browser, or only the middle three when a member app id is given. The
 * constructor caches the localized labels, and onCreate builds the Retrofit service, fills and
 * wires the grid, sizes the window and creates the two helper dialogs. The showDialog overloads
 * store member data and hand off to showDialogPart, which stores url, email and phone, shows the
 * dialog and then adjusts the grid, title and read-only switch. The switch posts each user change
 * to the server, while setSwitchChecked changes it without a post.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.adapter.ShareGridAdapter;
import com.jalridor.pos.dine.dinebean.OrderReadOnly;
import com.jalridor.pos.dine.dinebean.ShareEntity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.manage.bean.MemberInfoRequest;
import com.jalridor.pos.manage.bean.MemberInfoResponse;
import com.jalridor.pos.manage.bean.MemberResponse;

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
 * Keeps per-show state (url, contacts, member, table_flag, memappid) in fields that later calls
 * overwrite but never reset, so values from one showing stay until a later call replaces them.
 */
public class ShareDialog extends MyDialog {
    private BaseActivity context;
    private GridView shareGridView;
    /**
     * Refilled in place by setShareList; position i in this list is the grid cell the click
     * handler reads back by index.
     */
    private List<ShareEntity> shareList = new ArrayList<>();
    private ShareEntity shareEntity;
    private ShareGridAdapter gridAdapter;
    private ImageView iv_close;

    private SessionManager sessionManager;
    private APIService mAPIService;
    private String sessionId;
    private String userId;
    private String email;
    private String phone;
    private String url;
    private HelpDialog helpDialog;
    private String member_eamil;
    private String member_phone;
    private MemberResponse.MemberBean memberBean;
    private String copy_link;
    private String str_message, str_email, str_copy_success, str_web_open, str_url_not_empty, str_share;
    private ShareMsgSureDialog shareMsgSureDialog;
    private TextView tv_title;
    private String str_share_member;
    private String countrycode = "852";
    /**
     * Number of grid items and grid columns; setShareList only knows the layouts for 5 and 3.
     */
    private int share_count = 5;
    /**
     * Sent with every read-only request and, when above zero, makes showDialogPart reveal the
     * switch row.
     */
    private int table_flag = 0;
    private Switch switch_btn;
    private LinearLayout ll_switch_btn;
    /**
     * True only while setSwitchChecked is inside setChecked, so the change listener can tell
     * code-driven changes from user taps.
     */
    private boolean ignoreSwitchChange;

    /**
     * Labels are read once here because the click handler picks an action by comparing the tapped
     * item's name with these same strings, so setShareList and clickItem must use identical
     * values.
     */
    public ShareDialog(BaseActivity context) {
        super(context);
        this.context = context;
        copy_link = context.getString(R.string.copy_link);
        str_message = context.getString(R.string.str_message);
        str_email = context.getString(R.string.str_email);
        str_copy_success = context.getString(R.string.str_copy_success);
        str_web_open = context.getString(R.string.str_web_open);
        str_url_not_empty = context.getString(R.string.str_url_not_empty);
        str_share = context.getString(R.string.str_share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initService();
        initView();
        // setShareList needs shareGridView from initView, and the adapter built next needs the
        // filled list, so these calls must stay in this order.
        setShareList();
        clickItem();
        gridAdapter = new ShareGridAdapter(context, shareList);
        shareGridView.setAdapter(gridAdapter);
        setWindow();
        shareMsgSureDialog = new ShareMsgSureDialog(context);
        helpDialog = new HelpDialog(context, sessionManager);
    }

    private void initService() {

        // Connections give up after 15 seconds; a timeout reaches each request's onFailure.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // Build the retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        // Create APIService object
        mAPIService = retrofit.create(APIService.class);
        // The session id and user id are read once per creation and sent with every request this
        // dialog makes.
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    private void initView() {
        shareGridView = (GridView) findViewById(R.id.shareGridView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_switch_btn = (LinearLayout) findViewById(R.id.ll_switch_btn);
        switch_btn = (Switch) findViewById(R.id.switch_btn);
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes straight to the server on every change, except changes made
                // through setSwitchChecked.
                if (ignoreSwitchChange) {
                    return;
                }
                if (isChecked) {
                    setOrderReadonly(1);
                } else {
                    setOrderReadonly(0);
                }
            }
        });
    }

    /**
     * CompoundButton.setChecked calls the change listener synchronously when the state changes, so
     * raising the flag around it stops the listener from posting the value back to the server.
     */
    private void setSwitchChecked(boolean checked) {
        ignoreSwitchChange = true;
        switch_btn.setChecked(checked);
        ignoreSwitchChange = false;
    }

    /**
     * Posts the chosen read-only flag (1 when switched on, 0 when off) for the current store, user
     * and table_flag.
     */
    private void setOrderReadonly(final int flag) {
        OrderReadOnly.OrderReadOnlyRequest orderReadOnlyRequest = new OrderReadOnly.OrderReadOnlyRequest();
        // Assumes CommonFileds.currentStore is already set; a null store throws here before any
        // request is sent.
        orderReadOnlyRequest.stores_id = CommonFileds.currentStore.stores_id;
        orderReadOnlyRequest.userid = userId;
        orderReadOnlyRequest.table_flag = table_flag;
        orderReadOnlyRequest.is_QR_readonly = flag;
        Gson gson = new Gson();
        gson.toJson(orderReadOnlyRequest);
        Call<OrderReadOnly.OrderReadOnlyResponse> loginCall = mAPIService.setOrderReadonly(sessionId, orderReadOnlyRequest);
        loginCall.enqueue(new Callback<OrderReadOnly.OrderReadOnlyResponse>() {
            @Override
            public void onResponse(Call<OrderReadOnly.OrderReadOnlyResponse> call, Response<OrderReadOnly.OrderReadOnlyResponse> response) {
                OrderReadOnly.OrderReadOnlyResponse mSetDefaultResponse;
                if (response.body() != null) {
                    mSetDefaultResponse = response.body();

                    //-5 reLogin
                    if (mSetDefaultResponse.status == -5) {
                        MyToast.showToastInCenter(context, mSetDefaultResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (mSetDefaultResponse.status == -1) {
                    } else if (mSetDefaultResponse.status == 1) {
                        MyToast.showToastInCenter(context, mSetDefaultResponse.msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderReadOnly.OrderReadOnlyResponse> call, Throwable t) {
                // Puts the switch back to the state it had before the tap: a failed request to set
                // 1 leaves it unchecked, a failed request to set 0 leaves it checked, without
                // posting again.
                setSwitchChecked(flag != 1);
                MyToast.showToastInCenter(context, context.getString(R.string.str_ask_fail) + "\n" + t.getMessage());
            }
        });

    }

    /**
     * Reads the current read-only state through the same endpoint as setOrderReadonly, sending
     * type "1" instead of a flag, and copies the returned is_QR_readonly onto the switch.
     */
    private void getOrderReadonly() {
        OrderReadOnly.OrderReadOnlyRequest orderReadOnlyRequest = new OrderReadOnly.OrderReadOnlyRequest();
        orderReadOnlyRequest.stores_id = CommonFileds.currentStore.stores_id;
        orderReadOnlyRequest.userid = userId;
        orderReadOnlyRequest.table_flag = table_flag;
        orderReadOnlyRequest.type = "1";
        Gson gson = new Gson();
        gson.toJson(orderReadOnlyRequest);
        Call<OrderReadOnly.OrderReadOnlyResponse> loginCall = mAPIService.setOrderReadonly(sessionId, orderReadOnlyRequest);
        loginCall.enqueue(new Callback<OrderReadOnly.OrderReadOnlyResponse>() {
            @Override
            public void onResponse(Call<OrderReadOnly.OrderReadOnlyResponse> call, Response<OrderReadOnly.OrderReadOnlyResponse> response) {
                OrderReadOnly.OrderReadOnlyResponse mSetDefaultResponse;
                if (response.body() != null) {
                    mSetDefaultResponse = response.body();

                    //-5 reLogin
                    if (mSetDefaultResponse.status == -5) {
                        MyToast.showToastInCenter(context, mSetDefaultResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (mSetDefaultResponse.status == -1) {
                    } else if (mSetDefaultResponse.status == 1) {
                        MyToast.showToastInCenter(context, mSetDefaultResponse.msg);
                        // Only a value of exactly 1 checks the switch; 0 or any other number
                        // unchecks it.
                        if (mSetDefaultResponse.is_QR_readonly == 1) {
                            // Retrofit delivers this callback on the main thread, so touching the
                            // switch is allowed. setSwitchChecked keeps the listener from sending
                            // the value just read back to the server.
                            setSwitchChecked(true);
                        } else {
                            setSwitchChecked(false);
                        }
                    }
                }
            }

            // A failed read leaves the switch as it was.
            @Override
            public void onFailure(Call<OrderReadOnly.OrderReadOnlyResponse> call, Throwable t) {
            }
        });

    }

    /**
     * Actions are chosen by the tapped item's label, not its position, so the same handler serves
     * both the five-item and three-item grids.
     */
    private void clickItem() {
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String shareName = shareList.get(position).shareName;
                if (copy_link.equals(shareName)) {
                    // copy url
                    if (url != null && url.length() > 0) {
                        copyText();
                    } else {
                        MyToast.showToastInCenter(context, str_url_not_empty);
                    }
                } else if ("WhatsApp".equals(shareName)) {
                    // The three messaging targets open ShareMsgSureDialog with the same data and
                    // differ only in the channel string passed: "WhatsApp", "email" or "SMS".
                    shareMsgSureDialog.showDialog(url, email, phone, "WhatsApp", member_eamil, member_phone, memberBean, ShareDialog.this);
                } else if (str_email.equals(shareName)) {
                    shareMsgSureDialog.showDialog(url, email, phone, "email", member_eamil, member_phone, memberBean, ShareDialog.this);
                } else if (str_message.equals(shareName)) {
                    shareMsgSureDialog.showDialog(url, email, phone, "SMS", member_eamil, member_phone, memberBean, ShareDialog.this);
                } else if (str_web_open.equals(shareName)) {
                    if (url != null && url.length() > 0) {
                        // A non-empty url without "http" in it does nothing and shows no message.
                        if (url.contains("http")) {
                            helpDialog.showDialogFromShare(url, "share");
                        }
                    } else {
                        MyToast.showToastInCenter(context, str_url_not_empty);
                    }
                }
            }
        });
    }

    private void copyText() {
        // Uses the older android.text.ClipboardManager, whose setText puts the url on the
        // clipboard as plain text.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(url);
        Toast.makeText(context, str_copy_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the list from share_count: 5 gives copy link, WhatsApp, email, message and browser;
     * 3 gives WhatsApp, email and message; any other count adds that many entities with no icon or
     * name.
     */
    private void setShareList() {
        shareList.clear();
        for (int i = 0; i < share_count; i++) {
            shareEntity = new ShareEntity();
            if (share_count == 5) {
                if (i == 0) {
                    shareEntity.shareIcon = R.drawable.copylink;
                    shareEntity.shareName = copy_link;
                }

                if (i == 1) {
                    shareEntity.shareIcon = R.drawable.whatsapp;
                    shareEntity.shareName = "WhatsApp";
                }

                if (i == 2) {
                    shareEntity.shareIcon = R.drawable.share_email;
                    shareEntity.shareName = str_email;
                }

                if (i == 3) {
                    shareEntity.shareIcon = R.drawable.msg_share;
                    shareEntity.shareName = str_message;
                }

                if (i == 4) {
                    shareEntity.shareIcon = R.drawable.browser;
                    shareEntity.shareName = str_web_open;
                }
            } else if (share_count == 3) {
                if (i == 0) {
                    shareEntity.shareIcon = R.drawable.whatsapp;
                    shareEntity.shareName = "WhatsApp";
                }

                if (i == 1) {
                    shareEntity.shareIcon = R.drawable.share_email;
                    shareEntity.shareName = str_email;
                }

                if (i == 2) {
                    shareEntity.shareIcon = R.drawable.msg_share;
                    shareEntity.shareName = str_message;
                }
            }
            shareList.add(shareEntity);
        }

        // One row of items: the column count equals the item count.
        shareGridView.setNumColumns(share_count);
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        // On a tablet the dialog is half the screen width, for example 960 for a 1920 width;
        // otherwise the width is screenHeight minus 10, for example 1070 for a 1080 height.
        lp.width = CommonFileds.screenWidth * 1 / 2;
        if (!CommonFileds.isPad) {
            lp.width = CommonFileds.screenHeight - 10;
        }
        window.setAttributes(lp);
        // The dialog closes only through the close icon or a dismiss call, not by tapping outside
        // it.
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Table-based entry: stores the member details and table_flag, then shows the dialog; memappid
     * is left as any earlier call set it.
     */
    public void showDialog(String url, String email, String phone, String member_eamil, String member_phone,
                           MemberResponse.MemberBean memberBean, int table_flag) {
        // When CommonUtils.isCanShow reports false the call returns before any field is changed.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.member_eamil = member_eamil;
        this.member_phone = member_phone;
        this.memberBean = memberBean;
        this.table_flag = table_flag;

        showDialogPart(url, email, phone);
    }

    /**
     * When set, each showing also fetches the read-only state so the switch reflects the server.
     */
    public DineChooseFragment dineChooseFragment;

    /**
     * Member-app entry: stores the member details and memappid, which later makes showDialogPart
     * use the three-item grid and fetch member info; table_flag keeps its earlier value.
     */
    public void showDialog(String url, String email, String phone, String member_eamil, String member_phone,
                           MemberResponse.MemberBean memberBean, String memappid) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.member_eamil = member_eamil;
        this.member_phone = member_phone;
        this.memberBean = memberBean;
        this.memappid = memappid;

        showDialogPart(url, email, phone);
    }

    private String memappid;

    /**
     * Must run show() before the grid, title and switch code below, because those views are
     * created in onCreate during the first show.
     */
    public void showDialogPart(String url, String email, String phone) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.url = url;
        this.email = email;
        this.phone = phone;
        show();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // With a member app id the grid drops to three items, the list is rebuilt and the adapter
        // refreshed, then member info is fetched; share_count stays 3 for later showings.
        if (memappid != null) {
            share_count = 3;
            setShareList();
            gridAdapter.notifyDataSetChanged();
            getMemberInfo(memappid);
        }

        // Sets the title from the bean already passed in; a successful getMemberInfo response
        // replaces it later.
        setTitleName(memberBean);

        // The switch row is only ever made visible here, never hidden again.
        if (table_flag > 0) {
            ll_switch_btn.setVisibility(View.VISIBLE);
        }

        if (dineChooseFragment != null) {
            getOrderReadonly();
        }
    }

    /**
     * A null bean gives the plain share title; otherwise the first non-empty of fullname,
     * member_phone and belongings_selfkeep is put into the str_share_member format.
     */
    private void setTitleName(MemberResponse.MemberBean memberBean) {
        if (memberBean == null) {
            tv_title.setText(str_share);
            return;
        }

        String fullname = memberBean.fullname;
        String belongings_selfkeep = memberBean.belongings_selfkeep;
        // priority: fullname > phone > belongings_selfkeep
        if (fullname != null && fullname.length() > 0) {

        } else if (member_phone != null && member_phone.length() > 0) {
            fullname = member_phone;
        } else if (belongings_selfkeep != null && belongings_selfkeep.length() > 0) {
            fullname = belongings_selfkeep;
        } else {
            // Because the formatted setText below still runs, the title ends up as the member
            // format with an empty name, not the plain share title.
            tv_title.setText(str_share);
            fullname = "";
        }

        str_share_member = context.getString(R.string.str_share_member, fullname);
        // The trimmed formatted string is parsed as HTML, so markup in the resource or the name is
        // rendered rather than shown as text.
        tv_title.setText(CommonUtils.fromHtml(str_share_member.trim()));
    }

    //-----------------------内部点击监听------------------------//
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the close icon is wired to this listener, in initView.
            int i = v.getId();
            if (i == R.id.iv_close) {
                dismiss();
            }
        }
    };

    /**
     * Fetches the member for the given app id and, on status 1 with a non-null record, replaces
     * memberBean and refreshes the title.
     */
    private void getMemberInfo(String memappid) {
        MemberInfoRequest mMemberInfoRequest = new MemberInfoRequest();
        mMemberInfoRequest.stores_id = CommonFileds.currentStore.stores_id;
        mMemberInfoRequest.userid = userId;
        // Integer.parseInt throws NumberFormatException for a non-numeric id, so memappid must
        // hold digits only.
        mMemberInfoRequest.memappid = Integer.parseInt(memappid);

        Gson gson = new Gson();
        gson.toJson(mMemberInfoRequest);

        Call<MemberInfoResponse> loginCall = mAPIService.getMemberInfo(sessionId, mMemberInfoRequest);
        loginCall.enqueue(new Callback<MemberInfoResponse>() {
            @Override
            public void onResponse(Call<MemberInfoResponse> call, Response<MemberInfoResponse> response) {
                MemberInfoResponse mMemberInfoResponse;
                if (response.body() != null) {
                    mMemberInfoResponse = response.body();
                    //-5 reLogin
                    if (mMemberInfoResponse.status == -5) {
                        MyToast.showToastInCenter(context, mMemberInfoResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (mMemberInfoResponse.status != -1) {
                        switch (mMemberInfoResponse.status) {
                            case 1:
                                if (mMemberInfoResponse.list != null) {
                                    // The stored bean is replaced, so later ShareMsgSureDialog
                                    // calls from the grid receive the fetched member rather than
                                    // the one passed to showDialog.
                                    ShareDialog.this.memberBean = mMemberInfoResponse.list;
                                    setTitleName(memberBean);
                                }
                                break;
                        }
                    }
                }
            }

            // A failed member lookup keeps the title and bean set when the dialog was shown.
            @Override
            public void onFailure(Call<MemberInfoResponse> call, Throwable t) {
            }
        });
    }

}
