/*
 * A dialog that lists the current store's pending member applications and lets staff search them,
 * then agree to or refuse one applicant. askData and the search box's text watcher both call
 * getApplyMembers, which stamps requestTime so that only the newest reply fills memberBeans and
 * class_list. operateMember switches the dialog from the list to an operate view for one
 * applicant, and the confirm button or the prompt dialog then calls submitReview. submitReview
 * sends a refuse or an agree request depending on which panel is visible. A successful reply
 * removes that applicant through operateMemberSuccess. showDialog must run before updateMemberMsg,
 * because it stores the edit dialog that updateMemberMsg uses.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.MemberCardAdapter;
import com.jalridor.pos.custom.adapter.ReviewMemberAdapter;
import com.jalridor.pos.order.memberbean.MemberAgree;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberRefuse;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;
import com.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 作用:
*   审核会员
*/
public class ReviewMemberDialog extends MyDialog{
    private EditText et;
    private ImageView iv_close;
    private LinearLayout ll_data;
    private RecyclerView recyclerView;
    private ImageView iv_progress;

    private TextView tv_msg;
    private TextView tv_cancel;

    private View view_operate;
    private TextView tv_fullname;
    private TextView tv_surname;
    private TextView tv_firstame;
    private TextView tv_sex;
    private TextView tv_mobilenum;
    private TextView tv_operate;
    private TextView tv_operate_msg;    // 操作的信息
    private LinearLayout ll_bt;
    private ScrollView scrollView;

    private TextView tv_operate_msg2;    // 操作的信息
    private LinearLayout ll_refuse;
    private EditText et_refuse_reason;
    private EditText et_remarks;

    private MyListView listView;

    private TextView tv_operate_cancel;
    private TextView tv_operate_confirm;

    /**
     * Stamp of the newest list request. getApplyMembers captures it, and its callbacks drop any
     * reply whose captured value no longer matches, so a slow older search cannot overwrite a
     * newer one.
     */
    private long requestTime;
    private WaitDialog waitDialog;
    /**
     * Keeps the offline toast from repeating on every keystroke. It is set when the first offline
     * toast is shown and cleared as soon as a keystroke finds the network connected.
     */
    private boolean isPrompted = false;
    private BaseActivity context;
    private ReviewMemberAdapter reviewMemberAdapter;
    private MemberCardAdapter cardAdapter;
    /**
     * Sent as userid in every request body, while sessionId is passed as the first argument of
     * every APIService call.
     */
    public String userId;
    public String sessionId;
    /**
     * Set by showDialog. updateMemberMsg calls it without a null check.
     */
    private UpdateOrNewMemberDialog updateOrNewMemberDialog;
    private String str_bad_net,str_ask_fail,str_no_data,str_refuse_mem_apply,str_agree_mem_apply;
    public String str_sure,str_unselected,str_gender_m,str_gender_f,str_agree,str_refuse,str_agree_tip,str_select_level,str_save_agree;
    private String str_msg10,str_msg11,str_msg12;
    public APIService mAPIService;
    /**
     * The applicant being agreed or refused. It is set by operateMember and reset to null after a
     * successful operation, on dismiss and on showDialog. submitReview reads it without a null
     * check, so the operate view must only be reachable after operateMember.
     */
    private MemberApplyList.MemberApplyBean memberBean;
    /**
     * The same list instance is handed to reviewMemberAdapter in initView, so it is only ever
     * changed in place (clear, addAll, remove) followed by an adapter notify call.
     */
    private ArrayList<MemberApplyList.MemberApplyBean> memberBeans;
    /**
     * Card classes from the last successful list reply, with isSelected preset from isdefault.
     * operateMember copies them as templates for an applicant's own card list.
     */
    public ArrayList<MemberApplyList.MemberCardBean> class_list;

    private PromptDialog promptDialog;
    /**
     * Time the last agree or refuse request was sent. submitReview ignores calls within
     * CommonFileds.TIME_LIMIT of it. Only a sent request updates it, so a failed validation does
     * not start the wait.
     */
    private long lastTime=0;
    private InputMethodManager inputMethodManager;

