/*
 * Shows a member's purchase history under a search panel that can be collapsed. The panel has an
 * order-number field, a table-flag field, a start and end date range that defaults to the last 30
 * days, and an order-status filter. onCreateView runs initValue, initView, initDialog and then
 * getData. Search and reset both go through askData, which checks the network before calling
 * getData; reset first clears the filters and the list. The panel's top margin is shared state:
 * drags on the list and clicks on the title or root both move it between 0 and minus the panel
 * height, and expandTop records which end it is at.
 */
package com.jalridor.pos.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MingRecyclerView;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.manage.MemberManageActivity;
import com.jalridor.pos.manage.adapter.UserPurchaseAdapter;
import com.jalridor.pos.manage.bean.OrderStatusBean;
import com.jalridor.pos.manage.bean.UserPurchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MemberPurchaseAFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private MemberManageActivity activity;
    private Gson gson;
    private SessionManager sessionManager;
    private APIService mAPIService;
    private String userId;
    private String sessionId;
    private MyDatePickerDialog myDatePickerDialog;
    /**
     * Number of days back from today that setDefaultDate puts in the start field. The end field
     * gets today's date.
     */
    private final int DEFAULT_DATE_COUNT = 30;
    private SelectPopupWindow popupWindow;
    /**
     * Choices handed to the status popup. initValue rebuilds this list on every onCreateView, so
     * it always holds the same four entries.
     */
    private ArrayList<OrderStatusBean> orderStatus = new ArrayList<>();
    LinearLayout ll_wait;
    LinearLayout ll_data;
    private TextView tv_nodata;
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
    private MingRecyclerView recyclerView;
    private UserPurchaseAdapter userPurchaseAdapter;
    /**
     * Passed to the adapter in initRecycleView. resetAll empties it and then notifies the adapter,
     * so the list shows no rows after a reset.
     */
    private ArrayList<UserPurchase> alUserPurchase = new ArrayList<>();
    private int page=1;
    private String str_no_more_data;
    private String str_no_data;
    private String str_bad_net;
    private HorizontalScrollView scrollView;
    /**
     * Status code of the current filter: -1 for unlimited, or 3, 5 or 6 after a popup choice.
     * resetAll puts it back to -1.
     */
    private int order_status;
    private String str_unlimited;
    private String str_payed;
    private String str_refunds_all;
    private String str_refunds_part;
    /**
     * Wall-clock milliseconds of the latest getData call.
     */
    private long askTime;

    /**
     * Both are set on each list move event. mFirstY is the touch point the recycler view recorded,
     * and mCurrentY is the event's Y. Their difference is the step added to the panel's top
     * margin.
     */
    int mFirstY;
    int mCurrentY;
    /**
     * True when the latest move went up or did not move (current Y not above first Y), false when
     * it went down.
     */
    boolean direction;
    /**
     * Measured height of the search panel; a top margin of -marginTop hides the panel fully. It
     * stays 0 until the posted measurement in initView runs.
     */
    int marginTop;
    /**
     * True while the panel counts as open. onClick reads it to decide whether a title or root
     * click collapses or reopens the panel.
     */
    private boolean expandTop=true;

    /**
     * Cleared by askData before each fresh request.
     */
    private boolean isLoadMore;

    public boolean isFirst;

    public MemberPurchaseAFragment() {
    }

    /**
     * This constructor sets context; otherwise initValue takes it from the host activity. It must be a
     * MemberManageActivity or the cast fails. The session id and user id are read once, here.
     */
    @SuppressLint("ValidFragment")
    public MemberPurchaseAFragment(Context context) {
        this.context=context;
        this.activity=(MemberManageActivity) context;
        this.gson=new Gson();
        this.sessionManager=SessionManager.getInstance(context);
        this.sessionId= sessionManager.getUserDetails().get("session_id");
        this.userId= sessionManager.getUserDetails().get("id_user");
        this.mAPIService= CommonUtils.getAPIService();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls reuse the same view tree but
        // still run every init step on it.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.layout_purchase_history_record,container,false);
        }
        // Order matters: initView and initDialog use the context and activity that initValue may
        // fill in from the host, and initOrderStatus needs the labels loaded first.
        initValue();
        initView();
        initDialog();
        getData();

        return rootView;
    }

    /**
     * Only stamps the request time. askData calls it after its network check, while onCreateView
     * calls it directly with no check.
     */
    public void getData(){
        this.askTime=System.currentTimeMillis();
    }

    private void onAskFailure(String failure){
    }

    private void initValue(){
        // With the no-argument constructor, context comes from the host activity here. The cast
        // throws ClassCastException if the host is not a MemberManageActivity.
        if(context==null){
            context=getActivity();
            activity=(MemberManageActivity) context;
        }
        // Labels load before initOrderStatus because the status beans take these strings as their
        // names.
        str_bad_net=context.getString(R.string.str_bad_net);
        str_no_data=context.getString(R.string.str_no_data);
        str_no_more_data=context.getString(R.string.xrefreshview_footer_hint_complete);
        str_unlimited=context.getString(R.string.str_unlimited);
        str_payed=context.getString(R.string.str_payed);
        str_refunds_all=context.getString(R.string.str_refunds_all);
        str_refunds_part=context.getString(R.string.str_refunds_part);

        initOrderStatus();

    }
    /**
     * -1 is the "unlimited" choice and also the default filter. The codes 3, 5 and 6 are paired
     * with their labels, and order_status is set to -1 only when the list is first built.
     */
    private void initOrderStatus(){
        if(orderStatus.isEmpty()){
            order_status=-1;
        }
        // Clearing before adding keeps exactly four entries however often initValue runs, in this
        // order: unlimited, payed, full refund, partial refund.
        orderStatus.clear();
        OrderStatusBean all=new OrderStatusBean(str_unlimited,-1);
        orderStatus.add(all);
        OrderStatusBean payed=new OrderStatusBean(str_payed,3);
        orderStatus.add(payed);
        OrderStatusBean refunds_all=new OrderStatusBean(str_refunds_all,5);
        orderStatus.add(refunds_all);
        OrderStatusBean refunds_part=new OrderStatusBean(str_refunds_part,6);
        orderStatus.add(refunds_part);
    }

    private void initView(){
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

        // Posted so it runs after layout, when getHeight returns the measured height. The close
        // icon matches the field's height and takes a quarter of it as top and bottom padding, so
        // a 40 px field gives 10 px each, with 10 dp left and 2 dp right.
        et_order_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding = CommonUtils.dp2px(context, 10f);
                int right_num = CommonUtils.dp2px(context, 2);
                iv_close_ordersn.getLayoutParams().height=et_order_sn.getHeight();
                int vertical_num = et_order_sn.getHeight()/4;
                iv_close_ordersn.setPadding(padding,vertical_num,right_num,vertical_num);
            }
        });
        et_table_flag_sn.post(new Runnable() {
            @Override
            public void run() {
                int padding = CommonUtils.dp2px(context, 10f);
                int right_num = CommonUtils.dp2px(context, 2);
                iv_close_tableflagsn.getLayoutParams().height=et_table_flag_sn.getHeight();
                int vertical_num = et_table_flag_sn.getHeight()/4;
                iv_close_tableflagsn.setPadding(padding,vertical_num,right_num,vertical_num);
            }
        });

        // The clear icon is visible only while the field has text. Clearing it, by typing or by
        // the icon, sets it back to GONE.
        et_order_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(et_order_sn.getText().length()>0){
                    iv_close_ordersn.setVisibility(View.VISIBLE);
                }else{
                    iv_close_ordersn.setVisibility(View.GONE);
                }
            }
        });
        et_table_flag_sn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(et_table_flag_sn.getText().length()>0){
                    iv_close_tableflagsn.setVisibility(View.VISIBLE);
                }else{
                    iv_close_tableflagsn.setVisibility(View.GONE);
                }
            }
        });

        // Needs tv_startTime and tv_endTime, which are looked up above.
        setDefaultDate();
        tv_nodata=rootView.findViewById(R.id.tv_nodata);
        scrollView=rootView.findViewById(R.id.scrollView);

        initRecycleView();

        // The panel starts open: margin 0 and expandTop true.
        setTopLayoutParams(0);
        rootView.setOnClickListener(this);
        ll_purchase_title.setOnClickListener(this);
        // Read after layout because the height is 0 before then; until this runs, a collapse
        // leaves the margin at 0.
        ll_search.post(new Runnable() {
            @Override
            public void run() {
                marginTop=ll_search.getHeight();
            }
        });

        // Each of these views routes its clicks to onClick below.
        addClickListener(tv_startTime);
        addClickListener(tv_endTime);
        addClickListener(iv_close_ordersn);
        addClickListener(iv_close_tableflagsn);
        addClickListener(tv_order_status);
        addClickListener(tv_search);
        addClickListener(tv_reset);
    }
    /**
     * A negative margin marks the panel as collapsed, and zero or more marks it as expanded.
     * requestLayout applies the new margin.
     */
    public void setTopLayoutParams(int top_margin){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_search.getLayoutParams();
        params.topMargin=top_margin;
        if(top_margin<0){
            this.expandTop=false;
        }else{
            this.expandTop=true;
        }
        ll_search.requestLayout();
    }

    private void initRecycleView(){
        recyclerView=rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        this.userPurchaseAdapter=new UserPurchaseAdapter(context,alUserPurchase);
        recyclerView.setAdapter(userPurchaseAdapter);
        // On each move event, the Y difference shifts the panel margin. Upward drags reduce it no
        // lower than -marginTop, and downward drags raise it no higher than 0. For example, with
        // marginTop 120 and margin -100, a 30 px upward step gives -130, which clamps to -120 and
        // sets expandTop false. The listener returns false, so the list still receives the event
        // and scrolls.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                    mFirstY=recyclerView.getTouchPointY();
                    mCurrentY=(int) motionEvent.getY();

                    Log.d("ttt", "mFirstY:" + mFirstY + " mCurrentY:" + mCurrentY);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_search.getLayoutParams();
                    // A positive difference means the finger moved down the screen.
                    if (mCurrentY - mFirstY > 0) {
                        //下拉
                        direction = false;
                    } else {
                        //上拉
                        direction = true;
                    }
                    Log.d("uuu", "top.margin:" + params.topMargin + " direction:" + direction);
                    if (direction) {
                        Log.d("uuu", "上滑");
                        //上滑

                        if (params.topMargin > -marginTop) {
                            params.topMargin += (mCurrentY - mFirstY);
                            if (params.topMargin < -marginTop) {
                                params.topMargin = -marginTop;
                                expandTop=false;
                            }
                            Log.d("uuu", "top2:" + params.topMargin);
                            ll_search.requestLayout();
                        }


                    } else {
                        //下拉
                        //下滑

                        if (params.topMargin < 0) {
                            params.topMargin += (mCurrentY - mFirstY);
                            if (params.topMargin > 0) {
                                params.topMargin = 0;
                                expandTop=true;
                            }
                            ll_search.requestLayout();
                        }

                    }
                }
                return false;
            }
        });
    }

    private void initDialog(){
        // Built with an empty list; each click on the status field refills it through updateData
        // before it is shown.
        popupWindow=new SelectPopupWindow(activity,new ArrayList<Object>());
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                // A selection shows its label and stores its code. No request is sent here; the
                // code is kept for the next search.
                if(obj instanceof OrderStatusBean){
                    OrderStatusBean statusBean = (OrderStatusBean) obj;
                    tv_order_status.setText(statusBean.name);
                    order_status=statusBean.status;
                }
            }
        });
        myDatePickerDialog=new MyDatePickerDialog(context);
    }

    private void addClickListener(View v){
        // Makes views such as text and image views deliver clicks to onClick.
        v.setClickable(true);
        v.setOnClickListener(this);
    }
    public void askData(){
        // Without a network it only shows a toast and calls onAskFailure, leaving the list and
        // scroll position as they were. With a network it resets isLoadMore and jumps to the first
        // row before getData.
        if(CommonUtils.isNetworkConnected(context)){
            isLoadMore=false;
            recyclerView.scrollToPosition(0);
            getData();
        }else{
            MyToast.showToastInCenter(context,str_bad_net);
            onAskFailure(str_bad_net);
        }
    }


    //设置默认时间为当前日期往前30天
    private void setDefaultDate(){
        // The calendar starts at the current time. The end date is formatted before the calendar
        // is moved back, so the start ends up DEFAULT_DATE_COUNT days before the end, both as
        // yyyy-MM-dd.
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdfUSA = new SimpleDateFormat("yyyy-MM-dd");
            Date endDate = cal.getTime();
            tv_endTime.setText(sdfUSA.format(endDate));
            //设置为当前日期前30天
            cal.add(Calendar.DATE, -DEFAULT_DATE_COUNT);
            Date startDate = cal.getTime();
            tv_startTime.setText(sdfUSA.format(startDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshRecycleview(){
        // The adapter is null until onCreateView has built the list, so early calls do nothing.
        if(userPurchaseAdapter!=null){
            userPurchaseAdapter.notifyDataSetChanged();
        }
    }

    public void resetAll(){
        // Any exception is caught and printed, such as a NullPointerException when this runs
        // before initView has found the views.
        try {
            tv_nodata.setVisibility(View.GONE);
            et_order_sn.setText("");
            et_table_flag_sn.setText("");
            // The status text becomes empty rather than the unlimited label, though the code is
            // set back to -1.
            tv_order_status.setText("");
            order_status=-1;
            alUserPurchase.clear();
            userPurchaseAdapter.notifyDataSetChanged();
            // Reopens the panel and restores the default dates before askData, so the new request
            // starts from a cleared state.
            setTopLayoutParams(0);
            setDefaultDate();
            askData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rootView:
            case R.id.ll_purchase_title:
                // A root or title click toggles the panel: it collapses to -marginTop when open
                // and reopens to 0 when closed.
                if(expandTop){
                    setTopLayoutParams(-marginTop);
                }else {
                    setTopLayoutParams(0);
                }
                break;
            case R.id.tv_startTime:
                // Each picker gets both date fields, with the field being edited passed last.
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
                // The popup is refilled with the status list and the current code, then anchored
                // below the status field.
                popupWindow.updateData(orderStatus,order_status);
                popupWindow.showPopupWindow(tv_order_status);
                break;
            case R.id.tv_search:
                askData();
                break;
            case R.id.tv_reset:
                resetAll();
                break;
        }
    }
}
