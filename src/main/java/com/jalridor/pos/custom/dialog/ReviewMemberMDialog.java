/*
 * Reviews one member from the member-management screen: passes them, changes their cards, refuses
 * the application with a reason, or removes them. showDialog keeps the fragment, member and type,
 * shows the window, and then bindMember switches the views for the type before setWindow sizes the
 * window. Confirm runs doOperate. It throttles repeated taps and sends either an agree request
 * built from the selected cards or a refuse or remove request. A success clears the member's
 * drafts, closes the dialog and makes the fragment reload. An agree answered with -2 raises a
 * prompt, and confirming that prompt sends the agree again.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.MemberCardAdapter;
import com.jalridor.pos.manage.bean.MemberLevel;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.order.memberbean.MemberAgree;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberRefuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 作用:
 *   会员管理中审核一个会员: 通过(1), 拒绝(-1), 变更会员卡(2), 删除(-2)
 */
public class ReviewMemberMDialog extends MyDialog {

    /**
     * Only TYPE_PASS and TYPE_CHANGE take the card path. Every other value goes through
     * refuseOrRemoveMember, where only TYPE_REFUSE calls the refuse endpoint and anything else
     * calls member delete.
     */
    public static final int TYPE_PASS = 1, TYPE_REFUSE = -1, TYPE_CHANGE = 2, TYPE_REMOVE = -2;

    private TextView tv_operate_msg;
    private TextView tv_fullname;
    private TextView tv_mobilenum;
    private ListView listView;
    private LinearLayout ll_refuse;
    private EditText et_refuse_reason;
    private EditText et_remarks;
    private TextView tv_operate_cancel;
    private TextView tv_operate_confirm;

    private BaseActivity context;
    public APIService mAPIService;
    public String userId;
    public String sessionId;
    private MemberCardAdapter cardAdapter;
    private WaitDialog waitDialog;
    private PromptDialog promptDialog;

    /**
     * This fragment supplies the store's levels and is told to reload after a success. It may be
     * null, in which case no card list is built and nothing reloads.
     */
    private MemberManageFragment memberManageFragment;
    /**
     * The member bean also carries the dialog's typed drafts and the built card list from one
     * opening to the next.
     */
    private MemberApplyList.MemberApplyBean memberBean;
    private int type;
    /**
     * Time the last request was sent; doOperate ignores taps within CommonFileds.TIME_LIMIT.
     */
    private long lastTime = 0;
    private String str_ask_fail, str_bad_net, str_agree, str_refuse, str_sure, str_save_agree,
            str_agree_mem_apply, str_refuse_mem_apply, str_select_level;