    /**
     * Views do not exist until onCreate, so the constructor only stores collaborators and empty
     * lists and lets initValues load strings and helper dialogs.
     */
    public ReviewMemberDialog(BaseActivity context,APIService mAPIService,String userId,String sessionId) {
        super(context);
        this.context = context;
        this.mAPIService = mAPIService;
        this.userId = userId;
        this.sessionId = sessionId;
        memberBean = null;
        memberBeans = new ArrayList<>();
        class_list = new ArrayList<>();
        initValues();
    }
    /**
     * Resolves every string once so that the network callbacks and click handlers can use the
     * fields directly.
     */
    private void initValues() {
        waitDialog = new WaitDialog(context);
        promptDialog = new PromptDialog(context, null);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_data = resources.getString(R.string.str_no_data);
        str_refuse_mem_apply = resources.getString(R.string.str_refuse_mem_apply);
        str_agree_mem_apply = resources.getString(R.string.str_agree_mem_apply);
        str_msg10 = resources.getString(R.string.str_msg10);
        str_msg11 = resources.getString(R.string.str_msg11);
        str_msg12 = resources.getString(R.string.str_msg12);
        str_sure = resources.getString(R.string.str_sure);
        str_unselected = resources.getString(R.string.str_unselected);
        str_gender_m = resources.getString(R.string.str_gender_m);
        str_gender_f = resources.getString(R.string.str_gender_f);
        str_agree = resources.getString(R.string.str_agree);
        str_refuse = resources.getString(R.string.str_refuse);
        str_agree_tip = resources.getString(R.string.str_agree_tip);
        str_select_level = resources.getString(R.string.str_select_level);
        str_save_agree = resources.getString(R.string.str_save_agree);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_review_member);
        initView();
        setWindow();
        // Loads the list on first creation. Later showDialog calls reload it themselves, because
        // onCreate does not run again.
        askData();

        // Clears the refuse reason and gives it focus. The delayed message below then hides any
        // soft keyboard this raised.
        et_refuse_reason.setText("");
        et_refuse_reason.setFocusable(true);
        et_refuse_reason.setFocusableInTouchMode(true);
        et_refuse_reason.requestFocus();


        // Only confirm acts: it resends the agree request with status 1. The cancel and restartApp
        // callbacks are empty, so cancelling the prompt leaves the operate view as it is.
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {

            }

            @Override
            public void confirm(int flag) {
                submitReview(1);
            }

