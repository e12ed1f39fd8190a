/*
 * Dialog in the top-right corner that tracks a payment in progress. It shows the payment name, a
 * chronometer restarted on each showDialog, and a collapsible area of appended status lines that
 * loads an order page when an order number is given. A button calls an optional listener and
 * closes the dialog. showDialog stores values, refreshes content and window, then shows; the first
 * show runs onCreate, which binds the views and refreshes again. While it is open, digit and
 * letter keys are buffered, and Tab sends the code to the host's micro-pay call for OrderActivity
 * or DineActivity hosts. From onStart to onStop the dialog also fronts the process-wide uncaught
 * exception handler.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.order.OrderActivity;

import java.util.HashMap;
import java.util.Map;

public class ShowOrderStatusDialog extends MyDialog implements Thread.UncaughtExceptionHandler  {
    private Activity context;

    private Chronometer chronometer;
    private TextView tv_payName, tv_msg, tv_bt, tv_copy;
    private View line;

    /**
     * Compared against 18 in setMsg, where that value hides the chronometer.
     */
    private int tplpay_id;
    private String payName;
    /**
     * Drives both the visibility of the message area and the window height in setWindow, so both
     * must be refreshed after it changes.
     */
    private boolean isShowMsg = false;
    private ImageView iv_switch;
    private ScrollView scrollview;
    private WebView webView;

    public ShowOrderStatusDialog(Activity context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_order_status);
        // Installs the exception handler and prepares the key buffer before the first onStart,
        // which then finds this dialog already installed and leaves defaultHandler as it is.
        initScanGun();

        chronometer = findViewById(R.id.chronometer);
        tv_payName = findViewById(R.id.tv_payName);
        tv_msg = findViewById(R.id.tv_msg);

        iv_switch = findViewById(R.id.iv_switch);
        scrollview = findViewById(R.id.scrollview);
        line = findViewById(R.id.line);
        tv_bt = findViewById(R.id.tv_bt);
        tv_copy = findViewById(R.id.tv_copy);
        webView = findViewById(R.id.webView);

        initWebView();
        CommonUtils.setUpOverScroll(scrollview);



        setOnClickListener(iv_switch);
        setOnClickListener(tv_bt);
        setOnClickListener(tv_copy);

        // setMsg runs here because the showDialog call that triggered the first show called it
        // before the views existed, when it returned early.
        setMsg();
        setWindow();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on and caching is off, so each load of the order page fetches fresh
        // content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //以下加载新界面，不从系统浏览器里打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
        // Every clickable view except the arrow gets a ripple effect.
        if (v != iv_switch) {
            CommonUtils.setWaterRippleForView(context, v);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the chronometer pairs with the start in setMsg; the null check covers a dismiss
        // before onCreate ever ran.
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    private void controlMsgView() {
        if (isShowMsg) {
            scrollview.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            iv_switch.setImageResource(R.drawable.icon_arrow_up);
        } else {
            scrollview.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            iv_switch.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    /**
     * Set by the three-argument showDialog and cleared by the two-argument one.
     */
    private String orderSn;


    public void showDialog(String payName, int tplpay_id, String orderSn) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        // orderSn is stored before initValue because setMsg reads it to decide whether to load the
        // order page.
        this.orderSn = orderSn;
        initValue(payName, tplpay_id);
    }

    public void showDialog(String payName, int tplpay_id) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.orderSn = null;
        initValue(payName, tplpay_id);
    }

    private void initValue(String payName, int tplpay_id) {
        this.payName = payName;
        this.tplpay_id = tplpay_id;
        setMsg();
        setWindow();
        show();
    }


    private void setMsg() {
        // On the first showDialog this runs before onCreate has bound the views, so it stops here,
        // and onCreate calls it again once they exist.
        if (tv_msg == null) {
            return;
        }

        if (payName != null && payName.trim().length() > 0) {
            tv_payName.setText(payName.trim());
        } else {
            tv_payName.setText("");
        }

        tv_msg.setText("");

        // An order number opens the message area and loads that order's page under the shared base
        // URL; without one, the area starts collapsed.
        if (orderSn != null) {
            webView.setVisibility(View.VISIBLE);
            isShowMsg = true;

            if (webView != null) {
                webView.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/"+orderSn);
            }
        } else {
            isShowMsg = false;
        }

        controlMsgView();

        // The chronometer is hidden for tplpay_id 18 but is still reset and started below.
        if (tplpay_id == 18) {
            chronometer.setVisibility(View.GONE);
        } else {
            chronometer.setVisibility(View.VISIBLE);
        }

        // Set Chronometer
        chronometer.setBase(SystemClock.elapsedRealtime());   //计时器清零
        // Starts the timer now.
        chronometer.start();
    }


    public void updateMsg(String msg) {
        // Blank text, a hidden dialog or views not yet bound make the call a no-op.
        if (msg == null || msg.trim().length() == 0 || !isShowing() || tv_msg == null) {
            return;
        }
        // A newline goes only between entries, e.g. "a" then "b" yields "a\nb" with no leading
        // break.
        if (tv_msg.getText().length() > 0) {
            tv_msg.append("\n");
        }
        tv_msg.append(msg);
        // The scroll is posted 300 ms later so the appended line has been laid out before the view
        // scrolls to the bottom.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Optional; with none set, the button simply closes the dialog.
     */
    private OnListener onListener = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_switch:
                    isShowMsg = !isShowMsg;
                    controlMsgView();
                    // The window is resized after toggling because its height depends on
                    // isShowMsg.
                    setWindow();
                    break;
                case R.id.tv_bt:
                    if (onListener != null) {
                        onListener.click();
                    }
                    // The listener runs before dismiss, while the dialog is still showing.
                    dismiss();
                    break;
                case R.id.tv_copy:
                    CommonUtils.putTextIntoClip(context, tv_msg.getText().toString());
                    MyToast.showToastInCenter(context, context.getString(R.string.str_copied));
                    break;
            }
        }
    };


    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            // Any message scrolls the log to its end; the what value is not checked.
            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Sizes come from the longer and shorter screen sides, so orientation does not matter.
        // Tablets take half the longer side as width and the shorter side as height. Phones take
        // 90% of the shorter side and half the longer, e.g. 1080 by 1920 gives 972 wide and 960
        // high.
        int max = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenWidth : CommonFileds.screenHeight;
        int min = CommonFileds.screenWidth > CommonFileds.screenHeight ? CommonFileds.screenHeight : CommonFileds.screenWidth;
        int height = min;
        if (CommonFileds.isPad) {
            lp.width = max / 2;
        } else {
            lp.width = min * 9 / 10;
            height = max / 2;
        }

        // The fixed height applies only while the message area is open; when collapsed, the window
        // wraps its content.
        if (isShowMsg) {
            lp.height = height;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // A dim amount of zero leaves the screen behind undarkened, so the host stays visible.
        lp.dimAmount = 0.0F;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);// 按对话框以外的地方不起作用
        // Neither the back key nor an outside tap closes it; within the dialog, tv_bt is the way
        // out.
        setCancelable(false);// 按返回键不起作用
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public interface OnListener {
        void click();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }


    private Thread.UncaughtExceptionHandler defaultHandler;

    private void initScanGun() {
        // While the dialog is shown, uncaught exceptions on every thread in the process go to
        // uncaughtException below, which passes them on to the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The buffer collects scanned characters across key events until a Tab empties it.
        buffer = new StringBuffer();
        initKeyMap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The identity check avoids recording this dialog as its own previous handler after
        // onCreate has installed it, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The previous handler is restored only if this dialog is still installed, so a handler
        // that other code set in the meantime stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        defaultHandler = null;
    }

    private StringBuffer buffer;
    private Map<Integer, String> map;

    private void initKeyMap() {
        // Covers the same range that keyCodeToNum checks, KEYCODE_A through KEYCODE_Z, each key
        // mapped to an upper-case letter.
        map = new HashMap<Integer, String>();
        map.put(29, "A");
        map.put(30, "B");
        map.put(31, "C");
        map.put(32, "D");
        map.put(33, "E");
        map.put(34, "F");
        map.put(35, "G");
        map.put(36, "H");
        map.put(37, "I");
        map.put(38, "J");
        map.put(39, "K");
        map.put(40, "L");
        map.put(41, "M");
        map.put(42, "N");
        map.put(43, "O");
        map.put(44, "P");
        map.put(45, "Q");
        map.put(46, "R");
        map.put(47, "S");
        map.put(48, "T");
        map.put(49, "U");
        map.put(50, "V");
        map.put(51, "W");
        map.put(52, "X");
        map.put(53, "Y");
        map.put(54, "Z");
    }

    private void keyCodeToNum(int keyCode) {
        // Letters are always appended in upper case; digits append their value, e.g. KEYCODE_7
        // minus KEYCODE_0 appends 7. Tab and other keys append nothing.
        if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) {
            buffer.append(map.get(keyCode));
        } else if ((keyCode >= KeyEvent.KEYCODE_0)
                && (keyCode <= KeyEvent.KEYCODE_9)) {
            buffer.append(keyCode - KeyEvent.KEYCODE_0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)//数
                || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)//字母
                || (keyCode == KeyEvent.KEYCODE_TAB)) {//Tab
            // Keys are consumed only for these two hosts; other hosts get default handling, and
            // nothing is buffered.
            if (context instanceof OrderActivity || context instanceof DineActivity) {
                keyCodeToNum(keyCode);
                if (keyCode == KeyEvent.KEYCODE_TAB) {//Tab
                    //如果获取的是整条条码，则直接跳转

                    String pay_code = buffer.toString();
                    // The buffer is cleared before the pay call so the next scan starts empty;
                    // e.g. 1, 2, 3, Tab passes "123".
                    buffer.setLength(0);
                    if (context instanceof  OrderActivity) {
                        ((OrderActivity)context).callAhrcuMicroPay(pay_code);
                    } else if (context instanceof  DineActivity) {
                        ((DineActivity)context).callAhrcuMicroPay(pay_code);
                    }

                }
                return true;
            }
        }
        // Other keys fall through to default handling and leave the buffer as it is.
        return super.onKeyDown(keyCode, event);
    }

    // Uncaught exceptions from any thread are passed to the previous handler
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Forwards to the handler recorded at install time; with none recorded, the trace is only
        // printed.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

}
