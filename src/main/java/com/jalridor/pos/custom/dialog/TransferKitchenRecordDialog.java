/*
 * Shows a dialog listing kitchen print job records for the current store, filtered by a printer
 * chosen from a popup whose first entry, id 0, stands for all printers. Every reload goes through
 * getPrintjobGoodsDetail, which posts a Retrofit request and passes the returned list to the
 * adapter. Opening, the search button, the keyboard search key, a printer pick, pull-to-refresh
 * and load-more all trigger a reload. MESSAGE_STOP_REFRESH on the handler closes the refresh and
 * load-more indicators after a fixed delay. While the dialog is started, a background thread ticks
 * once a second so tv_time shows the clock; dismiss restores the all-printers choice and empties
 * the list.
 */
package com.jalridor.pos.custom.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyDividerItemDecoration;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.manage.adapter.TransferKitchenRecordAdapter;
import com.jalridor.pos.manage.bean.PrintjobsGoodsDetail;
import com.jalridor.pos.manage.bean.StoreBean;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class TransferKitchenRecordDialog extends MyDialog implements View.OnClickListener {

    /**
     * Message code on handler that ends both the pull-to-refresh and the load-more states.
     */
    private static final int MESSAGE_STOP_REFRESH = 1;

    /**
     * Kept as DineActivity rather than a plain Context because the request reads its userId,
     * sessionId and mAPIService.
     */
    private DineActivity context;
    private Gson gson;
    private String str_bad_net;
    private String str_all;

    /**
     * Offsets handed to the popup each time it is shown beside tv_kitchen.
     */
    private int margin_HORIZONTAL = 30;
    private int margin_VERTICAL = 30;

    //当前打印机
    private TextView tv_kitchen,tv_search,tv_time;
    public EditText et_table_name,et_goods_name;
    /**
     * printer_id of the chosen popup entry, sent as pos_id on search and refresh; 0 is the all
     * entry.
     */
    private int selectKitchen;

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private TransferKitchenRecordAdapter adapter;

    private boolean isLoadMore = false;

    private WaitDialog waitDialog;
    private View view_temp;

    //variable
    private ArrayList<StoreBean.PrinterMsg> alPrinters = new ArrayList<>();

    /**
     * List handed to the adapter; it is cleared before every request and again in reset.
     */
    private ArrayList<PrintjobsGoodsDetail.Printjob> alPrintJobs = new ArrayList<>();
    private ArrayList<PrintjobsGoodsDetail.Printjob> alPrintJobsForSearch = new ArrayList<>();

    //POPUP
    private SelectPopupWindow popupWindow;

    public TransferKitchenRecordDialog(DineActivity context) {
        super(context);
        this.context = context;
        gson = new Gson();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_transfer_kitchen_record);

        // Must run before initPopupWindow, because the all entry built in initPopupData takes its
        // label from str_all.
        initValue();

        initView();

        initPopupWindow();

        initXRefreshView();

        setWindow();
        // The first creation loads the list for pos_id 0, meaning all printers.
        into();

        // Queues a stop of the refresh indicators after MESSAGE_DELAYED_TIME, whatever the
        // request's outcome.
        handler.sendEmptyMessageDelayed(MESSAGE_STOP_REFRESH, CommonFileds.MESSAGE_DELAYED_TIME);
    }

    /**
     * Rebuilds the printer list from CommonFileds.currentStore, which must be set: kitchen
     * printers first, then follow printers, then the all entry inserted at the front.
     */
    private void initPopupData() {
        alPrinters.clear();

//        厨打打印机
        if(CommonFileds.currentStore.printerMsgs!=null && CommonFileds.currentStore.printerMsgs.size()>0){
            alPrinters.addAll(CommonFileds.currentStore.printerMsgs);
        }

        if(CommonFileds.currentStore.followMsgs!=null && CommonFileds.currentStore.followMsgs.size()>0){
            alPrinters.addAll(CommonFileds.currentStore.followMsgs);
        }
//      selectPrinter显示打全部
        StoreBean.PrinterMsg printerMsg = new StoreBean.PrinterMsg(0, str_all, "127.0.0.1", "9100");
        // reset reads index 0 to restore this entry, so it must stay first.
        alPrinters.add(0,printerMsg);
        selectKitchen = 0;

    }

    private void initValue() {
        str_bad_net = context.getString(R.string.str_bad_net);
        str_all = context.getString(R.string.all);

    }

    /**
     * Pads get 90% of the display, e.g. 1920x1080 gives 1728 wide and 972 high; other devices get
     * the full display size.
     */
    private void setWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置出现的位置
        window.setGravity(Gravity.CENTER);
        WindowManager wm = window.getWindowManager();
        Display display = wm.getDefaultDisplay();
        if(CommonFileds.isPad){
            lp.height = (int) (display.getHeight() * 0.9);
            lp.width = (int) (display.getWidth() * 0.9);
        }else{
            lp.height = (int) (display.getHeight() * 1);
            lp.width = (int) (display.getWidth() * 1);
        }

        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);// 触摸Dialog外面，是否消失
    }

    private void initView() {
        waitDialog = new WaitDialog(context);
        view_temp = findViewById(R.id.view_temp);

        tv_kitchen = (TextView) findViewById(R.id.tv_kitchen);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_table_name = (EditText) findViewById(R.id.et_table_name);
        et_goods_name = (EditText) findViewById(R.id.et_goods_name);

        et_table_name.setOnEditorActionListener(editorActionListener);
        et_goods_name.setOnEditorActionListener(editorActionListener);

        tv_kitchen.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        CommonUtils.setWaterRippleForView(context,tv_search);

    }

    private void initPopupWindow() {
        initPopupData();
        // Starts empty; the items are supplied by updateData on each tv_kitchen click.
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                // Picking an entry updates the label and selection, then reloads at once for that
                // printer id.
                StoreBean.PrinterMsg printerMsg = (StoreBean.PrinterMsg) object;

                tv_kitchen.setText(printerMsg.printer_name);

                selectKitchen = printerMsg.printer_id;
                getPrintjobGoodsDetail(selectKitchen);
            }
        });
    }
    /**
     * 初始化下拉刷新和加载
     */
    private void initXRefreshView() {
        // Pull-down refresh plus pull-up load-more on the RecyclerView; setPreLoadCount(0) keeps
        // load-more from firing before the end is reached.
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new  TransferKitchenRecordAdapter(context,this,alPrintJobs);
        recyclerView.setAdapter(adapter);
        MyDividerItemDecoration myDividerItemDecoration = new MyDividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        myDividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider1));
        recyclerView.addItemDecoration(myDividerItemDecoration);

    }

    /**
     * 上拉刷新和加载代理类
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Without a network no request is sent; only the indicators are stopped after the
            // delay.
            if(!CommonUtils.isNetworkConnected(context)){
                MyToast.showToastInCenter(context,str_bad_net);
                handler.sendEmptyMessageDelayed(MESSAGE_STOP_REFRESH,CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            // Refresh and load-more both reload the whole list for selectKitchen; no paging value
            // is sent.
            isLoadMore = false;
            getPrintjobGoodsDetail(selectKitchen);
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if(!CommonUtils.isNetworkConnected(context)){
                MyToast.showToastInCenter(context,str_bad_net);
                handler.sendEmptyMessageDelayed(MESSAGE_STOP_REFRESH,CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = true;
            getPrintjobGoodsDetail(selectKitchen);
        }
    };

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STOP_REFRESH:
                    // 通知加载完成
                    xRefreshView.stopRefresh();
                    // 清理上拉脚部视图
                    clearFooter();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示dialog
     */
    public void showDialog() {
        // CommonUtils.isCanShow decides whether showing is allowed now; when it refuses, nothing
        // is loaded or shown.
        if(!CommonUtils.isCanShow(context,this)){
            return;
        }

        try {
            // Runs before show, so on the first show onCreate has not yet bound the views; any
            // exception is printed and the dialog is still shown.
            into();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.show();
    }

    public void into() {
        alPrintJobs.clear();
        alPrintJobsForSearch.clear();

        // et_table_name is null until onCreate binds the views, so the fields are only cleared
        // after that.
        if(et_table_name!=null){
            et_table_name.setText("");
            et_goods_name.setText("");
        }

        // Always loads pos_id 0 even if selectKitchen holds another printer; reset puts the
        // selection back to the all entry.
        getPrintjobGoodsDetail(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The clock runs only while the dialog is shown: each show starts it and onStop ends it.
        timeThread = new TimeThread();
        timeThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timeThread.interrupt();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets after the window is dismissed, so the next show starts on the all entry with an
        // empty list.
        reset();
    }

    private void reset() {
        // Index 0 is the all entry added in initPopupData, so this sets selectKitchen to 0.
        selectKitchen = alPrinters.get(0).printer_id;
        tv_kitchen.setText(alPrinters.get(0).printer_name);

        isLoadMore = false;

        view_temp.setVisibility(View.GONE);

        alPrintJobs.clear();
        // A fresh adapter over the cleared list is attached, dropping any data the old adapter
        // held.
        adapter = new TransferKitchenRecordAdapter(context,this,alPrintJobs);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void getPrintjobGoodsDetail(int pos_id) {
        CommonUtils.isNetworkConnected(context);

        // No message and not cancelable; it is dismissed in both Retrofit callbacks.
        waitDialog.showDialog(null,false);

        PrintjobsGoodsDetail.Request request = new PrintjobsGoodsDetail.Request();
        request.userid = context.userId;

        request.stores_id = CommonFileds.currentStore.stores_id;

        request.pos_id = pos_id;
        String content = gson.toJson(request);

        // The shared list is emptied before the call; rows come back through adapter.updateData.
        alPrintJobs.clear();

        Call<PrintjobsGoodsDetail.Response> call = context.mAPIService.tcpPrintjobsGoodsDetail(context.sessionId, request);

        // enqueue runs the request off the main thread; Retrofit on Android delivers both
        // callbacks on the main thread, so the UI can be touched here.
        call.enqueue(new retrofit2.Callback<PrintjobsGoodsDetail.Response>() {
            @Override
            public void onResponse(Call<PrintjobsGoodsDetail.Response> call, Response<PrintjobsGoodsDetail.Response> response) {
                // A null body skips status handling and the stop-refresh message; only the wait
                // dialog closes.
                if(response!=null && response.body()!=null) {
                    PrintjobsGoodsDetail.Response response1 = response.body();

                    // Status -5 shows the server message and sends the user back to login.
                    if(response1.status==-5){
                        MyToast.showToastInCenter(context,response1.msg);

                        //exit to login
                        CommonUtils.reLogin(context);
                    }else if(response1.status == -1){
                        // Status -1 still shows the returned list, after the server message.
                        MyToast.showToastInCenter(context,response1.msg);

                        adapter.updateData(response1.list);
                    }else if(response1.status == 1){
                        adapter.updateData(response1.list);
                    }else {
                        MyToast.showToastInCenter(context,response1.msg);
                    }

                    handler.sendEmptyMessageDelayed(MESSAGE_STOP_REFRESH,CommonFileds.MESSAGE_DELAYED_TIME);
                }
                waitDialog.dismiss();
            }

            @Override
            public void onFailure(Call<PrintjobsGoodsDetail.Response> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context,t.getMessage());
                handler.sendEmptyMessageDelayed(MESSAGE_STOP_REFRESH,CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The search button reloads for the current printer; the two EditText values are not added
        // to the request.
        switch (v.getId()){
            case R.id.tv_search:
                isLoadMore = false;
                getPrintjobGoodsDetail(selectKitchen);
                break;
            case R.id.tv_kitchen:
                // The current selection is passed in with the list, then the popup opens beside
                // tv_kitchen.
                popupWindow.updateData(alPrinters,selectKitchen);
                popupWindow.showPopupWindowToCenterFromDialog(tv_kitchen,margin_HORIZONTAL,margin_VERTICAL,view_temp);
                break;

        }
    }

    /**
     * 清理加载更多
     */
    private void clearFooter() {
        // Ends the load-more state and, when the footer is XRefreshView's own footer class, clears
        // it too.
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * 搜索
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Only the keyboard's search action is taken: it acts as a search button click and
            // closes the keyboard; other actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                tv_search.performClick();
                CommonUtils.closeSoftKeyboard(context);
                return true;
            }
            return false;
        }
    };

    private TimeThread timeThread;

    /**
     * Runs on the thread that built the dialog, so TimeThread never touches tv_time itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    // Formats the current time as 24-hour clock text, e.g. 14:05:09.
                    CharSequence charSequence = DateFormat.format("HH:mm:ss",System.currentTimeMillis());
                    tv_time.setText(charSequence);
                    break;
            }
        }
    };

    /**
     * 实时更新时间
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            // Sleeps before each tick, so the first update comes one second after onStart.
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;//消息(一个整型值)
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // Interrupted by onStop: the dialog is closed.
                    return;
                }
            } while (true);
        }
    }
}
