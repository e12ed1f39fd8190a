/*
 * Shows the selected member's purchase records for the current store. The list can be filtered by
 * date range, order number, table flag number and order status, and a vertical drag on the list
 * slides the filter panel up or down. onCreateView loads the strings and status options, wires the
 * views and listeners, then calls getData, which stamps askTime and calls memberOrderList; that
 * posts the filters and fills alUserPurchase, the list the adapter displays. Search and reset go
 * through askData, which returns to the first page before requesting. Each request reads the user
 * id, selected member and progress bar from CommonFileds.memberManageFragment, so that fragment
 * must be set first.
 */
package com.jalridor.pos.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MingRecyclerView;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.manage.adapter.UserPurchaseAdapter;
import com.jalridor.pos.manage.bean.MemberOrderList;
import com.jalridor.pos.manage.bean.OrderStatusBean;
import com.jalridor.pos.manage.bean.UserPurchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberPurchaseFragment extends Fragment implements View.OnClickListener{

    /**
     * Number of days back from today that setDefaultDate puts in the start field: the end field
     * gets today and the start field the date 30 days earlier.
     */
    private static final int DEFAULT_DATE_COUNT = 30;
    private Context context;
    private Gson gson;
    private String sessionId;
    private APIService mAPIService;
    private String str_bad_net;
    private String userId;
    private SessionManager sessionManager;

    /**
     * Time stamp of the latest request; each callback compares its own captured time with this
     * value, so only the newest request updates the list.
     */
    private long askTime;
    /**
     * Set true when memberOrderList starts a request and false when a response or failure arrives.
     */
    public boolean isFirst;

    private View rootView;
    LinearLayout ll_wait;
    LinearLayout ll_data;
    private LinearLayout ll_purchase_title;
    private LinearLayout ll_search;
    public EditText et_order_sn;
    public EditText et_table_flag_sn;
    public ImageView iv_close_ordersn;
    public ImageView iv_close_tableflagsn;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_order_status;
    private TextView tv_search;
    private TextView tv_reset;
    private HorizontalScrollView scrollView;
    private MingRecyclerView recyclerView;
    private TextView tv_nodata;
    /**
     * Height of the filter panel, measured after layout; a top margin of minus this value hides
     * the panel completely, and 0 shows it fully.
     */
    int marginTop;
    private MyDatePickerDialog myDatePickerDialog;
    private SelectPopupWindow popupWindow;
    private String str_no_data;
    private String str_no_more_data;

    private String str_unlimited;
    private String str_payed;
    private String str_refunds_all;
    private String str_refunds_part;
    /**
     * Status code sent with the request; -1 is the unlimited option, otherwise one of the codes
     * built in initOrderStatus.
     */
    private int order_status;
    private ArrayList<OrderStatusBean> orderStatus =new ArrayList<>();
    private ArrayList<UserPurchase> alUserPurchase =new ArrayList<>();
    private UserPurchaseAdapter userPurchaseAdapter;
    /**
     * Page number taken from the last successful response; it is sent only while isLoadMore is
     * set, and 0 stops the request before it is sent.
     */
    private int page =1;
    private boolean isLoadMore;

    int mFirstY;//手指按下时的纵坐标
    int mCurrentY;//手指移动时的纵坐标
    boolean direction;//判断向上还是向下滑
    /**
     * True while the filter panel is shown (top margin 0 or more), false once it has been slid
     * fully or partly up; click toggling reads it to choose the direction.
     */
    private boolean expandTop =true;


    public MemberPurchaseFragment() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Fills the session and service fields right away; the no-argument path gets them in onCreate
     * instead.
     */
    @SuppressLint("ValidFragment")
    public MemberPurchaseFragment(Context context) {
        init(context);
    }

    /** Fills the fields that the requests and rows read, from the given screen. */
    private void init(Context context) {
        this.context = context;
        gson = new Gson();
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the no-argument constructor has no context yet, so the hosting
        // activity is used to fill the same fields.
        if (context == null) {
            init(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation happens only once, but
        // the values, listeners and dialogs below are set up again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_purchase_history_record, container,false);
        }
        initValue();
        initView();
        initDialog();
        getData();
        return rootView;
    }

    /**
     * Stamps askTime before sending, so any reply to an earlier request will fail the match in the
     * callbacks and be ignored.
     */
    public void getData() {
        long currentTime =System.currentTimeMillis();
        askTime =currentTime;
        memberOrderList(currentTime);
    }

    private void initValue() {
        str_bad_net =context.getString(R.string.str_bad_net);
        str_no_data = context.getString(R.string.str_no_data);
        str_no_more_data = context.getString(R.string.xrefreshview_footer_hint_complete);
        str_unlimited = context.getString(R.string.str_unlimited);
        str_payed = context.getString(R.string.str_payed);
        str_refunds_all = context.getString(R.string.str_refunds_all);
        str_refunds_part = context.getString(R.string.str_refunds_part);
        initOrderStatus();
        
    }

    /**
     * The first option, -1, means no status filter; the codes 3, 5 and 6 are sent to the server
     * for paid, fully refunded and partly refunded orders. The filter is reset to -1 each time.
     */
    private void initOrderStatus() {
        orderStatus.clear();
        order_status =-1;
        OrderStatusBean orderStatusBean =new OrderStatusBean(str_unlimited,-1);
        orderStatus.add(orderStatusBean);
        orderStatusBean =new OrderStatusBean(str_payed,3);
        orderStatus.add(orderStatusBean);
        orderStatusBean =new OrderStatusBean(str_refunds_all,5);
        orderStatus.add(orderStatusBean);
        orderStatusBean =new OrderStatusBean(str_refunds_part,6);
        orderStatus.add(orderStatusBean);
    }

    private void initView() {
        ll_wait=rootView.findViewById(R.id.ll_wait);
        ll_data=rootView.findViewById(R.id.ll_data);
        tv_nodata=rootView.findViewById(R.id.tv_nodata);
        ll_purchase_title=rootView.findViewById(R.id.ll_purchase_title);
        ll_search=rootView.findViewById(R.id.ll_search);
        et_order_sn=rootView.findViewById(R.id.et_order_sn);
        et_table_flag_sn=rootView.findViewById(R.id.et_table_flag_sn);
        iv_close_ordersn=rootView.findViewById(R.id.iv_close_ordersn);
        iv_close_tableflagsn=rootView.findViewById(R.id.iv_close_tableflagsn);
        tv_startTime=rootView.findViewById(R.id.tv_startTime);
        tv_endTime=rootView.findViewById(R.id.tv_endTime);
        tv_order_status=rootView.findViewById(R.id.tv_order_status);
        tv_search=rootView.findViewById(R.id.tv_search);
        tv_reset=rootView.findViewById(R.id.tv_reset);
        // Posted so that it runs after layout, when getHeight is known; the clear icon takes the
        // field's height with a quarter of it as top and bottom padding, so a 40 px field gives 10
        // px each.
        et_order_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding1= CommonUtils.dp2px(context,10);
                int padding2= CommonUtils.dp2px(context,2);
                iv_close_ordersn.getLayoutParams().height=et_order_sn.getHeight();
                int padding3=et_order_sn.getHeight()/4;
                iv_close_ordersn.setPadding(padding1,padding3,padding2,padding3);
            }
        });
        et_table_flag_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding1= CommonUtils.dp2px(context,10);
                int padding2= CommonUtils.dp2px(context,2);
                iv_close_tableflagsn.getLayoutParams().height=et_table_flag_sn.getHeight();
                int padding3=et_table_flag_sn.getHeight()/4;
                iv_close_tableflagsn.setPadding(padding1,padding3,padding2,padding3);
            }
        });
        et_order_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while the field has text, and disappears again once
                // it is cleared by hand or by the icon.
                if(et_order_sn.getText().length()>0){
                    iv_close_ordersn.setVisibility(View.VISIBLE);
                }else{
                    iv_close_ordersn.setVisibility(View.GONE);
                }
            }
        });
        et_table_flag_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same rule applies to the table flag field and its clear icon.
                if(et_table_flag_sn.getText().length()>0){
                    iv_close_tableflagsn.setVisibility(View.VISIBLE);
                }else{
                    iv_close_tableflagsn.setVisibility(View.GONE);
                }
            }
        });
        // The request reads its dates from these text views, so they must be filled before getData
        // runs.
        setDefaultDate();
        tv_nodata =rootView.findViewById(R.id.tv_nodata);
        scrollView=rootView.findViewById(R.id.scrollView);
        initRecycleView();
        // The panel starts fully expanded, which also sets expandTop to true.
        setTopLayoutParams(0);
        rootView.setOnClickListener(this);
        ll_purchase_title.setOnClickListener(this);
        // Until this runs marginTop is 0, so dragging and toggling have no room to move the panel.
        ll_search.post(new Runnable() {
            @Override
            public void run() {
                marginTop=ll_search.getHeight();
            }
        });
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(iv_close_ordersn);
        addClickListener(iv_close_tableflagsn);
        addClickListener(tv_order_status);
        addClickListener(tv_search);
        addClickListener(tv_reset);
        CommonUtils.setWaterRippleForView(context,tv_search);
        CommonUtils.setWaterRippleForView(context,tv_reset);
    }

    /**
     * A negative margin slides the panel up behind its parent's top edge; requestLayout applies
     * the changed parameters.
     */
    public void setTopLayoutParams(int marginTop) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_search.getLayoutParams();
        layoutParams.topMargin = marginTop;
        if(marginTop <0){
            expandTop =false;
        }else{
            expandTop =true;
        }
        ll_search.requestLayout();
    }

    private void initRecycleView() {
        recyclerView = (MingRecyclerView)rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        userPurchaseAdapter = new UserPurchaseAdapter(context, alUserPurchase);
        recyclerView.setAdapter(userPurchaseAdapter);
        // Returns false so the list still scrolls normally while the panel moves.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){//getAction()拿到动作
                    case MotionEvent.ACTION_DOWN://按下动作时
                        break;
                    case MotionEvent.ACTION_MOVE: //移动事件
                        // Each move adds the whole distance from the touch-down point, not just
                        // the step since the last move: with the panel at 0 and touch-down at y
                        // 300, a move to 280 gives -20, and a later move to 270 adds -30 more,
                        // reaching -50.
                        mFirstY = (int) recyclerView.getTouchPointY();//得到手指按下时的Y坐标
                        mCurrentY = (int) event.getY();//getY()是触摸事件相对于组件的Y坐标值
                        Log.d("ttt", "mFirstY:"+mFirstY +" mCurrentY:"+mCurrentY);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_search.getLayoutParams();
                        // A zero distance is treated as an upward slide.
                        if(mCurrentY - mFirstY>0){
                            direction = false;//下滑
                        }else{
                            direction = true;//上滑
                        }
                        Log.d("uuu", "top.margin:"+ layoutParams.topMargin+" direction:"+direction);
                        if(direction){
                            Log.d("uuu", "上滑");
                            // Moves only while the panel is not yet fully hidden, and clamps at
                            // -marginTop; with marginTop 120, a margin of -110 plus a distance of
                            // -30 stops at -120.
                            if (layoutParams.topMargin > -marginTop) {
                                layoutParams.topMargin += mCurrentY - mFirstY;
                                if(layoutParams.topMargin<-marginTop){
                                    layoutParams.topMargin =-marginTop;
                                    expandTop =false;
                                }
                                Log.d("uuu", "top2:" +layoutParams.topMargin);
                                ll_search.requestLayout();
                            }
                        }else{ //下滑
                            // Moves only while the panel is partly hidden, and clamps at 0, where
                            // it counts as expanded again.
                            if (layoutParams.topMargin < 0) {
                                layoutParams.topMargin += mCurrentY - mFirstY;
                                if(layoutParams.topMargin>0){
                                    layoutParams.topMargin =0;
                                    expandTop =true;
                                }
                                ll_search.requestLayout();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP://松开事件
                        break;
                }
                return false;
            }
        });
    }

    private void initDialog() {
        // The popup is created empty; its options are loaded each time the status field is
        // clicked.
        popupWindow=new SelectPopupWindow(CommonFileds.manageActivity,new ArrayList<Object>());
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                // A selection changes only the label and the stored code; nothing is requested
                // until search is pressed.
                if(obj instanceof OrderStatusBean){
                    OrderStatusBean orderStatusBean =(OrderStatusBean)obj;
                    tv_order_status.setText(orderStatusBean.name);
                    order_status = orderStatusBean.status;
                }
            }
        });
        myDatePickerDialog=new MyDatePickerDialog(context);
    }

    private void addClickListener(View itemView) {
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    public void memberOrderList(final long currentTime){
        // Shows only the waiting view while the request is in flight.
        tv_nodata.setVisibility(View.GONE);
        ll_data.setVisibility(View.GONE);
        ll_wait.setVisibility(View.VISIBLE);
        MemberOrderList.MemberOrderListRequest postData=new MemberOrderList.MemberOrderListRequest ();
        // The user, member and store come from shared fields rather than from this fragment's own
        // session values.
        postData.userid=CommonFileds.memberManageFragment.userId;
        postData.stores_id=CommonFileds.currentStore.stores_id;
        postData.memappid=CommonFileds.memberManageFragment.selectedMember.memappid;
        postData.start_date=tv_startTime.getText().toString();
        postData.end_date=tv_endTime.getText().toString();
        postData.order_sn=et_order_sn.getText().toString();
        postData.table_flag_sn=et_table_flag_sn.getText().toString();
        postData.order_status=order_status;
        isFirst=true;
        // A fresh search always asks for page 1; when loading more, page 0 means no request is
        // sent.
        if(isLoadMore){
            postData.page=page;
            if(page==0){
                return;
            }
        }else{
            postData.page=1;
        }
        gson.toJson(postData);
        CommonFileds.memberManageFragment.pb_wait.setVisibility(View.VISIBLE);
        mAPIService.memberOrderList(sessionId, postData).enqueue(new Callback<MemberOrderList.MemberOrderListResponse>() {
            @Override
            public void onResponse(Call<MemberOrderList.MemberOrderListResponse> call, Response<MemberOrderList.MemberOrderListResponse> response) {
                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                // The spinners are hidden for any reply, but the rest is applied only if this is
                // still the latest request.
                if(currentTime !=askTime){return;}
                tv_nodata.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    MemberOrderList.MemberOrderListResponse listResponse = response.body();
                    if (listResponse != null) {
                        // Status -5 shows the server's message and sends the user to log in again.
                        if (listResponse.status == -5) {
                            MyToast.showToastInCenter(context, listResponse.msg);
                            CommonUtils.reLogin(CommonFileds.manageActivity);
                        } else if (listResponse.status == 0) {//没数据或已完成
                            alUserPurchase.clear();
                            userPurchaseAdapter.notifyDataSetChanged();
                            ll_data.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        } else if (listResponse.status == 1) {
                            // Status 1 keeps the returned page for the next load; the old rows are
                            // kept only when loading more, otherwise they are replaced.
                            page=listResponse.page;
                            MyToast.showToastInCenter(context,listResponse.msg);
                            if(!isLoadMore){
                                alUserPurchase.clear();
                            }
                            tv_nodata.setVisibility(View.GONE);
                            ll_data.setVisibility(View.VISIBLE);
                            // A null list leaves the rows already shown unchanged.
                            if(listResponse.list !=null){
                                alUserPurchase.addAll(listResponse.list);
                                userPurchaseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                isFirst=false;
            }

            @Override
            public void onFailure(Call<MemberOrderList.MemberOrderListResponse> call, Throwable t) {
                isFirst=false;

                CommonFileds.memberManageFragment.pb_wait.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                // The network error is shown only for the latest request, so an older request
                // failing late stays silent.
                if(currentTime ==askTime){
                    MyToast.showToastInCenter(context, str_bad_net);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns to page 1 and scrolls to the top, so the new results replace the old ones from the
     * start.
     */
    public void askData(){
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore=false;
            recyclerView.scrollToPosition(0);
            getData();
        } else {
            MyToast.showToastInCenter(context, str_bad_net);
            onAskFailure(str_bad_net);
        }
    }

    private void setDefaultDate() {
        try {
            Calendar c = Calendar.getInstance();
            // The dates are written as year-month-day, which is the form the request sends.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = c.getTime();
            tv_endTime.setText(sdf.format(date));
            c.add(Calendar.DATE, -DEFAULT_DATE_COUNT);
            Date date2 = c.getTime();
            tv_startTime.setText(sdf.format(date2));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onAskFailure(String tip) {
    }

    public void refreshRecycleview(){
        // Guarded because the adapter exists only after the view has been created.
        if(userPurchaseAdapter !=null){userPurchaseAdapter.notifyDataSetChanged();}
    }

    /**
     * Clears every filter and the current rows, shows the panel again, restores the default dates
     * and runs a new search; any exception is printed and the rest is skipped.
     */
    public void resetAll() {
        try {
            tv_nodata.setVisibility(View.GONE);
            et_order_sn.setText("");
            et_table_flag_sn.setText("");
            // The label is left blank while the code goes back to -1, which is the unlimited
            // option.
            tv_order_status.setText("");
            order_status=-1;
            alUserPurchase.clear();
            userPurchaseAdapter.notifyDataSetChanged();
            setTopLayoutParams(0);
            setDefaultDate();
            askData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the background or the title toggles the panel between fully hidden and fully
            // shown.
            case R.id.rootView:
            case R.id.ll_purchase_title:
                if(expandTop){
                    setTopLayoutParams(-marginTop);
                }else{
                    setTopLayoutParams(0);
                }
                break;
            case R.id.tv_startTime:
                // The start and end fields are both passed, with the roles swapped for the end
                // picker.
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START,tv_endTime,tv_startTime);
                break;
            case R.id.tv_endTime:
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END,tv_startTime,tv_endTime);
                break;
            case R.id.iv_close_ordersn:
                et_order_sn.setText("");
                break;
            case R.id.iv_close_tableflagsn:
                et_table_flag_sn.setText("");
                break;
            case R.id.tv_order_status:
                // Gives the popup the options and the current code before showing it below the
                // status field.
                popupWindow.updateData(orderStatus,order_status);
                popupWindow.showPopupWindow(tv_order_status);
                break;
            case R.id.tv_search:
                askData();
                break;
            case R.id.tv_reset:
                resetAll();
                break;
            default:
                break;
        }
    }
}
