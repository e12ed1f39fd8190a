/*
 * Shows a centered dialog that looks up members matching one order's customer details, lets one be
 * linked to that order, or hands off to creating a new member. showDialog records the order, the
 * new-member dialog and the wait dialog, then calls show(). On first display onCreate builds the
 * views, sizes the window and loads; on later opens showDialog starts the load itself. A load
 * either fills the adapter or goes through askFail, which switches between the list, the message,
 * the spinner and the buttons. orderAssociateMember posts the chosen member; on status 1 it
 * notifies the OnListener and closes. The load and the link each have their own throttle
 * timestamp.
 */
package com.jalridor.pos.custom.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.AssociateMemberAdapter;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.RelationMemberRequest;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关联会员
 */

public class AssociateMemberDialog extends MyDialog {

    /**
     * Used for resources, toasts, network checks and the adapter.
     */
    private BaseActivity context;
    private Fragment fragment;

    /**
     * Set by each showDialog call; orderAssociateMember calls it, so showDialog must run before
     * any link request.
     */
    private WaitDialog waitDialog;//等待弹窗

    //请求所需要的参数
    public APIService mAPIService;
    /**
     * Sent as userid in both request bodies, while sessionId goes as the first argument of each
     * API call.
     */
    public String userId;
    public String sessionId;
    /**
     * Stays null until showDialog; getMembers, orderAssociateMember and newMember all read its
     * fields without a null check.
     */
    private OrderHistoryResponse.OrderBean orderBean = null;//点击关联会员的订单

    /**
     * Supplied by showDialog and opened only by newMember.
     */
    private UpdateOrNewMemberDialog updateOrNewMemberDialog;

    /**
     * Cleared in showDialog and dismiss; showDialog hands it to the adapter to empty the shown
     * list before reloading.
     */
    private ArrayList<MemberResponse.MemberBean> memberBeans;
    private LinearLayout ll_data;//数据视图
    private ListView lv_members;
    private AssociateMemberAdapter memberAdapter;
    /**
     * Visible only while a member load is in flight.
     */
    private ImageView iv_progress;//要访问的时候，进度
    private TextView tv_msg;//提示信息
    /**
     * Hidden while loading and shown again once a load succeeds or fails.
     */
    private LinearLayout ll_bt;//底部那2个按钮

    private TextView tv_cancel;//返回
    private TextView tv_new_member;//新增会员

    /**
     * Start time of the last member load; askData ignores calls made less than
     * CommonFileds.TIME_LIMIT milliseconds later, including retry taps.
     */
    private long lastTime;
    /**
     * Kept apart from lastTime so a recent member load does not block a link request, and the
     * reverse.
     */
    private long lastTime2;

