/*
 * Takes one customer's cart from the goods screen to a paid order and a receipt. Cash and other
 * direct pay types create a paid order in one request, or store it locally in offline mode.
 * pos_type 3 types first create an unpaid order, then wait for a QR page, a card terminal over
 * TCP, or the ahrcu calls to report payment. Fields such as orderSn, currentPayType,
 * isThirdPaymentSelected and the request timestamps hold that state, and the timestamps let only
 * the newest reply act. Accepted replies and the offline save end in success(), which builds the
 * receipt, prints it and queues the order for the TCP printers and managers.
 */
package com.jalridor.pos.order.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetModeDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import com.google.gson.Gson;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.util.Date;
import android.annotation.SuppressLint;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.mellaDor.TCPUtils;
import com.jalridor.pos.order.bean.GpapGetTransactionByEcrRefMessage;
import com.jalridor.pos.print.CheckWifiConnThread;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyPrinter;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GpapOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeRequest;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;
import java.util.Collections;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.jalridor.pos.order.bean.CancelOrder;
import com.jalridor.pos.order.bean.ChangeOrderStatus;
import com.jalridor.pos.order.bean.CreateOrderResponse2;
import com.jalridor.pos.order.bean.SwitchPayment;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.BarcodeCreater;
import java.nio.charset.Charset;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.szsicod.print.escpos.PrinterAPI;
import android.util.Log;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import android.util.Base64;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalridor.pos.order.bean.AhrcuMicroPay;
import com.jalridor.pos.order.bean.AhrcuNativePay;
import com.jalridor.pos.order.bean.AhrcuOrderQuery;
import com.jalridor.pos.order.bean.AhrcuSignIn;

/**
 * 结算界面
 *
 * Payment screen: builds the order request from the cart, submits it online or stores it locally
 * in offline mode, and sends card-terminal sale messages over the GPAP TCP client.
 *
 * Payment screen for one customer order. It creates the order on the server, or stores it locally
 * in offline mode. It can also switch the payment type, query the payment status, cancel the order
 * and mark it paid. Each network reply ends in a toast or a UI change here.
 *
 * Payment screen for one customer order. Once the server confirms payment it shows the receipt
 * preview, updates vouchers and sends the order to the TCP printer and manager clients.
 *
 * Payment screen fragment that builds the receipt or payPrinter ticket, either as ESC commands for
 * MyPrinter or directly through the local PrinterAPI.
 *
 * Payment screen fragment. It receives raw terminal replies through GPAPInterface and reports
 * terminal-approved payments to the server with setPosOrderPaySuccess2.
 */

public class PayFragment extends BasePosFragment implements View.OnClickListener ,GPAPInterface{

    /**
     * Receipt preview panel. isPaySuccess reads its visibility, so success() showing it and
     * resetAll hiding it is what marks the order as paid for outside callers.
     */
    private View view_print;
    /**
     * Payment input panel. onClick treats tv_right and tv_right_print as pay buttons only while
     * this is visible. Once success() hides it, the same buttons close the receipt and leave the
     * screen instead.
     */
    public View view_pay;
    /**
     * Change row of the receipt preview. updatePrint shows it only for pos_type 1, where tendered
     * cash can exceed the amount due.
     */
    private View view_print_change;

    /**
     * Modal progress dialog shown before the create, switch, cancel and mark-paid requests. Their
     * callbacks dismiss it, except the stale-reply branches, which return before reaching the
     * dismiss.
     */
    private WaitDialog waitDialog;
    /**
     * Failure dialog. Its flag picks the retry run on confirm in initDialog: 6 reruns gotoGpapPay,
     * 7 runs callAhrcuNativePay, 8 runs getAhrcuSignIn. Flag 9, used after a rejected pay report,
     * has no confirm branch, so confirming it only closes the dialog.
     */
    private PayFailDialog payFailDialog;

    /**
     * Pay type list, backed by payTypeAdapter over payTypes.
     */
    private ListView listView;

    /**
     * Terminal client singleton. onCreateView registers this fragment as its listener, so terminal
     * replies arrive in responseGpapMessage. Throughout the fragment a null baseTCPClient is
     * treated as no terminal configured.
     */
    private GPAPTcpClient gpapTcpClient;
    /**
     * Voucher list on the receipt. print and printlocal add a voucher block only when it has
     * entries, and they read those entries back through getCouponStr.
     */
    private PrintCouponAdapter couponAdapter;

    //打印份数
    private String n_print;
    /**
     * On-screen barcode size in pixels. onCreateView sets it to a fifth of the screen width by 1.5
     * times 50 dp. The printed barcode uses its own fixed height and width instead.
     */
    private int barCodeWidth;
    private int barCodeHeight;
    /**
     * Full timestamp format. It stamps enterdate on offline orders, the request and response log
     * lines, and the reprint time.
     */
    private SimpleDateFormat sdf;
    /**
     * Today's date as yyyy-MM-dd, compared with the stored sign-in date. It is refreshed in
     * onCreateView and resetAll, and getAhrcuSignIn saves it as the sign-in date on success.
     */
    private String nowTime;

    /**
     * Date-only format that produces nowTime.
     */
    private SimpleDateFormat sdf1;
    /**
     * Shared buffer. appendStatusMsg clears it on each call, so it holds only the latest exchange.
     *
	 * Shared buffer that getGoodsStr, getCouponStr and the print methods all clear and refill.
	 * Take toString() from it before calling another of them.
     */
    private StringBuffer sb;
    /**
     * Terminal address read from LocalPreference in onCreateView. The port is parsed with
     * Integer.valueOf only when both values are non-null.
     */
    private String gpapIp;
    private String gpapPort;
    //前台小票打印机Ip
    private String strIp;
    //前台小票打印机端口
    private String strPort;
    /**
     * 25 dp in pixels, used as ll_member's left margin in setLinearLayoutParams.
     */
    private int dp;
    /**
     * Copies still to print. print and printlocal reset it from n_print at their start and count
     * it down to zero.
     */
    private int int_n_print;
    /**
     * JSON of the finished order, built in getTcpSendObj. Each TCP send appends, separated by
     * '///', the printer or manager name, its ip, the wait number, the client type and the literal
     * 'fastfood'.
     */
    String tcpJson;
    /**
     * Printer entries of the current store, copied into the shared transfer list by
     * setPrinterTransfer.
     */
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private SessionManager sessionManager;
    //支付类型
    private ArrayList<PayType> payTypes;
    // 当前支付方式
    //当前的支付方式
    public PayType currentPayType;
    /**
     * Pay type list adapter, built with this fragment and payTypes. notifyDataSetChanged follows
     * every change of currentPayType so the selection redraws.
     */
    private PayTypeAdapter payTypeAdapter;

    /**
     * Keypad keys passed in by the caller. onCreateView sizes the grid as floor(sqrt(size))
     * columns, so 16 keys give a 4 by 4 pad.
     */
    private ArrayList<CounterBean> counterBeans;

    /**
     * These views are bound once in onCreateView, and the methods that touch them assume it has
     * run. onHiddenChanged checks tv_total for null for exactly that reason.
     */
    private TextView tv_change;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_total;
    private TextView tv_tip;
    private WebView webView;
    private ListView lv_print;
    private ListView lv_coupon;
    private TextView tv_search_result;
    private TextView tv_change_str;
    private TextView tv_paid_amount;
    private TextView tv_paid_amount_str;
    private TextView tv_print_change;
    private TextView tv_print_change_str;
    private TextView tv_sec;
    private TextView tv_cancel_order;
    private TextView tv_msg;
    private TextView tv_right1;
    private TextView tv_prompt;
    private TextView tv_service_fee;
    private TextView tv_print;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ImageView iv;
    //展示原生二维码
    private ImageView iv_native_scan;

    /**
     * Widest quantity text and widest amount text in bytes. setNeedLength fills them and
     * getGoodsStr passes them to printThreeData2 as column widths, so they are stale until
     * updatePrint has finished.
     */
    private int maxMiddle;
    private int maxRight;

    private LinearLayout ll_coupon;

    /**
     * One button with two jobs. While an unpaid order exists and no payment is running, it reshows
     * the QR; otherwise it creates the unpaid order through createOrder2. Its label switches
     * between str_go_pay and str_repay.
     */
    private TextView tv_create_no_pay;

    /**
     * Status dialog for a running third-party payment. Replies, log text and connection messages
     * are added through updateMsg, and closing it cancels the pending payment.
     */
    private ShowOrderStatusDialog showOrderStatusDialog;

    /**
     * When true, print() emits a short ticket: the wait number and printerName in double size
     * instead of tv1's text, and goods as name × quantity. tv2, totals and the barcode are left
     * out. print() sets this back to false.
     */
    public boolean payPrinter;
    /**
     * Heading line of that short ticket.
     */
    public String printerName;
    // 允许打印
    private boolean allowPrint;

    /**
     * Used as msgId, refNum, sku and ecrRef in terminal messages.
     *
     * Stays null until the server returns an order number. createOrder2Failed sets it back to
     * null.
     *
     * Order number sent with each pay-success report.
     */
    //订单号
    public String orderSn = null;
    /**
     * The amount sent to the terminal. The order request uses getShouldMoney() instead.
     */
    //订单价格
    public double orderPrice = 0.0;
    //叫号信息
    public String waitNum;
    /**
     * Batch number from the last successful sign-in. The ahrcu pay calls refuse to run unless it
     * is set and ahrcuSignInTime equals nowTime.
     */
    private String batchNo;
    /**
     * Printer map built from the kitchen bean in getTcpSendObj.
     */
    private HashMap<String, String> hash;

    /**
     * Printer list panel. success() shows it only when the transfer list has entries.
     */
    private RelativeLayout rl_printers;
    private ImageView iv_member;
    private TextView tv_total_f;
    private TextView tv_product_f;
    private TextView tv_should_pay;
    private TextView tv_quantity_specification_f;
    private TextView tv_test1,tv_test2;
    /**
     * Scroll view holding tv_tip. Handler message 3 scrolls it to the bottom after new log text is
     * appended.
     */
    private ScrollView scrollview;

    /**
     * Set to true only after the server has created the order. Set back to false when creation
     * fails.
     */
    // 选择第三方支付
    private boolean isThirdPaymentSelected = false;
    // 询问后台切换第三方支付状态最后执行的时间
    //选择支付模式,返回此支付模式数据时间
    private long askChangePaymentTime = 0;
    /**
     * Time of the last server-confirmed payment.
     */
    // 询问后台订单付款状态最后执行的时间
    //判断询问订单状态的时间
    private long askOrderStatusTime = 0;
    //第三方POS支付成功，通知服务器支付成功 时间
    private long setOrderStatusIsPaidTime = 0;

    // 正在支付定单
    public boolean isThirdPaymentPaying = false;

    /**
     * Parsed value of strCash, 0.00 while strCash is empty.
     *
     * Read only for pos_type 1 to fill the charge and change fields.
     *
	 * Cash tendered. It is only used when the current pay type has pos_type 1.
     */
    // 输入的金额
    private double inputCash = 0.00;
    /**
     * Keypad text behind inputCash. It may end in '.' and holds at most two decimals, and every
     * edit recomputes inputCash and the change shown.
     */
    private String strCash = "";

    /**
     * Keypad adapter, built over counterBeans with the key width computed in onCreateView.
     */
    private CounterAdapter counterAdapter;

    public static final int COUNTDOWNSEC = 1;

    /**
     * 3000 ms between the status polls of handler message 1.
     */
    private final long askOrderStatusSpace = 3000;
    /**
     * The timeouts below are in milliseconds; 1000 * 60 * 2 is 120000, two minutes.
     *
     * 120 * 1000 = 120000 ms, which is two minutes.
     */
    private final long qrOverdueTime = 1000 * 60 * 2;
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes.
     */
    private final long gpapPayTimeout = 1000 * 60 * 5;
    /**
     * 5 × 60 × 1000 + 30 × 1000 = 330000 ms, five and a half minutes.
     */
    private final long octopusPayTimeout = 1000 * 60 * 5 + 1000 * 30;
    /**
     * 3 × 60 × 1000 = 180000 ms, three minutes.
     */
    private final long gpapPayMeTimeout = 1000 * 60 * 3;
    private final long ahrcuPayTimeout = 1000 * 60 * 5;
    /**
     * 10000 ms between the order queries of handler message 4. callAhrcuMicroPay and
     * callAhrcuNativePay schedule the first query with the same 10000 ms.
     */
    private final long ahrcuPayStatusSpace = 1000 * 10;
    /**
     * Set when handler message 2 expires a pending payment. Cleared when the QR is reshown from
     * tv_create_no_pay or createOrder2 starts.
     */
    private boolean isOverDue = false;

    /**
     * Host activity. It supplies strings, colors, the API service, the printers, and the current
     * customer used to decide when to refresh the customer display.
     */
    private OrderActivity orderActivity;
    //用于保存一些中间数据
    //订单结算数据
    public CustomerBean customerBean;
    //本次离开支付界面，是否打印过单据。
    private boolean isPrinted = false;
	/**
	 * isPrinted switches on the reprint marker. Both print methods set it and clear
	 * isFirstPrinted.
	 */
    //看是否第一次进入支付界面
    private boolean isFirstPrinted = true;

    /**
     * Follow entries of the current store, read by setPrinterTransfer.
     */
    private ArrayList<StoreBean.PrinterMsg> alFollows;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;
    /**
     * Goods shown on the receipt preview. setNeedLength and getGoodsStr read its list, so
     * updatePrint must fill it before anything prints.
     */
    private PrintAdapter printAdapter;
    /**
     * Printer row adapter over the shared transfer list. getTcpSendObj gives it the current
     * tcpJson and wait number.
     */
    private PrintersAdapter printersAdapter;

    /**
     * Prompt dialog. Its confirm flag in initDialog picks the action: 1 reshows the QR, 2 leaves
     * the screen, 4 cancels and returns to goods, 5 connects the USB printer, and 6 to 8 behave as
     * in payFailDialog.
     */
    private PromptDialog promptDialog;

    /**
     * True while the native-pay QR waits for the customer. It is cleared on success, cancel,
     * expiry and a manual confirm.
     */
    public boolean isAhrcuPaying = false;
    /**
     * Date of the last successful sign-in, as stored in settings.
     */
    private String ahrcuSignInTime;
    private LinearLayout ll_member;
    private TextView tv_member;
    private LinearLayout ll_set_money;
    private TextView tv_set_money;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private RelativeLayout re_service_charge;
    private LinearLayout ll_zero;
    private TextView tv_zero;
    private LinearLayout ll_input;
    private RecyclerView rv_counter;
    private LinearLayout ll_scrollview;
    private TextView tv_should_pay_str;
    private TextView tv_charge_cash_str;
    private TextView tv_charge_cash;
    private RecyclerView rv_printers;
    private LinearLayout ll_all;
    private TextView tv_all;
    private ScrollView scrollView_print;
    private TextView tv_right_print;
    private TextView tv_print_total;
    private TextView tv_print_charge_str;
    private TextView tv_print_charge;
    private TextView tv_print_average;
    private String printer_connect_type;
    private TextView btn_reTcpClient;
    private TextView btn_reLocalClient;
    public TextView tv_LocalInfo;
    private ScrollView sl_member_part;
    private SetModeDialog setModeDialog;
    /**
     * Running trace number for the ahrcu requests. It is incremented before each micro pay, native
     * pay and order query, saved to settings, and formatted by df to six digits, so 41 is sent as
     * '000041'.
     */
    private int baseTraceNo = 0;
    /**
     * cposOrderId from the latest native or micro pay reply, sent with each order query.
     */
    private String tempCposOrderId = "";
    /**
     * Set when native pay stops for a missing batch or a rejected request. A later successful
     * sign-in sees it and calls callAhrcuNativePay again.
     */
    private boolean isNeedRePay = false;
    /**
     * Send tracking per printer ip, rebuilt by makeTcpSendStatusHash. sendOrderToPrinter,
     * sendOrderToManager and isSelectPrinter look entries up by ip, so it must be rebuilt whenever
     * the transfer list changes, as setPrinterTransfer does.
     */
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();
    private TextView tv_money_f;
    private SwitchButton sb_connTcp;
    private TextView tv_coupon;
    /**
     * Bitmap of the last native-pay QR, kept after updateNativePayQR shows it.
     */
    public Bitmap ahrcuBitmap;
    /**
     * Pattern '000000' zero-pads trace numbers, so 7 becomes '000007'.
     */
    private DecimalFormat df;

    /**
     * Keypad handler. Each key edits strCash, then the tail of the method parses it into inputCash
     * and redraws tendered cash and change. Digit keys append, plus keys add to the whole part,
     * clear empties, delete drops the last character, and the point key adds one dot.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView gv,
                                       CounterBean counterBean) {
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // A blank or lone '0' is replaced rather than extended, so pressing 0 then 5 gives
                // '5', not '05'.
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        // Right after the dot any digit is accepted, so '12.' plus 5 gives '12.5'.
                        if (strCash.endsWith(".")) {
                            strCash += String.valueOf(counterBean.count);
                        } else {
                            // i is the dot index. For '3.25', i = 1 and length - 3 = 1, so a third
                            // decimal is refused. For '3.2', length - 3 = 0, so one more digit is
                            // allowed.
                            int i = strCash.indexOf(".");
                            // at most two decimal places
                            if (i <= strCash.length() - 3) {
                                return;
                            } else {
                                strCash += String.valueOf(counterBean.count);
                            }
                        }
                    } else {
                        strCash += String.valueOf(counterBean.count);
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                // A plus key on a blank or '0' input just sets the key's count, so a +20 key gives
                // '20'.
                if (strCash == null || strCash.equals("") || strCash.equals("0")) {
                    strCash = "" + counterBean.count;
                } else {
                    if (strCash.contains(".")) {
                        // The text is split at the dot so only the whole part grows. A trailing
                        // dot is kept as '.', so '7.' with +5 gives '12.'.
                        int i = strCash.indexOf(".");
                        String[] ss = new String[2];
                        ss[0] = strCash.substring(0, i);
                        if (i == strCash.length() - 1) {
                            ss[1] = ".";
                        } else {
                            ss[1] = strCash.substring(i, strCash.length());
                        }
                        // '12.50' with a +20 key gives '32.50'. The whole part goes through
                        // Integer.parseInt, so it must fit in an int.
                        strCash = (Integer.parseInt(ss[0]) + counterBean.count) + ss[1];
                    } else {
                        int plusNum = Integer.parseInt(strCash) + counterBean.count;
                        strCash = "" + plusNum;
                    }
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                // Clearing an already empty input returns before the redraw below.
                if (strCash == null || strCash.equals("")) {
                    return;
                } else {
                    strCash = "";
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                // Deleting the only remaining character leaves an empty string, which the parse
                // below treats as 0.
                if (strCash == null || strCash.equals("") || strCash.length() == 1) {
                    strCash = "";
                } else {
                    strCash = strCash.substring(0, strCash.length() - 1);
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
                // A point on empty input starts '0.' so the text stays parseable.
                if (strCash == null || strCash.equals("")) {
                    strCash = "0.";
                } else {
                    if (strCash.contains(".")) {
                        return;
                    } else {
                        strCash += ".";
                    }
                }
            }
            if (strCash == null || strCash.equals("")) {
                inputCash = 0.00;
            } else {
                // A trailing dot is padded before parsing, so '12.' is parsed as '12.0'.
                if (strCash.endsWith(".")) {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + "0"));
                } else {
                    inputCash = CommonUtils.getFormatNumber(Double.parseDouble(strCash + ""));
                }
            }
            tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
            // Change shows only when tendered covers the due amount: 38.50 due with 50 tendered
            // shows 11.50, and anything less shows 0.
            if (inputCash >= getShouldMoney()) {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
            }
        }
    };

    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans = new ArrayList<>();
    private boolean isNetOk = true;

    /**
     * 1: poll order status, 2: payment QR / page overdue,
     * 3: scroll to bottom, 4: poll ahrcu order query
     *
     * Messages 1 and 2 are removed when the server confirms payment. Only 2 is removed on a
     * terminal failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each poll takes a new askOrderStatusTime, so a reply from an earlier poll
                    // fails the time check in askOrderStatus and is ignored.
                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, false);
                    // The poll re-arms itself every askOrderStatusSpace. Only removeMessages(1)
                    // stops the loop: on success, on cancel, on a pay type change, and in
                    // askOrderStatus itself for types other than 13.
                    handler.sendEmptyMessageDelayed(1, askOrderStatusSpace);
                    break;
                case 2:
                    // On expiry the payment no longer counts as running, but the order still
                    // exists. tv_create_no_pay, relabelled as repay, therefore reshows the QR
                    // instead of creating another order.
                    isThirdPaymentPaying = false;
                    isOverDue = true;
                    tv_create_no_pay.setText(orderActivity.str_repay);
                    tv_create_no_pay.setVisibility(View.VISIBLE);
                    handler.removeMessages(2);
                    showOrderStatusDialog.dismiss();
                    // The customer display is refreshed only when this customer is the one the
                    // activity is showing.
                    if (orderActivity.currentBean == customerBean && currentPayType.tplpay_id == 13) {
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    webView.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.VISIBLE);
                    tv_tip.setText(orderActivity.str_qr_overdue);
                    // For tplpay_id 17, expiry also stops the message 4 query loop, hides the
                    // native QR and brings back tv_right1 for a manual confirm.
                    if (currentPayType.tplpay_id == 17) {
                        tv_right1.setVisibility(View.VISIBLE);
                        handler.removeMessages(4);
                        iv_native_scan.setVisibility(View.GONE);
                        isAhrcuPaying = false;
                        CommonUtils.updateDisplay(customerBean.lastFragment, true);
                    }
                    // Retry dialogs appear only while the fragment is visible; a hidden fragment
                    // just keeps the reset state. The flags route confirm: 1 reshows the QR, 6
                    // resends the terminal sale, 7 restarts native pay.
                    if (!isHidden()) {
                        if (currentPayType.tplpay_id == 13) {
                            promptDialog.showDialog(1, orderActivity.str_page_overdue,
                                    CommonFileds.DialogType.TYPE_CONFIRM, orderActivity.str_retry);
                        } else if (currentPayType.tplpay_id == 16
                                || currentPayType.tplpay_id == 18
                                || currentPayType.tplpay_id == 19) {
                            payFailDialog.showPayFailDialog(6,
                                    orderActivity.getString(R.string.str_reason) + "\uff1a" + orderActivity.str_page_overdue);
                        } else if (currentPayType.tplpay_id == 17) {
                            payFailDialog.showPayFailDialog(7,
                                    orderActivity.getString(R.string.str_reason) + "\uff1a" + orderActivity.str_page_overdue);
                        }
                    }
                    break;
                case 3:
                    // Posted by updateTip 300 ms after appending, so the scroll runs after the
                    // longer text is laid out.
                    scrollview.fullScroll(View.FOCUS_DOWN);
                    break;
                case 4:
                    // Queries the native-pay order and re-arms every ahrcuPayStatusSpace. The loop
                    // runs until removeMessages(4) on success, on expiry, or when the status
                    // dialog is closed.
                    callAhrcuOrderQuery();
                    handler.sendEmptyMessageDelayed(4, ahrcuPayStatusSpace);
                    break;
            }
        }
    };

    /**
     * Order mode copied from the reply in success(). In the post-payment step, onClick requires a
     * printed front-printer ticket before leaving when this equals the offline mode.
     */
    String orderMode = "";