            @Override
            public void cancel() {

            }
        });
        // A Handler created on the UI thread. The 200 ms delay lets the focus request above settle
        // before the keyboard is hidden.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                inputMethodManager.hideSoftInputFromWindow(et_refuse_reason.getWindowToken(), 0);
            }
        }.sendEmptyMessageDelayed(1,200);
    }


    private void initView() {
        et = (EditText) findViewById(R.id.et);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        view_operate = findViewById(R.id.view_operate);
        tv_fullname = (TextView) findViewById(R.id.tv_fullname);
        tv_surname = (TextView) findViewById(R.id.tv_surname);
        tv_firstame = (TextView) findViewById(R.id.tv_firstame);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_mobilenum = (TextView) findViewById(R.id.tv_mobilenum);
        tv_operate = (TextView) findViewById(R.id.tv_operate);
        tv_operate_msg = (TextView) findViewById(R.id.tv_operate_msg);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tv_operate_msg2 = (TextView) findViewById(R.id.tv_operate_msg2);
        ll_refuse = (LinearLayout) findViewById(R.id.ll_refuse);
        et_refuse_reason = (EditText) findViewById(R.id.et_refuse_reason);
        et_remarks = (EditText) findViewById(R.id.et_remarks);

        listView = (MyListView) findViewById(R.id.listView);

        tv_operate_cancel = (TextView) findViewById(R.id.tv_operate_cancel);
        tv_operate_confirm = (TextView) findViewById(R.id.tv_operate_confirm);

        // Initial header state: the operate title stays hidden and the button row stays invisible
        // but keeps its space.
        tv_operate.setVisibility(View.GONE);
        tv_operate_msg.setVisibility(View.VISIBLE);
        ll_bt.setVisibility(View.INVISIBLE);


        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives this dialog as well as the shared memberBeans list, so its rows can
        // call back into the public methods here.
        reviewMemberAdapter = new ReviewMemberAdapter(context,this,memberBeans);
        recyclerView.setAdapter(reviewMemberAdapter);

        cardAdapter = new MemberCardAdapter(context);
        listView.setAdapter(cardAdapter);

        CommonUtils.setUpOverScroll(recyclerView);
        CommonUtils.setUpOverScroll(scrollView);

        // This runs before the watcher is attached, so clearing the box here does not send a
        // request.
        et.setText("");
        iv_close.setVisibility(View.GONE);
        // Every text change starts a new search with the box's contents, including the clears done
        // by iv_close and showDialog. Unlike askData, a keyword search does not show the progress
        // spinner.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(et.getText().length() > 0)
                    iv_close.setVisibility(View.VISIBLE);
                else
                    iv_close.setVisibility(View.GONE);
                // When offline, only the first change in a run of offline changes shows a toast,
                // and no request is sent.
                if (!CommonUtils.isNetworkConnected(context)) {
                    if (isPrompted) return;
                    isPrompted = true;
                    MyToast.showToastInCenter(context, str_bad_net);
                } else {
                    isPrompted = false;
                    requestTime = System.currentTimeMillis();
                    getApplyMembers(requestTime);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        setOnClickListener(iv_close);
        setOnClickListener(tv_msg);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_operate_cancel);
        setOnClickListener(tv_operate_confirm);
    }
    /**
     * Makes a view clickable and routes it to the shared listener. iv_close and tv_msg get no
     * ripple effect.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        if (view != iv_close && view != tv_msg) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_close:
                    et.setText("");
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                // tv_msg shows the error text from askFailure, so tapping it retries the load.
                case R.id.tv_msg:
                    askData();
                    break;
                // Returns to the list without clearing memberBean or the applicant's card list.
                // Opening the same applicant again therefore keeps the card edits already made.
                case R.id.tv_operate_cancel:
                    ll_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    view_operate.setVisibility(View.GONE);
                    iv_progress.setVisibility(View.GONE);
                    tv_msg.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    break;
                case R.id.tv_operate_confirm:
                    submitReview(0);
                    break;
            }
        }
    };
    /**
     * status is 0 from the confirm button and 1 from the prompt dialog's confirm, and it is sent
     * as confirm_status. The first check ignores taps made within CommonFileds.TIME_LIMIT of the
     * last sent request.
     */
    private void submitReview(int status){
        if (System.currentTimeMillis() - lastTime < CommonFileds.TIME_LIMIT) return;
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        // The visible panel, set by operateMember, decides the action: the refuse panel sends a
        // refusal, and otherwise the selected card classes are agreed.
        if(ll_refuse.getVisibility() == View.VISIBLE)
            refuseMemberApply(memberBean);
        else{
            ArrayList<MemberApplyList.MemberCardBean> list = new ArrayList<>();
            for(MemberApplyList.MemberCardBean memberCardBean : memberBean.class_list){
                if(memberCardBean.isSelected)
                    list.add(memberCardBean);
            }
            if(list.size() > 0){
                for(MemberApplyList.MemberCardBean memberCardBean : list){
                    // Every selected card needs non-blank start and end dates and then a non-blank
                    // card code. The first card that fails stops everything with a toast naming
                    // that card. Example: two cards are selected and the second has an empty
                    // carcode, so the toast is its memclassname plus str_msg10 and no request is
                    // sent.
                    if(memberCardBean.startdate == null || memberCardBean.startdate.trim().length() <= 0 ||
                            memberCardBean.enddate == null || memberCardBean.enddate.trim().length() <= 0) {
                        MyToast.showToastInCenter(context,memberCardBean.memclassname+" "+str_msg11);
                        return;
                    }
                    if(memberCardBean.carcode == null || memberCardBean.carcode.trim().length() <= 0) {
                        MyToast.showToastInCenter(context,memberCardBean.memclassname+" "+str_msg10);
                        return;
                    }
                }
                agreeMemberApply(memberBean,list,status);
            }else
                MyToast.showToastInCenter(context,str_msg12);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (CommonUtils.isShouldHideInput(et_refuse_reason, ev)) {
                inputMethodManager.hideSoftInputFromWindow(et_refuse_reason.getWindowToken(), 0);
            }
            if (CommonUtils.isShouldHideInput(et_remarks, ev)) {
                inputMethodManager.hideSoftInputFromWindow(et_remarks.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        memberBeans.clear();
        class_list.clear();
        reviewMemberAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        memberBean = null;
    }

    /**
     * CommonUtils.isCanShow can stop the dialog from showing at all. In that case the edit dialog
     * is not stored.
     */
    public void showDialog(UpdateOrNewMemberDialog updateOrNewMemberDialog){
        if (!CommonUtils.isCanShow(context, this)) return;
        this.updateOrNewMemberDialog = updateOrNewMemberDialog;
        memberBean = null;
        // recyclerView is null until onCreate has run. On the first show onCreate loads the data,
        // and on later shows this branch does. Clearing the box fires the watcher's request, and
        // askData then restamps requestTime, so only askData's reply is used.
        if(recyclerView != null){
            et.setText("");
            iv_close.setVisibility(View.GONE);
            askData();
        }
        show();
    }

    /**
     * Opens the edit dialog stored by showDialog for the given applicant, passing this dialog
     * along with it.
     */
    public void updateMemberMsg(MemberApplyList.MemberApplyBean memberBean){
        updateOrNewMemberDialog.showDialog(this,memberBean);
    }

    /**
     * A memappid of 0 is ignored. Otherwise the edited fields are copied into the first entry with
     * the same memappid, and only that row is redrawn. If no entry matches, nothing changes.
     */
    public void updateMember(UpdateOrNewMember.UpdateOrNewMemberRequest updateOrNewMember){
        if(updateOrNewMember.memappid == 0)
            return;
        for(int i=0;i<memberBeans.size();i++){
            if(memberBeans.get(i).memappid == updateOrNewMember.memappid){
                MemberApplyList.MemberApplyBean memberBean = memberBeans.get(i);
                memberBean.fullname = updateOrNewMember.fullname;
                memberBean.surname = updateOrNewMember.surname;
                memberBean.firstname = updateOrNewMember.firstname;
                memberBean.mobilenum = updateOrNewMember.mobilenum;
                memberBean.birthday = updateOrNewMember.birthday;
                memberBean.gender = updateOrNewMember.gender;
                memberBean.e_mail = updateOrNewMember.e_mail;
                reviewMemberAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * On a pad the window is six sevenths of the screen in each direction; for example, a 1080 by
     * 1920 screen gives 925 by 1645 with integer division. Otherwise width takes screenHeight and
     * height takes screenWidth. Touches outside the window do not cancel it.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        if(CommonFileds.isPad) {
            lp.width = CommonFileds.screenWidth*6/7;
            lp.height = CommonFileds.screenHeight*6/7;
        }else{
            lp.width = CommonFileds.screenHeight;
            lp.height = CommonFileds.screenWidth;
        }
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Closes any wait dialog first. When offline it shows the error view with str_bad_net;
     * otherwise it hides the data, shows the spinner and sends a request under a fresh stamp.
     */
    private void askData() {
        waitDialog.dismiss();
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            askFailure(str_bad_net);
            return;
        }
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        requestTime = System.currentTimeMillis();
        getApplyMembers(requestTime);
    }
    /**
     * Requests applications for the current store, filtered by the search box text. A time value
     * that differs from requestTime marks the reply as stale, and it is dropped.
     */
    private void getApplyMembers(final long time) {
        MemberApplyList.MemberApplyListRequest memberApplyListRequest = new MemberApplyList.MemberApplyListRequest();
        memberApplyListRequest.userid = userId;
        memberApplyListRequest.stores_id = CommonFileds.currentStore.stores_id;
        memberApplyListRequest.keyword = et.getText().toString();
        Call<MemberApplyList.MemberApplyListReponse> agreeMember = mAPIService.getApplyMembers(sessionId,memberApplyListRequest);
        agreeMember.enqueue(new Callback<MemberApplyList.MemberApplyListReponse>() {
            @Override
            public void onResponse(Call<MemberApplyList.MemberApplyListReponse> call, Response<MemberApplyList.MemberApplyListReponse> response) {
                if (time != requestTime) return;
                if (response.isSuccessful() && response.body() != null) {
                    MemberApplyList.MemberApplyListReponse listReponse = response.body();
                    // Status -5 shows the server message and starts a new login. Status 1 with
                    // rows replaces the list, and any other status shows the error view with the
                    // server message.
                    if(listReponse.status == -5){
                        MyToast.showToastInCenter(context,listReponse.msg);
                        CommonUtils.reLogin(context);
                    }else if(listReponse.status == 1){
                        if(listReponse.list != null && listReponse.list.size()>0){
                            memberBeans.clear();
                            memberBeans.addAll(listReponse.list);
                            reviewMemberAdapter.notifyDataSetChanged();
                            class_list.clear();
                            if(listReponse.class_list != null){
                                // A card class starts selected only when its isdefault equals 1,
                                // so each new applicant's card list begins with the default
                                // classes ticked.
                                for(MemberApplyList.MemberCardBean memberCardBean : listReponse.class_list){
                                    if(memberCardBean.isdefault == 1)
                                        memberCardBean.isSelected = true;
                                    else
                                        memberCardBean.isSelected = false;
                                }
                                class_list.addAll(listReponse.class_list);
                            }
                            ll_data.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            view_operate.setVisibility(View.GONE);
                            iv_progress.setVisibility(View.GONE);
                            tv_msg.setVisibility(View.GONE);
                            tv_cancel.setVisibility(View.VISIBLE);
                        }else{
                            // An empty result shows the no-data message. memberBeans keeps its old
                            // rows, but ll_data is hidden.
                            askFailure(str_no_data);
                            MyToast.showToastInCenter(context,str_no_data);
                        }
                    }else{
                        askFailure(str_ask_fail + "\n" + listReponse.msg);
                        MyToast.showToastInCenter(context,str_ask_fail + "\n" + listReponse.msg);
                    }
                }else if (response.code() == 404) {
                    // For a 404 response, CommonUtils.toastNotFountApiMsg returns the message that
                    // the error view then displays.
                    String msg = CommonUtils.toastNotFountApiMsg(context, call);
                    askFailure(msg);
                }else{
                    askFailure(response.message());
                    MyToast.showToastInCenter(context,response.message());
                }
            }

            @Override
            public void onFailure(Call<MemberApplyList.MemberApplyListReponse> call, Throwable t) {
                if (time != requestTime) return;
                MyToast.showToastInCenter(context,str_ask_fail + "\n" + t.getMessage());
                askFailure(str_ask_fail + "\n" + t.getMessage());
            }
        });
    }
    /**
     * Error view: hides the list and spinner and shows msg in tv_msg, which can be tapped to
     * retry, together with the cancel button.
     */
    private void askFailure(String msg) {
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        tv_msg.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_msg.setText(msg);
    }


    /**
     * Switches to the operate view for one applicant. isAgree picks the card-class list; otherwise
     * it shows the refuse-reason panel. Which panel is visible later decides the request
     * submitReview sends.
     */
    public void operateMember(MemberApplyList.MemberApplyBean item,boolean isAgree){
        memberBean = item;
        ll_data.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        view_operate.setVisibility(View.VISIBLE);
        iv_progress.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        setText(tv_fullname,item.fullname);
        setText(tv_surname,item.surname);
        setText(tv_firstame,item.firstname);
        // Gender is matched after trimming and lowercasing, so " F " shows str_gender_f. Blank
        // values and any value other than m or f show str_unselected.
        if(item.gender == null || item.gender.trim().length() == 0)
            tv_sex.setText(str_unselected);
        else {
            if(item.gender.trim().toLowerCase().equals("m"))
                tv_sex.setText(str_gender_m);
            else if(item.gender.trim().toLowerCase().equals("f"))
                tv_sex.setText(str_gender_f);
            else
                tv_sex.setText(str_unselected);
        }
        setText(tv_mobilenum,item.mobilenum);
        if(isAgree)
        {
            // Cards default to a one-year span. The start is today and the end is the same
            // calendar day one year later, both formatted as yyyy-MM-dd.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd");
            Date date = new Date();
            String start = simpleDateFormat.format(date);
            date.setYear(date.getYear()+1);
            String end = simpleDateFormat.format(date);
            tv_operate_msg.setText(str_agree);
            tv_operate_msg2.setText(str_select_level);
            ll_refuse.setVisibility(View.GONE);
            tv_operate_confirm.setText(str_save_agree);
            listView.setVisibility(View.VISIBLE);
            if(item.class_list == null)
                item.class_list = new ArrayList<>();
            // Templates are copied only when the applicant has no cards yet, with the applicant's
            // member_code as each card's code. This keeps earlier edits when the applicant is
            // reopened.
            if(item.class_list.size() == 0){
                for(MemberApplyList.MemberCardBean memberCardBean:class_list){
                    item.class_list.add(new MemberApplyList.MemberCardBean(memberCardBean.memclass_id,memberCardBean.memclassname,start,end,item.member_code,memberCardBean.isSelected));
                }
            }
            cardAdapter.updateData(item.class_list);
        }else{
            tv_operate_msg.setText(str_refuse);
            tv_operate_msg2.setText(str_refuse);
            ll_refuse.setVisibility(View.VISIBLE);
            tv_operate_confirm.setText(str_sure);
            listView.setVisibility(View.GONE);
        }
        // Fills both edit boxes from the applicant's saved refuse reason and remarks, or leaves
        // them empty when those are null or blank.
        setText(et_refuse_reason,item.strRefuseReason);
        setText(et_remarks,item.strRemarks);
    }

    /**
     * Clears memberBean and removes the row whose memappid matches, if that id is positive and
     * present. It then shows the list, or the no-data message when no rows remain.
     */
    private void operateMemberSuccess(int memappid) {
        memberBean = null;
        if(memappid > 0){
            int index = -1;
            for(int i=0;i<memberBeans.size();i++){
                if(memberBeans.get(i).memappid == memappid){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                memberBeans.remove(index);
                reviewMemberAdapter.notifyItemRemoved(index);
            }
        }
        view_operate.setVisibility(View.GONE);
        iv_progress.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        if(memberBeans.size() > 0){
            ll_data.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
        }else{
            ll_data.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(str_no_data);
        }
    }

    /**
     * Null or blank text becomes empty; any other text is shown trimmed.
     */
    private void setText(TextView tv,String msg){
        if(msg == null || msg.trim().length() == 0)
            tv.setText("");
        else
            tv.setText(msg.trim());
    }

    /**
     * Sends the applicant's id, the reason for the applicant and the remark for the store, both
     * trimmed. lastTime is set before enqueueing, so submitReview's throttle runs from the moment
     * of sending.
     */
    private void refuseMemberApply(MemberApplyList.MemberApplyBean memberApplyBean) {
        final MemberRefuse.MemberRefuseRequest memberRefuseRequest = new MemberRefuse.MemberRefuseRequest();
        memberRefuseRequest.userid = userId;
        memberRefuseRequest.stores_id = CommonFileds.currentStore.stores_id;
        memberRefuseRequest.memappid = memberApplyBean.memappid;
        memberRefuseRequest.rmkseenbyapplicant = et_refuse_reason.getText().toString().trim();
        memberRefuseRequest.rmkseenbystore = et_remarks.getText().toString().trim();
        waitDialog.showDialog(null, false);
        lastTime = System.currentTimeMillis();
        Call<MemberRefuse.MemberRefuseResponse> refuseMemberApply = mAPIService.refuseMemberApply(sessionId, memberRefuseRequest);
        refuseMemberApply.enqueue(new Callback<MemberRefuse.MemberRefuseResponse>() {
            @Override
            public void onResponse(Call<MemberRefuse.MemberRefuseResponse> call, Response<MemberRefuse.MemberRefuseResponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    MemberRefuse.MemberRefuseResponse memberRefuseResponse = response.body();
                    if (memberRefuseResponse.status == -5) {
                        MyToast.showToastInCenter(context, memberRefuseResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (memberRefuseResponse.status == 1) {
                        MyToast.showToastInCenter(context, str_refuse_mem_apply);
                        // Uses the memappid captured in the request, not memberBean, to find the
                        // row to remove.
                        operateMemberSuccess(memberRefuseRequest.memappid);
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail+"\n"+memberRefuseResponse.msg);
                    }
                } else if (response.code() == 404) {
                    CommonUtils.toastNotFountApiMsg(context, call);
                } else {
                    MyToast.showToastInCenter(context, response.message());
                }
            }

            @Override
            public void onFailure(Call<MemberRefuse.MemberRefuseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail+"\n"+t.getMessage());
            }
        });
    }

    /**
     * Builds one MyCardBean from each selected card, holding its code, dates and class id, and
     * sends them with the store remark and confirm_status.
     */
    private void agreeMemberApply(MemberApplyList.MemberApplyBean memberApplyBean,ArrayList<MemberApplyList.MemberCardBean> my_card_list,final int status) {
        final MemberAgree.MemberAgreeRequest memberAgreeRequest = new MemberAgree.MemberAgreeRequest();
        memberAgreeRequest.userid = userId;
        memberAgreeRequest.stores_id = CommonFileds.currentStore.stores_id;
        memberAgreeRequest.memappid = memberApplyBean.memappid;
        memberAgreeRequest.rmkseenbystore = et_remarks.getText().toString().trim();
        memberAgreeRequest.confirm_status = status;
        memberAgreeRequest.class_data = new ArrayList<>();
        for(MemberApplyList.MemberCardBean memberCardBean : my_card_list){
            MemberAgree.MyCardBean myMemberCardBean = new MemberAgree.MyCardBean();
            myMemberCardBean.carcode = memberCardBean.carcode;
            myMemberCardBean.startdate = memberCardBean.startdate;
            myMemberCardBean.enddate = memberCardBean.enddate;
            myMemberCardBean.memclass_id = memberCardBean.memclass_id;
            memberAgreeRequest.class_data.add(myMemberCardBean);
        }

        waitDialog.showDialog(null, false);
        lastTime = System.currentTimeMillis();
        Call<MemberAgree.MemberAgreeResponse> memberApplyAgree = mAPIService.agreeMemberApply(sessionId, memberAgreeRequest);
        memberApplyAgree.enqueue(new Callback<MemberAgree.MemberAgreeResponse>() {
            @Override
            public void onResponse(Call<MemberAgree.MemberAgreeResponse> call, Response<MemberAgree.MemberAgreeResponse> response) {
                waitDialog.dismiss();
                // If the dialog was dismissed while the request was in flight, the reply is
                // ignored and no toast or view change happens.
                if (!isShowing()) return;
                if (response.isSuccessful() && response.body() != null) {
                    MemberAgree.MemberAgreeResponse memberAgreeResponse = response.body();
                    if (memberAgreeResponse.status == -5) {
                        MyToast.showToastInCenter(context, memberAgreeResponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (memberAgreeResponse.status == 1) {
                        MyToast.showToastInCenter(context, str_agree_mem_apply);
                        operateMemberSuccess(memberAgreeRequest.memappid);
                    } else if (memberAgreeResponse.status == -2) {
                        // -2 asks the user to confirm the server's message. Confirming resends
                        // through submitReview(1).
                        promptDialog.showDialog(memberAgreeResponse.msg, CommonFileds.DialogType.TYPE_CONFIRM);
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail+"\n"+memberAgreeResponse.msg);
                    }
                } else if (response.code() == 404) {
                    CommonUtils.toastNotFountApiMsg(context, call);
                } else {
                    MyToast.showToastInCenter(context, response.message());
                }
            }

            @Override
            public void onFailure(Call<MemberAgree.MemberAgreeResponse> call, Throwable t) {
                waitDialog.dismiss();
                if (!isShowing()) return;
                MyToast.showToastInCenter(context, str_ask_fail+"\n"+t.getMessage());
            }
        });
    }
}