    /**
     * Read once in the constructor and reused for toasts and the message view.
     */
    private String str_bad_net;
    private String str_ask_fail;
    private String str_no_data;

    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves all three buttons and dispatches on the view id.
            switch (view.getId()) {
                case R.id.tv_cancel://返回
                    dismiss();
                    break;
                // The message view also works as the retry button after a failed or empty load.
                case R.id.tv_msg://重试
                    askData();//请求数据
                    break;
                case R.id.tv_new_member://新增会员
                    newMember(orderBean);
                    break;
            }
        }
    };

    public AssociateMemberDialog(BaseActivity context, BasePosFragment fragment,
                                 APIService mAPIService, String userId, String sessionId) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        this.mAPIService = mAPIService;
        this.userId = userId;
        this.sessionId = sessionId;

        // Created here, not in onCreate, because showDialog clears it before the dialog has ever
        // been shown.
        memberBeans = new ArrayList<>();

        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_no_data = resources.getString(R.string.str_no_data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show(); the load at its end covers that first display, since
        // showDialog only loads when the views already exist.
        setContentView(R.layout.dialog_associate_member);

        //初始化控件
        initView();
        //获得窗口
        setWindow();

        //请求数据
        askData();
    }

    //初始化控件
    private void initView() {
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        lv_members = (ListView) findViewById(R.id.lv_members);

        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_new_member = (TextView) findViewById(R.id.tv_new_member);

        // The adapter gets this dialog so it can reach the public orderAssociateMember.
        memberAdapter = new AssociateMemberAdapter(context, this);
        lv_members.setAdapter(memberAdapter);
        CommonUtils.setUpOverScroll(lv_members);

        setOnClickListener(tv_msg);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_new_member);
    }

    /**
     * Makes the view clickable and attaches the shared listener; every view except tv_msg also
     * gets a ripple.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);

        if (view != tv_msg) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The list is cleared after the window closes, so the next open does not show the old
        // members.
        memberBeans.clear();
        memberAdapter.notifyDataSetChanged();
    }

    //显示关联会员弹窗
    public void showDialog(OrderHistoryResponse.OrderBean orderBean,
                           UpdateOrNewMemberDialog updateOrNewMemberDialog, WaitDialog waitDialog) {
        // When CommonUtils.isCanShow refuses, nothing is recorded and the dialog stays hidden.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        this.orderBean = orderBean;//记录点击的订单
        this.updateOrNewMemberDialog = updateOrNewMemberDialog;

        this.waitDialog = waitDialog;

        memberBeans.clear();

        // A non-null ll_data means onCreate already ran; on the first open show() triggers
        // onCreate, which loads, so loading here too would start a second request.
        if (ll_data != null) {//弹窗已经启动
            memberAdapter.updateData(memberBeans);
            askData();//请求数据
        }
        show();
    }

    //获得窗口
    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // On a pad each side is six sevenths of the screen, e.g. 1280 by 800 gives 7680/7 = 1097
        // by 4800/7 = 685 after integer division.
        if (CommonFileds.isPad) {
            lp.width = CommonFileds.screenWidth * 6 / 7;
            lp.height = CommonFileds.screenHeight * 6 / 7;
        } else {
            // Otherwise the width takes screenHeight and the height takes screenWidth, swapping
            // the stored dimensions.
            lp.width = CommonFileds.screenHeight;
            lp.height = CommonFileds.screenWidth;
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        this.setCanceledOnTouchOutside(false);//点击外部区域不关闭
    }

    //关联会员请求数据
    private void askData() {
        // Throttle: a call inside the TIME_LIMIT window after the last started load returns
        // silently.
        if (System.currentTimeMillis() - lastTime < CommonFileds.TIME_LIMIT) {
            return;
        }

        // Offline, the message is toasted here and askFail then toasts the same text again.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            askFail(str_bad_net);
            return;
        }

        // Only the spinner stays visible while the request runs.
        ll_data.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.GONE);
        ll_bt.setVisibility(View.GONE);

        // The timestamp is set only once a request really goes out, so an offline attempt does not
        // start the throttle window.
        lastTime = System.currentTimeMillis();
        getMembers();
    }

    //请求获得关联的会员数据
    private void getMembers() {
        // Store and user always go in; the four customer fields stay null unless the order has
        // tangshi_arr.
        RelationMemberRequest request = new RelationMemberRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // orderBean is read directly, so showDialog must have been given an order before any
        // load runs; the customer fields are copied only when tangshi_arr exists.
        if (orderBean.tangshi_arr != null) {
            request.phone = orderBean.tangshi_arr.phone;
            request.address = orderBean.tangshi_arr.address;
            request.user_name = orderBean.tangshi_arr.user_name;
            request.eamil = orderBean.tangshi_arr.eamil;
        }

        mAPIService.getRelationMembers(sessionId, request).enqueue(new Callback<MemberResponse>() {
            @Override
            public void onResponse(Call<MemberResponse> call, Response<MemberResponse> response) {
                // A non-2xx response or an empty body ends in askFail with the generic failure
                // text.
                if (response.isSuccessful() && response.body() != null) {
                    MemberResponse response1 = response.body();
                    // Status -5 sends the user to log in again.
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(context, response1.msg);
                        //重新登录
                        CommonUtils.reLogin(context);
                    } else if (response1.status == -1) {
                        //没有数据
                        askFail(str_no_data);
                    } else if (response1.list != null && response1.list.size() > 0) {
                        //有关联会员
                        iv_progress.setVisibility(View.GONE);
                        ll_data.setVisibility(View.VISIBLE);
                        tv_msg.setVisibility(View.GONE);

                        //设置搜索的关键词
                        memberAdapter.setKeyWords(true, "user_phone", request.phone);
                        memberAdapter.setKeyWords(false, "user_address", request.address);
                        memberAdapter.setKeyWords(false, "user_name", request.user_name);
                        memberAdapter.setKeyWords(false, "user_email", request.eamil);

                        //数据更新
                        memberAdapter.updateData(response1.list);

                        // The buttons return only after the new data is in place.
                        ll_bt.setVisibility(View.VISIBLE);
                    } else {
                        //没有数据
                        askFail(str_no_data);
                    }
                } else {
                    //请求失败
                    askFail(str_ask_fail);
                }
            }

            // Network errors pass the throwable's message straight to askFail.
            @Override
            public void onFailure(Call<MemberResponse> call, Throwable t) {
                //请求错误
                askFail(t.getMessage());
            }
        });
    }

    //请求失败
    private void askFail(String msg) {
        // A failure keeps any list already in the adapter, and the message then appears only as a
        // toast; with an empty adapter the message view shows it and offers a retry.
        if (memberAdapter.getCount() > 0) {
            ll_data.setVisibility(View.VISIBLE);
            memberAdapter.notifyDataSetChanged();
            tv_msg.setVisibility(View.GONE);
        } else {
            ll_data.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        }
        tv_msg.setText(msg);

        iv_progress.setVisibility(View.GONE);
        ll_bt.setVisibility(View.VISIBLE);

        //提示
        MyToast.showToastInCenter(context, msg);
    }

    //订单关联会员
    public void orderAssociateMember(final MemberResponse.MemberBean memberBean) {
        // Same throttle pattern as askData, using lastTime2.
        if (System.currentTimeMillis() - lastTime2 < CommonFileds.TIME_LIMIT) {
            return;
        }
        // Offline, only a toast is shown and no timestamp is set, so the user can try again at
        // once.
        if (!CommonUtils.isNetworkConnected(context)) {
            //没有网络
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        lastTime2 = System.currentTimeMillis();

        OrderAssociateMember.OrderAssociateMemberRequest request = new OrderAssociateMember.OrderAssociateMemberRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // The link is keyed by the order's parent_order_id and the member's memappid.
        request.parent_order_id = orderBean.parent_order_id;
        request.memappid = memberBean.memappid;

        //请求需要一段时间，所以弹窗显示加载
        waitDialog.showDialog(null, false);

        // The wait dialog blocks the screen until one of the two callbacks dismisses it.
        mAPIService.orderAssociateMember(sessionId, request).enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
            @Override
            public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                // Dismissed first in both callbacks, so it closes whatever the outcome.
                waitDialog.dismiss();
                // Unlike getMembers, the HTTP status is not checked; only a missing body counts as
                // a transport failure.
                if (response != null && response.body() != null) {
                    OrderAssociateMember.OrderAssociateMemberResponse response1 = response.body();
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(context, response1.msg);
                        //重新登录
                        CommonUtils.reLogin(context);
                    } else if (response1.status == 1) {
                        // Only status 1 counts as a successful link.
                        associateSuccess(orderBean, memberBean);
                    } else {
                        // Other statuses show the generic failure text with the server message on
                        // a second line.
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response1.msg);
                    }
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    //关联成功
    private void associateSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
        // The listener is optional; the dialog closes either way.
        if (onListener != null) {
            onListener.associateMemberSuccess(orderBean,memberBean);
        }

        dismiss();
    }

    //新增会员
    private void newMember(OrderHistoryResponse.OrderBean orderBean) {
        // This dialog closes before the new-member dialog opens, so the two are never shown
        // together.
        dismiss();

        // Maps the order's customer data onto the form: user_name to fullname, phone to mobilenum,
        // eamil to e_mail and address to belongings_selfkeep; all stay unset when tangshi_arr is
        // null.
        MemberApplyList.MemberApplyBean applyBean = new MemberApplyList.MemberApplyBean();
        if (orderBean.tangshi_arr != null) {
            applyBean.fullname = orderBean.tangshi_arr.user_name;
            applyBean.mobilenum = orderBean.tangshi_arr.phone;
            applyBean.e_mail = orderBean.tangshi_arr.eamil;
            applyBean.belongings_selfkeep = orderBean.tangshi_arr.address;
        }

        // The first argument is null, while the prefilled bean and the order are passed along.
        updateOrNewMemberDialog.showDialog(null, applyBean, orderBean);
    }

    /**
     * Set by the caller; associateSuccess skips it when null.
     */
    private OnListener onListener;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Called once per successful link with the order and the member that was linked.
     */
    public interface OnListener {
        void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean);
    }
}
