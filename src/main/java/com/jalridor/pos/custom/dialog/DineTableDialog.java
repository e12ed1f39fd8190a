/*
 * Shows the order records of one dining table in a pull-to-refresh list inside a centred dialog,
 * with a bottom bar for a new record or printing a QR code. The constructor measures the display,
 * sizes the dialog and publishes the dialog's screen bounds to MoreOptionsPopupWindow. onCreate
 * builds the views and calls into(), which gives the table to the adapter and calls the activity's
 * dine fragment. setCurrent later picks the current record, which is shared with that fragment's
 * currentDineBean, and updates the header. A main-thread handler ends refresh animations on
 * message 1 and redraws the list on message 10.
 */
package com.jalridor.pos.custom.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineTableRecordAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on its own two bar buttons and forwards them to the dine fragment.
 */
public class DineTableDialog extends MyDialog implements View.OnClickListener{

    private DineActivity context;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;

    /**
     * showDialog replaces this with the caller's list reference, so both sides refer to the same
     * list object.
     */
    public List<DineRecord> dineRecords = new ArrayList<>();//这张桌台的单据集合
    public DineTableRecordAdapter dineRecordAdapter;

    /**
     * setCurrent assigns this and the fragment's currentDineBean.currentDineRecord in one
     * statement, so both point at the same record.
     */
    public DineRecord currentDineRecord = new DineRecord();
    /**
     * Stays null until showDialog sets it; into() and setLocation read it.
     */
    public TableBean tableBean;

    private LinearLayout ll_add;//+新建
    private LinearLayout ll_printQr;//打印二维码

    private String str_bad_net;
    private String str_all;
    private Timer refreshtimer;//刷新定时器

    private TextView tv_location_msg;
    private TextView tv_table_count;
    private LinearLayout ll_bar;

    private WaitDialog waitDialog;


    /**
     * Pixel size of the dialog window, computed once by getSize in the constructor and applied by
     * setWindow.
     */
    private int dialogWidth;
    private int dialogHeight;
    private Gson gson;