    /**
     * 1: reconnect tcp client and check printer selection, 2: select all printers
     */
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 reconnects the TCP clients and, while isSelectPrinter is false,
                    // schedules message 2 in 1 s. Message 2 resends to all clients and schedules
                    // message 1 in 2 s. The pair repeats until a front printer has sentNum above 0
                    // or no front printer is listed.
                    boolean isSelected = isSelectPrinter();
                    btn_reTcpClient.performClick();
                    if (!isSelected) {
                        printerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 2:
                    ll_all.performClick();
                    printerHandler.sendEmptyMessageDelayed(1, 2000);
                    break;
            }
        }
    };

    // msg.what carries the remaining seconds plus one
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // success() posts what = 1, so sec is 0 on the first message and the order is sent at
            // once, with no visible count. A start of what = 4 would show 3, 2 and 1 a second
            // apart before sending.
            int sec = msg.what - 1;
            if (sec == 0) {
                tv_sec.setVisibility(View.GONE);
                // At zero the order goes to every TCP printer and manager client through ll_all.
                // printerHandler's reconnect-and-resend loop starts 2 s later.
                ll_all.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText("" + sec);
                countDownHandler.sendEmptyMessageDelayed(sec, 1000);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Takes the activity, the customer whose cart is being paid and the keypad keys, and prepares
     * the pay types and formatters. Views are bound later, in onCreateView.
     */
    public PayFragment(OrderActivity orderActivity, CustomerBean customerBean, ArrayList<CounterBean> counterBeans) {
        this.orderActivity = orderActivity;
        this.customerBean = customerBean;
        this.counterBeans = counterBeans;
        isFirstPrinted = true;
        payTypes = new ArrayList<>();
        // Pay types come from the current POS. When its list is null, payTypes stays empty and
        // currentPayType stays null.
        if (CommonFileds.currentPos.pos_list != null) {
            payTypes.addAll(CommonFileds.currentPos.pos_list);
            // split the first pay type 16 into a Visa/Master entry and an AliPay/WeChat entry
            int i = 0;
            while (i < payTypes.size()) {
                PayType payType = payTypes.get(i);
                if (payType.tplpay_id == 16) {
                    payType.schin_pay_name = "Visa/Master";
                    payType.tchin_pay_name = "Visa/Master";
                    payType.pay_name = "Visa/Master";
                    // The copy is made by a Gson round trip, so the second entry is a separate
                    // object with the same fields. addAll copied references, so the renames above
                    // also change the entry inside currentPos.pos_list.
                    Gson gson = new Gson();
                    String json = gson.toJson(payType);
                    PayType payTypeSpecial = gson.fromJson(json, PayType.class);
                    payTypeSpecial.schin_pay_name = "AliPay/WeChat";
                    payTypeSpecial.tchin_pay_name = "AliPay/WeChat";
                    payTypeSpecial.pay_name = "AliPay/WeChat";
                    // This type value is what gotoGpapPay checks to add qr = 'Y' to the sale
                    // message.
                    payTypeSpecial.type = "alipay";
                    payTypes.add(i + 1, payTypeSpecial);
                    // The loop breaks after the first match. Only one tplpay_id 16 entry is split,
                    // and the loop never reaches the inserted copy.
                    break;
                }
                i++;
            }
            if (payTypes.size() > 0) {
                // The first entry is the default selection, and resetAll restores the same choice.
                currentPayType = payTypes.get(0);
            }
        }
        dp = CommonUtils.dp2px(orderActivity, 25);
        sb = new StringBuffer();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        df = new DecimalFormat("000000");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, container, false);
		sessionManager = SessionManager.getInstance(getActivity());
        // Copy count as a string. print and printlocal parse it with Integer.parseInt.
        n_print = sessionManager.getSettingsDetails().get("n_print");

        //表格宽度设定 begin
        setWeight(view, R.id.listView, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);
        ll_input = view.findViewById(R.id.ll_input);
        ll_set_money = (LinearLayout) view.findViewById(R.id.ll_set_money);
        tv_set_money = (TextView) view.findViewById(R.id.tv_set_money);
        rv_counter = view.findViewById(R.id.rv_counter);
        // The keypad is a square 42% of the screen height. With 16 keys, spanCount is 4 and each
        // key is (heightMax - 4 × 5 dp) / 4 wide.
        int heightMax = (int) (CommonFileds.screenHeight * 0.42f);
        int margin5 = CommonUtils.dp2px(orderActivity, 5);
        int margin5_1 = margin5 / 2;
        int spanCount = (int) Math.sqrt(counterBeans.size());
        int itemWidth = (heightMax - margin5 * spanCount) / spanCount;
        barCodeWidth = CommonFileds.screenWidth / 5;
        barCodeHeight = (int) (CommonUtils.dp2px(orderActivity, 50) * 1.5);
        setLinearLayoutParams(ll_set_money,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                margin5_1);
        ((LinearLayout.LayoutParams) ll_set_money.getLayoutParams()).setMargins(margin5_1, margin5_1, margin5_1, margin5_1);
        setLinearLayoutParams(rv_counter,
                heightMax,
                heightMax,
                margin5_1);

        rv_counter.setLayoutManager(new GridLayoutManager(orderActivity,  spanCount));
        counterAdapter = new CounterAdapter(orderActivity, rv_counter, counterBeans, itemWidth, margin5_1);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);


        //会员控件
        iv_member = (ImageView) view.findViewById(R.id.iv_member);
        tv_member = (TextView) view.findViewById(R.id.tv_member);
        ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
        // The member tile reuses the key size: its icon is 85% of a key, and the tile is three
        // quarters of the pad wide and one key tall.
        int memberDefaultWidth = (int) (itemWidth * 0.85f);
        setLinearLayoutParams(iv_member,
                memberDefaultWidth,
                memberDefaultWidth,
                0);
        setLinearLayoutParams(ll_member,
                (int) ((heightMax) * 0.75),
                itemWidth,
                margin5_1);

        // Safe to call here because it touches only the member views bound just above.
        updateShowMember();
        ll_member.setVisibility(View.GONE);

        //支付控件
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right1 = (TextView) view.findViewById(R.id.tv_right1);
        tv_right_print = (TextView) view.findViewById(R.id.tv_right_print);
        tv_cancel_order = (TextView) view.findViewById(R.id.tv_cancel_order);
        tv_create_no_pay = (TextView) view.findViewById(R.id.tv_create_no_pay);
        view_pay = (View) view.findViewById(R.id.view_pay);
        listView = (ListView) view.findViewById(R.id.listView);
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        tv_should_pay_str = (TextView) view.findViewById(R.id.tv_should_pay_str);
        tv_charge_cash_str = (TextView) view.findViewById(R.id.tv_charge_cash_str);
        tv_change_str = (TextView) view.findViewById(R.id.tv_change_str);
        tv_should_pay = (TextView) view.findViewById(R.id.tv_should_pay);
        tv_charge_cash = (TextView) view.findViewById(R.id.tv_charge_cash);
        tv_change = (TextView) view.findViewById(R.id.tv_change);
        tv_service_fee = (TextView) view.findViewById(R.id.tv_service_fee);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        ll_scrollview = (LinearLayout) view.findViewById(R.id.ll_scrollview);
        tv_search_result = (TextView) view.findViewById(R.id.tv_search_result);
        webView = (WebView) view.findViewById(R.id.webView);
        iv_native_scan = (ImageView) view.findViewById(R.id.iv_native_scan);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        view_print = (View) view.findViewById(R.id.view_print);
        tv_print = (TextView) view.findViewById(R.id.tv_print);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_sec = (TextView) view.findViewById(R.id.tv_sec);
        sl_member_part = (ScrollView) view.findViewById(R.id.sl_member_part);
        btn_reTcpClient = (TextView) view.findViewById(R.id.btn_reTcpClient);
        btn_reLocalClient = (TextView) view.findViewById(R.id.btn_reLocalPrinter);
        tv_LocalInfo = (TextView) view.findViewById(R.id.tv_LocalInfo);
        tv_test1 = (TextView) view.findViewById(R.id.tv_test1);
        tv_test2 = (TextView) view.findViewById(R.id.tv_test2);
        //打印条 控件
        scrollView_print = (ScrollView) view.findViewById(R.id.scrollView_print);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv_product_f = (TextView) view.findViewById(R.id.tv_product_f);
        tv_quantity_specification_f = (TextView) view.findViewById(R.id.tv_quantity_specification_f);
        tv_money_f = (TextView) view.findViewById(R.id.tv_money_f);
        lv_print = (ListView) view.findViewById(R.id.lv_print);
        tv_total_f = (TextView) view.findViewById(R.id.tv_total_f);
        tv_print_total = (TextView) view.findViewById(R.id.tv_print_total);
        tv_print_average = (TextView) view.findViewById(R.id.tv_print_average);
        ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
        lv_coupon = (ListView) view.findViewById(R.id.lv_coupon);
        ll_zero = (LinearLayout) view.findViewById(R.id.ll_zero);
        tv_zero = (TextView) view.findViewById(R.id.tv_zero);

        re_service_charge = (RelativeLayout) view.findViewById(R.id.re_service_charge);
        tv_print_charge_str = (TextView) view.findViewById(R.id.tv_print_charge_str);
        tv_print_change_str = (TextView) view.findViewById(R.id.tv_print_change_str);
        tv_paid_amount_str = (TextView) view.findViewById(R.id.tv_paid_amount_str);
        tv_print_charge = (TextView) view.findViewById(R.id.tv_print_charge);
        view_print_change = (View) view.findViewById(R.id.view_print_change);
        tv_print_change = (TextView) view.findViewById(R.id.tv_print_change);
        tv_paid_amount = (TextView) view.findViewById(R.id.tv_paid_amount);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        iv = (ImageView) view.findViewById(R.id.iv);

        sl_member_part.setVisibility(View.GONE);
        re_service_charge.setVisibility(View.GONE);
        tv_product_f.setVisibility(View.GONE);
        tv_quantity_specification_f.setVisibility(View.GONE);
        tv_money_f.setVisibility(View.GONE);
        tv_print_average.setVisibility(View.GONE);
        CommonUtils.setUpOverScroll(scrollView_print);
        printAdapter = new PrintAdapter(orderActivity, new ArrayList<>(), orderActivity.str_rmb_flag);
        couponAdapter = new PrintCouponAdapter(orderActivity, new ArrayList<>());
        lv_print.setAdapter(printAdapter);
        lv_coupon.setAdapter(couponAdapter);

        tv_left.setVisibility(View.VISIBLE);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.GONE);
        payTypeAdapter = new PayTypeAdapter(orderActivity, this, payTypes);
        listView.setAdapter(payTypeAdapter);
        CommonUtils.setUpOverScroll(listView);

        addClickListener(ll_set_money);
        addClickListener(ll_member);
        addClickListener(tv_left);
        addClickListener(tv_right);
        addClickListener(tv_right1);
        addClickListener(tv_right_print);
        addClickListener(tv_cancel_order);
        addClickListener(tv_create_no_pay);
        addClickListener(tv_search_result);

        initRvPrinters(view);

        addClickListener(tv_print);
        addClickListener(ll_all);
        addClickListener(btn_reTcpClient);
        addClickListener(btn_reLocalClient);
        addClickListener(tv_test1);
        addClickListener(tv_test2);

        //长按复制提示内容
        tv_tip.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyMsg(tv_tip);
                return false;
            }
        });

        tv_left.setText(orderActivity.str_back);
        tv_msg.setText(orderActivity.str_pay);
        tv_right.setText(orderActivity.str_sure_pay);
        tv_right_print.setText(orderActivity.str_sure_pay_print);
        tv_cancel_order.setText(orderActivity.str_cancel_order);
        tv_should_pay_str.setText(orderActivity.str_should_pay);
        tv_charge_cash_str.setText(orderActivity.str_charge_cash);
        tv_change_str.setText(orderActivity.str_change);
        tv_print.setText(orderActivity.str_print_receipt);
        tv_product_f.setText(orderActivity.str_product);
        tv_quantity_specification_f.setText(orderActivity.str_amount);
        tv_money_f.setText(orderActivity.str_money);
        tv_total_f.setText(orderActivity.str_total);
        tv_coupon.setText(orderActivity.str_cash_coupon);
        tv_print_charge_str.setText(orderActivity.str_charge);
        tv_print_change_str.setText(orderActivity.str_change);
        tv_paid_amount_str.setText(orderActivity.str_paid_amount);

        //GPAP 连接
        gpapIp = LocalPreference.getInstance(orderActivity).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(orderActivity).getString("gpap_port");

        // initTCP runs only while baseTCPClient is null. A missing ip or port just shows a toast
        // and leaves the client unset, which later flows report as no terminal configured.
        gpapTcpClient = GPAPTcpClient.getInstance();
        gpapTcpClient.setPayFragmentListener(this);
        if (gpapTcpClient.baseTCPClient == null) {

            if (gpapIp != null) {
                if (gpapPort != null) {
                    gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
                } else {
                    Toast.makeText(orderActivity, orderActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(orderActivity, orderActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }

        //当天未签到时重新签到
        nowTime = sdf1.format(new Date());
        // Sign-in happens once per day. When the stored date equals today and a batch number
        // exists, nothing happens; otherwise a sign-in request is sent for each configured pay
        // type with tplpay_id 17.
        this.ahrcuSignInTime = sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        if (ahrcuSignInTime != null && ahrcuSignInTime.equals(nowTime) && batchNo != null) {

        } else {
            sessionManager.putSessionInfoSettings("", "0");
            if (payTypes != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    if (payTypes.get(i).tplpay_id == 17) {
                        getAhrcuSignIn();
                    }
                }
            }
        }


        baseTraceNo = Integer.parseInt(sessionManager.getSettingsDetails().get(""));
        // Buttons start enabled. The dialogs and the WebView are set up before any flow can show
        // them.
        setButtonClickable(true);
        initDialog();
        initWebView();
        //按钮水波纹
        CommonUtils.setWaterRippleForView(orderActivity, ll_set_money);
        CommonUtils.setWaterRippleForView(orderActivity, ll_member);
        CommonUtils.setWaterRippleForView(orderActivity, tv_left);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right1);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right_print);
        CommonUtils.setWaterRippleForView(orderActivity, tv_cancel_order);
        CommonUtils.setWaterRippleForView(orderActivity, tv_create_no_pay);
        CommonUtils.setWaterRippleForView(orderActivity, tv_search_result);
        CommonUtils.setWaterRippleForView(orderActivity, tv_print);
        CommonUtils.setWaterRippleForView(orderActivity, ll_all);
        CommonUtils.setWaterRippleForView(orderActivity, btn_reTcpClient);
        CommonUtils.setWaterRippleForView(orderActivity, btn_reLocalClient);
		return view;
	}

    /**
     * Builds the printer list over the shared transfer list. A tap resends the current tcpJson to
     * that row's printer or manager client only, in the same '///' layout as the bulk sends. Any
     * exception, including a client missing from its map, is printed and ignored.
     */
    private void initRvPrinters(View view) {
        rl_printers = view.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) view.findViewById(R.id.rv_printers);
        rv_printers.setLayoutManager(new LinearLayoutManager(orderActivity, LinearLayoutManager.VERTICAL, false));
        printersAdapter = new PrintersAdapter(orderActivity, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        printersAdapter.diningType = "fastfood";
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(orderActivity, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    StoreBean.PrinterMsg printerMsg = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                if (printerMsg.type != null) {
                    if (printerMsg.type.equals("printer")) {
                        TcpPrinterClient tcpPrinterCLient = CommonFileds.hm_tcpPrinterClients.get(printerMsg.tcp_ip);
                        tcpPrinterCLient.connect();
                        tcpPrinterCLient.send(tcpJson + "///" + printerMsg.printer_name + "///" + tcpPrinterCLient.ip + "///" + waitNum + "///" + printerMsg.type + "///" + "fastfood");


                    } else if (printerMsg.type.equals("manager")) {
                        TcpManagerClient tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(printerMsg.tcp_ip);
                        tcpManagerClient.connect();
                        tcpManagerClient.send(tcpJson + "///" + printerMsg.printer_name+  "///" + tcpManagerClient.ip +"///" + waitNum + "///" + printerMsg.type + "///" + "fastfood");
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Restarts send tracking: one new TcpSendStatus per tcp_ip in the transfer list, then each row
     * is refreshed with its connect status and the current waitNum. Entries that share an ip share
     * one status.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        for (StoreBean.PrinterMsg info : CommonFileds.manageActivity.alPrinterTransfer) {
            TcpSendStatus tempStatus = new TcpSendStatus();
            hmTcpSendStatus.put(info.tcp_ip, tempStatus);
            refreshPrintersAdapter(info.tcp_ip, info.connect_status, waitNum);
        }

    }


	/**
	 * Called by the WebView client after the QR page loads. While the fragment is visible and an
	 * unpaid order exists, it starts status polling one second later.
	 */
	public void onPageFinished() {
		if (!isHidden()) {
			if(isThirdPaymentSelected){
				handler.sendEmptyMessageDelayed(1,1000);
			}
		}
	}

	// 设定控件在LinearLayout中的宽高，会员栏另加边距
	private void setLinearLayoutParams(View v, int width, int height, int fontSize){
		// Only views inside a LinearLayout are resized. The last argument is added to ll_member's
		// top margin, together with the dp left margin; other views ignore it.
		if(v.getParent() instanceof LinearLayout){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			if(params == null){
				params = new LinearLayout.LayoutParams(width, height);
				v.setLayoutParams(params);
			}else{
				params.width = width;
				params.height = height;
			}
			if(v==ll_member){
				params.setMargins(dp, params.topMargin+fontSize, 0, 0);
			}
		}
	}

	/**
	 * Creates the wait, prompt, fail, status and mode dialogs and wires their callbacks. It must
	 * run before any flow shows one, which onCreateView ensures.
	 */
	private void initDialog() {
		waitDialog = new WaitDialog(orderActivity);
		promptDialog = new PromptDialog(orderActivity,null);
		payFailDialog=new PayFailDialog(orderActivity);

		this.payFailDialog.setOnListener(new PayFailDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				if (flag==6){
					PayFragment.this.gotoGpapPay();
				}else if (flag==7){
					PayFragment.this.callAhrcuNativePay();
				}else if (flag==8){
					PayFragment.this.getAhrcuSignIn();
				}
			}

			@Override
			public void cancel() {
				// Cancel on either dialog abandons the pending payment. It hides the native QR,
				// clears isAhrcuPaying, refreshes the customer display and drops an open terminal
				// connection.
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;
				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
			}
		});

		promptDialog.setOnListener(new PromptDialog.OnListener() {
			@Override
			public void confirm(int flag) {
				if (flag == 1) { // 超时了
					updateWebViewToShowQR();
				}else if(flag ==2){
					orderActivity.subFragment();
				}else if(flag == 4){
					// Flag 4 comes from the back button for pos_type 3. The server cancel is sent
					// without a spinner, and the screen returns to goods at once, before its reply
					// arrives.
					askToCancelOrder(false,true);
					orderActivity.changeFragment(customerBean.chooseFragment,customerBean);
					if(orderActivity.currentBean == customerBean){
						CommonUtils.updateDisplay(customerBean.lastFragment, true);
					}
				}else if(flag == 5){
					orderActivity.myNewPrinter.connectUSBPrinter(false, null);
				} else if (flag == 6) {
					PayFragment.this.gotoGpapPay();
				} else if (flag == 7) {
					PayFragment.this.callAhrcuNativePay();
				} else if (flag == 8) {
					PayFragment.this.getAhrcuSignIn();
				}
			}

			@Override
			public void restartApp() {

			}

			@Override
			public void cancel() {
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;


				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
			}

		});

		showOrderStatusDialog = new ShowOrderStatusDialog(orderActivity);
		// Closing the status dialog cancels the wait: the terminal connection drops and the expiry
		// timer is removed. A fail dialog then offers a retry, flag 6 for 16, 18 and 19, or flag 7
		// for 17 after its query loop is stopped.
		showOrderStatusDialog.setOnListener(new ShowOrderStatusDialog.OnListener() {

			@Override
			public void click() {
				PayFragment.this.iv_native_scan.setVisibility(View.GONE);
				PayFragment.this.isAhrcuPaying = false;

				CommonUtils.updateDisplay(PayFragment.this.customerBean.lastFragment, true);
				if (PayFragment.this.gpapTcpClient.baseTCPClient != null && PayFragment.this.gpapTcpClient.getTcpConnceStatus()) {
					PayFragment.this.gpapTcpClient.setDisconnect();
				}
				if (PayFragment.this.currentPayType.tplpay_id == 16 || PayFragment.this.currentPayType.tplpay_id == 18 || PayFragment.this.currentPayType.tplpay_id == 19) {

					PayFragment.this.handler.removeMessages(2);
					PayFragment.this.payFailDialog.showPayFailDialog(6,
							PayFragment.this.orderActivity.getString(R.string.str_reason) + "：Cancel Payment");


				} else if (PayFragment.this.currentPayType.tplpay_id == 17) {
					tv_right1.setVisibility(View.VISIBLE);
					PayFragment.this.handler.removeMessages(2);
					PayFragment.this.handler.removeMessages(4);
					PayFragment.this.payFailDialog.showPayFailDialog(7,
							PayFragment.this.orderActivity.getString(R.string.str_reason)+ "：" + "取消支付");
				}
			}
		});
		setModeDialog = new SetModeDialog(orderActivity);
		// After the cashier picks a mode, it is saved under a key built from store id and POS
		// history id and then applied. The original button is pressed again: tv_right, or
		// tv_create_no_pay for pos_type 3.
		setModeDialog.setOnListener(new SetModeDialog.OnListener() {
			@Override
			public void confirm(OrderMode mode) {

				sessionManager.putMode("pos_mode"+ CommonFileds.currentStore.stores_id+ CommonFileds.currentPos.pos_history_id,mode);
				orderActivity.judgeMode(mode);//更新模式
				if(currentPayType.pos_type != 3) {//非签单
					tv_right.performClick();
				}else {
					tv_create_no_pay.performClick();
				}
			}

			@Override
			public void cancel() {

			}
		});
	}

	/**
	 * 复制完整的信息到剪贴板
	 */
	private void copyMsg(TextView tv) {
		CommonUtils.putTextIntoClip(orderActivity,tv.getText().toString());
		MyToast.showToastInCenter(orderActivity,orderActivity.str_copied);
	}

	/**
	 * Prepares the WebView for the payment page: JavaScript on, no cache so each load fetches the
	 * live page, UTF-8, and no zoom. The client's onPageFinished starts polling through the
	 * fragment method of the same name.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 处理WebView
		WebSettings settings = webView.getSettings();
		// 设置与Js交互的权限
		settings.setJavaScriptEnabled(true);
		// 不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置字符集
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PayFragment.this.onPageFinished();
			}
		});
	}

	// 更新会员显示
	public void updateShowMember() {
		// With no member, the tile is grey with the select prompt. With a member, the tile is
		// green with the trimmed full name, or the mobile number when the name is blank.
		if(customerBean.memberBean == null){
			tv_member.setText(orderActivity.str_select_member);
			tv_member.setTextColor(orderActivity.color_3F3F3F);
			ll_member.setBackgroundResource(R.drawable.bg_f7f7f7);
			iv_member.setImageResource(R.drawable.icon_member_big);
		}else {
			if(customerBean.memberBean.fullname != null && customerBean.memberBean.fullname.trim().length() != 0){
				tv_member.setText(customerBean.memberBean.fullname.trim());
			}else {
				CommonUtils.setMsgToTextView(tv_member, customerBean.memberBean.mobilenum);
			}
			tv_member.setTextColor(orderActivity.color_white);
			ll_member.setBackgroundResource(R.drawable.bg_7eca2a);
			orderActivity.loadImage(customerBean.memberBean.img, iv_member, R.drawable.icon_member);
			iv_member.setImageResource(R.drawable.icon_member_big);
		}
	}

	// 更新商品信息
	public void updateShoppingCartMsg() {
		// 还原输入金额
		inputCash = 0;
		// Runs when the pay view is shown again. Keypad input is cleared and tv_set_money shows
		// the new due sum. The rest either asks the server to switch a pending order or lays out
		// the screen for the current type.
		strCash = "";

		// 替换商品汇总
		tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));

		setButtonClickable(true);

		// isChange is false here. For a pending pos_type 3 order, getPaymentStatus therefore
		// returns 2, and only a pending order of another pos_type returns 1 and triggers
		// switchPayment.
		int isPaying = getPaymentStatus(currentPayType, false,false);
		if(isPaying == 1){
			judgePayType();
			askChangePaymentTime = System.currentTimeMillis();
			switchPayment(currentPayType,askChangePaymentTime);
		}else {
			judgePayType();
			resetByPayType(false);

			// A zero due, where total equals the deduction, needs no payment. judgePayType has
			// just moved to a pos_type 1 type, so the order is created as paid. A pending order
			// with no payment running prompts to reshow the QR.
			if(getShouldMoney() == 0){// 金额为0时，无需走到支付
				createOrder();
			}else if(isThirdPaymentSelected && !isThirdPaymentPaying){
				promptDialog.showDialog(1, orderActivity.str_page_overdue,
						CommonFileds.DialogType.TYPE_CONFIRM);
			}
		}
		if(orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
	}

	private void addClickListener(View v) {
		v.setClickable(true);
		v.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes only once the views exist and the pay view, not the receipt, is showing. A
		// receipt that was hidden keeps its content.
		if (!hidden && customerBean != null && tv_total != null ) {
			if(view_pay.getVisibility() == View.VISIBLE){
				updateShoppingCartMsg();
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 应收金额为0时，切换到pos_type为1的支付方式
	 */
	private void judgePayType() {
		// Picks the first pos_type 1 entry in list order. With none configured, currentPayType is
		// left as it was.
		if (getShouldMoney() == 0) {
			if (currentPayType == null || currentPayType.pos_type != 1) {
				for (PayType payType : payTypes) {
					if (payType.pos_type == 1) {
						currentPayType = payType;
						payTypeAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Called when a pay type is chosen. pos_type 4 needs a member with a non-zero project_id, and
	 * a zero due refuses any change. With a pending order the change goes through switchPayment
	 * and takes effect only when the server agrees; otherwise it applies locally at once.
	 */
	public void changePayType(PayType payType) {
		if(payType.pos_type == 4){
			if(customerBean.memberBean == null){
				promptDialog.showDialog(orderActivity.str_tips38.replace(CommonFileds.FLAG_STRING,CommonUtils.getPayTypeName(payType)),
						CommonFileds.DialogType.TYPE_PROMPT);
				return;
			}else if(customerBean.memberBean.project_id == 0){
				promptDialog.showDialog(orderActivity.str_tips39.replace(CommonFileds.FLAG_STRING,CommonUtils.getPayTypeName(payType)),
						CommonFileds.DialogType.TYPE_PROMPT);
				return;
			}
		}

		if(getShouldMoney() == 0) {
			MyToast.showToastInCenter(orderActivity,orderActivity.str_tips17);
			return;
		}

		int isPaying = getPaymentStatus(payType, false,true);
		if(isPaying == 1){
			// The old type's expiry is cancelled before the switch request, so it cannot fire
			// while the server answers.
			handler.removeMessages(2);
			askChangePaymentTime = System.currentTimeMillis();
			switchPayment(payType, askChangePaymentTime);
		}else {
			currentPayType = payType;
			payTypeAdapter.notifyDataSetChanged();
			resetByPayType(false);
		}

		if(orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
	}


	/**
	 * 支付时的点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Routes every view registered through addClickListener.
		switch (v.getId()) {
			case R.id.btn_reLocalPrinter:
				resetLocalWifiPrinter();
				break;
			case R.id.btn_reTcpClient:
				TCPUtils.resetTcpClient(this.orderActivity, 0);
				break;
			case R.id.tv_search_result:
				if (!CommonUtils.isNetworkConnected(this.orderActivity)) {
					MyToast.showToastInCenter(this.orderActivity, this.orderActivity.str_bad_net);
					return;
				}
				// Manual query. tplpay_id 13 asks the server with is_pay_force true; the terminal
				// types ask the terminal by ecrRef.
				if (this.currentPayType.tplpay_id == 13) {
					this.askOrderStatusTime = System.currentTimeMillis();
					this.askOrderStatus(this.askOrderStatusTime, true);
				} else if ((this.currentPayType.tplpay_id == 16) || (this.currentPayType.tplpay_id == 18) || (this.currentPayType.tplpay_id == 19)) {
					getTransactionByEcrRef();
				}
				break;
			case R.id.tv_print:
				// The first print goes straight to the USB printer. Later prints ask for a reprint
				// confirm with flag 5, whose confirm makes the same call.
				if (this.isFirstPrinted) {
					this.orderActivity.myNewPrinter.connectUSBPrinter(false, null);
				} else {
					promptDialog.showDialog(5, this.orderActivity.str_reprint,
							CommonFileds.DialogType.TYPE_CONFIRM);
				}
				break;
			case R.id.tv_create_no_pay:
				// With an unpaid order and no payment running, the QR is reshown; otherwise a new
				// unpaid order is created.
				if (isThirdPaymentSelected && !this.isThirdPaymentPaying) {
					this.isOverDue = false;
					updateWebViewToShowQR();
				}else {
					this.createOrder2();
				}
				break;
			case R.id.tv_right_print:
			case R.id.tv_right:
				// tv_right and tv_right_print share this branch. Only tv_right_print sets
				// allowPrint, which success() consumes to print automatically.
				if (this.view_pay.getVisibility() == View.VISIBLE) {
					if ((this.currentPayType != null) && (this.currentPayType.pos_type == 4)) {
						if (this.customerBean.memberBean == null) {
							promptDialog.showDialog(this.orderActivity.str_tips38.replace(CommonFileds.FLAG_STRING,
									CommonUtils.getPayTypeName( this.currentPayType)),
									CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}else if (this.customerBean.memberBean.project_id == 0) {
							promptDialog.showDialog(this.orderActivity.str_tips39.replace(CommonFileds.FLAG_STRING,
									CommonUtils.getPayTypeName( this.currentPayType)),
									CommonFileds.DialogType.TYPE_PROMPT);
							return;
						}
					}

					// Cash must cover the due amount, so 20.00 due with 15.00 tendered is refused
					// with a prompt.
					if((this.currentPayType != null) && (this.currentPayType.pos_type == 1) && (this.inputCash < getShouldMoney())) {
						promptDialog.showDialog(this.orderActivity.str_tips7, CommonFileds.DialogType.TYPE_PROMPT);
						return;
					}else if(this.customerBean.chooseFragment.choosedBeans.size() == 0){
						MyToast.showToast(orderActivity,orderActivity.str_order_no_goods,Gravity.BOTTOM);
						setButtonClickable(true);
						return;
					}

					if (v.getId() == R.id.tv_right_print) {
						this.allowPrint = true;
					} else {
						this.allowPrint = false;
					}
					// An order already created on the server is marked paid; otherwise a new paid
					// order is created.
					if (this.isThirdPaymentSelected) {
						this.setOrderStatusIsPaidTime = System.currentTimeMillis();
						this.setOrderStatusIsPaid(this.setOrderStatusIsPaidTime);
					} else {
						this.createOrder();
					}
				} else if (this.orderMode != null && this.orderMode.trim().length() > 0) {
					// After payment in offline mode, the screen is left only if a front-printer
					// ticket was sent. Otherwise flag 2 lets the cashier confirm leaving without
					// one, and in that case resetAll is not called.
					if (this.orderMode.equals(OrderMode.NETWORK_OFFLINE.toString())) {
						if (!isSelectPrinter()) {
							this.promptDialog.showDialog(2,
									this.orderActivity.need_select_printer,
									CommonFileds.DialogType.TYPE_CONFIRM);
						} else {
							resetAll();
							this.printersAdapter.notifyDataSetChanged();
							this.orderActivity.subFragment();
						}
					} else {
						// Online, send tracking is reset before leaving.
						this.makeTcpSendStatusHash();
						this.orderActivity.subFragment();
					}
				} else {
					this.makeTcpSendStatusHash();
					this.orderActivity.subFragment();
				}
				break;
			case R.id.tv_right1:
				// Manual confirm for tplpay_id 17. The pay report is sent with is_pay_force true
				// and blank gateway fields.
				if ((this.currentPayType != null) && (this.currentPayType.tplpay_id == 17)) {
					AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
					request.order_sn = this.orderSn;
					request.stores_id = CommonFileds.currentStore.stores_id;
					request.userid = this.orderActivity.userId;
					request.tplpay_id = this.currentPayType.tplpay_id;
					request.is_print = this.customerBean.is_print;
					request.outTradeNo = this.orderSn;
					request.cposOrderId = "";
					request.itpOrderId = "";
					request.nonceStr = "";
					request.mchtRefundNo = "";
					request.traceNo = "";
					request.tradeChannel = "";
					request.refundAmount = "";

					this.isAhrcuPaying = false;
					CommonUtils.updateDisplay(this.customerBean.lastFragment, true);
					setAhrcuPaySuccess(request, true);
				}
				break;
			case R.id.tv_cancel_order:
				askToCancelOrder(true, true);
				break;
			case R.id.tv_left:
				// For pos_type 3 the cashier confirms first (flag 4), and the server is then asked
				// to cancel. Other types stop polling and reset locally through realCancelOrder,
				// with no server request, then return to goods.
				if (this.currentPayType.pos_type == 3) {
					promptDialog.showDialog(4, this.orderActivity.str_tips35,
							CommonFileds.DialogType.TYPE_CONFIRM);

				} else { // 取消订单同时回到选择
					this.askOrderStatusTime = System.currentTimeMillis();
					this.handler.removeMessages(2);
					this.handler.removeMessages(1);
					realCancelOrder();
					this.orderActivity.changeFragment(this.customerBean.chooseFragment, this.customerBean);
					if (this.orderActivity.currentBean == this.customerBean) {
						CommonUtils.updateDisplay(this.customerBean.lastFragment, true);
					}
				}
				break;
			case R.id.ll_set_money:
				CommonUtils.playButtonClickSound(orderActivity);

				// Exact amount: the due sum shown on tv_set_money becomes the tendered cash, so
				// change is 0.
				this.strCash = CommonUtils.getPrettyNumber(this.tv_set_money.getText().toString());
				if ((this.strCash == null) || (this.strCash.equals(""))) {
					this.inputCash = 0.0D;
				} else if (this.strCash.endsWith(".")) {
					this.inputCash = CommonUtils.getFormatNumber(Double.parseDouble(this.strCash + "0"));
				} else {
					this.inputCash = CommonUtils.getFormatNumber(Double.parseDouble(this.strCash));
				}

				this.tv_charge_cash.setText(orderActivity.str_rmb_flag+this.strCash);

				if (this.inputCash >= getShouldMoney()) {
					this.tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(this.inputCash - getShouldMoney()));
				} else {
					this.tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0.0D));
				}
				break;
			case R.id.ll_member:
				orderActivity.goToSetMember(ll_member,false);
				break;
			case R.id.ll_all:
				// The two sends are in separate try blocks, so a printer send failure does not
				// stop the manager sends.
				try {
					sendOrderToPrinter();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					sendOrderToManager();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}


    /**
     * 按订单号查询交易状态（主动询问）
     */
    private void getTransactionByEcrRef() {
        // Asks the terminal for the transaction stored under orderSn. Its reply is handled by
        // responseGpapMessage, the same as a sale reply.
        Gson gson = new Gson();
        GpapGetTransactionByEcrRefMessage transactionByEcrRefMessage = new GpapGetTransactionByEcrRefMessage();
        transactionByEcrRefMessage.dataType = "getTxnByECRRef";
        GpapGetTransactionByEcrRefMessage.GetTransactionByEcrRefData data = new GpapGetTransactionByEcrRefMessage.GetTransactionByEcrRefData();
        data.detail = "Y";
        data.ecrRef = orderSn;
        // The checksum is SHA-256 of the data object's own JSON, taken before data is attached to
        // the envelope.
        String checksum = CommonUtils.getSHA256(gson.toJson(data));
        transactionByEcrRefMessage.checksum = checksum;
        transactionByEcrRefMessage.data = data;
        String msgContent = gson.toJson(transactionByEcrRefMessage);
        // Expires after 300000 ms unless a reply or a cancel removes message 2.
        handler.sendEmptyMessageDelayed(2, 300000);// 超时处理
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        // 向服务器发命令
        if (gpapTcpClient.baseTCPClient != null && !gpapTcpClient.getTcpConnceStatus()) {//防止中间断开
            // A configured but disconnected client is reconnected, and the thread then waits 1 s
            // before the status check below.
            gpapTcpClient.connect();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (gpapTcpClient.baseTCPClient != null) {
            if (gpapTcpClient.getTcpConnceStatus()) {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_success));
                gpapTcpClient.sendMsgToServer(msgContent);
            } else {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_fail));
            }
        }else{
            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_plz_input_sure_ip_port));
        }
    }

    /**
     * 重连前台小票打印机
     */
    private void resetLocalWifiPrinter(){
        // Only connect type '1' is handled. An open port on device 0 is closed with a toast, then
        // wifiConn reconnects when both the front ip and port are set.
        printer_connect_type = LocalPreference.getInstance(orderActivity).getString("printer_connect_type");
        strIp = sessionManager.getSettingsDetails().get("front_ip");
        strPort = sessionManager.getSettingsDetails().get("front_port");
        // wifi
        if (printer_connect_type.equals("1")) {
            DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (deviceConnFactoryManager != null) {
                if (deviceConnFactoryManager.getConnState()) {//已经有打印机连接，断开
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
                    MyToast.showToastInCenter(orderActivity, orderActivity.getString(R.string.str_disconnect_success));
                }
            }
            // 重连
            if(strIp!=null&&strPort!=null){
                MyPrinter.getInstance(orderActivity).wifiConn(strIp, strPort);
            }
        }
    }

    /**
     * 是否有选择打印机
     */
    private boolean isSelectPrinter(){
        // Returns true when no printer-type entry is listed, or when any printer-type entry has
        // sentNum above 0. Manager entries are not checked.
        boolean isFrontPrinter = false;
        boolean isPrinterSelected = false;//是否有选中打印机
        for(StoreBean.PrinterMsg printerMsg: CommonFileds.manageActivity.alPrinterTransfer){
            String ip = printerMsg.tcp_ip;
            if(printerMsg.type!=null&&printerMsg.type.equals("printer")){//前台小票打印机
                TcpSendStatus tcpSendStatus = hmTcpSendStatus.get(printerMsg.tcp_ip);
                if(tcpSendStatus.sentNum>0){//一台打印机打印成功即可
                    isPrinterSelected = true;
                    break;
                }
                isFrontPrinter = true;
            }
        }
        if(!isFrontPrinter){
            isPrinterSelected = true;
        }
        return isPrinterSelected;
    }

    /**
     * Marks the payment as running and shows it. In 'one' screen mode the page for orderSn loads
     * in the WebView and the order list is hidden; otherwise the tip asks the cashier to wait and
     * the customer display is refreshed.
     */
    private void updateWebViewToShowQR(){
        isThirdPaymentPaying = true;//正在等待第三方支付
        HashMap<String, String> settingsMap = sessionManager.getSettingsDetails();
        String screenMode = settingsMap.get("screen_mode");
        iv_native_scan.setVisibility(View.GONE);
        if("one".equals(screenMode)){
            webView.setVisibility(View.VISIBLE);
            tv_search_result.setVisibility(View.GONE);
            ll_scrollview.setVisibility(View.GONE);
            String payMeStr = CommonFileds.payMeUrl + orderSn;
            webView.loadUrl(payMeStr);
        }else{
            webView.setVisibility(View.GONE);
            tv_tip.setText(orderActivity.str_please_wait);
            ll_scrollview.setVisibility(View.VISIBLE);
            if(orderActivity.currentBean==customerBean){
                CommonUtils.updateDisplay(customerBean.lastFragment,true);
            }
        }
        // Both layouts arm the 120 s expiry and open the status dialog.
        handler.sendEmptyMessageDelayed(2, 120000);// 120秒后超时
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
    }

    /**
     * Same screen-mode switch for the native QR bitmap; a null bitmap leaves the image unchanged.
     * It arms no expiry, because callAhrcuNativePay already has.
     */
    private void updateNativePayQR(Bitmap bitmap){
        isThirdPaymentPaying = true;//正在等待第三方支付
        HashMap<String, String> settingsMap = sessionManager.getSettingsDetails();
        String screenMode = settingsMap.get("screen_mode");
        webView.setVisibility(View.GONE);
        if("one".equals(screenMode)) {
            iv_native_scan.setVisibility(View.VISIBLE);
            tv_search_result.setVisibility(View.GONE);
            ll_scrollview.setVisibility(View.GONE);
            if (bitmap != null) {//显示原生二维码
                iv_native_scan.setImageBitmap(bitmap);
            }
        }else{
            iv_native_scan.setVisibility(View.GONE);
            tv_tip.setText(orderActivity.str_please_wait);
            ll_scrollview.setVisibility(View.VISIBLE);
            if(orderActivity.currentBean==customerBean){
                CommonUtils.updateDisplay(customerBean.lastFragment,true);
            }
        }
    }

    /**
     * 询问是否需要取消订单
     */
    public void askToCancelOrder(boolean needShowProgress,boolean needAsk){
        // Both timers stop first, so nothing polls or expires against the cancelled order. needAsk
        // bumps askOrderStatusTime to drop pending status replies and sends the cancel to the
        // server; without it the screen is only reset.
        handler.removeMessages(2);//移除超时消息
        handler.removeMessages(1);//移除倒计时
        if(needAsk){
            askOrderStatusTime = System.currentTimeMillis();//仅最晚回调有效
            askCancelOrder(needShowProgress);
        }else{
            realCancelOrder();
        }
    }

    /**
     * Local reset after a cancel. It forgets orderSn and the pending order, re-enables the
     * buttons, shows tv_create_no_pay as 'go pay' with the confirm buttons hidden, and puts
     * str_cancel_success in the tip.
     */
    private void realCancelOrder(){
        orderSn = null;
        isThirdPaymentSelected = false;//置为false
        setButtonClickable(true);//按钮恢复可执行
        tv_create_no_pay.setText(orderActivity.str_go_pay);

        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.GONE);
        tv_right_print.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);//小的点菜列表
        tv_tip.setText(orderActivity.str_cancel_success);
        if(orderActivity.currentBean==customerBean){
            CommonUtils.updateDisplay(customerBean.lastFragment,true);
        }
    }

    // 初始化数据，并显示在各控件上
    public void resetAll() {
        // Readies the fragment for the next customer. Reprint state, copy count, member tile,
        // button labels and the pay view are restored; input, wait number and order fields are
        // cleared; and the first pay type is selected again.
        isFirstPrinted = true;
        HashMap<String, String> settingsMap = sessionManager.getSettingsDetails();
        n_print = settingsMap.get("n_print");
        updateShowMember();///更新会员界面布局
        setButtonClickable(true);
        tv_left.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        tv_msg.setText(orderActivity.str_pay);
        view_print.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right1.setVisibility(View.GONE);
        tv_right.setText(orderActivity.str_sure_pay);
        tv_right_print.setText(orderActivity.str_sure_pay_print);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_total.setText(orderActivity.str_rmb_flag+getShouldMoney());
        inputCash = 0;
        strCash = "";
        waitNum = "";
        isPrinted = false;
        if(payTypes.size()>0){
            currentPayType = payTypes.get(0);
        }else{
            currentPayType = null;
        }
        payTypeAdapter.notifyDataSetChanged();
        orderSn = null;
        orderPrice = 0;
        nowTime = sdf1.format(new Date());
        ahrcuSignInTime = sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        // Same daily sign-in check as in onCreateView, but here the sign-in runs whatever pay
        // types exist.
        if(ahrcuSignInTime==null||!ahrcuSignInTime.equals(nowTime)||batchNo==null){
            sessionManager.putSessionInfoSettings("","0");
            getAhrcuSignIn();
        }
        // isThirdPaymentSelected is cleared first, so getPaymentStatus sees no pending order and
        // returns 0, and resetByPayType(true) lays out the screen.
        isThirdPaymentSelected = false;
        int statusType = getPaymentStatus(currentPayType,true,false);
        if(statusType==1){
            askChangePaymentTime = System.currentTimeMillis();//切换支付模式时间给个最新值
            switchPayment(currentPayType,askChangePaymentTime);
        }else{
            resetByPayType(true);
        }
        tv_LocalInfo.setText("");
        // Send tracking is rebuilt for the next order.
        makeTcpSendStatusHash();
    }

    /**
     * 选择支付模式
     * @param payType
     * @param isReset
     * @return  0：payType为空或未选中第三方支付
     *          1：需要切换支付方式
     *          2：无需切换支付方式
     */
    private int getPaymentStatus(PayType payType,boolean isReset,boolean isChange){
        // Every call with a non-null type bumps askOrderStatusTime and stops polling, so an
        // in-flight status reply is dropped. With a pending order: a supported pos_type 3 id
        // returns 1 only with isChange, else 2; an unsupported id toasts and returns 2; any other
        // pos_type returns 1. On reset, pos_type 3 hides both order buttons and returns 2.
        if(payType!=null){
            askOrderStatusTime = System.currentTimeMillis();//仅允许回调值为最新的生效
            handler.removeMessages(1);
        }
        if(payType!=null&&isThirdPaymentSelected){
            if(payType.pos_type==3) {//第三方支付
                if(!isReset){
                    if(payType.tplpay_id==13||payType.tplpay_id==16||payType.tplpay_id==17||payType.tplpay_id==18||payType.tplpay_id==19) {
                        if(isChange){
                            return 1;
                        }
                    }else{
                        MyToast.showToastInCenter(orderActivity,"暂不支持该支付方式");
                    }
                    return 2;
                }else{//恢复界面时
                    tv_cancel_order.setVisibility(View.GONE);
                    tv_create_no_pay.setVisibility(View.GONE);
                    return 2;
                }
            }else{
                return 1;
            }
        }
        return 0;
    }

    /**
     * @param isReset 是否是恢复界面
     */
    private void resetByPayType(boolean isReset){
        // Lays out the pay view for currentPayType and, when not resetting, starts third-party
        // flows. pos_type 1 shows the keypad and change; pos_type 3 hides the confirm buttons and
        // creates or reshows the pending order; other types show the confirm buttons with a
        // prompt.
        iv_native_scan.setVisibility(View.GONE);
        if(currentPayType!=null) {
            // Only 13 and 17 keep the message 1 poll; any other type stops it.
            if(currentPayType.tplpay_id!=13&&currentPayType.tplpay_id!=17){//其它的不倒计时
                handler.removeMessages(1);
            }
            String str_rmb_total = orderActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney());
            if (currentPayType.pos_type == 1) {//现金
                tv_cancel_order.setVisibility(View.GONE);
                tv_create_no_pay.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                tv_right_print.setVisibility(View.VISIBLE);
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                tv_should_pay.setText(str_rmb_total);
                tv_charge_cash.setText(orderActivity.str_rmb_flag + strCash);
                if (inputCash >= getShouldMoney()) {
                    tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(inputCash - getShouldMoney()));
                } else {
                    tv_change.setText(orderActivity.str_rmb_flag + CommonUtils.doubleToString(0));
                }
                tv_total.setText(str_rmb_total);
                tv_total.setVisibility(View.GONE);
                tv_prompt.setText(orderActivity.str_cash);
                ll_input.setVisibility(View.VISIBLE);
                ll_member.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                tv_search_result.setVisibility(View.GONE);
                ll_scrollview.setVisibility(View.GONE);
                setTvServiceCharge();
            } else {
                if (currentPayType.pos_type == 3) {
                    tv_right.setVisibility(View.GONE);
                    tv_right_print.setVisibility(View.GONE);
                    tv_prompt.setText(CommonUtils.fromHtml(orderActivity.str_tips14.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType))));
                    ll_member.setVisibility(View.GONE);
                    if (isReset) {//界面初始化时
                        tv_cancel_order.setVisibility(View.GONE);
                        tv_create_no_pay.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        tv_search_result.setVisibility(View.GONE);
                        ll_scrollview.setVisibility(View.GONE);
                    } else {//第三方支付切换支付方式时
                        // For 13, an existing order reloads its page, or shows the wait tip
                        // outside 'one' mode. Without an order, the unpaid order is created, and
                        // its reply shows the QR.
                        if(currentPayType.tplpay_id==13){
                            if (isThirdPaymentSelected) {//等待第三方支付
                                tv_cancel_order.setVisibility(View.VISIBLE);
                                tv_create_no_pay.setVisibility(View.GONE);
                                //显示webview
                                HashMap<String, String> settingsMap = sessionManager.getSettingsDetails();
                                String screenMode = settingsMap.get("screen_mode");
                                if ("one".equals(screenMode)) {
                                    webView.setVisibility(View.VISIBLE);
                                    tv_search_result.setVisibility(View.GONE);
                                    ll_scrollview.setVisibility(View.GONE);
                                    String payMeStr = "";
                                    if (currentPayType.tplpay_id == 13) {//加载扫码网页
                                        payMeStr = CommonFileds.payMeUrl + orderSn;
                                        webView.loadUrl(payMeStr);
                                    } else {
                                        Toast.makeText(orderActivity, "webView加载二维码", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    webView.setVisibility(View.GONE);
                                    tv_tip.setText(orderActivity.str_please_wait);
                                    ll_scrollview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tv_cancel_order.setVisibility(View.GONE);
                                tv_create_no_pay.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                                ll_scrollview.setVisibility(View.VISIBLE);
                                tv_tip.setText(orderActivity.str_please_wait);
                                if(currentPayType.tplpay_id==13){
                                    createOrder2();
                                }else{
                                    Toast.makeText(orderActivity, "请求生成未支付订单\n\n潜山农行第三方支付", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else if(currentPayType.tplpay_id==16||currentPayType.tplpay_id==18||currentPayType.tplpay_id==19){//通过TCP连接的支付方式
                            // Terminal types try to connect, pause 200 ms and create the order;
                            // gotoGpapPay then runs from createOrder2's reply. With no configured
                            // client, the fail dialog with flag 6 appears at once.
                            if(gpapTcpClient.baseTCPClient!=null) {
                                gpapTcpClient.connect();//再次尝试连接
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                createOrder2();
                            }else{
                                if(currentPayType.tplpay_id==16){
                                    handler.sendEmptyMessageDelayed(2, 300000);
                                }
                                showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_plz_input_sure_ip_port));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                payFailDialog.showPayFailDialog(6,orderActivity.getString(R.string.str_reason)+"："+orderActivity.getString(R.string.str_plz_input_sure_ip_port));
                            }
                        }else if(currentPayType.tplpay_id==17){
                            // For 17 the order is created first, and the native QR is requested in
                            // createOrder2's reply.
                            createOrder2();
                        } else {
                            tv_cancel_order.setVisibility(View.GONE);
                            tv_create_no_pay.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            tv_search_result.setVisibility(View.GONE);
                            ll_scrollview.setVisibility(View.GONE);
                            MyToast.showToastInCenter(orderActivity, "暂不支持该支付方式");
                        }
                    }
                } else {
                    tv_cancel_order.setVisibility(View.GONE);
                    tv_create_no_pay.setVisibility(View.GONE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_right_print.setVisibility(View.VISIBLE);
                    if (currentPayType.pos_type == 4) {    //挂账
                        tv_prompt.setText(orderActivity.str_open_account);
                    } else {  //其他
                        tv_prompt.setText(CommonUtils.fromHtml(orderActivity.str_tips6.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType))));
                    }
                    ll_member.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    tv_search_result.setVisibility(View.GONE);
                    ll_scrollview.setVisibility(View.GONE);
                }
                // Shared non-cash layout: no keypad, the total shown, and tendered and change
                // cleared.
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.INVISIBLE);
                tv_should_pay.setText(str_rmb_total);
                tv_total.setText(str_rmb_total);
                tv_charge_cash.setText("");
                tv_change.setText("");
                tv_total.setVisibility(View.VISIBLE);
                ll_input.setVisibility(View.GONE);
                setTvServiceCharge();
            }
        }else{
            MyToast.showToastInCenter(orderActivity, "没有支付方式");
        }
    }

    /**
     * True from success() showing the receipt until resetAll hides it.
     */
    public boolean isPaySuccess(){
        return this.view_print.getVisibility()==View.VISIBLE;
    }

    /**
     * Builds the order request from the cart and current state. isNeedToSort reverses the cart and
     * takes a reserved wait number when para_waitnum is set; with none reserved it prompts and
     * returns null. Vouchers go to card_arr and myCardBeans, goods to list.
     */
    private CreateOrderRequest getCreateOrderRequest(boolean isNeedToSort) {
        // myCardBeans is cleared on each call, so it always reflects the last request built,
        // including the unsorted one that updatePrint builds.
        myCardBeans.clear();
        CreateOrderRequest createOrderRequest = new CreateOrderRequest();

        createOrderRequest.currentMode = orderActivity.mode;

        createOrderRequest.pos_id = CommonFileds.currentPos.pos_id;
        createOrderRequest.pos_name = CommonFileds.currentPos.pos_name;
        createOrderRequest.pos_history_id = CommonFileds.currentPos.pos_history_id;

        createOrderRequest.stores_id = CommonFileds.currentStore.stores_id;
        createOrderRequest.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        createOrderRequest.cashier_username = CommonFileds.currentChecker.cashier_username;
        if (isNeedToSort&&CommonFileds.currentPos.para_waitnum!=0) {
            ReserveOrderMsgBean reserveOrderMsgBean = DBReserveUtils.getReserveOrderMsg(orderActivity, createOrderRequest.stores_id, createOrderRequest.pos_history_id);
            if (reserveOrderMsgBean == null) {
                waitDialog.dismiss();
                MyToast.showToast(orderActivity, orderActivity.str_tips34, Gravity.BOTTOM);
                orderActivity.askReserveOrderDialog.showDialog(orderActivity.mAPIService);
                return null;
            }
            createOrderRequest.user_order_id = reserveOrderMsgBean.user_order_id;
            createOrderRequest.user_order_sn = reserveOrderMsgBean.user_order_sn;
            createOrderRequest.storeorder_id = reserveOrderMsgBean.storeorder_id;
            createOrderRequest.wait_num = reserveOrderMsgBean.wait_num;
        }
        createOrderRequest.is_print = customerBean.is_print;
        if (customerBean.memberBean != null) {
            createOrderRequest.buyer_id = customerBean.memberBean.userid;
            createOrderRequest.memappid = customerBean.memberBean.memappid;
            createOrderRequest.buyer_name = customerBean.memberBean.fullname;

            createOrderRequest.pos_buyer_type = 1;
        } else {
            createOrderRequest.buyer_id = 0;
            createOrderRequest.memappid = 0;
            createOrderRequest.buyer_name = null;

            createOrderRequest.pos_buyer_type = 0;
        }


        createOrderRequest.sessionid = orderActivity.sessionId;
        createOrderRequest.userid = orderActivity.userId;

        createOrderRequest.pay_id = currentPayType.tplpay_id;
        createOrderRequest.pay_pos_type = currentPayType.pos_type;

        createOrderRequest.pay_name = CommonUtils.getPayTypeName(currentPayType);


        // Cash fills tendered and change, so 50.00 tendered on 38.50 due sends 11.50 change.
        if (currentPayType.pos_type == 1) {
            createOrderRequest.pos_charge = CommonUtils.getFormatNumber(inputCash);
            createOrderRequest.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
        }

        createOrderRequest.pos_order_price = CommonUtils.getFormatNumber(getShouldMoney());

        ArrayList<LocalCartBean> allCartListArr = new ArrayList<>();
        allCartListArr.addAll(customerBean.chooseFragment.choosedBeans);

        if (isNeedToSort) {
            Collections.reverse(allCartListArr);
        }

        ArrayList<CreateOrderRequest.CartGoods> cartGoodsList = new ArrayList<>();
        for (LocalCartBean localCartBean : allCartListArr) {
            if (localCartBean.cardBean != null) {
                if (createOrderRequest.card_arr == null) {
                    createOrderRequest.card_arr = new ArrayList<>();
                }

                CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                myCardBean.goods_name = localCartBean.cardBean.goods_name;
                myCardBean.user_voucher_id = localCartBean.cardBean.user_voucher_id;
                myCardBean.sn = localCartBean.cardBean.sn;
                myCardBean.left_price = localCartBean.cardBean.left_price;
                myCardBean.use_price = localCartBean.cardBean.deductMoney;
                myCardBean.discount = localCartBean.cardBean.discount;
                createOrderRequest.card_arr.add(myCardBean);

                myCardBeans.add(myCardBean);
            } else {
                // is_set_meal 0 adds one line, and 1 adds the meal line followed by its chosen
                // items. Other values add nothing.
                if (localCartBean.is_set_meal == 0) {
                    CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();
                    cartGoods.is_set_meal = localCartBean.is_set_meal;
                    cartGoods.set_meal_rule_name = "";

                    cartGoods.goods_id = localCartBean.goods_id;
                    cartGoods.goods_itemid = localCartBean.goods_itemid;
                    cartGoods.goods_qty = localCartBean.goods_qty;
                    cartGoods.goods_sn = localCartBean.goods_sn;
                    cartGoods.goods_name = localCartBean.goods_name;
                    cartGoods.sale_unit_name = localCartBean.sale_unit_name;


                    cartGoods.base_price = CommonUtils.getCurrentPrice(customerBean, localCartBean.goods_price, localCartBean.rent_price, localCartBean.cuxiao_price);//商品单价
                    cartGoods.showPrice = cartGoods.base_price;


                    cartGoods.goods_type_id = localCartBean.goods_type_id;
                    cartGoods.goods_type_name = localCartBean.goods_type_name;

                    cartGoods.weightprc = localCartBean.weightprc;//磅秤商品价格
                    cartGoods.weightqty = localCartBean.weightqty;//磅秤商品重量

                    // A null tag string makes replace throw, and the catch leaves str_goods_tags
                    // unset.
                    try {
                        cartGoods.str_goods_tags = localCartBean.str_goods_tags.replace(orderActivity.str_remarks + "：", "【" + orderActivity.str_remarks + "】");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cartGoods.print_pos_id_str = localCartBean.print_pos_id_str;


                    cartGoodsList.add(cartGoods);
                } else if (localCartBean.is_set_meal == 1) {
                    CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();

                    cartGoods.is_set_meal = localCartBean.is_set_meal;
                    cartGoods.goods_id = localCartBean.goods_id;
                    cartGoods.goods_itemid = localCartBean.goods_itemid;
                    cartGoods.goods_sn = localCartBean.goods_sn;
                    cartGoods.goods_name = localCartBean.goods_name;
                    cartGoods.goods_qty = localCartBean.goods_qty;
                    cartGoods.set_meal_rule_name = "";

                    cartGoods.set_meal_flag = localCartBean.set_meal_flag;
                    cartGoods.sale_unit_name = localCartBean.sale_unit_name;
                    cartGoods.base_price = CommonUtils.getCurrentPrice(customerBean, localCartBean.goods_price, localCartBean.rent_price, localCartBean.cuxiao_price);//商品单价
                    cartGoods.showPrice = cartGoods.base_price;

                    cartGoods.goods_type_id = localCartBean.goods_type_id;
                    cartGoods.goods_type_name = localCartBean.goods_type_name;

                    cartGoods.weightprc = localCartBean.weightprc;//磅秤商品价格
                    cartGoods.weightqty = localCartBean.weightqty;//磅秤商品重量
                    try {
                        cartGoods.str_goods_tags = localCartBean.str_goods_tags.replace(orderActivity.str_remarks + "：", "【" + orderActivity.str_remarks + "】");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cartGoods.print_pos_id_str = localCartBean.print_pos_id_str;

                    cartGoodsList.add(cartGoods);

                    ArrayList<CreateOrderRequest.CartGoods> secondGoodsList = new ArrayList<>();
                    for (DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
                        for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                            CreateOrderRequest.CartGoods cartGoods1 = new CreateOrderRequest.CartGoods();
                            cartGoods1.is_set_meal = 0;
                            // Item quantity scales with the meal, so 2 meals × 3 of an item gives
                            // 6.
                            cartGoods1.goods_qty = localCartBean.goods_qty * foodTypeBean.count;

                            cartGoods1.set_meal_goods_itemid = localCartBean.goods_itemid;
                            cartGoods1.set_meal_flag = localCartBean.set_meal_flag;
                            cartGoods1.set_meal_rule_select_min = dietTypeBean.select_min;
                            cartGoods1.set_meal_rule_select_max = dietTypeBean.select_max;
                            cartGoods1.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                            cartGoods1.goods_id = foodTypeBean.goods_id;
                            cartGoods1.goods_itemid = foodTypeBean.goods_itemid;
                            cartGoods1.goods_sn = foodTypeBean.goods_sn;
                            cartGoods1.goods_name = foodTypeBean.goods_name;
                            cartGoods1.sale_unit_name = foodTypeBean.sale_unit_name;
                            // Meal items are priced from shop and rent price, with 0.0 passed as
                            // promotion price.
                            cartGoods1.showPrice = cartGoods1.base_price = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0.0);//商品单价

                            cartGoods1.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                            cartGoods1.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                            cartGoods1.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                            cartGoods1.print_pos_id_str = foodTypeBean.print_pos_id_str;
                            cartGoods1.rule_list_gather = foodTypeBean.rule_list_gather;
                            cartGoods1.str_specification = foodTypeBean.str_specification;

                            secondGoodsList.add(cartGoods1);
                        }
                    }

                    // With isNeedToSort the items of each meal are reversed as well. They always
                    // follow their meal line in the list.
                    if (isNeedToSort) {
                        Collections.reverse(secondGoodsList);
                    }

                    cartGoodsList.addAll(secondGoodsList);
                }
            }

        }

        createOrderRequest.list = cartGoodsList;

        return createOrderRequest;
    }

    /**
     * Offline store of a paid order. pos_type 3 cannot be stored and is cancelled with str_tips25.
     * Otherwise the request gets enterdate and is_print 1, and its JSON goes into the newest
     * LocalModeOrderBean table. The reserved number is released, the price added to the local
     * cash_sum, and a built response goes to success().
     */
    private void saveLocalModeOrder(CreateOrderRequest currentRequestOrder) {
        if (currentPayType.pos_type == 3) {
            waitDialog.dismiss();
            realCancelOrder();
            MyToast.showToastInCenter(orderActivity, orderActivity.str_tips25);
            return;
        }
        Dao sqlDao = DataBaseHelper.getInstance(orderActivity).getLastDao(LocalModeOrderBean.class);
        try {
            // When no table exists yet, one is created with the current time passed to createDao.
            if (sqlDao == null) {
                sqlDao = DataBaseHelper.getInstance(orderActivity).createDao(LocalModeOrderBean.class,System.currentTimeMillis());
            }

            currentRequestOrder.enterdate = sdf.format(new Date());
            currentRequestOrder.is_print = 1;

            LocalModeOrderBean localModeOrderBean = new LocalModeOrderBean();
            localModeOrderBean.userid = currentRequestOrder.userid;
            localModeOrderBean.sessionid = currentRequestOrder.sessionid;
            localModeOrderBean.stores_id = CommonFileds.currentStore.stores_id;
            localModeOrderBean.pos_id = currentRequestOrder.pos_id;
            localModeOrderBean.pos_history_id = currentRequestOrder.pos_history_id;
            localModeOrderBean.wait_num = currentRequestOrder.wait_num;
            localModeOrderBean.createTime = customerBean.createTime;

            localModeOrderBean.orderJson = new Gson().toJson(currentRequestOrder);

            sqlDao.create(localModeOrderBean);

            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);

            // cash_sum grows locally here; the online paths replace it with the server's figure.
            CommonFileds.currentPos.cash_sum += currentRequestOrder.pos_order_price;

            AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = new AskOrderStatus.AskOrderStatusResponse();
            askOrderStatusResponse.wait_num = currentRequestOrder.wait_num;
            askOrderStatusResponse.wait_num_status = 1;
            askOrderStatusResponse.enterdate = currentRequestOrder.enterdate;
            askOrderStatusResponse.user_order_id = currentRequestOrder.user_order_id;
            askOrderStatusResponse.user_order_sn = currentRequestOrder.user_order_sn;
            askOrderStatusResponse.storeorder_id = currentRequestOrder.storeorder_id;

            askOrderStatusResponse.orderMode = OrderMode.NETWORK_OFFLINE.toString();
            orderActivity.updateWeakModeLocalOrderCount();

            // The response carries wait_num_status 1 and the reserved ids, so success() renders it
            // like a server reply, wait number included.
            success(askOrderStatusResponse);
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + e.getMessage());
        }

        // The wait dialog closes on both the success path and the exception path.
        waitDialog.dismiss();
    }

    /**
     * Creates an order that is paid in the same request, or stores it locally when offline with
     * numbering.
     */
    private void createOrder() {
        // Offline mode with numbering stores the order locally without trying the network.
        if (CommonFileds.currentPos.para_waitnum != 0 && orderActivity.mode==OrderMode.NETWORK_OFFLINE) {//需要排号时
                setButtonClickable(false);
                CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
                if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
                    setButtonClickable(true);
                    return;
                }

                saveLocalModeOrder(currentRequestOrder);

                setButtonClickable(true);
                return;
        }

        // No network: with numbering, offline mode stores locally and online mode offers a switch
        // to offline. Without numbering there is only a toast.
        if (!CommonUtils.isNetworkConnected(orderActivity)) {//无网络
            if (CommonFileds.currentPos.para_waitnum != 0) {
                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                    setButtonClickable(false);
                    CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
                    if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
                        setButtonClickable(true);
                        return;
                    }

                    saveLocalModeOrder(currentRequestOrder);

                    setButtonClickable(true);
                } else {
                    setModeDialog.showDialog();//切换到离线模式进行支付
                }
            } else {
                MyToast.showToast(orderActivity, orderActivity.str_bad_net, Gravity.BOTTOM);
            }
            return;
        }


        waitDialog.showDialog(null,true);
        setButtonClickable(false);
        // The request is built after the spinner shows. A null request, because no number was
        // reserved, or an empty list re-enables the buttons and stops.
        final CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
        if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
            waitDialog.dismiss();
            setButtonClickable(true);
            return;
        }

        Call<CreateOrderResponse> call = orderActivity.mAPIService.createOrder(orderActivity.sessionId,currentRequestOrder);
        call.enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                // The spinner closes and the buttons re-enable before the status is read, so every
                // outcome leaves the screen usable.
                waitDialog.dismiss();
                setButtonClickable(true);

                if (response != null) {
                    CreateOrderResponse answerObj = response.body();
                    if (answerObj != null) {
                        // -5 ends the session. 1 and -2 both release the reserve and show the
                        // receipt, but only 1 takes the server's cash_sum. Any other status shows
                        // its message in a toast.
                        if (answerObj.status == -5) {
                            MyToast.showToastInCenter(orderActivity, answerObj.msg);
                            CommonUtils.reLogin(orderActivity);
                        } else if (answerObj.status == 1) {
                            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);

                            CommonFileds.currentPos.cash_sum = answerObj.cash_sum;

                            success(answerObj);
                        } else if (answerObj.status == -2) {
                            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);
                            success(answerObj);
                        } else {
                            MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + answerObj.msg);
                        }
                    } else {
                        MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                    }
                } else {
                    MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail);
                }

            }

            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                // On a network failure with numbering, offline mode stores locally and online mode
                // offers the switch to offline.
                if (CommonFileds.currentPos.para_waitnum != 0) {
                    if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                        saveLocalModeOrder(currentRequestOrder);
                    } else if (orderActivity.mode != OrderMode.NETWORK_OFFLINE) {//联网模式下请求失败
                        MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);

                        setModeDialog.showDialog();
                    }
                } else {
                    MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                }

                waitDialog.dismiss();
                setButtonClickable(true);
            }
        });

    }


    /**
     * Sends a sale for orderSn and orderPrice to the terminal and opens the status dialog. The
     * result arrives in responseGpapMessage.
     */
    private void gotoGpapPay() {
        Gson gson = new Gson();
        String sendMsgStr = null;
        // 19 sends a request carrying a one-line shopping cart. Other ids send a sale message
        // whose dataType is chosen below.
        if (currentPayType.tplpay_id == 19) {//PayMe支付
            GpapPayMeRequest gpapPayMeRequest = new GpapPayMeRequest();
            gpapPayMeRequest.dataType = "PME_Sale";
            GpapPayMeRequest.PayMeData payMeData = new GpapPayMeRequest.PayMeData();
            payMeData.msgId = orderSn;
            payMeData.refNum = orderSn;
            payMeData.transCurrency = "HKD";
            payMeData.attach = orderSn;
            payMeData.busicd = "PAUT";
            // The time stamp is local time as yyyyMMddHHmmss, followed by the fixed suffix
            // '+0800'.
            payMeData.merTransTime = CommonUtils.getCurrentTime("yyyyMMddHHmmss") + "+0800";
            payMeData.orderDescription = "POS_ORDER";
            payMeData.paymentBrand = "PME";
            payMeData.storeId = LocalPreference.getInstance(orderActivity).getString("gpap_store_id");
            payMeData.termId = LocalPreference.getInstance(orderActivity).getString("gpap_id");
            // The amount is in minor units as twelve digits: the roundOff2 string of price × 100
            // is parsed to an int and padded, so 1234 becomes '000000001234'.
            payMeData.transAmt = String.format("%012d", Integer.parseInt(CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100)));
            payMeData.transMode = "Integrated";


            payMeData.shoppingCart = new ArrayList<>();
            GpapPayMeRequest.ShoppingCart shoppingCart = new GpapPayMeRequest.ShoppingCart();
            shoppingCart.sku = orderSn;
            shoppingCart.quantity = 1;
            shoppingCart.name = "POS_ORDER";
            shoppingCart.price = String.format("%012d", Integer.parseInt(CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100)));
            shoppingCart.currencyCode = "HKD";
            shoppingCart.category1 = "category1";
            shoppingCart.category2 = "category2";
            shoppingCart.category3 = "category3";
            payMeData.shoppingCart.add(shoppingCart);

            // As in the other messages, the checksum covers only the data JSON.
            gpapPayMeRequest.checksum = CommonUtils.getSHA256(gson.toJson(payMeData));
            gpapPayMeRequest.data = payMeData;

            sendMsgStr = gson.toJson(gpapPayMeRequest);
        } else {
            GpapOrderMessage gpapOrderMessage = new GpapOrderMessage();
            if (currentPayType.tplpay_id == 18) {
                gpapOrderMessage.dataType = "OCTOPUS_Sale";
            } else {
                gpapOrderMessage.dataType = "sale";
            }
            GpapOrderMessage.CoreData coreData = new GpapOrderMessage.CoreData();
            // Here the roundOff2 amount string is sent as is, with no padding.
            coreData.amt = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
            coreData.detail = "Y";
            // The pay type copied in the constructor carries the type value that adds qr = 'Y'.
            if (currentPayType.type != null) {
                if (currentPayType.type.equals("alipay")) {
                    coreData.qr = "Y";
                }
            }
            coreData.ecrRef = orderSn;

            gpapOrderMessage.checksum = CommonUtils.getSHA256(gson.toJson(coreData));
            gpapOrderMessage.data = coreData;

            sendMsgStr = gson.toJson(gpapOrderMessage);
        }


        // Each id logs its outgoing message to its own file. Only the last branch arms the 300 s
        // expiry here.
        if (currentPayType.tplpay_id == 18) {//八达通卡支付
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "OCTOPUS_LOG.txt");
        } else if (currentPayType.tplpay_id == 19) {//PayMe支付
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "PAYME_LOG.txt");
        } else {
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "GPAP_LOG.txt");
            handler.sendEmptyMessageDelayed(2, 300 * 1000);
        }


        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);


        // Reconnect attempt, with a 200 ms pause before the status check.
        if (gpapTcpClient.baseTCPClient != null && !gpapTcpClient.getTcpConnceStatus()) {
            gpapTcpClient.connect();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A failed connection, or no configured client, closes the status dialog and offers a
        // resend with flag 6.
        if (gpapTcpClient.baseTCPClient != null) {
            if (gpapTcpClient.getTcpConnceStatus()) {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_success));
                gpapTcpClient.sendMsgToServer(sendMsgStr);
            } else {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_fail));

                handler.removeMessages(2);
                showOrderStatusDialog.dismiss();

                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.getString(R.string.str_tcp_line_fail));//支付时连接服务器失败
            }
        } else {
            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_plz_input_sure_ip_port));

            handler.removeMessages(2);
            showOrderStatusDialog.dismiss();

            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.getString(R.string.str_plz_input_sure_ip_port));//未配置有效的GPAP参数，请配置
        }
    }

    /**
     * Creates an unpaid order on the server, then starts the payment path for currentPayType with
     * the returned order_sn and org_price.
     */
    private void createOrder2() {
        myCardBeans.clear();
        // Offline mode with numbering goes to saveLocalModeOrder, which for a pos_type 3 type
        // cancels and shows str_tips25 instead of storing.
        if (CommonFileds.currentPos.para_waitnum != 0 && orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
            setButtonClickable(false);
            CreateOrderRequest request = getCreateOrderRequest(true);
            if (request == null || request.list == null || request.list.size() == 0) {
                setButtonClickable(true);
                return;
            } else {
                saveLocalModeOrder(request);
                setButtonClickable(true);
                return;
            }
        }
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            if (CommonFileds.currentPos.para_waitnum != 0) {
                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                    setButtonClickable(false);
                    CreateOrderRequest request = getCreateOrderRequest(true);
                    if (request == null || request.list == null || request.list.size() == 0) {
                        realCancelOrder();
                        setButtonClickable(true);
                        return;
                    }
                    saveLocalModeOrder(request);
                    setButtonClickable(true);
                } else {
                    realCancelOrder();
                    setModeDialog.showDialog();
                }
            } else {
                MyToast.showToast(orderActivity, orderActivity.str_bad_net, Gravity.BOTTOM);

            }
            return;
        }
        isOverDue = false;
        // allowPrint is set here, so success() prints automatically once this order is paid.
        allowPrint = true;
        //
        waitDialog.showDialog(null, true);
        setButtonClickable(false);
        //
        final CreateOrderRequest request = getCreateOrderRequest(true);
        if (request != null && request.list != null && request.list.size() != 0) {
            tv_search_result.setVisibility(View.GONE);
            orderActivity.mAPIService
                    .createOrder2(orderActivity.sessionId, request)
                    .enqueue(new Callback<CreateOrderResponse2>() {

                        @Override
                        public void onResponse(Call<CreateOrderResponse2> call,
                                               Response<CreateOrderResponse2> response) {
                            waitDialog.dismiss();
                            if (response != null) {
                                CreateOrderResponse2 myResponse = response
                                        .body();
                                if (myResponse != null) {
                                    if (myResponse.status == -5) {
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                myResponse.msg);
                                        CommonUtils.reLogin(orderActivity);
                                    } else if (myResponse.status == 1) {
                                        DBReserveUtils
                                                .deleteReserveOrderMsg(orderActivity,
                                                        request.pos_history_id,
                                                        request.user_order_id);
                                        // From here on, tv_right marks this order paid, and pay
                                        // type changes go through switchPayment.
                                        isThirdPaymentSelected = true;
                                        tv_cancel_order
                                                .setVisibility(View.VISIBLE);
                                        tv_create_no_pay
                                                .setVisibility(View.GONE);
                                        orderSn = myResponse.order_sn;
                                        orderPrice = myResponse.org_price;
                                        // 13 shows the page and polls after 3 s; the terminal ids
                                        // send the sale; 17 requests the native QR.
                                        if (currentPayType.tplpay_id == 13) {
                                            updateWebViewToShowQR();
                                            handler.sendEmptyMessageDelayed(1, 3000);
                                        } else if (currentPayType.tplpay_id == 16 || currentPayType.tplpay_id == 18 || currentPayType.tplpay_id == 19) {
                                            gotoGpapPay();
                                        } else if (currentPayType.tplpay_id == 17) {
                                            callAhrcuNativePay();
                                        }

                                    } else {
                                        createOrder2Failed(
                                                orderActivity.str_order_create_fail
                                                        + "\n"
                                                        + myResponse.msg);
                                    }
                                } else {
                                    createOrder2Failed(
                                            orderActivity.str_order_create_fail
                                                    + "\n"
                                                    + response.message());
                                }
                            } else {
                                createOrder2Failed(orderActivity.str_order_create_fail);
                            }
                        }

                        @Override
                        public void onFailure(Call<CreateOrderResponse2> call, Throwable t) {
                            // Any failure resets to the go-pay state. With numbering, online mode
                            // also offers the switch to offline.
                            waitDialog.dismiss();
                            createOrder2Failed(orderActivity.str_order_create_fail + "\n" + t.getMessage());
                            if (CommonFileds.currentPos.para_waitnum != 0) {
                                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                                    MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_tips27);
                                } else {
                                    if (orderActivity.mode != OrderMode.NETWORK_OFFLINE) {
                                        MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                                        setModeDialog.showDialog();
                                    }
                                }
                            } else {
                                MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                            }


                        }
                    });

        } else {
            // No usable request, so the screen is reset locally.
            waitDialog.dismiss();
            realCancelOrder();
            setButtonClickable(true);
        }
    }

    /**
     * Asks the server to move the pending order to payType. A reply is used only while
     * askChangePaymentTime still equals time; after a newer switch, older replies return before
     * they close the wait dialog.
     */
    private void switchPayment(final PayType payType, final long time) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, true);
        //
        SwitchPayment.SwitchPaymentRequest request = new SwitchPayment.SwitchPaymentRequest();
        request.pay_id = payType.tplpay_id;
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        //
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .switchPayment(orderActivity.sessionId, request)
                .enqueue(
                        new Callback<SwitchPayment.SwitchPaymentResponse>() {

                            @Override
                            public void onResponse(
                                    Call<SwitchPayment.SwitchPaymentResponse> call,
                                    Response<SwitchPayment.SwitchPaymentResponse> response) {
                                if (askChangePaymentTime != time) {
                                    return;
                                }
                                waitDialog.dismiss();
                                if (response != null) {
                                    SwitchPayment.SwitchPaymentResponse myResponse = response
                                            .body();
                                    if (myResponse != null) {
                                        if (myResponse.status == -5) {
                                            MyToast.showToastInCenter(
                                                    orderActivity,
                                                    myResponse.msg);
                                            CommonUtils.reLogin(orderActivity);
                                        } else if (myResponse.status == 1) {
                                            // currentPayType changes only when the server agrees.
                                            // For 13 the buttons are locked, the page is reshown,
                                            // and polling starts 3 s later.
                                            currentPayType = payType;
                                            payTypeAdapter
                                                    .notifyDataSetChanged();
                                            resetByPayType(false);
                                            //如果CDisplayActivity界面正在开着
                                            if (orderActivity.currentBean == customerBean) {
                                                CommonUtils.updateDisplay(
                                                        customerBean.lastFragment,
                                                        true);
                                            }
                                            if (currentPayType != null && currentPayType.tplpay_id == 13) {
                                                if (currentPayType.tplpay_id == 13) {
                                                    setButtonClickable(false);
                                                    updateWebViewToShowQR();
                                                    handler.sendEmptyMessageDelayed(1, 3000);
                                                }
                                            } else {
                                                setButtonClickable(true);
                                            }

                                        } else {
                                            MyToast.showToastInCenter(
                                                    orderActivity,
                                                    orderActivity.str_change_payment_fail
                                                            + "\n"
                                                            + response.message());
                                        }
                                    } else {
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                orderActivity.str_change_payment_fail
                                                        + "\n"
                                                        + response.message());
                                    }
                                } else {
                                    MyToast.showToastInCenter(orderActivity,
                                            orderActivity.str_change_payment_fail);
                                }
                                // For 13 the 120 s expiry is armed after every reply, whether it
                                // succeeded or not.
                                if (currentPayType != null) {
                                    if (currentPayType.pos_type == 3 && currentPayType.tplpay_id == 13) {
                                        handler.sendEmptyMessageDelayed(2, 120 * 1000);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<SwitchPayment.SwitchPaymentResponse> call,
                                    Throwable t) {
                                // A failure keeps the old type. For 13 the buttons stay locked and
                                // expiry is armed.
                                if (askChangePaymentTime != time) {
                                    return;
                                }
                                MyToast.showToastInCenter(orderActivity,
                                        orderActivity.str_change_payment_fail
                                                + "\n" + t.getMessage());
                                if (currentPayType != null) {
                                    if (currentPayType.pos_type == 3 && currentPayType.tplpay_id == 13) {
                                        setButtonClickable(false);
                                        handler.sendEmptyMessageDelayed(2, 120 * 1000);
                                    }
                                }
                            }
                        });
    }

    /**
     * Asks the server whether the order is paid. It runs only for tplpay_id 13 and stops polling
     * for any other type. is_pay_force true comes from the search button and shows a spinner.
     */
    private void askOrderStatus(final long time, boolean is_pay_force) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        if (currentPayType.tplpay_id != 13) {
            handler.removeMessages(1);
            return;
        }
        AskOrderStatus.AskOrderStatusRequest request = new AskOrderStatus.AskOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        //
        final String requestTime = sdf.format(new Date());
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        orderActivity.mAPIService
                .askOrderStatus(orderActivity.sessionId, request)
                .enqueue(
                        new Callback<AskOrderStatus.AskOrderStatusResponse>() {

                            @Override
                            public void onResponse(
                                    Call<AskOrderStatus.AskOrderStatusResponse> call,
                                    Response<AskOrderStatus.AskOrderStatusResponse> response) {
                                // Replies older than the last askOrderStatusTime are ignored;
                                // onFailure has no such check.
                                if (askOrderStatusTime != time) {
                                    return;
                                }
                                waitDialog.dismiss();
                                //
                                if (response != null) {
                                    AskOrderStatus.AskOrderStatusResponse myResponse = response
                                            .body();
                                    if (myResponse != null) {
                                        if (myResponse.status == -5) {
                                            CommonUtils.reLogin(orderActivity);
                                        } else if (myResponse.status == 1) {
                                            // Paid: the time is bumped so a concurrent poll's
                                            // reply is ignored, both timers stop, the server's
                                            // cash_sum is taken, and the receipt is shown.
                                            askOrderStatusTime = System.currentTimeMillis();
                                            handler.removeMessages(2);
                                            handler.removeMessages(1);
                                            CommonFileds.currentPos.cash_sum = myResponse.cash_sum;
                                            success(myResponse);
                                            appendStatusMsg(requestTime, request, myResponse);
                                        } else if (myResponse.status == 0) {
                                            // Status 0 is only logged, and the poll loop keeps
                                            // running.
                                            appendStatusMsg(requestTime, request, myResponse);
                                        } else {
                                            // Any other status logs, resets locally and closes the
                                            // status dialog after 2 s. For -1, orderSn, cleared by
                                            // the reset, is restored so the search button can
                                            // query it again.
                                            appendStatusMsg(requestTime, request, myResponse);
                                            askToCancelOrder(false, false);
                                            new Handler() {
                                                @Override
                                                public void handleMessage(
                                                        Message msg) {
                                                    showOrderStatusDialog
                                                            .dismiss();
                                                }
                                            }.sendEmptyMessageDelayed(1, 2000);
                                            if (myResponse.status == -1) {
                                                orderSn = request.order_sn;
                                                tv_search_result
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(
                                    Call<AskOrderStatus.AskOrderStatusResponse> call,
                                    Throwable t) {
                                // A failed poll only closes the dialog, and message 1 keeps
                                // polling.
                                waitDialog.dismiss();
                            }
                        });
    }
    /**
     * Writes one request and response pair, each with its timestamp, into the status dialog and
     * the tip area.
     */
    private void appendStatusMsg(String requestTime, AskOrderStatus.AskOrderStatusRequest request,
                                 AskOrderStatus.AskOrderStatusResponse myResponse) {
        Gson gson = new Gson();
        sb.setLength(0);
        sb.append("api (pos_pay_request)");
        sb.append("\n");
        sb.append(requestTime);
        sb.append("请求json：");
        sb.append(gson.toJson(request));
        sb.append("\n");
        sb.append(sdf.format(new Date()));
        sb.append("响应json：");
        sb.append(gson.toJson(myResponse));
        sb.append("\n");
        showOrderStatusDialog.updateMsg(sb.toString());
        updateTip(sb.toString());
    }

    /**
     * Appends the text to tv_tip and scrolls to the end 300 ms later through message 3.
     */
    private void updateTip(String msg) {
        tv_tip.append("\n" + msg);
        handler.sendEmptyMessageDelayed(3, 300);

    }

    /**
     * Asks the server to cancel orderSn. With needShowProgress, a failure only shows a toast and
     * the order stays pending; without it, any failure still resets locally.
     */
    private void askCancelOrder(final boolean needShowProgress) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }

        if (needShowProgress)
            waitDialog.showDialog(null, true);
        //
        CancelOrder.CancelOrderRequest request = new CancelOrder.CancelOrderRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        //
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .askCancelOrder(orderActivity.sessionId, request).enqueue(
                new Callback<CancelOrder.CancelOrderResponse>() {

                    @Override
                    public void onResponse(
                            Call<CancelOrder.CancelOrderResponse> call,
                            Response<CancelOrder.CancelOrderResponse> response) {
                        if (needShowProgress)
                            waitDialog.dismiss();
                        if (response != null) {
                            CancelOrder.CancelOrderResponse myResponse = response
                                    .body();
                            if (myResponse != null) {
                                if (myResponse.status == -5) {
                                    MyToast.showToastInCenter(orderActivity,
                                            myResponse.msg);
                                    CommonUtils.reLogin(orderActivity);
                                } else if (myResponse.status == 1) {
                                    MyToast.showToastInCenter(
                                            orderActivity,
                                            orderActivity.str_cancel_success);
                                    // orderSn is restored after realCancelOrder clears it, so
                                    // tv_search_result can query the cancelled order.
                                    realCancelOrder();
                                    orderSn = request.order_sn;
                                    tv_search_result.setVisibility(View.VISIBLE);
                                } else {
                                    if (needShowProgress)
                                        MyToast.showToastInCenter(
                                                orderActivity,
                                                orderActivity.str_cancel_fail
                                                        + "\n"
                                                        + myResponse.msg);
                                    else
                                        realCancelOrder();
                                }
                            } else {
                                if (needShowProgress)
                                    MyToast.showToastInCenter(
                                            orderActivity,
                                            orderActivity.str_cancel_fail
                                                    + "\n"
                                                    + response.message());
                                else
                                    realCancelOrder();
                            }
                        } else {
                            if (needShowProgress)
                                MyToast.showToastInCenter(orderActivity,
                                        orderActivity.str_cancel_fail);
                            else
                                realCancelOrder();
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<CancelOrder.CancelOrderResponse> call,
                            Throwable t) {
                        if (needShowProgress) {
                            waitDialog.dismiss();
                            MyToast.showToastInCenter(orderActivity,
                                    orderActivity.str_cancel_fail + "\n"
                                            + t.getMessage());
                        } else
                            realCancelOrder();
                    }
                });
    }
    /**
     * Marks the already created order paid, sending tendered cash and change for pos_type 1.
     * Replies are dropped unless setOrderStatusIsPaidTime still equals time. Status -1 only shows
     * str_cancel_success.
     */
    private void setOrderStatusIsPaid(final long time) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            MyToast.showToastInCenter(orderActivity, orderActivity.str_bad_net);
            return;
        }

        //
        waitDialog.showDialog(null, true);
        //
        ChangeOrderStatus.ChangeOrderStatusRequest request = new ChangeOrderStatus.ChangeOrderStatusRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.is_print = customerBean.is_print;
        if (currentPayType.pos_type == 1) {
            request.pos_charge = CommonUtils.getFormatNumber(inputCash);
            request.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
        }
        tv_search_result.setVisibility(View.GONE);
        orderActivity.mAPIService
                .setOrderStatusIsPaid(orderActivity.sessionId, request).enqueue(
                new Callback<ChangeOrderStatus.ChangeOrderStatusResponse>() {

                    @Override
                    public void onResponse(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call,
                                           Response<ChangeOrderStatus.ChangeOrderStatusResponse> response) {
                        if (setOrderStatusIsPaidTime != time) {
                            return;
                        }
                        waitDialog.dismiss();
                        //
                        if (response != null) {
                            ChangeOrderStatus.ChangeOrderStatusResponse myResponse = response
                                    .body();
                            if (myResponse != null) {
                                if (myResponse.status == -5) {
                                    MyToast.showToastInCenter(orderActivity, myResponse.msg);
                                    CommonUtils.reLogin(orderActivity);
                                } else if (myResponse.status == 1) {
                                    CommonFileds.currentPos.cash_sum = myResponse.cash_sum;
                                    success(myResponse);
                                } else if (myResponse.status == -1) {
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_cancel_success);
                                } else {
                                    MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                                }
                            } else {
                                MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                            }
                        } else {
                            MyToast.showToastInCenter(orderActivity,orderActivity.str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<ChangeOrderStatus.ChangeOrderStatusResponse> call,
                                          Throwable t) {
                        if (setOrderStatusIsPaidTime != time) {
                            return;
                        }
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(orderActivity, t.getMessage());
                    }
                });
    }

    /**
     * Returns to the go-pay state and shows msg both in the tip and as a toast.
     */
    private void createOrder2Failed(String msg) {
        setButtonClickable(true);
        isThirdPaymentSelected = false;
        tv_create_no_pay.setText(orderActivity.str_go_pay);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.VISIBLE);
        orderSn = null;
        webView.setVisibility(View.GONE);
        ll_scrollview.setVisibility(View.VISIBLE);
        tv_tip.setText(msg);
        MyToast.showToastInCenter(orderActivity, msg);
    }
    /**
     * Turns the screen into the paid receipt for response and pushes the order on to printing and
     * the kitchen. Each accepted pay or create reply, and the offline save, ends here.
     */
    public void success(AskOrderStatus.AskOrderStatusResponse response) {
		setButtonClickable(true);
    	if(currentPayType.pos_type==1){
    		// The cash drawer opens only for pos_type 1.
    		orderActivity.myNewPrinter.openCashBox();
    	}
    	orderMode=response.orderMode;
		// The locally saved order for this customer, keyed by createTime, is removed now that the
		// order is placed.
		if (customerBean != null && customerBean.orderBean != null) {
			orderActivity.removeLocalOrder(customerBean.createTime);
		}
		if (currentPayType != null&&currentPayType.pos_type==1) {
			sb.setLength(0);
			sb.append(orderActivity.str_change);
			sb.append(": ");
			sb.append(orderActivity.str_rmb_flag);
			if (inputCash >= getShouldMoney()) {
				sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
			} else {
				sb.append(CommonUtils.doubleToString(0.00));
			}
			tv_msg.setText(sb.toString());
			tv_msg.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setVisibility(View.INVISIBLE);
		}
		tv_left.setVisibility(View.INVISIBLE);
		tv_right.setVisibility(View.GONE);
		tv_right_print.setText(orderActivity.str_pay_complete);
		tv_right_print.setVisibility(View.VISIBLE);
		tv_cancel_order.setVisibility(View.GONE);
		tv_create_no_pay.setVisibility(View.GONE);
		view_pay.setVisibility(View.GONE);
		scrollView_print.fullScroll(ScrollView.FOCUS_UP);
		view_print.setVisibility(View.VISIBLE);
		printer_connect_type = LocalPreference.getInstance(orderActivity).getString(
				"printer_connect_type");
		// Ping blocks on a shell process, so it runs on its own thread and reports the result
		// through MyPrinter's handler.
		if (printer_connect_type.equals("1")) {
			// check the front printer's reachability off the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (Ping(sessionManager.getSettingsDetails().get("front_ip")).equals("success")) {
						CommonFileds.isPrintWifiStatusDialogShow = true;
						MyPrinter.getInstance(orderActivity).mHandler.sendEmptyMessage(CheckWifiConnThread.PING_SUCCESS);
					} else {
						CommonFileds.isPrintWifiStatusDialogShow = false;
						MyPrinter.getInstance(orderActivity).mHandler.sendEmptyMessage(CheckWifiConnThread.PING_FAIL);
					}
				}
			}).start();
		}
		promptDialog.dismiss();
		showOrderStatusDialog.dismiss();
		if (orderActivity.currentBean == customerBean) {
			CommonUtils.updateDisplay(customerBean.lastFragment, true);
		}
		// Voucher use is applied locally before updatePrint, which rebuilds the request and
		// refills myCardBeans.
		for (CreateOrderRequest.MyCardBean cb : myCardBeans) {
			orderActivity.scanCouponDialog.updateLeftMoney(cb.sn, cb.use_price);
			DBPosUtils.updateVoucher(orderActivity, cb, true);
		}
		myCardBeans.clear();
		// updatePrint sets waitNum and tcpJson, which the status rebuild in setPrinterTransfer and
		// the sends below depend on.
		updatePrint( response);
		setPrinterTransfer();
		
		if (CommonFileds.manageActivity.alPrinterTransfer != null
				&& CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
			rl_printers.setVisibility(View.VISIBLE);
		} else {
			rl_printers.setVisibility(View.GONE);
		}
		// allowPrint is consumed here, so one payment prints automatically at most once.
		if (allowPrint) {
			allowPrint = false;
			autoPrint();
		}
		// The first payment since the activity started reconnects the TCP clients.
		if(orderActivity.isFristIn){
			btn_reTcpClient.performClick();
			orderActivity.isFristIn=false;
		}
		
		tv_sec.setVisibility(View.VISIBLE);
		Message msg=Message.obtain();
		msg.what=1;
		// With auto_send_kitchen on, the default, the countdown starts with what = 1, which sends
		// at once.
		if(LocalPreference.getInstance(orderActivity).getBoolean("auto_send_kitchen", true)){
			countDownHandler.sendMessageDelayed(msg, 0);
		}
	}
	/**
	 * Sends tcpJson to front printer clients that have not delivered and are flagged neither
	 * isNotIn nor isAlreadyIn. An error on one ip is printed, and the loop goes on.
	 */
	private void sendOrderToPrinter() {
		for (String ip : CommonFileds.hm_tcpPrinterClients.keySet()) {
			try {
				System.out.println("Item :" + ip + " Count:" + String.valueOf(CommonFileds.hm_tcpPrinterClients.get(ip)));
				final TcpPrinterClient tpc = CommonFileds.hm_tcpPrinterClients.get(ip);
				TcpSendStatus tss = hmTcpSendStatus.get(tpc.ip);
				if (tss.deliveryNum < 1&&!tss.isNotIn&&!tss.isAlreadyIn) {
					tpc.connect();
					tpc.send(tcpJson + "///" + tpc.printerName + "///" + tpc.ip + "///" + waitNum+"///printer///fastfood");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends tcpJson to each manager client except those that have already delivered, one try block
	 * per ip.
	 */
	private void sendOrderToManager() {

		for (String ip : CommonFileds.hm_tcpManagerClients.keySet()) {
			try {
				System.out.println("Item :" + ip + " Count:" + String.valueOf(CommonFileds.hm_tcpManagerClients.get(ip)));

				final TcpManagerClient tpc = CommonFileds.hm_tcpManagerClients.get(ip);
				TcpSendStatus tss = hmTcpSendStatus.get(tpc.ip);
				if (tss.deliveryNum > 0) {
					continue;
				}
				tpc.connect();
				tpc.send(tcpJson + "///" + tpc.managerName + "///" + tpc.ip + "///" + waitNum+"///manager///fastfood");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints only when the auto_print setting is '1'.
	 */
	private void autoPrint() {
		if (sessionManager.getSettingsDetails().get("auto_print").equals("1")) {

			orderActivity.myNewPrinter.connectUSBPrinter(false,null);
		}
	}

	/**
	 * Groups request lines into a kitchen bean. A line with set_meal_goods_id above 0 is attached
	 * to an earlier head whose goods_id equals it, and is dropped if none exists. Other lines
	 * become heads keyed by goods_id. Quantities are cast to int, so 1.5 becomes 1.
	 */
	public KitchenBeanNew getKitchenBeanNew(CreateOrderRequest createOrderRequest) {
		HashMap<Integer, KitchenGoodsNew> map = new HashMap<Integer, KitchenGoodsNew>();
		KitchenBeanNew kb = new KitchenBeanNew();
		kb.wait_num = createOrderRequest.wait_num + "";
		kb.storeorder_id = "" + createOrderRequest.storeorder_id;
		kb.parent_order_sn = createOrderRequest.user_order_sn;
		kb.pay_success_date = createOrderRequest.enterdate;
		kb.pos_id = createOrderRequest.pos_id + "";
		kb.pos_cashier_userid = createOrderRequest.pos_cashier_userid;
		kb.cashier_username = createOrderRequest.cashier_username;
		kb.pos_name = createOrderRequest.pos_name;
		kb.store_id = createOrderRequest.stores_id+"";
		kb.order_mark = createOrderRequest.order_mark;
		kb.pos_order_price = createOrderRequest.pos_order_price;
		for (CreateOrderRequest.CartGoods cg : createOrderRequest.list) {
			// set-meal items are attached to their parent goods entry
			if (cg.set_meal_goods_id > 0) {
				KitchenGoodsNew kgn = map.get(cg.set_meal_goods_id);
				if (kgn != null) {
					InnerKitchenGoodsNew ikgn = new InnerKitchenGoodsNew();
					ikgn.goods_id = cg.goods_id;
					ikgn.goods_price = cg.showPrice;
					ikgn.goods_name = cg.goods_name;
					ikgn.goods_qty = (int) cg.goods_qty;
					try{
						ikgn.print_pos_id_str=cg.print_pos_id_str;
					}catch(Exception e){
						e.printStackTrace();
					}
					if (kgn.son_list == null) {
						kgn.son_list = new ArrayList<InnerKitchenGoodsNew>();
					}
					kgn.son_list.add(ikgn);
				}
			} else {
				KitchenGoodsNew kgn = new KitchenGoodsNew();
				kgn.goods_id = cg.goods_id;
				kgn.goods_price = cg.showPrice;
				kgn.goods_name = cg.goods_name;
				kgn.goods_qty = (int) cg.goods_qty;
				kgn.goods_type_id = cg.goods_type_id + "";
				kgn.goods_type_name = cg.goods_type_name;
				kgn.is_set_meal = cg.is_set_meal;
				kgn.weightprc = cg.weightprc;
				kgn.weightqty = cg.weightqty;
				try{
					kgn.print_pos_id_str = cg.print_pos_id_str;
				}catch(Exception e){
					e.printStackTrace();
				}
				map.put(cg.goods_id, kgn);
				if (kb.list == null) {
					kb.list = new ArrayList<KitchenGoodsNew>();
				}
				kb.list.add(kgn);
			}
		}
		return kb;
	}

	/**
	 * Refills the shared transfer list with the store's printer entries through
	 * alPrintersThisKitchen. Both lists are cleared first, so nothing is duplicated, and send
	 * tracking is then rebuilt.
	 */
	private void setPrinterTransfer() {
		alPrinters = CommonFileds.currentStore.printerMsgs;
		alFollows = CommonFileds.currentStore.followMsgs;

		CommonFileds.manageActivity.alPrinterTransfer.clear();

		alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
		alPrintersThisKitchen.clear();
		for (StoreBean.PrinterMsg pmt : alPrinters) {
			alPrintersThisKitchen.add(pmt);
		}
		CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
		makeTcpSendStatusHash();
	}

	/**
	 * A request without a wait number takes waitNum; an empty or non-numeric waitNum leaves 0. The
	 * JSON is stored in tcpJson and handed, with waitNum, to printersAdapter.
	 */
	private void getTcpSendObj(CreateOrderRequest request) {
		if (request.wait_num == 0) {
			try {
				request.wait_num = Integer.parseInt(waitNum);
			} catch (Exception e) {
				request.wait_num = 0;
			}
		}
		KitchenBeanNew kbn = getKitchenBeanNew(request);
		hash = CommonUtils.getKitchenBeanPrinterHash(kbn);
		String tempJson = new Gson().toJson(request);
		tcpJson = tempJson;
		printersAdapter.tcpJson = tcpJson;
		printersAdapter.wait_num = waitNum;

	}

	/**
	 * Fills the receipt preview from response and the cart. The header shows the wait number only
	 * when wait_num_status is 1, and it sets the waitNum used by the sends and print. Goods come
	 * from an unsorted request completed with the response's order ids, which also becomes
	 * tcpJson.
	 */
	private void updatePrint(AskOrderStatus.AskOrderStatusResponse response) {
		sb.setLength(0);
		if (response.wait_num_status == 1) {
			sb.append(orderActivity.str_wait_num);
			sb.append("  ");
			sb.append(response.wait_num);
			waitNum = response.wait_num + "";
			sb.append("\n");
		} else {
			waitNum = "";
		}

		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(CommonUtils.getPrintStoreName());
		tv1.setText(sb.toString());
		sb.setLength(0);
		// Phone, address and cashier lines are added only when non-blank.
		if (CommonFileds.currentStore.stores_tel != null && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
			sb.append(orderActivity.str_phone);
			sb.append("：");
			sb.append(CommonFileds.currentStore.stores_tel.trim());
		}
		if (CommonFileds.currentStore.geoloc_address != null
				&& CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
			sb.append("\n");
			sb.append(orderActivity.str_addr);
			sb.append("：");
			sb.append(CommonFileds.currentStore.geoloc_address.trim());
		}
		if (CommonFileds.currentChecker.cashier_username != null
				&& CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
			sb.append("\n");
			sb.append(orderActivity.str_cashier);
			sb.append("：");
			sb.append(CommonFileds.currentChecker.cashier_username.trim());
		}


		tv2.setText(sb.toString());
		CreateOrderRequest createOrderRequest = getCreateOrderRequest(false);
		createOrderRequest.user_order_id = response.user_order_id;
		createOrderRequest.user_order_sn = response.user_order_sn;
		createOrderRequest.storeorder_id=response.storeorder_id;
		createOrderRequest.enterdate=response.enterdate;
		getTcpSendObj(createOrderRequest);
		printAdapter.updateData(createOrderRequest.list);
		if (createOrderRequest.card_arr != null && createOrderRequest.card_arr.size() > 0) {
			ll_coupon.setVisibility(View.VISIBLE);
			couponAdapter.updateData(createOrderRequest.card_arr);
		} else {
			ll_coupon.setVisibility(View.GONE);
			couponAdapter.getCardBeans().clear();
			couponAdapter.notifyDataSetChanged();
		}

		if (customerBean.round_price != 0) {
			ll_zero.setVisibility(View.VISIBLE);
			tv_zero.setText(CommonUtils.doubleToString(customerBean.round_price));
		} else {
			ll_zero.setVisibility(View.GONE);
		}

		sb.setLength(0);
		sb.append(CommonUtils.doubleToString(customerBean.total));

		tv_print_total.setText(sb.toString());
		sb.setLength(0);
		// Tendered shows the entered cash for pos_type 1 and the due amount otherwise.
		if(currentPayType!=null&&currentPayType.pos_type==1){
			sb.append(CommonUtils.doubleToString(inputCash));
		}else{
			sb.append(CommonUtils.doubleToString(getShouldMoney()));
		}
		
		tv_print_charge.setText(sb.toString());
		if (currentPayType != null&&currentPayType.pos_type==1) {
			sb.setLength(0);
			view_print_change.setVisibility(View.VISIBLE);
			if (inputCash >= getShouldMoney()) {
				sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
			} else {
				sb.append("0.00");
			}
			tv_print_change.setText(sb.toString());
		} else {
			view_print_change.setVisibility(View.GONE);
		}
		tv_paid_amount.setText(CommonUtils.doubleToString(getShouldMoney()));
		sb.setLength(0);
		sb.append(orderActivity.str_payment);
		sb.append("：");
		sb.append(CommonUtils.getPayTypeName(currentPayType));
		sb.append("\n");
		if (customerBean.memberBean != null) {
			sb.append(orderActivity.str_member_name);
			sb.append("：");
			if (customerBean.memberBean.fullname != null && customerBean.memberBean.fullname.trim().length() != 0) {
				sb.append(customerBean.memberBean.fullname.trim());
			} else {
				sb.append(customerBean.memberBean.mobilenum);
			}
			sb.append("\n");
		}
		sb.append(orderActivity.str_pay_time);
		if (response.enterdate != null && response.enterdate.trim().length() != 0) {
			sb.append(response.enterdate.trim());
		} else {

			sb.append(sdf.format(new Date()));
		}
		sb.append("\n");
		sb.append(orderActivity.str_pos_id);
		sb.append("：");
		sb.append(CommonFileds.currentPos.pos_history_id);
		// With an order number, its short form becomes tv3's tag and is drawn as the barcode; a
		// creation error hides the image.
		if (response.user_order_sn != null) {
			sb.append("\n");
			sb.append(orderActivity.str_order_number);
			sb.append("：");
			sb.append(response.user_order_sn);
			tv3.setText(sb.toString());
			tv3.setTag(PrintUtils.getShortOrderSN(response.user_order_sn));
			try {
				Bitmap bitmap_barcode = BarcodeCreater.creatBarcode(orderActivity, tv3.getTag().toString(),
						barCodeWidth, barCodeHeight, true, 1);

				iv.setImageBitmap(bitmap_barcode);
				iv.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				iv.setVisibility(View.GONE);
			}
		} else {
			tv3.setText(sb.toString());
			iv.setVisibility(View.GONE);
		}
		// Column widths are measured last, after printAdapter holds the new goods.
		setNeedLength();
	}

  // measures the widest quantity and amount columns in GB2312 bytes
  private void setNeedLength() {
	  // Both widths restart at 0. For quantity 2.0 with unit 'pc', the text '2.0 pc' is 6 bytes;
	  // an amount of 12.5 × 2 is measured as doubleToString(25.0).
	  maxRight=0;
	  maxMiddle=0;
	  for (CreateOrderRequest.CartGoods cg : printAdapter.getCartGoodsBeans()) {
		    String left = cg.goods_qty+" "+cg.sale_unit_name;
			int length=left.getBytes(Charset.forName("GB2312")).length;
			if(maxMiddle<length){
				maxMiddle=length;
			}
			String right = CommonUtils.doubleToString(CommonUtils.getFormatNumber(cg.showPrice)
					* cg.goods_qty);
			int length2=right.getBytes(Charset.forName("GB2312")).length;
			if(maxRight<length2){
				maxRight=length2;
			}
	  }
	   	 
   }

	/**
	 * Builds the goods block from printAdapter into sb, clearing it first. A set meal's remarks
	 * print once, after its last item; a plain line's remarks follow it directly. The trailing
	 * blank line is cut at the end.
	 */
	private String getGoodsStr(StringBuffer sb) {
        // remarks of a set meal head are kept for its sub items
        String remarks = null;
        sb.setLength(0);
        CreateOrderRequest.CartGoods cartGoods;
        ArrayList<CreateOrderRequest.CartGoods> cartGoodsBeans = printAdapter.getCartGoodsBeans();
        for (int i = 0; i < cartGoodsBeans.size(); i++) {
            cartGoods = cartGoodsBeans.get(i);
            String xs = CommonUtils.doubleToString(CommonUtils
                    .getFormatNumber(cartGoods.showPrice) * cartGoods.goods_qty);
            // Remarks are taken from a meal line or a standalone line, so meal items keep their
            // meal's remarks.
            if (cartGoods.is_set_meal == 1
                    || (cartGoods.is_set_meal == 0
                    && cartGoods.set_meal_goods_id == 0
                    && cartGoods.set_meal_flag == 0)) {
                remarks = cartGoods.str_goods_tags;
            }

            // name, quantity and price line
            sb.append(!payPrinter ? (cartGoods.goods_type_name != null
                    && cartGoods.goods_type_name.trim().length() > 0 ? PrintUtils
                    .printThreeData2(
                            orderActivity,
                            PrintUtils.resetGoodsName(cartGoods) + "("
                                    + cartGoods.goods_type_name.trim() + ")",
                            cartGoods.goods_qty + " "
                                    + cartGoods.sale_unit_name, xs,
                            maxMiddle, maxRight, false) : PrintUtils
                    .printThreeData2(orderActivity, PrintUtils
                                    .resetGoodsName(cartGoods), cartGoods.goods_qty
                                    + " " + cartGoods.sale_unit_name, xs, maxMiddle,
                            maxRight, false)) : (cartGoods.goods_type_name != null
                    && cartGoods.goods_type_name.trim().length() > 0 ? PrintUtils
                    .printTwoDataK(orderActivity,
                            PrintUtils.resetGoodsName(cartGoods) + "("
                                    + cartGoods.goods_type_name.trim() + ")",
                            " " + "\u00D7" + " " + cartGoods.goods_qty
                                    + " ", true) : PrintUtils.printTwoDataK(
                    orderActivity, PrintUtils.resetGoodsName(cartGoods), " "
                            + "\u00D7" + " " + cartGoods.goods_qty + " ",
                    true))
                    + "\n");

            if (cartGoods.is_set_meal == 1
                    || (cartGoods.is_set_meal == 0 && cartGoods.set_meal_goods_id > 0)) {
                if (cartGoods.is_set_meal == 1 && cartGoods.weightqty > 0
                        && cartGoods.weightprc > 0) {
                    sb.append(cartGoods.weightqty + " x "
                            + cartGoods.weightprc
                            + orderActivity.str_rmb_flag.trim() + " = "
                            + CommonUtils.doubleToString(cartGoods.weightqty
                            * cartGoods.weightprc) + "\n");
                }

                if (cartGoods.str_specification != null
                        && cartGoods.str_specification.trim().length() > 0) {
                    sb.append(cartGoods.str_specification.trim() + "\n");
                }

                // After a meal item, remarks follow only when the next line starts a new entry or
                // this is the last line.
                if (i < (cartGoodsBeans.size() - 1)) {
                    CreateOrderRequest.CartGoods cartGoodsNext = cartGoodsBeans.get(i + 1);

                    if (cartGoodsNext.is_set_meal == 1
                            || (cartGoodsNext.is_set_meal == 0 && cartGoodsNext.set_meal_goods_id == 0)) {
                        appendRemarks(sb, remarks);
                    }
                } else {
                    appendRemarks(sb, remarks);
                }

            } else {
                if (cartGoods.weightqty > 0 && cartGoods.weightprc > 0) {
                    sb.append(cartGoods.weightqty + " x "
                            + cartGoods.weightprc
                            + orderActivity.str_rmb_flag.trim() + " = "
                            + CommonUtils.doubleToString(cartGoods.weightqty
                            * cartGoods.weightprc) + "\n");
                }

                if (cartGoods.str_specification != null
                        && cartGoods.str_specification.trim().length() > 0) {
                    sb.append(cartGoods.str_specification.trim() + "\n");
                }

                appendRemarks(sb, remarks);
            }
        }

        // Every entry ends with appendRemarks' blank line. Cutting at the last newline drops that
        // final blank, so text ending in two newlines ends in one.
        String cartGoodsStr1 = sb.substring(0, sb.lastIndexOf("\n"));

        if (!cartGoodsStr1.endsWith("\n")) {
            cartGoodsStr1 += "\n";
        }

        return cartGoodsStr1;
    }

    /**
     * Adds the trimmed remarks when present, then always one newline that separates entries.
     */
    private void appendRemarks(StringBuffer sb, String remarks) {
        if (remarks != null && remarks.trim().length() > 0) {
            sb.append(remarks.trim());
            sb.append("\n");
        }

        sb.append("\n");
    }

    /**
     * One line per voucher: its name, or the voucher id when the name is blank, plus a percent
     * when discount is above 0 (0.15 × 100 = 15). The used amount is shown as a negative absolute
     * value.
     */
    private String getCouponStr(StringBuffer sb) {
        sb.setLength(0);

        for (CreateOrderRequest.MyCardBean mcb : couponAdapter.getCardBeans()) {
            String name = "";

            if (mcb.goods_name == null || mcb.goods_name.trim().length() == 0) {
                name = mcb.user_voucher_id + "";
            } else {
                name = mcb.goods_name.trim();
            }

            if (mcb.discount > 0) {

                name += "   "
                        + CommonUtils.doubleToString2(mcb.discount * 100) + "%";
            }

            sb.append(PrintUtils.printTwoData(orderActivity, name,
                    "-" + CommonUtils.doubleToString(Math.abs(mcb.use_price)),
                    true) + "\n");
        }

        String cartGoodsStr = sb.toString();

        if (!cartGoodsStr.endsWith("\n")) {
            cartGoodsStr += "\n";
        }

        return cartGoodsStr;
    }

    /**
     * Builds ESC commands for the receipt, or for the short ticket when payPrinter is set, and
     * sends them to MyPrinter n_print times. The text comes from the preview views filled by
     * updatePrint, so updatePrint must run first.
     */
    public void print() {
        String divider = PrintUtils.getDividerStr(orderActivity) + "\n";

        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(true, CommonFileds.currentPos, esc, orderActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
        }

        esc.addSelectJustification(JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);

        // Short ticket header: the wait number if any, then printerName.
        if (payPrinter) {
            sb.setLength(0);

            if (waitNum != null && waitNum.trim().length() > 0) {
                sb.append(orderActivity.str_wait_num);
                sb.append("  ");
                sb.append(waitNum);
                sb.append("\n");
            }

            if (sb.length() > 0) {
                sb.append("\n");
            }

            sb.append(printerName + "\n");
            esc.addText(sb.toString());
        } else {
            esc.addText(tv1.getText().toString() + "\n");
        }

        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);

        if (!payPrinter) {
            esc.addText("\n" + tv2.getText().toString() + "\n");
        }

        esc.addText(divider);

        if (payPrinter) {
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
        } else {
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        }

        // getGoodsStr clears and refills sb; the header text was already taken from it.
        esc.addText(getGoodsStr(sb));

        esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
        esc.addText(divider);

        // Totals, vouchers, rounding, tendered, change, paid amount, order text and the Code128
        // barcode belong to the full receipt only.
        if (!payPrinter) {
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);

            if (payPrinter) {
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_total,
                        CommonUtils.doubleToString(customerBean.total), false)
                        + "\n");
            } else {
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_total,
                        CommonUtils.doubleToString(customerBean.total), true)
                        + "\n");
            }

            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
            esc.addText(divider);

            if (couponAdapter.getCount() > 0) {
                esc.addText(orderActivity.str_cash_coupon + "\n\n");
                String couponStr = getCouponStr(sb);
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
                esc.addText(couponStr);
                esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);
                esc.addText(divider);
            }

            if (customerBean.round_price != 0) {
                esc.addText(PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_zero,
                        CommonUtils.doubleToString(customerBean.round_price))
                        + "\n");
                esc.addText(divider);
            }

            String chargeStr;

            if (currentPayType != null && currentPayType.pos_type == 1) {
                chargeStr = PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_charge,
                        CommonUtils.doubleToString(inputCash));
            } else {
                chargeStr = PrintUtils.printTwoData(orderActivity,
                        orderActivity.str_charge,
                        CommonUtils.doubleToString(getShouldMoney()));
            }

            esc.addText(chargeStr + "\n");

            if (currentPayType != null && currentPayType.pos_type == 1) {
                String change;

                if (inputCash >= getShouldMoney()) {
                    change = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_change, CommonUtils
                                    .doubleToString(inputCash - getShouldMoney()));
                } else {
                    change = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_change, "0.00");
                }

                esc.addText(change + "\n");
            }

            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);
            esc.addText(PrintUtils.printTwoData(orderActivity,orderActivity.str_paid_amount,
                    CommonUtils.doubleToString(getShouldMoney()), true) + "\n");
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);

            esc.addText(tv3.getText().toString()+"\n");
            esc.addText("\n");
            esc.addSelectJustification(JUSTIFICATION.CENTER);
            esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
            esc.addSetBarcodeHeight((byte) 80);
            esc.addSetBarcodeWidth((byte) (int) PrintUtils
                    .getBarCodeWidth(orderActivity));
            // The barcode uses tv3's tag, set by updatePrint from the order number.
            esc.addCODE128(esc.genCodeB(tv3.getTag().toString()));
            esc.addText("\n");
        }

        esc.addSelectJustification(JUSTIFICATION.LEFT);

        // Copies after the first carry the reprint line and the current time.
        if (isPrinted) {
            esc.addText("\n");
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.ON, ENABLE.ON, ENABLE.OFF);
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_2, HEIGHT_ZOOM.MUL_2);

            esc.addText(orderActivity.strReprint);
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
            esc.addSetCharcterSize(WIDTH_ZOOM.MUL_1, HEIGHT_ZOOM.MUL_1);

            esc.addText("\n\n" + orderActivity.str_print_time + " " + sdf.format(new Date()));
        }

        esc.addPrintAndFeedLines((byte) 2);

        if (CommonFileds.currentPos != null) {
            PrintUtils.printHeaderOrFooter(false, CommonFileds.currentPos, esc, orderActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
        }

        esc.addSelectJustification(JUSTIFICATION.CENTER);

        esc.addText("\npowered by www.pos-vendor.example\n\n");
        esc.addPrintAndFeedLines((byte) 3);
        esc.addCutPaper();

        // Each copy sends the same command set, so n_print '2' prints two.
        int_n_print = Integer.parseInt(n_print);

        while (int_n_print > 0) {
            MyPrinter.getInstance(orderActivity).print(esc);
            int_n_print--;
        }

        isPrinted = true;
        payPrinter = false;
        isFirstPrinted = false;
    }

    /**
     * Prints the full receipt on the local PrinterAPI without consulting payPrinter. Each copy
     * runs in its own try, and a failing copy is skipped with no message.
     */
    public void printlocal() {
        String divider = PrintUtils.getDividerStr(orderActivity) + "\n";

        int_n_print = Integer.parseInt(n_print);
        PrinterAPI posApi = orderActivity.myNewPrinter.getLocalPrinter();

        while (int_n_print > 0) {

            try {
                posApi.setDefaultLineSpace();

                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(true, CommonFileds.currentPos, posApi, orderActivity.iv_printer_header, CommonFileds.currentPos.header_img, CommonFileds.currentPos.header);
                }

                posApi.setAlignMode(0);

                posApi.setCharSize(1, 1);
                posApi.printString(tv1.getText().toString() + "\n");
                posApi.setCharSize(0, 0);
                posApi.printString("\n" + tv2.getText().toString()+"\n");
                posApi.printString(divider);
                posApi.printString(getGoodsStr(sb));
                posApi.printString(divider);

                posApi.setCharSize(1, 1);
                posApi.printString(PrintUtils.printTwoData(orderActivity, orderActivity.str_total, CommonUtils.doubleToString(customerBean.total), true));
                posApi.setCharSize(0, 0);

                posApi.printString("\n" + divider);

                if (couponAdapter.getCount() > 0) {

                    posApi.printString(orderActivity.str_cash_coupon + "\n\n");
                    String couponStr = getCouponStr(sb);
                    posApi.setCharSize(1, 1);
                    posApi.printString(couponStr);

                    posApi.setCharSize(0, 0);
                    posApi.printString(divider);
                }

                if (customerBean.round_price != 0) {
                    posApi.printString(PrintUtils
                            .printTwoData(orderActivity, orderActivity.str_zero,
                                    CommonUtils
                                            .doubleToString(customerBean.round_price))
                            + "\n");
                    posApi.printString(divider);
                }

                String chargeStr;

                if (currentPayType != null && currentPayType.pos_type == 1) {
                    chargeStr = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_charge,
                            CommonUtils.doubleToString(inputCash));
                } else {
                    chargeStr = PrintUtils.printTwoData(orderActivity,
                            orderActivity.str_charge,
                            CommonUtils.doubleToString(getShouldMoney()));
                }

                posApi.printString(chargeStr + "\n");

                if (currentPayType != null && currentPayType.pos_type == 1) {
                    String change;

                    if (inputCash >= getShouldMoney()) {
                        change = PrintUtils
                                .printTwoData(
                                        orderActivity,
                                        orderActivity.str_change,
                                        CommonUtils
                                                .doubleToString(inputCash
                                                        - getShouldMoney()));
                    } else {
                        change = PrintUtils
                                .printTwoData(orderActivity,
                                        orderActivity.str_change, "0.00");
                    }

                    posApi.printString(change + "\n");
                }

                posApi.setCharSize(1, 1);
                posApi.printString(PrintUtils.printTwoData(orderActivity, orderActivity.str_paid_amount,
                        CommonUtils.doubleToString(getShouldMoney()))+"\n");
                posApi.setCharSize(0, 0);

                posApi.printString(tv3.getText() + "\n");

                sb.setLength(0);

                posApi.printString("\n");
                posApi.setAlignMode(1);
                posApi.setBarCodeHeight(80);
                posApi.setBarCodeWidth(2);

                // The barcode text is tv3's tag, printed as Code128 and then as plain text
                // underneath.
                sb.append(tv3.getTag().toString());

                posApi.printCode128(sb.toString());
                posApi.printString(sb.toString() + "\n");
                posApi.printFeed();

                posApi.setAlignMode(0);

                if (isPrinted) {

                    posApi.setCharSize(1, 1);
                    posApi.printString(orderActivity.strReprint);
                    posApi.setCharSize(0, 0);

                    posApi.printString("\n" + "\n" + orderActivity.str_print_time + sdf.format(new Date()));
                }

                posApi.printFeed();

                if (CommonFileds.currentPos != null) {
                    PrintUtils.printLocalHeaderOrFooter(false, CommonFileds.currentPos, posApi, orderActivity.iv_printer_footer, CommonFileds.currentPos.footer_img, CommonFileds.currentPos.footer);
                }

                posApi.setAlignMode(1);
                posApi.printString("\n" + "powered by www.pos-vendor.example" + "\n" + "\n");
                posApi.printAndFeedLine(2);
                posApi.cutPaper(66, 0);
            } catch (Exception e) {
            }

            int_n_print--;
        }

        // Unlike print(), this leaves payPrinter as it is.
        isPrinted = true;
        isFirstPrinted = false;
    }

    /**
     * Delegates a row refresh to the order activity if it is set, otherwise to the dine activity,
     * passing this fragment's send tracking and adapter.
     */
    public void refreshPrintersAdapter(String ip, int connectStatusFlag, String wait_num) {
        if (CommonFileds.orderActivity != null) {
            CommonFileds.orderActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus,
                    printersAdapter);
        } else if (CommonFileds.dineActivity != null) {
            CommonFileds.dineActivity.refreshPrintersAdapter(ip, connectStatusFlag, wait_num, hmTcpSendStatus,
                    printersAdapter);
        }
    }

    /**
     * Enables or disables the three action buttons together and swaps their backgrounds. Requests
     * disable them first, so taps during a request do nothing.
     */
    private void setButtonClickable(boolean bl) {
        tv_right.setClickable(bl);
        tv_right_print.setClickable(bl);
        tv_create_no_pay.setClickable(bl);

        if (bl) {
            tv_right.setBackgroundResource(R.drawable.bg_ffa718);
            tv_right_print.setBackgroundResource(R.drawable.bg_ffa718);
            tv_create_no_pay
                    .setBackgroundResource(R.drawable.bg_ffa718);
        } else {
            tv_right.setBackgroundResource(R.drawable.bg_closed);
            tv_right_print.setBackgroundResource(R.drawable.bg_closed);
            tv_create_no_pay
                    .setBackgroundResource(R.drawable.bg_closed);
        }
    }

    /**
     * Runs 'ping -c 1 -w 3' and reads all its output. It returns 'fail' when the output contains
     * '100%' or is empty, 'success' otherwise, and '' when an exception occurs before either.
     */
    public String Ping(String strIpAddress) {
        Process p = null;
        String strResult = "";
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -w 3 " + strIpAddress);
            InputStream ins = p.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));
            StringBuffer sbf = new StringBuffer();
            String str = null;
            while ((str = br.readLine()) != null) {
                sbf.append(str);
            }
            // 断开流
            ins.close();
            br.close();

            // 100% packet loss or no output means the host is unreachable
            if (sbf.toString().indexOf("100%") != -1 || sbf.toString().equals("")) {
                strResult = "fail";
            } else {
                strResult = "success";
            }
            if (p != null) {
                p.waitFor();
                p.exitValue();
                p.destroy();
                p = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Ping", e.getMessage());
        }
        return strResult;
    }

    /**
     * Due amount: total minus deductMoney, formatted, so 50.00 - 12.00 gives 38.00.
     */
    private double getShouldMoney() {
        return CommonUtils.getFormatNumber(customerBean.total - customerBean.deductMoney);
    }

    /**
     * Summary under the total: the goods total, the deduction when above 0, and the rounding when
     * non-zero, separated by four spaces.
     */
    private void setTvServiceCharge() {
        StringBuffer stringBuffer = new StringBuffer();
        //商品总金额
        stringBuffer.append(orderActivity.str_total_commodity_price);
        stringBuffer.append(" ");
        stringBuffer.append(CommonUtils.doubleToString(customerBean.total));
        //抵扣金额
        if (customerBean.deductMoney > 0) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("    ");
            }
            stringBuffer.append(orderActivity.str_deduction_amount);
            stringBuffer.append(" -");
            stringBuffer.append(CommonUtils.doubleToString(customerBean.deductMoney));
        }
        //四舍五入
        if (customerBean.round_price != 0.0) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("    ");
            }
            stringBuffer.append(orderActivity.str_zero);
            stringBuffer.append(" ");
            stringBuffer.append(CommonUtils.doubleToString(customerBean.round_price));
        }
        if (stringBuffer.length() > 0) {
            tv_service_fee.setText(stringBuffer.toString());
            tv_service_fee.setVisibility(View.VISIBLE);
        } else {
            tv_service_fee.setText("");
            tv_service_fee.setVisibility(View.GONE);
        }
    }


    /**
     * Reports a terminal-approved payment with the terminal fields and the raw reply. Without
     * network it returns silently. Status 1 stops both timers and shows the receipt. Other
     * statuses show fail dialog 9, and -1 also shows the search button.
     */
    private void setGpapPaySuccess(final GpapBackOrderMessage gpapBackOrderMessage, boolean is_pay_force, String globalPayJson) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        final AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = globalPayJson;
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        if (gpapBackOrderMessage != null) {
            request.amt = gpapBackOrderMessage.data.amt;
            request.cardType = gpapBackOrderMessage.data.cardType;
            request.ecrRef = gpapBackOrderMessage.data.ecrRef;
            request.merchantID = gpapBackOrderMessage.data.merchantID;
            request.merchantName = gpapBackOrderMessage.data.merchantName;
            request.traceNo = gpapBackOrderMessage.data.traceNo;
            request.txnDate = gpapBackOrderMessage.data.txnDate;
            request.txnTime = gpapBackOrderMessage.data.txnTime;
            request.terminalId = gpapBackOrderMessage.data.terminalId;
        }
        orderActivity.mAPIService.setPosOrderPaySuccess2(orderActivity.sessionId, request).enqueue(new retrofit2.Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();

                    if (askOrderStatusResponse != null) {
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = askOrderStatusResponse.cash_sum;
                            askOrderStatusResponse.order_sn = askOrderStatusResponse.user_order_sn;
                            success(askOrderStatusResponse);
                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });


    }

    /**
     * Same report for the tplpay_id 19 reply, carrying its amount, brand and message id.
     */
    private void setGpapPayMeSuccess(final GpapPayMeResponse gpapPayMeResponse, boolean is_pay_force, String globalPayJson) {
        if (!CommonUtils.isNetworkConnected(orderActivity)) {
            return;
        }
        final AskOrderStatus.SetPostOrderPaySuccessRequest request = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        request.order_sn = orderSn;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = orderActivity.userId;
        request.tplpay_id = currentPayType.tplpay_id;
        request.is_print = customerBean.is_print;
        request.is_pay_force = is_pay_force;
        request.global_pay_json = globalPayJson;
        tv_search_result.setVisibility(View.GONE);
        if (is_pay_force) {
            waitDialog.showDialog(null, false);
        }
        if (gpapPayMeResponse != null) {
            request.transAmt = gpapPayMeResponse.data.transAmt;
            request.paymentBrand = gpapPayMeResponse.data.paymentBrand;
            request.msgId = gpapPayMeResponse.data.msgId;
        }
        orderActivity.mAPIService.setPosOrderPaySuccess2(orderActivity.sessionId, request).enqueue(new retrofit2.Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (askOrderStatusResponse != null) {
                        if (askOrderStatusResponse.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (askOrderStatusResponse.status == 1) {
                            askOrderStatusTime = System.currentTimeMillis();
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            CommonFileds.currentPos.cash_sum = askOrderStatusResponse.cash_sum;
                            askOrderStatusResponse.order_sn = askOrderStatusResponse.user_order_sn;
                            success(askOrderStatusResponse);
                        } else if (askOrderStatusResponse.status == -1) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                            orderSn = request.order_sn;
                            tv_search_result.setVisibility(View.VISIBLE);
                        } else if (askOrderStatusResponse.status == 0) {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        } else {
                            payFailDialog.showPayFailDialog(9, orderActivity.getString(R.string.str_reason) + "：" + askOrderStatusResponse.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                waitDialog.dismiss();
            }
        });


    }

    /**
     * Called with each raw terminal reply. Work moves to the UI thread and branches on
     * currentPayType at that moment. ack and nak are recognized by substring, and anything else is
     * treated as a result. Success codes are '00' for 16, '0' for 18, and '00' or '0' for 19.
     */
    @Override
    public void responseGpapMessage(final String GpapMessage) {
        Log.e("GPAGTCPRESPONSE", GpapMessage);
        orderActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                showOrderStatusDialog.updateMsg(GpapMessage);
                if (currentPayType.tplpay_id == 16) {//GPAP
                    // Each branch first writes the raw reply to that type's log file.
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "GPAP_LOG.txt");
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                        if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                        } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                        }
                    } else {
                        final GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, GpapMessage);
                        if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && gpapBackOrderMessage.data.rspCode.equals("00")) {
                            setGpapPaySuccess(gpapBackOrderMessage, false, GpapMessage);
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                        } else {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            // Without rspText, the status letter picks the reason: P busy, A
                            // approved, R rejected, anything else timeout.
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Rejected");
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                }
                            } else {
                                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapBackOrderMessage.data.rspText);
                            }
                        }
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                        // An ack goes back after success and failure alike, then the connection is
                        // closed.
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        if (gpapTcpClient.getTcpConnceStatus()) {
                            gpapTcpClient.setDisconnect();
                        }
                    }
                } else if (currentPayType.tplpay_id == 18) {//OCTOPUS
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "OCTOPUS_LOG.txt");
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                        if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                        } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                        }
                    } else {
                        final GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, GpapMessage);
                        if (gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && gpapBackOrderMessage.data.rspCode.equals("0")) {
                            setGpapPaySuccess(gpapBackOrderMessage, false, GpapMessage);
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                        } else {
                            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            if (gpapBackOrderMessage.data.rspText == null) {
                                if (gpapBackOrderMessage.data.status != null) {
                                    if (gpapBackOrderMessage.data.status.equals("P")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                    } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                    } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Rejected");
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                }
                            } else {
                                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapBackOrderMessage.data.rspText);
                            }
                        }
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspCode);
                        showOrderStatusDialog.updateMsg(gpapBackOrderMessage.data.rspText);
                        gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                        if (gpapTcpClient.getTcpConnceStatus()) {
                            gpapTcpClient.setDisconnect();
                        }
                    }
                } else if (currentPayType.tplpay_id == 19) {//Payme
                    FileUtils.writeTxtToFile(GpapMessage, CommonFileds.logPath, "PAYME_LOG.txt");
                    if (GpapMessage != null && (GpapMessage.contains("\"dataType\":\"ack\"") || GpapMessage.contains("\"dataType\":\"nak\""))) {
                        try {
                            GpapBackSureMessage gpapBackSureMessage = gson.fromJson(GpapMessage, GpapBackSureMessage.class);
                            if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("ack")) {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_success));
                            } else if (gpapBackSureMessage.dataType != null && gpapBackSureMessage.dataType.equals("nak")) {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_order_sure_fail));
                            }
                        } catch (Exception e) {
                            Toast.makeText(orderActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The 19 branch is wrapped in try, so a parse error shows as a toast.
                        try {
                            final GpapPayMeResponse gpapPayMeResponse = gson.fromJson(GpapMessage, GpapPayMeResponse.class);
                            if (gpapPayMeResponse != null && gpapPayMeResponse.data.resultCode != null && (gpapPayMeResponse.data.resultCode.equals("00") || gpapPayMeResponse.data.resultCode.equals("0"))) {
                                setGpapPayMeSuccess(gpapPayMeResponse, false, GpapMessage);
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_success));
                            } else {
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_pay_fail));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                // Without errorDetail, procFlag picks the reason: 5 busy, 0
                                // approved, 2 failed, anything else timeout.
                                if (gpapPayMeResponse.data.errorDetail == null) {
                                    if (gpapPayMeResponse.data.procFlag != null) {
                                        if (gpapPayMeResponse.data.procFlag.equals("5")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Terminal Busy");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("0")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Approved");
                                        } else if (gpapPayMeResponse.data.procFlag.equals("2")) {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Failed");
                                        } else {
                                            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                        }
                                    } else {
                                        payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + "Timeout");
                                    }
                                } else {
                                    payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "："  + gpapPayMeResponse.data.errorDetail);
                                }
                            }
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.resultCode);
                            showOrderStatusDialog.updateMsg(gpapPayMeResponse.data.errorDetail);
                            gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                            if (gpapTcpClient.getTcpConnceStatus()) {
                                gpapTcpClient.setDisconnect();
                            }
                        } catch (Exception e) {
                            Toast.makeText(orderActivity, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests a batch number for the store. On resultCode '00', today's date and the batch are
     * saved, so onCreateView and resetAll skip sign-in for the rest of the day, and a native pay
     * that failed earlier is retried. Every outcome ends in a toast.
     */
    private void getAhrcuSignIn() {
        AhrcuSignIn.AhrcuSignInRequest request = new AhrcuSignIn.AhrcuSignInRequest();
        request.storeid = CommonFileds.currentStore.stores_id;

        Call<AhrcuSignIn.AhrcuSignInResponse> call = orderActivity.mAPIService.ahrcuSignIn(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuSignIn.AhrcuSignInResponse>() {
            @Override
            public void onResponse(Call<AhrcuSignIn.AhrcuSignInResponse> call, Response<AhrcuSignIn.AhrcuSignInResponse> response) {
                if (response != null) {
                    AhrcuSignIn.AhrcuSignInResponse body = response.body();
                    if (body != null && body.resultCode != null) {
                        if (body.resultCode.equals("00")) {
                            //签到成功，记录签到日期，这样不用每次都签到
                            sessionManager.putSessionInfoSettings("ahrcu_sign_time", nowTime);
                            sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", body.batchNo);
                            ahrcuSignInTime = nowTime;
                            batchNo = body.batchNo;
                            if (isNeedRePay) {
                                callAhrcuNativePay();
                            }

                            Toast.makeText(orderActivity, "" + body.resultMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(orderActivity, "" + body.resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(orderActivity, orderActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(orderActivity, orderActivity.getString(R.string.str_msg3), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AhrcuSignIn.AhrcuSignInResponse> call, Throwable t) {
                Toast.makeText(orderActivity, t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Charges a payment code scanned from the customer for the pending order. Success needs
     * resultCode '00' and orderStatus '3' and is reported with the reply's ids. Otherwise the
     * reply's cposOrderId is kept and the query loop restarts in 10 s.
     */
    public void callAhrcuMicroPay(String payCode) {
        //复杂一点，agricb先扫用户二维码，判断失败后暂停一定的时间，再进行查询
        if (currentPayType.tplpay_id != 17) {
            return;
        }
        // Without today's sign-in, only the status dialog text changes.
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
            return;
        }
        // Each request takes the next trace number, which is saved before sending.
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuMicroPay.AhrcuMicroPayRequest request = new AhrcuMicroPay.AhrcuMicroPayRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
        request.nonceStr = orderSn;
        request.outTradeNo = orderSn;
        request.payCode = payCode;
        request.traceNo = df.format(baseTraceNo);
        Call<AhrcuMicroPay.AhrcuMicroPayResponse> call = orderActivity.mAPIService.ahrcuMicroPay(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuMicroPay.AhrcuMicroPayResponse>() {
            @Override
            public void onResponse(Call<AhrcuMicroPay.AhrcuMicroPayResponse> call, Response<AhrcuMicroPay.AhrcuMicroPayResponse> response) {
                if (response != null) {
                    AhrcuMicroPay.AhrcuMicroPayResponse body = response.body();
                    if (body != null) {
                        if (body.resultCode != null && body.resultCode.equals("00") && body.orderStatus.equals("3")) {
                            //交易成功
                            showOrderStatusDialog.updateMsg(body.resultMessage);
                            //更新订单好返回给服务器保存
                            AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                            request.order_sn = orderSn;
                            request.stores_id = CommonFileds.currentStore.stores_id;
                            request.userid = orderActivity.userId;
                            request.tplpay_id = currentPayType.tplpay_id;
                            request.is_print = customerBean.is_print;
                            request.outTradeNo = orderSn;
                            request.cposOrderId = body.cposOrderId;
                            request.itpOrderId = body.itpOrderId;
                            request.nonceStr = "";
                            request.mchtRefundNo = "";
                            request.traceNo = body.traceNo;
                            request.tradeChannel = body.tradeChannel;
                            request.refundAmount = body.transAmount;
                            isAhrcuPaying = false;
                            tempCposOrderId = body.cposOrderId;
                            CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            setAhrcuPaySuccess(request, false);
                        } else {
                            if (body.cposOrderId != null) {
                                tempCposOrderId = body.cposOrderId;
                            }
                            //未成功，延迟再进行查询
                            handler.removeMessages(4);
                            handler.sendEmptyMessageDelayed(4, 10000L);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AhrcuMicroPay.AhrcuMicroPayResponse> call, Throwable t) {
            }
        });
    }

    /**
     * One query of the message 4 loop, with a fresh trace number and the last cposOrderId. Only
     * resultCode '00' with orderStatus '3' acts: the loop stops and the payment is reported. Other
     * replies leave the loop running.
     */
    private void callAhrcuOrderQuery() {
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuOrderQuery.AhrcuOrderQueryRequest request = new AhrcuOrderQuery.AhrcuOrderQueryRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.nonceStr = orderSn;
        request.outTradeNo = orderSn;
        request.cposOrderId = tempCposOrderId;
        request.itpOrderId = "";
        request.traceNo = df.format(baseTraceNo);
        Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call = orderActivity.mAPIService.ahrcuOrderQuery(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuOrderQuery.AhrcuOrderQueryResponse>() {
            @Override
            public void onResponse(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Response<AhrcuOrderQuery.AhrcuOrderQueryResponse> response) {
                if (response != null) {
                    AhrcuOrderQuery.AhrcuOrderQueryResponse body = response.body();
                    if (body != null) {
                        if (body.resultCode != null && body.resultCode.equals("00") && body.orderStatus.equals("3")) {
                            //交易成功
                            //更新订单好返回给服务器保存
                            AskOrderStatus.SetAhrcuOrderPaySuccessRequest request = new AskOrderStatus.SetAhrcuOrderPaySuccessRequest();
                            request.order_sn = orderSn;
                            request.stores_id = CommonFileds.currentStore.stores_id;
                            request.userid = orderActivity.userId;
                            request.tplpay_id = currentPayType.tplpay_id;
                            request.is_print = customerBean.is_print;
                            request.outTradeNo = body.outTradeNo;
                            request.cposOrderId = body.cposOrderId;
                            request.itpOrderId = body.itpOrderId;
                            request.nonceStr = "";
                            request.mchtRefundNo = "";
                            request.traceNo = body.traceNo;
                            request.tradeChannel = body.tradeChannel;
                            request.refundAmount = body.transAmount;
                            handler.removeMessages(4);
                            iv_native_scan.setVisibility(View.GONE);
                            isAhrcuPaying = false;
                            CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            setAhrcuPaySuccess(request, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AhrcuOrderQuery.AhrcuOrderQueryResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Reports a tplpay_id 17 payment through setPosOrderPaySuccess3. Status 1 stops all three
     * timers and shows the receipt. Other statuses reset locally, restoring orderSn on -1 for the
     * search button.
     */
    private void setAhrcuPaySuccess(final AskOrderStatus.SetAhrcuOrderPaySuccessRequest request, boolean is_pay_force) {
        request.is_pay_force = is_pay_force;
        Call<AskOrderStatus.AskOrderStatusResponse> call = orderActivity.mAPIService.setPosOrderPaySuccess3(orderActivity.sessionId, request);
        call.enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse> response) {
                if (response != null) {
                    AskOrderStatus.AskOrderStatusResponse body = response.body();
                    if (body != null) {
                        if (body.status == -5) {
                            CommonUtils.reLogin(orderActivity);
                        } else if (body.status == 1) {
                            //支付成功
                            askOrderStatusTime = System.currentTimeMillis();
                            tv_right1.setVisibility(View.GONE);
                            handler.removeMessages(2);
                            handler.removeMessages(1);
                            handler.removeMessages(4);
                            CommonFileds.currentPos.cash_sum = body.cash_sum;
                            body.order_sn = body.user_order_sn;
                            success(body);
                        } else {
                            //支付失败，比如订单已付款等其他原因;也有可能是更新到服务器失败
                            askToCancelOrder(false, false);
                            if (body.status == -1) {
                                orderSn = request.order_sn;
                                tv_search_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Requests a QR for the pending order, shows it, and starts the query loop. A missing sign-in
     * or a rejected request sets isNeedRePay and offers sign-in with flag 8; a network error or an
     * empty reply offers a retry with flag 7.
     */
    private void callAhrcuNativePay() {
        //native方式，先生成支付码订单，然后第一次查询，再轮询
        isNeedRePay = false;
        // Expiry is armed first, so each early-exit path below removes message 2.
        handler.sendEmptyMessageDelayed(2, 300 * 1000);
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        showOrderStatusDialog.updateMsg("等待顾客扫描二维码或者扫描顾客二维码");
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            showOrderStatusDialog.updateMsg("未获取到批次号batchNo");
            handler.removeMessages(2);
            showOrderStatusDialog.dismiss();
            isNeedRePay = true;
            payFailDialog.showPayFailDialog(8, orderActivity.getString(R.string.str_reason) + "：未获取到批次号batchNo");
            return;
        }
        // The trace number is advanced and saved before the request is built.
        baseTraceNo += 1;
        sessionManager.putSessionInfoSettings("", "" + baseTraceNo);
        AhrcuNativePay.AhrcuNativePayRequest request = new AhrcuNativePay.AhrcuNativePayRequest();
        request.storeid = CommonFileds.currentStore.stores_id;
        request.batchNo = batchNo;
        request.traceNo = df.format(baseTraceNo);
        request.outTradeNo = orderSn;
        // The amount is the roundOff2 string of price × 100.
        request.transAmount = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
        request.nonceStr = orderSn;
        Call<AhrcuNativePay.AhrcuNativePayResponse> call = orderActivity.mAPIService.ahrcuNativePay(orderActivity.sessionId, request);
        call.enqueue(new Callback<AhrcuNativePay.AhrcuNativePayResponse>() {
            @Override
            public void onResponse(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Response<AhrcuNativePay.AhrcuNativePayResponse> response) {
                if (response != null) {
                    AhrcuNativePay.AhrcuNativePayResponse body = response.body();
                    if (body != null) {
                        if (body != null && body.resultCode != null && body.resultCode.equals("00")) {
                            tempCposOrderId = body.cposOrderId;
                            //显示二维码
                            String qr_base64 = new String(Base64.decode(body.qrUrl.getBytes(), Base64.DEFAULT));
                            try {
                                // qrUrl is Base64 text; the decoded content is drawn as a 200 ×
                                // 200 QR bitmap.
                                ahrcuBitmap = CommonUtils.createCode(qr_base64, BarcodeFormat.QR_CODE, 200, 200);
                                updateNativePayQR(ahrcuBitmap);
                                isAhrcuPaying = true;
                                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            // The first query runs after 10 s, then every ahrcuPayStatusSpace.
                            handler.sendEmptyMessageDelayed(4, 10000L);
                        } else {
                            handler.removeMessages(2);
                            showOrderStatusDialog.dismiss();
                            isNeedRePay = true;
                            payFailDialog.showPayFailDialog(8, "原因：" + body.resultMessage + ",batchNo = " + batchNo);
                        }
                    }
                } else {
                    handler.removeMessages(2);
                    payFailDialog.showPayFailDialog(7, "原因：nativePay没有返回数据,batchNo = " + batchNo);
                }
            }

            @Override
            public void onFailure(Call<AhrcuNativePay.AhrcuNativePayResponse> call, Throwable t) {
                handler.removeMessages(2);
                payFailDialog.showPayFailDialog(7, "原因：" + t.toString() + ",batchNo = " + batchNo);
            }
        });
    }
}
