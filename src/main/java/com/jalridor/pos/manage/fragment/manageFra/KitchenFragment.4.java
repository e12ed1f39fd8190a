package com.jalridor.pos.manage.fragment.manageFra;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.NetUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.SetKitchenGotRequest;
import com.jalridor.pos.manage.bean.SetKitchenGotRequestWithJson;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsDownloadRequest;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.dialog.KitchenDelayPrintDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;
import com.yuyh.library.BubblePopupWindow;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KitchenFragment extends BasePosFragment implements View.OnClickListener, MyPrinter.RelatePrintInterface, MyNewPrinter.PrintListener {

    private ManageActivity context;

    private TextView tv_title;
    private ImageView iv_progress;
    private TextView tv_prompt;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;

    private KitchenAdapter adapter;
    public ArrayList<KitchenBeanNew> kitchenBeans;


    private boolean isLoadMore = false;
    private long askTime = 0;
    private String sessionId, userId;

    private Handler handler;
    private LinearLayout ll_lock;
    private BubblePopupWindow leftTopWindow;
    private EditText et_sec;
    private EditText et_waitnum, et_order_sn;
    private EditText et_kitchen_order;
    private Switch switch_lock, switch_sec, switch_auto_print;
    private TextView tv_countDown, tv_sec_autoPrint;
    private TextView tv_checklist, tv_restartapp;
    private Timer refreshtimer;
    private APIService mAPIService;
    private SessionManager sessionManager;
    private CountDownTimer timer;
    private String str_bad_net;
    private MyPrinter myPrinter;
    private PromptDialog promptDialog;
    private PromptDialog promptDialog1;
    private KitchenDelayPrintDialog delayPrintDialog;

    private CountDownTimer timer_ping;

    private Gson gson;
    private ManageActivity manageActivity;
    public MyNewPrinter myNewPrinter;

    //close auto print count down from the clicked sec
    private int currentCountDownSec;
    Handler countDownHandler, changeCountDownSecHandler;
    int oldTime;

    /**
     * 取消自动打印时的自动计时，这里设置当自动打印打开时在按钮上显示自动打印的倒数时间（time），记录当前的数值（tempTime）
     */
    private int tempTime;
    /**
     * Starts the visible auto-print countdown from the stored "kitchen_post_print_sec" value, or
     * 30 when none is stored. A stored value must be a decimal integer string, since
     * Integer.parseInt throws on anything else. Each step is a message with what = 60 carrying the
     * remaining seconds, posted one second later.
     */
    private void startAutoPrintCountDownHandler() {
        String sec = LocalPreference.getInstance(context).getString("kitchen_post_print_sec");
        if (sec != null) {
            tempTime = Integer.parseInt(sec);
        } else {
            tempTime = 30;
        }

        oldTime = tempTime;

        // A currentCountDownSec of -1, or one equal to the stored value, keeps the stored start.
        // Any other value restarts the count from that second, e.g. stored 30 and clicked 12 shows
        // 12.
        if (currentCountDownSec == -1 || currentCountDownSec == oldTime) {
            //nothing happened
            //continue count down
        } else {

            //the time changed
            tempTime = currentCountDownSec;
        }

        Message message = Message.obtain();
        message.what = 60;
        message.obj = tempTime;
        tv_sec_autoPrint.setText(tempTime + "");
        countDownHandler.sendMessageDelayed(message, 1000);
    }
    /**
     * The codes 60 and 70 must match those used when posting to these handlers, or pending steps
     * keep firing after a stop.
     */
    private void reMoveAutoPrintCountDownHandler() {
        countDownHandler.removeMessages(60);
        changeCountDownSecHandler.removeMessages(70);
    }


    private ArrayList<String> al_storeorder_id;
    private ArrayList<StoreOrderBean> al_storeorders;

    /**
     * Runs tcpSelect180PrintjobsRecord at once and then every minute on a pool thread, not the
     * main thread. Any view work it does has to be posted back to the UI thread. Each call creates
     * another scheduler, so calling this twice runs the job twice per minute.
     */
    private void set180Printjobs() {
        ScheduledExecutorService service = Executors
                .newScheduledThreadPool(5);
// 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tcpSelect180PrintjobsRecord();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }


    /**
     * Pairs a text field with its clear icon. The icon is shown only while the field has text, and
     * tapping it empties the field.
     */
    private void addTextChangedListener(final EditText et, final ImageView iv_close) {
        // Posted so the field has been laid out and getHeight() is real. The icon matches the
        // field height, with a quarter of it as vertical padding, e.g. a 40 px field gives 10 px
        // top and bottom.
        et.post(new Runnable() {
            @Override
            public void run() {
                int padding_10 = CommonUtils.dp2px(context, 10);
                int padding_2 = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et.getHeight();
                int padding = et.getHeight() / 4;
                iv_close.setPadding(padding_10, padding, padding_2, padding);
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
                /*
                如果三个都是空的，就重新搜索一下；//避免停留在空格搜索
                 */
                String str_waitnum = et_waitnum.getText().toString();
                String str_ordersn = et_order_sn.getText().toString();
                String str_kitchen_ordersn = et_kitchen_order.getText().toString();
                // Only whitespace counts as empty here. Clearing the last of the three search
                // fields, by typing or by the icon, reloads the full list.
                if (str_waitnum.trim().length() == 0 && str_ordersn.trim().length() == 0 && str_kitchen_ordersn.trim().length() == 0) {
                    refreshKitchenListNewForSearch();
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
    }


    private void initDialog() {
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                initPrinter();
                // Flag 101 rechecks the network and retries the Wi-Fi printer. Flag 100 prints,
                // either through automatic printing or by connecting the USB printer.
                if (flag == 101) {
                    getInternetAvailable();
                    myPrinter.attempWifiConn(null);
                } else if (flag == 100) {
                    // A known printer error is reported through the status listener and nothing is
                    // printed.
                    if (CommonFileds.isPrintErr) {
                        String message = context.getString(R.string.printer_error);
                        myPrinter.printStatusListener
                                .callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS,
                                        message);
                        return;
                    }
                    if (switch_auto_print.isChecked()) {
                        automaticPrint();
                    } else {
                        myNewPrinter.connectUSBPrinter(false, null);
                    }
                }
            }

            @Override
            public void cancel() {
                if (timer_ping != null) {
                    timer_ping.cancel();
                }
            }

            @Override
            public void restartApp() {
                tv_restartapp.performClick();
            }
        });

        promptDialog1 = new PromptDialog(context, null);
        promptDialog1.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 0 || flag == 1) {
                    if (switch_lock.isChecked()) {
                        sessionManager.putSessionInfoSettings("kitchen_lock", "1");
                        leftTopWindow.show(ll_lock, Gravity.BOTTOM, 0.0F);
                    } else {
                        sessionManager.putSessionInfoSettings("kitchen_lock", "0");
                    }
                }
            }

            @Override
            public void restartApp() {

            }

            // Cancelling the lock prompt undoes the switch toggle that opened it, so the switch
            // and the saved "kitchen_lock" value stay in step.
            @Override
            public void cancel() {
                int flag = promptDialog1.getFlag();
                if (flag == 0 || flag == 1) {
                    if (switch_lock.isChecked()) {
                        switch_lock.setChecked(false);
                    } else {
                        switch_lock.setChecked(true);
                    }
                }
            }
        });

        //kitchen_delay_print
        delayPrintDialog = new KitchenDelayPrintDialog(context);
    }

    public void getInternetAvailable() {
        String substring = CommonFileds.baseUrl.substring(CommonFileds.baseUrl.indexOf("//") + 2);
        NetUtils.isNetWorkAvailable(substring, new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean aBoolean) {
                // On a reachable server the POS list is reloaded and message 20 follows after 5
                // seconds. Errors from that chain are only logged.
                if (aBoolean) {
                    try {
                        CommonFileds.manageActivity.manageFragment.fragmentPos.getPOSListFromServer(false);
                        handler.sendEmptyMessageDelayed(20, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        });
    }

    /*初始化xRefreshView*/
    private void initXRefreshView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider));
        recyclerView.addItemDecoration(divider);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        // A preload count of 0 means load-more starts only when the list end is actually reached.
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        // Message 1 is sent a second after setup, once the list views exist.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener;

    /**
     * Stops the load-more state before clearing the footer, so the footer does not stay in loading
     * mode.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View view = xRefreshView.getFooterView();
        if (view != null && view instanceof XRefreshViewFooter) {
            XRefreshViewFooter f = (XRefreshViewFooter) view;
            f.clearFooter();
        }
    }

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    /**
     * Empty, non-numeric or too-small input falls back to CommonFileds.KitchenMinSec. The value
     * used is saved before the countdown starts in milliseconds.
     */
    private void getSec() {
        String sec = et_sec.getText().toString();
        int time = CommonFileds.KitchenMinSec;
        try {
            time = Integer.parseInt(sec);
        } catch (Exception e) {
        }
        if (time < CommonFileds.KitchenMinSec) {
            time = CommonFileds.KitchenMinSec;
        }
        sessionManager.putSessionInfoSettings("kitchen_print_sec", "" + time);
        countDown(time * 1000);
    }

    /**
     * 倒数
     */
    private void countDown(final int millisInFuture) {
        // stopCountDown always leaves timer null, so a fresh timer is built every time. Calling
        // this also stops the refresh timer and the auto-print countdown.
        stopCountDown();
        if (timer == null) {
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long arg0) {
                    // Shows whole seconds left; the remainder is truncated, so 2999 ms shows 2.
                    tv_countDown.setText((arg0 / 1000) + "");
                }

                @Override
                public void onFinish() {
                    // Message 11 tells the fragment's handler that the period is over.
                    handler.sendEmptyMessage(11);
                }
            };
            timer.start();
        }
    }

    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshtimer != null) {
            refreshtimer.cancel();
            refreshtimer = null;
        }
        reMoveAutoPrintCountDownHandler();
    }

    /**
     * ping倒数
     */
    public void countDownPing(final int millisInFuture) {
        // Any running ping countdown is replaced, never stacked.
        stopCountDownPing();
        if (timer_ping == null) {
            timer_ping = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long arg0) {
                    if (CommonFileds.isPrintWifiStatusDialogShow && promptDialog != null) {
                        long arg1 = arg0 / 1000;
                        // Under one second left, the title shows "Ping ..." instead of 0.
                        if (arg1 == 0) {
                            promptDialog.tv_title.setText("Ping ...");
                        } else {
                            promptDialog.tv_title.setText(arg1 + "");
                        }
                    }

                }

                @Override
                public void onFinish() {
                    // Timing out acts like pressing confirm, then restarts with
                    // KitchenScheduledSec. The cycle repeats until stopCountDownPing or the
                    // dialog's cancel stops it.
                    promptDialog.tv_confirm.performClick();
                    countDownPing(CommonFileds.KitchenScheduledSec * 1000);
                    // The failure sound plays only while the prompt is still up. Errors here, such
                    // as no current kitchen POS, are swallowed so the cycle keeps running.
                    try {
                        if (promptDialog.isShowing()) {
                            MyApplication.getInstance().playPrintConnectFail(MyApplication.getInstance().currentKitchenPos.pos_name);
                        }
                    } catch (Exception e) {

                    }
                }
            };
            timer_ping.start();
        }
    }

    private void stopCountDownPing() {
        if (timer_ping != null) {
            timer_ping.cancel();
            timer_ping = null;
        }
    }

    private void askTest() {
        if (switch_sec.isChecked()) {
            getSec();
        }
        if (CommonUtils.isNetworkConnected(context)) {
            isLoadMore = false;
            askTime = System.currentTimeMillis();
            switch_sec.isChecked();
        }
    }

    /**
     * 请求接口  业务逻辑
     */
    public void askData(boolean clicked) {
        if (CommonUtils.isNetworkConnected(context)) {
            iv_progress.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
            // Only a user-triggered request jumps back to the top of the list.
            if (clicked) {
                recyclerView.scrollToPosition(0);
            }
            isLoadMore = false;
            if (switch_sec.isChecked()) {
                askTime = System.currentTimeMillis();
            }
        } else {
            onAskFailure(str_bad_net);
            MyToast.showToastInCenter(context, str_bad_net);
        }
    }

    /**
     * 请求失败的回调接口
     *
     * @param msg
     */
    private void onAskFailure(String msg) {
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim());
        } else {
            tv_prompt.setText("");
        }
        iv_progress.setVisibility(View.GONE);
        // The list stays visible in both branches. The prompt is hidden only when there are items
        // to show.
        if (kitchenBeans.size() == 0) {
            xRefreshView.setVisibility(View.VISIBLE);
        } else {
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset all
     */
    public void resetAll() {
        et_order_sn.setText("");
        et_waitnum.setText("");
    }

    /**
     * clear
     */
    public void clearYe() {
        kitchenBeans.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        adapter.notifyDataSetChanged();
        switch_lock.setChecked(false);
        switch_sec.setChecked(false);
        removeMessages();
    }

    /**
     * Empties the list and the pending order id lists, but leaves switches and timers running.
     */
    public void clearAll() {
        kitchenBeans.clear();
        al_storeorder_id.clear();
        al_storeorders.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 告诉服务器，记录厨房已得到的订单
     */
    private void setKitchenGotRecord() {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetKitchenGotRequest setKitchenGotRequest = new SetKitchenGotRequest();

        setKitchenGotRequest.stores_id = "" + stores_id;
        setKitchenGotRequest.pos_id = "" + pos_id;
        setKitchenGotRequest.userid = userId;

        // The request holds al_storeorder_id itself, so later changes to that list before sending
        // change what is sent.
        setKitchenGotRequest.storeorder_id_arr = al_storeorder_id;

        String json = gson.toJson(setKitchenGotRequest);

        mAPIService.setKitchenGotRecord(sessionId, setKitchenGotRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    BaseResponse bean = response.body();
                    // Status -5 means the session is no longer accepted, so the user is sent to
                    // log in again. A null body or a network failure is ignored.
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    private void setKitchenGotRecordWithJson() {
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetKitchenGotRequestWithJson setKitchenGotRequest = new SetKitchenGotRequestWithJson();

        setKitchenGotRequest.stores_id = "" + stores_id;
        setKitchenGotRequest.pos_id = "" + pos_id;
        setKitchenGotRequest.userid = userId;

        // Sends the full StoreOrderBean objects, where setKitchenGotRecord sends only their ids.
        setKitchenGotRequest.storeorder_id_arr = al_storeorders;

        String json = gson.toJson(setKitchenGotRequest);
        // tv_checklist shows the progress of this request: sent, then success or failure.
        tv_checklist.setText("请求 get_json_by_storeorderid");

        mAPIService.setKitchenGotRecordWithJson(sessionId, setKitchenGotRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    tv_checklist.setText("请求 get_json_by_storeorderid 成功");
                    BaseResponse bean = response.body();
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_json_by_storeorderid 失败");
            }
        });
    }

    private void setQrKitchenGotRecordWithJson(ArrayList<PrintedKitchenId> al_printed_kitchenId) {
        // With no printed kitchen ids there is nothing to report, so no request is made.
        if (al_printed_kitchenId.size() == 0) {
            return;
        }
        int stores_id = CommonFileds.currentStore.stores_id;
        int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        SetTablesPrintjobsDownloadRequest setTablesPrintjobsDownloadRequest = new SetTablesPrintjobsDownloadRequest();

        setTablesPrintjobsDownloadRequest.print_pos_id = "" + pos_id;
        setTablesPrintjobsDownloadRequest.stores_id = "" + stores_id;
        setTablesPrintjobsDownloadRequest.userid = userId;

        setTablesPrintjobsDownloadRequest.kitchen_id_arr = al_printed_kitchenId;

        String json = gson.toJson(setTablesPrintjobsDownloadRequest);
        tv_checklist.setText("请求 tangshi_set_tables_printjobs_download");
        mAPIService.tangshiSetTablesPrintjobsDownload(sessionId, setTablesPrintjobsDownloadRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    tv_checklist.setText("请求 tangshi_set_tables_printjobs_download 成功");
                    BaseResponse bean = response.body();
                    if (bean.status == -5) {
                        MyToast.showToastInCenter(context, bean.msg);
                        CommonUtils.reLogin(context);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_json_by_storeorderid 失败");
            }
        });
    }

}