    public DineTableDialog(DineActivity context) {
        super(context);
        this.context = context;
        gson = new Gson();
        // Runs before onCreate; getWindow() is already available once the Dialog constructor has
        // returned.
        getSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dinetable);
        //get value
        initValue();
        //init view
        initView();
        //初始化xrefreshview
        initXRefreshView();
        setWindow();
        into();
        //做一个整体的动画
        doLLBarAnimation();
        // After the shared delay, message 1 stops any running refresh animation and clears the
        // list footer.
        handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
    }

    private void initValue()
    {
        str_bad_net = context.getString(R.string.str_bad_net);
        str_all = context.getString(R.string.all);

    }

    /**
     * On a pad, a 1920x1200 display gives an 840 px high, 768 px wide dialog. The centred bounds
     * are then minWidth (1920-768)/2 = 576, maxWidth 1344, minHeight 180 and maxHeight 1020. On a
     * phone the dialog fills the display, so the bounds run from 0 to the display size.
     */
    private void getSize()
    {
        //获取屏幕的宽高
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        if(CommonFileds.isPad) {
            this.dialogHeight = (int)(display.getHeight() * 0.7f);
            this.dialogWidth = (int) (display.getWidth() * 0.4f);
        }else{
            this.dialogHeight = (int)(display.getHeight() * 1.0f);
            this.dialogWidth = (int) (display.getWidth() * 1.0f);
        }

        // These are static fields, so the most recently constructed dialog's bounds are the ones
        // MoreOptionsPopupWindow sees.
        MoreOptionsPopupWindow.minWidth = (display.getWidth()-dialogWidth)/2;
        MoreOptionsPopupWindow.maxWidth = MoreOptionsPopupWindow.minWidth + dialogWidth;
        MoreOptionsPopupWindow.minHeight = (display.getHeight()-dialogHeight)/2;
        MoreOptionsPopupWindow.maxHeight = MoreOptionsPopupWindow.minHeight + dialogHeight;
    }

    /**
     * The transparent background lets the layout's own drawable show. Width and height come from
     * getSize, and touching outside cancels the dialog.
     */
    private void setWindow()
    {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置对话框背景为透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        windowParams.width = dialogWidth;
        windowParams.height = dialogHeight;
        window.setAttributes(windowParams);
        setCanceledOnTouchOutside(true);
    }

    private void initView()
    {
        waitDialog = new WaitDialog(context);
        tv_location_msg = findViewById(R.id.tv_location_msg);
        ll_add = findViewById(R.id.ll_add);
        ll_printQr = findViewById(R.id.ll_printQr);
        tv_table_count = findViewById(R.id.tv_table_count);
        ll_add.setOnClickListener(this);
        ll_printQr.setOnClickListener(this);

        ll_bar = findViewById(R.id.ll_bar);

        CommonUtils.setWaterRippleForView(context,ll_add);
        CommonUtils.setWaterRippleForView(context,ll_printQr);
    }

    /**
     * Slides ll_bar up from 150 dp below its place to rest in 500 ms at constant speed; onCreate
     * and each showDialog call run it.
     */
    private void doLLBarAnimation()
    {
        ObjectAnimator animation = ObjectAnimator.ofFloat(ll_bar,
                "translationY",
                CommonUtils.dp2px(context, 150), 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animation);
        animatorSet.start();
    }

    /**
     * Pull-down refresh is on and pull-to-load-more is off; the listener below handles the
     * refresh.
     */
    private void initXRefreshView() {

        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView_record_s);
        xRefreshView.setMoveForHorizontal(false);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);//释放到加载更多
        xRefreshView.enableRecyclerViewPullUp(true);//RecyclerView上拉
        xRefreshView.enablePullUpWhenLoadCompleted(true);//加载完成后仍可上拉
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        recyclerView = (RecyclerView) findViewById(R.id.rv_record_s);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts empty; into() later gives it the table and clears its data.
        dineRecordAdapter = new DineTableRecordAdapter(context,CommonFileds.dineActivity.dineFragment, new ArrayList<DineRecord>());
        recyclerView.setAdapter(dineRecordAdapter);
    }

    /**
     * Lets other code end the refresh animation; message 1 goes through the handler, so the view
     * work happens on the main thread after the fixed delay.
     */
    public void stopRefresh()
    {
        handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {

        @Override
        public void onRefresh(boolean isPullDown) {

            // When offline, the code shows a toast and schedules the animation to stop, so the
            // spinner does not keep running.
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            // The spinner keeps running until message 1 arrives, for example through stopRefresh.
            context.dineFragment.refreshOrderRecord();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
        }
    };

    /**
     * The Handler is bound to the thread that builds the dialog. Code 1 ends refresh and code 10
     * redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // stopRefresh can post before onCreate has created the refresh view, hence the
                    // null check.
                    if (xRefreshView != null) {
                        xRefreshView.stopRefresh();
                        clearFooter();
                    }
                    break;
                case 10:
                    // Posted every minute by the TimerTask in doneTimer, so the adapter is
                    // notified on the handler's thread rather than the timer's thread.
                    dineRecordAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    private void clearFooter() {
        xRefreshView.stopLoadMore();//刷新加载更多才能清空脚布局
        View view = xRefreshView.getFooterView();
        if (view != null && view instanceof XRefreshViewFooter) {
            XRefreshViewFooter xRefreshViewFooter = (XRefreshViewFooter) view;
            xRefreshViewFooter.clearFooter();
        }
    }

    /**
     * CommonUtils.isCanShow decides whether showing is allowed at all; if it is not, no state
     * changes.
     */
    public void showDialog(TableBean tableBean,List<DineRecord> dineRecords) {
        if (!CommonUtils.isCanShow(context, this)) return;
        this.tableBean = tableBean;
        this.dineRecords = dineRecords;

        // On the first call, onCreate has not yet created the adapter, so into() throws and is
        // caught; show() then runs onCreate, which calls into() itself.
        try {
            into();
        } catch (Exception e) {
            e.printStackTrace();
        }

        show();
        doLLBarAnimation();
    }

    /**
     * Clears the adapter with null data before asking the fragment, passing its askTime, this
     * table and -1.
     */
    public void into()
    {
        this.dineRecordAdapter.setTableBean(this.tableBean);
        this.dineRecordAdapter.updateData(null,false);
        context.dineFragment.getTableFlagList(context.dineFragment.askTime,tableBean,-1,false);
    }

    public void resortDineRecord(List<DineRecord> srcRecords,boolean isAdd){
        setCurrent(srcRecords, isAdd);
    }

    /**
     * With isAdd the last record in the list becomes current, otherwise the first; for three
     * records with isAdd that is index 2. An empty list or a null tableBean throws, and the catch
     * leaves whatever text was already set.
     */
    public void setCurrent(List<DineRecord> srcRecords,boolean isAdd)
    {
        try {
            tv_location_msg.setText(tableBean.category_name + " - "  + tableBean.table_name);
            if (isAdd) {
                currentDineRecord = CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord = srcRecords.get(srcRecords.size() - 1);
            } else {
                currentDineRecord = CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord = srcRecords.get(0);
            }
            setLocation(currentDineRecord);
        }catch (Exception ex){}
    }

    /**
     * With a record the header reads category, table name and short flag number joined by " - ".
     * With null it falls back to the table's category and name. The count line formats
     * tableBean.table_flag_count into a string resource.
     */
    public  void setLocation(DineRecord dineRecord)
    {
        if(dineRecord != null) {
            tv_location_msg.setText(dineRecord.category_name + " - " + dineRecord.table_name + " - " + dineRecord.short_table_flag_sn);
        }else{
            tv_location_msg.setText(tableBean.category_name + " - " + tableBean.table_name);
        }
        tv_table_count.setText(context.getString(R.string.table_flag_count,tableBean.table_flag_count));
    }


    @Override
    public void dismiss() {
        super.dismiss();
        reset();
    }

    private void reset() {
    }


    /**
     * With no records in the adapter, only the add button shows and its right margin is 0 dp.
     * Otherwise print shows, add shows only when is_one is 0, and the right margin is 30 dp.
     */
    public void showHideButton(int is_one)
    {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)ll_add.getLayoutParams();
        if(dineRecordAdapter.items.size() == 0) {
            param.setMargins(CommonUtils.dp2px(context,10),CommonUtils.dp2px(context,15),CommonUtils.dp2px(context,0),CommonUtils.dp2px(context,5));
            ll_add.setVisibility(View.VISIBLE);
            ll_printQr.setVisibility(View.GONE);
        }else {
            param.setMargins(CommonUtils.dp2px(context,10),CommonUtils.dp2px(context,15),CommonUtils.dp2px(context,30),CommonUtils.dp2px(context,5));
            if(is_one == 0) {
                ll_add.setVisibility(View.VISIBLE);
            }else{
                ll_add.setVisibility(View.GONE);
            }
            ll_printQr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks are passed on to the fragment's own buttons through performClick, so the fragment's
     * handlers do the work.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add://+新建
                if(context.dineFragment != null) {
                    context.dineFragment.ll_add.performClick();
                }
                break;
            case R.id.ll_printQr://打印二维码
                if(context.dineFragment != null) {
                    context.dineFragment.ll_printQr.performClick();
                }
                break;
        }
    }

    /**
     * The daemon timer fires after 1 s and then every 60 s. Each tick posts message 10 so the
     * adapter refresh runs on the handler's thread.
     */
    private void doneTimer()
    {
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        };

        refreshtimer = new Timer(true);
        refreshtimer.schedule(task, 1000, 60000);
    }

}