    /**
     * The API service and ids come from the caller. The PromptDialog is built once and reused for
     * every -2 answer.
     */
    public ReviewMemberMDialog(BaseActivity context, APIService mAPIService, String userId, String sessionId) {
        super(context);
        this.context = context;
        this.mAPIService = mAPIService;
        this.userId = userId;
        this.sessionId = sessionId;
        waitDialog = new WaitDialog(context);
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(int flag) {
                // Shown only when an agree returns -2; confirming sends it again with
                // confirm_status 1.
                agreeMember(1);
            }

            @Override
            public void restartApp() {
            }
        });
        Resources resources = context.getResources();
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_agree = resources.getString(R.string.str_agree);
        str_refuse = resources.getString(R.string.str_refuse);
        str_sure = resources.getString(R.string.str_sure);
        str_save_agree = resources.getString(R.string.str_save_agree);
        str_agree_mem_apply = resources.getString(R.string.str_agree_mem_apply);
        str_refuse_mem_apply = resources.getString(R.string.str_refuse_mem_apply);
        str_select_level = resources.getString(R.string.str_select_level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_review_member_m);

        tv_operate_msg = (TextView) findViewById(R.id.tv_operate_msg);
        tv_fullname = (TextView) findViewById(R.id.tv_fullname);
        tv_mobilenum = (TextView) findViewById(R.id.tv_mobilenum);
        listView = (ListView) findViewById(R.id.listView);
        ll_refuse = (LinearLayout) findViewById(R.id.ll_refuse);
        et_refuse_reason = (EditText) findViewById(R.id.et_refuse_reason);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        tv_operate_cancel = (TextView) findViewById(R.id.tv_operate_cancel);
        tv_operate_confirm = (TextView) findViewById(R.id.tv_operate_confirm);

        cardAdapter = new MemberCardAdapter(context);
        listView.setAdapter(cardAdapter);

        setOnClickListener(tv_operate_cancel);
        setOnClickListener(tv_operate_confirm);
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context, view);
    }

    /**
     * Opens the review of memberBean. type is TYPE_PASS or TYPE_CHANGE (pick the member's cards),
     * TYPE_REFUSE (with a reason for the applicant) or TYPE_REMOVE. After a successful request the
     * fragment reloads its levels and member list.
     */
    public void showDialog(MemberManageFragment memberManageFragment, MemberApplyList.MemberApplyBean memberBean, int type) {
        // Nothing opens without a member or when CommonUtils.isCanShow refuses.
        if (memberBean == null || !CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.memberManageFragment = memberManageFragment;
        this.memberBean = memberBean;
        this.type = type;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // show runs before bindMember because bindMember writes into the views found in onCreate.
        show();
        bindMember();
        setWindow();
    }

    private void bindMember() {
        // fullname is shown when present, and name otherwise.
        setText(tv_fullname, memberBean.fullname != null ? memberBean.fullname : memberBean.name);
        setText(tv_mobilenum, memberBean.mobilenum);
        // The remark and refuse reason come back from the drafts saved by cancel.
        setText(et_remarks, memberBean.strRemarks);
        setText(et_refuse_reason, memberBean.strRefuseReason);
        // With TYPE_CHANGE, for example, the title shows the change-card text, the card list
        // shows, the reason block hides and confirm reads str_save_agree.
        if (type == TYPE_PASS || type == TYPE_CHANGE) {
            tv_operate_msg.setText(type == TYPE_PASS ? str_agree : context.getString(R.string.scr_member_change_card));
            listView.setVisibility(View.VISIBLE);
            ll_refuse.setVisibility(View.GONE);
            tv_operate_confirm.setText(str_save_agree);
            cardAdapter.updateData(getCards());
        } else {
            // TYPE_REMOVE hides both the card list and the reason block, leaving only the remark
            // field.
            tv_operate_msg.setText(type == TYPE_REFUSE ? str_refuse : context.getString(R.string.scr_member_remove));
            listView.setVisibility(View.GONE);
            ll_refuse.setVisibility(type == TYPE_REFUSE ? View.VISIBLE : View.GONE);
            tv_operate_confirm.setText(str_sure);
        }
    }

    /**
     * The member's card list, built on the first opening from the store's levels, running from
     * today to the same day next year with the member code as card number. A level the member
     * already holds starts selected. Later openings keep the edits.
     */
    private ArrayList<MemberApplyList.MemberCardBean> getCards() {
        if (memberBean.class_list == null) {
            memberBean.class_list = new ArrayList<>();
        }
        // The list is built only while it is empty and a fragment is known. A list already
        // present, even one built for another type, is reused unchanged.
        if (memberBean.class_list.size() == 0 && memberManageFragment != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            String start = simpleDateFormat.format(date);
            // The end is the same day one year later. Date.setYear is lenient, so a February 29
            // start rolls over to March 1.
            date.setYear(date.getYear() + 1);
            String end = simpleDateFormat.format(date);
            for (MemberLevel.Level level : memberManageFragment.alMemberLevel) {
                boolean isHeld = false;
                if (memberBean.gmuc_list != null) {
                    for (MemberApplyList.MemberCardBean card : memberBean.gmuc_list) {
                        // A level counts as held when any card in gmuc_list has its memclass_id.
                        // That card's own dates are not copied.
                        if (card.memclass_id == level.memclass_id) {
                            isHeld = true;
                            break;
                        }
                    }
                }
                // Every card gets today as its start, the member_code as its card number, and a
                // selected state that is true only for held levels.
                memberBean.class_list.add(new MemberApplyList.MemberCardBean(level.memclass_id, level.memclassname, start, end, memberBean.member_code, isHeld));
            }
        }
        return memberBean.class_list;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_operate_cancel:
                    // The typed texts stay with the member for the next opening.
                    memberBean.strRemarks = et_remarks.getText().toString();
                    memberBean.strRefuseReason = et_refuse_reason.getText().toString();
                    dismiss();
                    break;
                case R.id.tv_operate_confirm:
                    doOperate();
                    break;
            }
        }
    };

    private void doOperate() {
        // A tap within CommonFileds.TIME_LIMIT milliseconds of the last sent request does nothing.
        // lastTime is set only when a request actually goes out, so a rejected tap does not start
        // the wait.
        if (System.currentTimeMillis() - lastTime < CommonFileds.TIME_LIMIT) {
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        if (type == TYPE_PASS || type == TYPE_CHANGE) {
            // The first agree always goes out with confirm_status 0. Only the -2 prompt resends it
            // with 1.
            agreeMember(0);
        } else {
            refuseOrRemoveMember();
        }
    }

    /**
     * Sends the selected cards; at least one must be picked.
     */
    private void agreeMember(final int confirmStatus) {
        final MemberAgree.MemberAgreeRequest request = new MemberAgree.MemberAgreeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memberBean.memappid;
        request.rmkseenbystore = et_remarks.getText().toString().trim();
        request.confirm_status = confirmStatus;
        request.class_data = new ArrayList<>();
        // class_list was filled by getCards when the dialog opened as pass or change. The prompt's
        // resend also reads this same list.
        for (MemberApplyList.MemberCardBean card : memberBean.class_list) {
            if (card.isSelected) {
                MemberAgree.MyCardBean myCardBean = new MemberAgree.MyCardBean();
                myCardBean.carcode = card.carcode;
                myCardBean.startdate = card.startdate;
                myCardBean.enddate = card.enddate;
                myCardBean.memclass_id = card.memclass_id;
                request.class_data.add(myCardBean);
            }
        }
        // With no card selected the request is not sent and lastTime stays unchanged, so staff can
        // pick a card and confirm at once.
        if (request.class_data.size() == 0) {
            MyToast.showToastInCenter(context, str_select_level);
            return;
        }
        waitDialog.showDialog(null, false);
        lastTime = System.currentTimeMillis();
        mAPIService.agreeMemberApply(sessionId, request).enqueue(new Callback<MemberAgree.MemberAgreeResponse>() {
            @Override
            public void onResponse(Call<MemberAgree.MemberAgreeResponse> call, Response<MemberAgree.MemberAgreeResponse> response) {
                waitDialog.dismiss();
                MemberAgree.MemberAgreeResponse body = response.body();
                if (body == null) {
                    answerFailed(call, response);
                } else if (body.status == -5) {
                    MyToast.showToastInCenter(context, body.msg);
                    CommonUtils.reLogin(context);
                } else if (body.status == 1) {
                    MyToast.showToastInCenter(context, str_agree_mem_apply);
                    operateSuccess();
                } else if (body.status == -2) {
                    promptDialog.showDialog(body.msg, CommonFileds.DialogType.TYPE_CONFIRM);
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + body.msg);
                }
            }

            @Override
            public void onFailure(Call<MemberAgree.MemberAgreeResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Refuse sends the reason for the applicant; remove deletes the member. Both carry the
     * store's remark.
     */
    private void refuseOrRemoveMember() {
        MemberRefuse.MemberRefuseRequest request = new MemberRefuse.MemberRefuseRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.memappid = memberBean.memappid;
        // The refuse-reason text is sent for remove as well. On remove that field is hidden but
        // may still hold a saved draft.
        request.rmkseenbyapplicant = et_refuse_reason.getText().toString().trim();
        request.rmkseenbystore = et_remarks.getText().toString().trim();
        final boolean isRefuse = type == TYPE_REFUSE;
        Call<MemberRefuse.MemberRefuseResponse> operation = isRefuse
                ? mAPIService.refuseMemberApply(sessionId, request)
                : mAPIService.memberDel(sessionId, request);
        waitDialog.showDialog(null, false);
        lastTime = System.currentTimeMillis();
        operation.enqueue(new Callback<MemberRefuse.MemberRefuseResponse>() {
            @Override
            public void onResponse(Call<MemberRefuse.MemberRefuseResponse> call, Response<MemberRefuse.MemberRefuseResponse> response) {
                waitDialog.dismiss();
                MemberRefuse.MemberRefuseResponse body = response.body();
                if (body == null) {
                    answerFailed(call, response);
                } else if (body.status == -5) {
                    MyToast.showToastInCenter(context, body.msg);
                    CommonUtils.reLogin(context);
                } else if (body.status == 1) {
                    // A refuse shows the fixed refused text, while a remove shows the server's
                    // message.
                    MyToast.showToastInCenter(context, isRefuse ? str_refuse_mem_apply : "" + body.msg);
                    operateSuccess();
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail + "\n" + body.msg);
                }
            }

            @Override
            public void onFailure(Call<MemberRefuse.MemberRefuseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Clearing the drafts lets the next review of this member start blank. isFirst is set before
     * memberCate(true) so the fragment reloads from the start.
     */
    private void operateSuccess() {
        memberBean.strRemarks = null;
        memberBean.strRefuseReason = null;
        dismiss();
        if (memberManageFragment != null) {
            memberManageFragment.isFirst = true;
            memberManageFragment.memberCate(true);
        }
    }

    /**
     * A 404 gets the not-found message for the called API, and other HTTP errors show the
     * response's status message.
     */
    private void answerFailed(Call<?> call, Response<?> response) {
        if (response.code() == 404) {
            CommonUtils.toastNotFountApiMsg(context, call);
        } else {
            MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message());
        }
    }

    /**
     * Blank or null text becomes empty, and any other text is trimmed before it is shown.
     */
    private void setText(TextView tv, String msg) {
        if (msg == null || msg.trim().length() == 0)
            tv.setText("");
        else
            tv.setText(msg.trim());
    }

    /**
     * On a pad the width is half the longer screen side, so 1920 gives 960. On a phone it is 9/10
     * of the shorter side.
     */
    private void setWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int screenWidth = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int screenHeight = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        if (CommonFileds.isPad) {
            wl.width = screenWidth / 2;
        } else {
            wl.width = screenHeight * 9 / 10;
        }
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }
}
