/*
 * Runs the payment screen for one vending order: it reads the created order from the launching
 * intent, shows the goods and price, and picks a payment path by pay_id. For pay_id 13 it loads a
 * payment page in a WebView and polls the server every three seconds until the order shows as
 * paid. For 16, 18 and 19 it sends a sale message over the shared TCP client and waits for the
 * terminal's replies in responseGpapMessage. A success stores the order locally, shows a success
 * dialog and moves to the thank-you screen after three seconds; otherwise vmCancelOrder cancels
 * the order on the server and closes the screen. A countdown of payTimeout milliseconds bounds
 * each attempt, and a second ten-second countdown bounds the failure dialog.
 */
package com.jalridor.pos.vendingmachine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapBackSureMessage;
import com.jalridor.pos.order.bean.GpapOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeRequest;
import com.jalridor.pos.order.bean.GpapPayMeResponse;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCancelRequest;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCancelResponse;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.jalridor.pos.vendingmachine.bean.VendingGoodsData;
import com.jalridor.pos.vendingmachine.vendingdialog.VendPayFailDialog;
import com.jalridor.pos.vendingmachine.view.PaySuccessDialog;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements GPAPInterface so the shared GPAPTcpClient can deliver terminal replies to
 * responseGpapMessage; onClick handles only the close icon.
 */
public class VendingPayActivity extends Activity implements View.OnClickListener,GPAPInterface {
    private ImageView iv_goods_img,iv_close,iv_gp_dis;
    private TextView tv_good_name,tv_good_price,tv_count_down,tv_pay_name,tv_pay_type_introduce,iv_gpap_pic,tv_zi_goods;
    private RoundedImageView iv_pay_type;
    private APIService mAPIService;
    private SessionManager sessionManager;

    /**
     * Order created before this screen opened and passed in through the intent; its pay_id selects
     * the payment path, and its order_sn, org_price, table_flag and vending_arr feed every request
     * built here.
     */
    private TangShiVMCreateOrderResponse tangShiVMCreateOrderResponse;

    /**
     * Intent extras read in initIntent; gpapIp and gpapPort come from preferences instead.
     */
    private String img, goodsName, type, pay_name,gpapIp,gpapPort;
    /**
     * Length of the payment countdown in milliseconds; initIntent defaults it to 60000 when the
     * extra is absent.
     */
    private int payTimeout;

    private WaitDialog waitDialog;
    private String sessionId, userId,language_type;

    public DataBaseHelper dataBaseHelper;

    /**
     * Static and filled by other code before this activity starts; setValue reads its names and
     * set-meal rules on entry, so it must already hold the selected goods.
     */
    public static GoodsBean currentGoodsBean;//当前选中的主商品
    private RelativeLayout ll_pay_me;
    private LinearLayout ll_gpap,pay_me_progress,ll_alipay_wechatpay;
    private WebView wv_pay_me;

    /**
     * Gap between status polls for pay_id 13, 3000 ms.
     */
    private final long askOrderStatusSpace = 3 * 1000;
    /**
     * Main-thread handler with two messages: 1 runs one status poll and schedules the next one 3 s
     * later until isOrderCancel is set; 2 closes the success dialog and moves on to the thank-you
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the first poll needs to hide the progress view; that poll runs one
                    // second after the payment page has finished loading.
                    if(pay_me_progress.getVisibility() == View.VISIBLE){
                        pay_me_progress.setVisibility(View.GONE);
                    }
                    // The poll is asynchronous, so the next one is scheduled without waiting for
                    // this one's answer.
                    askOrderStatus();
                    // The chain stops here once vmCancelOrder has set the flag; a success stops it
                    // instead by removing the pending message 1.
                    if(!isOrderCancel){
                        handler.sendEmptyMessageDelayed(1,askOrderStatusSpace);
                    }
                    break;
                case 2:
                    // Dismissed before leaving so the dialog's window does not outlive the
                    // activity.
                    if(paySuccessDialog!=null){
                        paySuccessDialog.dismiss();
                    }
                    // Stops the flicker started in initView before the activity goes away.
                    AnimationUtils.clearAnimation(iv_gpap_pic);
                    Intent intent = new Intent(VendingPayActivity.this, ThxWelcomeActivity.class);
                    startActivity(intent);
                    VendingPayActivity.this.finish();
                    break;
            }
        }
    };

    private PaySuccessDialog paySuccessDialog;

    private GPAPTcpClient gpapTcpClient;

    /**
     * cd bounds the whole payment and cd_pay_fail bounds the failure dialog; setCountDown rebuilds
     * both.
     */
    private CountDownTimer cd,cd_pay_fail;
    /**
     * Set by vmCancelOrder so the polling loop in the handler does not reschedule itself after
     * cancellation.
     */
    boolean isOrderCancel = false;
    /**
     * Guards the polled success flow. Polls go out every 3 s and their responses can overlap, so
     * without this flag two responses with status 1 would show the dialog, insert the local record
     * and schedule navigation twice.
     */
    private boolean isPaySuccessHandled = false;
    private VendPayFailDialog vendPayFailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the two flags make the window
        // full-screen and keep the display on during the payment.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vending_pay);

        // The success dialog is built here, before any path can reach the success flow.
        waitDialog = new WaitDialog(this);
        paySuccessDialog = new PaySuccessDialog(this);
        sessionManager = SessionManager.getInstance(this);

        // Terminal address stored in preferences. If either value is null, the client is not set
        // up and only a toast appears, and isTcpConnect later reports false.
        gpapIp = LocalPreference.getInstance(VendingPayActivity.this).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(VendingPayActivity.this).getString("gpap_port");


        dataBaseHelper = DataBaseHelper.getInstance(this);

        // Chooses which of the four hard-coded text sets the screen shows; null gets the same
        // traditional Chinese text as hk.
        language_type = LocalPreference.getInstance(VendingPayActivity.this).getString("language_type");

        // The TCP client is a process-wide singleton; registering this activity as its listener
        // routes every later terminal reply to responseGpapMessage.
        gpapTcpClient = GPAPTcpClient.getInstance();
        gpapTcpClient.setPayFragmentListener(VendingPayActivity.this);

        // The ip and port read above are passed on only when the client has no baseTCPClient yet;
        // an existing client keeps whatever address it was set up with.
        if(gpapTcpClient.baseTCPClient == null){
            if (gpapIp != null) {
                if (gpapPort != null) {
                    // Integer.valueOf throws NumberFormatException for an empty or non-numeric
                    // port string, which would end onCreate here.
                    gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
                } else {
                    Toast.makeText(VendingPayActivity.this, getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(VendingPayActivity.this, getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }



        // Order matters. initIntent supplies the order and payTimeout, initService the session
        // ids, initView the widgets that initWebView and setValue use, and setValue creates the
        // countdowns and may already send the sale before initDialog builds the failure dialog.
        initIntent();
        initService();

        initView();
        initWebView();
        setValue();
        initDialog();
    }

    /**
     * Builds the failure dialog. Its confirm button and the ten-second cd_pay_fail timer are the
     * two ways out of it, and both cancel the order without returning the vending machine screen
     * to its main page.
     */
    private void initDialog() {
        vendPayFailDialog = new VendPayFailDialog(VendingPayActivity.this);
        vendPayFailDialog.setOnListener(new VendPayFailDialog.OnListener() {
            @Override
            public void confirm() {
                //用戶点击确定
                if (gpapTcpClient.getTcpConnceStatus()) {
                    // Drops the terminal connection before cancelling, and only when it reports as
                    // connected.
                    gpapTcpClient.setDisconnect();
                }
                // Both timers are stopped so neither onFinish calls vmCancelOrder a second time.
                cd.cancel();
                cd_pay_fail.cancel();
                vmCancelOrder(false);
            }
        });

    }

    /**
     * Rounds half up to two decimals through BigDecimal: 3.456 gives 3.46 and 3.454 gives 3.45.
     */
    public double getFormatNumber(double input) {
        BigDecimal b1 = new BigDecimal(input);
        return b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * Formats after rounding so the text always has two decimals: 8 becomes "8.00".
     */
    public String doubleToString(double value) {
        double number = getFormatNumber(value);
        return String.format("%.2f", number);
    }
    /**
     * Fills the screen from the order and the selected goods, then picks the payment path by
     * pay_id. Each of the four recognised paths creates and starts the countdown, and any other
     * pay_id closes the screen straight away.
     */
    private void setValue() {
        tv_zi_goods.setText("");
        // Set-meal components are listed only for a set meal with at least one rule group;
        // otherwise the sub-goods view is hidden.
        if (currentGoodsBean.is_set_meal == 1 && currentGoodsBean.sm_rule != null && currentGoodsBean.sm_rule.size() > 0) {
            tv_zi_goods.setVisibility(View.VISIBLE);
            for(DietTypeBean dietTypeBean : currentGoodsBean.sm_rule){
                for(FoodTypeBean vm_sm_rule_list : dietTypeBean.sm_rule_list){
                    // An item with goods_name Tea, shop_price 8 and isdefault 2 appends "—— Tea
                    // 8.00  x2"; items whose isdefault is 0 or less are left out.
                    if(vm_sm_rule_list.isdefault > 0){
                        tv_zi_goods.append("—— "+ vm_sm_rule_list.goods_name + "  "
                                + doubleToString(vm_sm_rule_list.shop_price)+ "  "
                                + "x" + vm_sm_rule_list.isdefault + "\n");
                    }
                }
            }

        } else {
            tv_zi_goods.setVisibility(View.GONE);
        }

        // The price shown is the order's org_price, not the goods' own price.
        if(tangShiVMCreateOrderResponse != null){
            tv_good_price.setText(CommonUtils.roundOff(CommonUtils.getFormatNumber(tangShiVMCreateOrderResponse.org_price)));
        }


        // Skipped for a null or empty img extra, which leaves the layout's own image.
        if(img!=null&&img.length()>0){
            CommonUtils.loadImageGlide(this,img, iv_goods_img, R.drawable.icon_pos);
        }

        // The name follows language_type. Null falls back to goods_name, and any value other than
        // en, cn or hk leaves the view as the layout set it.
        if(language_type == null){
            tv_good_name.setText(""+currentGoodsBean.goods_name);
        }else if(language_type.equals("en")){
            tv_good_name.setText(""+currentGoodsBean.en_goods_name);
        }else if(language_type.equals("cn")){
            tv_good_name.setText(""+currentGoodsBean.zh_cn_goods_name);
        }else if(language_type.equals("hk")){
            tv_good_name.setText(""+currentGoodsBean.zh_hk_goods_name);
        }

        // pay_id 13 is the only path that pays through the WebView and server polling; no sale
        // goes to the terminal.
        if (tangShiVMCreateOrderResponse.pay_id == 13) {
            setCountDown(payTimeout);
            // cd is created only by setCountDown, so every branch builds it just before starting
            // it; later calls to cd.cancel rely on one of these branches having run.
            cd.start();
            ll_gpap.setVisibility(View.GONE);
            ll_pay_me.setVisibility(View.VISIBLE);
            tv_pay_name.setVisibility(View.GONE);


            // Loads the payment page for this order_sn; its onPageFinished starts the status
            // polling.
            wv_pay_me.loadUrl(CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/" + tangShiVMCreateOrderResponse.order_sn);

            iv_pay_type.setBackgroundResource(R.drawable.payme_icon);
            // Instruction text follows the same language rule as the name, with null getting the
            // traditional Chinese text.
            if(language_type == null){
                tv_pay_type_introduce.setText("1. 打開PayMe App\n2. 點擊「掃描」\n3. 掃描下列二維碼");
            }else if(language_type.equals("en")){
                tv_pay_type_introduce.setText("1. Open PayMe App\n2. Click「Scan」\n3. Scan the following QR code");
            }else if(language_type.equals("cn")){
                tv_pay_type_introduce.setText("1. 打开PayMe App\n2. 点击「扫描」\n3. 扫描下列二维码");
            }else if(language_type.equals("hk")){
                tv_pay_type_introduce.setText("1. 打開PayMe App\n2. 點擊「掃描」\n3. 掃描下列二維碼");
            }
        }else if (tangShiVMCreateOrderResponse.pay_id == 16) {//信用卡支付
            setCountDown(payTimeout);
            cd.start();
            // The close icon is hidden while a terminal payment runs, so the attempt ends through
            // the countdown, the terminal's reply or the failure dialog.
            iv_close.setVisibility(View.GONE);
            ll_gpap.setVisibility(View.VISIBLE);
            ll_pay_me.setVisibility(View.GONE);
            tv_pay_name.setVisibility(View.GONE);
            // When the type extra equals the string checked here, the screen switches to the QR
            // layout, and gotoGpapPay also sets qr to "Y" in the sale data.
            if(type!=null&&"alipay".equals(type)){//支付宝和微信支付的时候
                tv_pay_type_introduce.setVisibility(View.GONE);
                ll_alipay_wechatpay.setVisibility(View.VISIBLE);
                iv_pay_type.setBackgroundResource(R.drawable.alipay_wechatpay_icon);
                iv_gp_dis.setVisibility(View.GONE);
                iv_gp_dis.setImageResource(R.drawable.alipay_wechatpay_dis);
            }else{
                if(language_type == null){
                    tv_pay_type_introduce.setText("請付款(Visa payWave, Master PayPass)");
                }else if(language_type.equals("en")){
                    tv_pay_type_introduce.setText("Please make payment(Visa payWave, Master PayPass)");
                }else if(language_type.equals("cn")){
                    tv_pay_type_introduce.setText("请付款(Visa payWave, Master PayPass)");
                }else if(language_type.equals("hk")){
                    tv_pay_type_introduce.setText("請付款(Visa payWave, Master PayPass)");
                }
                iv_pay_type.setBackgroundResource(R.drawable.visa_master_icon);
                iv_gp_dis.setImageResource(R.drawable.visa_master_pic);
            }
            // Sends the sale at once; if the connection check fails, cancellation starts before
            // onCreate returns.
            gotoGpapPay();
        }else if (tangShiVMCreateOrderResponse.pay_id == 18) {//八达通
            setCountDown(payTimeout);
            cd.start();
            iv_close.setVisibility(View.GONE);
            ll_gpap.setVisibility(View.VISIBLE);
            ll_pay_me.setVisibility(View.GONE);
            tv_pay_name.setVisibility(View.GONE);
            if(language_type == null){
                tv_pay_type_introduce.setText("請把信用卡/手機貼近感應區，待感應區下屏幕顯示「交易成功」為止");
            }else if(language_type.equals("en")){
                tv_pay_type_introduce.setText("Please place your credit card/phone close to the sensing area and wait until the screen below the sensing area displays 「Transaction Successful」");
            }else if(language_type.equals("cn")){
                tv_pay_type_introduce.setText("请把信用卡/手机贴近感应区，待感应区下屏幕显示「交易成功」为止");
            }else if(language_type.equals("hk")){
                tv_pay_type_introduce.setText("請把信用卡/手機貼近感應區，待感應區下屏幕顯示「交易成功」為止");
            }

            iv_pay_type.setBackgroundResource(R.drawable.octopus_icon);
            gotoGpapPay();
        }else if (tangShiVMCreateOrderResponse.pay_id == 19) {//Payme
            setCountDown(payTimeout);
            cd.start();
            iv_close.setVisibility(View.GONE);
            ll_gpap.setVisibility(View.VISIBLE);
            ll_pay_me.setVisibility(View.GONE);
            tv_pay_name.setVisibility(View.GONE);
            if(language_type == null){
                tv_pay_type_introduce.setText("1. 打開PayMe App\n2. 點擊「掃描」\n3. 掃描下列二維碼");
            }else if(language_type.equals("en")){
                tv_pay_type_introduce.setText("1. Open PayMe App\n2. Click「Scan」\n3. Scan the following QR code");
            }else if(language_type.equals("cn")){
                tv_pay_type_introduce.setText("1. 打开PayMe App\n2. 点击「扫描」\n3. 扫描下列二维码");
            }else if(language_type.equals("hk")){
                tv_pay_type_introduce.setText("1. 打開PayMe App\n2. 點擊「掃描」\n3. 掃描下列二維碼");
            }

            iv_pay_type.setBackgroundResource(R.drawable.payme_icon);
            gotoGpapPay();
        } else {
            // For an unrecognised pay_id the screen closes without creating the countdowns, so cd
            // and cd_pay_fail stay null.
            finish();
        }
    }

    /**
     * Gpap支付请求
     */
    private void gotoGpapPay() {
        // Builds one sale message for the terminal and hands it to the TCP client. pay_id 19 uses
        // the GpapPayMeRequest layout and every other pay_id uses the GpapOrderMessage layout. If
        // the connection check fails, the order is cancelled without sending the vending machine
        // screen to its main page.
        if (isTcpConnect()) {
            String sendData = null;
            if(tangShiVMCreateOrderResponse.pay_id == 19){
                GpapPayMeRequest gpapSaleMessage = new GpapPayMeRequest();
                gpapSaleMessage.dataType = "PME_Sale";
                GpapPayMeRequest.PayMeData coreData = new GpapPayMeRequest.PayMeData();

                // order_sn fills the message id, the reference, the attach value and the sku of
                // the single cart line.
                coreData.msgId = tangShiVMCreateOrderResponse.order_sn;
                coreData.refNum = tangShiVMCreateOrderResponse.order_sn;
                coreData.transCurrency = "HKD";
                coreData.attach = tangShiVMCreateOrderResponse.order_sn;
                coreData.busicd = "PAUT";
                // Local time as yyyyMMddHHmmss with a fixed +0800 suffix appended, whatever the
                // device's time zone.
                coreData.merTransTime = (CommonUtils.getCurrentTime("yyyyMMddHHmmss") + "+0800");
                coreData.orderDescription = "POS_ORDER";
                coreData.paymentBrand = "PME";
                coreData.storeId = LocalPreference.getInstance(VendingPayActivity.this).getString("gpap_store_id");
                coreData.termId = LocalPreference.getInstance(VendingPayActivity.this).getString("gpap_id");
                // Amount in cents, zero-padded to twelve digits. org_price 12.5 gives 1250.0, and
                // roundOff2 must turn that into a plain integer string such as "1250" or parseInt
                // throws; the format then yields "000000001250". An amount above Integer.MAX_VALUE
                // cents also makes parseInt throw.
                double sub = CommonUtils.getFormatNumber(tangShiVMCreateOrderResponse.org_price)*100;
                String total = CommonUtils.roundOff2(sub);
                int total_i = Integer.parseInt(total);
                coreData.transAmt = String.format("%012d", total_i);
                coreData.transMode = "Integrated";

                coreData.shoppingCart = new ArrayList<>();

                GpapPayMeRequest.ShoppingCart shoppingCart = new GpapPayMeRequest.ShoppingCart();

                shoppingCart.sku = tangShiVMCreateOrderResponse.order_sn;
                shoppingCart.quantity = 1;
                shoppingCart.name = "POS_ORDER";
                // The single cart line repeats the full order amount with quantity 1 and is
                // computed the same way as transAmt.
                double perSub = CommonUtils.getFormatNumber(tangShiVMCreateOrderResponse.org_price)*100;
                String perTotal = CommonUtils.roundOff2(perSub);
                int perTotal_i = Integer.parseInt(perTotal);
                shoppingCart.price = String.format("%012d", perTotal_i);
                shoppingCart.currencyCode = "HKD";
                shoppingCart.category1 = "category1";
                shoppingCart.category2 = "category2";
                shoppingCart.category3 = "category3";

                coreData.shoppingCart.add(shoppingCart);

                // The checksum is the SHA-256 of the data object alone, serialised by the same
                // Gson before it is attached to the envelope. Changing any data field after this
                // line would leave the checksum out of date.
                String tempChecksum = gson.toJson(coreData);
                String checksum = CommonUtils.getSHA256(tempChecksum);

                gpapSaleMessage.checksum = checksum;

                gpapSaleMessage.data = coreData;


                sendData = gson.toJson(gpapSaleMessage);
            }else{
                GpapOrderMessage gpapSaleMessage = new GpapOrderMessage();
                if(tangShiVMCreateOrderResponse.pay_id == 18){
                    gpapSaleMessage.dataType = "OCTOPUS_Sale";
                }else{
                    gpapSaleMessage.dataType = "sale";
                }
                GpapOrderMessage.CoreData coreData = new GpapOrderMessage.CoreData();
                // Here amt stays as the roundOff2 string of the cent value with no twelve-digit
                // padding, so 12.5 becomes whatever roundOff2 gives for 1250.0.
                double sub = CommonUtils.getFormatNumber(tangShiVMCreateOrderResponse.org_price) * 100;

                coreData.amt = CommonUtils.roundOff2(sub);
                coreData.detail = "Y";
                if (type != null && type.equals("alipay")) {
                    coreData.qr = "Y";
                }
                // ecrRef carries order_sn; the final reply's ecrRef is later forwarded in the
                // success report.
                coreData.ecrRef = tangShiVMCreateOrderResponse.order_sn;
                String tempChecksum = gson.toJson(coreData);
                String checksum = CommonUtils.getSHA256(tempChecksum);

                gpapSaleMessage.checksum = checksum;

                gpapSaleMessage.data = coreData;


                sendData = gson.toJson(gpapSaleMessage);
            }

            // Only sends. The terminal's acknowledgement and its final result arrive later through
            // responseGpapMessage.
            gpapTcpClient.sendMsgToServer(sendData);
        } else {
            // On a failed connection, the vending machine screen, if it is registered in
            // CommonFileds, shows its connection-failure dialog with the stored ip and port. Then
            // the countdown stops and the order is cancelled.
            MyToast.showToastInCenter(VendingPayActivity.this, "A920 CONNECT TCP FAIL");
            if (CommonFileds.vendingMachineActivity != null) {
                CommonFileds.vendingMachineActivity.a920ConnectFailDialogShow(gpapIp, gpapPort);
            }
            cd.cancel();
            vmCancelOrder(false);
        }
    }

    /**
     * 连接TCP
     */
    private boolean isTcpConnect() {
        // Reports false without connecting when the TCP client was never set up in onCreate.
        if (gpapTcpClient.baseTCPClient != null) {

            // connect is followed by a fixed one-second sleep on the calling thread before the
            // status is read; that is the UI thread when the call comes from onCreate, and a
            // connection slower than one second counts as failed.
            gpapTcpClient.connect();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (gpapTcpClient.getTcpConnceStatus()) {//如果ip与端口的那个是否连接判断
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Settings for the payment page: JavaScript on, no cache so each load fetches the page again,
     * and no zoom.
     */
    private void initWebView() {
        WebSettings settings = wv_pay_me.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        wv_pay_me.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPayMePageFinished();
            }
        });
    }

    /**
     * Starts the polling chain with a first poll one second after the page is ready; the WebView
     * client calls it on every finished load.
     */
    public void onPayMePageFinished(){
        //网页加载完成后
        handler.sendEmptyMessageDelayed(1, 1000);

    }


    /**
     * 设置倒计时
     *
     * @param payTimeout
     */
    private void setCountDown(long payTimeout) {
        // Creates both countdowns but starts neither: the caller starts cd, and cd_pay_fail starts
        // only when a terminal reply reports failure. Each call replaces the previous timers
        // without cancelling them.
        cd = new CountDownTimer(payTimeout, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59800 ms shows 59.
                int temp = (int) (millisUntilFinished / 1000);

                tv_count_down.setText(String.valueOf(temp));
                if(tangShiVMCreateOrderResponse.pay_id == 13){
                    // For pay_id 13 the payment page is hidden when the display reaches 4 seconds
                    // left, before onFinish cancels the order.
                    if(temp==4){
                        wv_pay_me.setVisibility(View.GONE);
                    }
                }
            }

            public void onFinish() {
                // Timeout for pay_id 13: polling stops and the order is cancelled, returning the
                // vending machine screen to its main page.
                if(tangShiVMCreateOrderResponse.pay_id == 13){
                    handler.removeMessages(1);
                    vmCancelOrder(true);
                }
                // Timeout for a terminal payment: the link is dropped and the order is cancelled
                // in the same way.
                if(tangShiVMCreateOrderResponse.pay_id == 16
                        ||tangShiVMCreateOrderResponse.pay_id == 18
                        ||tangShiVMCreateOrderResponse.pay_id == 19){
                    if (gpapTcpClient.baseTCPClient != null) {
                        gpapTcpClient.setDisconnect();
                    }
                    vmCancelOrder(true);
                }
            }

        };

        // Ten-second countdown shown inside the failure dialog. When it runs out, the dialog
        // closes and the order is cancelled without going to the main page, the same outcome as
        // pressing confirm.
        cd_pay_fail = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                int temp = (int) (millisUntilFinished / 1000);
                String tempStr = String.valueOf(temp);
                if(vendPayFailDialog!=null){
                    vendPayFailDialog.showCount(tempStr);
                }
            }

            public void onFinish() {
                if (gpapTcpClient.getTcpConnceStatus()) {
                    gpapTcpClient.setDisconnect();
                }
                cd.cancel();
                if (vendPayFailDialog.isShowing()) {
                    vendPayFailDialog.dismiss();
                }
                vmCancelOrder(false);
            }

        };
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The order arrives as a Serializable extra; vmCancelOrder handles a null order by just
        // finishing.
        tangShiVMCreateOrderResponse = (TangShiVMCreateOrderResponse) intent.getSerializableExtra("tangShiVMCreateOrderResponse");
        img = intent.getStringExtra("img");
        goodsName = intent.getStringExtra("goodsName");
        pay_name = intent.getStringExtra("pay_name");
        type = intent.getStringExtra("type");
        payTimeout = intent.getIntExtra("payTimeout", 60000);
    }

    /**
     * The views must exist before initWebView and setValue use them, and each cast must match the
     * view type in the layout.
     */
    private void initView() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tv_count_down = (TextView) findViewById(R.id.tv_count_down);



        tv_pay_name = (TextView) findViewById(R.id.tv_pay_name);
        tv_pay_type_introduce = (TextView) findViewById(R.id.tv_pay_type_introduce);
        iv_pay_type = (RoundedImageView) findViewById(R.id.iv_pay_type);



        ll_pay_me = (RelativeLayout) findViewById(R.id.ll_pay_me);
        ll_gpap = (LinearLayout) findViewById(R.id.ll_gpap);

        wv_pay_me = (WebView) findViewById(R.id.wv_pay_me);
        iv_gpap_pic = (TextView) findViewById(R.id.iv_gpap_pic);
        tv_zi_goods = (TextView) findViewById(R.id.tv_zi_goods);

        pay_me_progress = (LinearLayout) findViewById(R.id.pay_me_progress);

        iv_gp_dis= (ImageView) findViewById(R.id.iv_gp_dis);
        ll_alipay_wechatpay = (LinearLayout) findViewById(R.id.ll_alipay_wechatpay);

        // Starts a flicker on the terminal hint text; message 2 stops it before leaving.
        AnimationUtils.flicker(iv_gpap_pic);
    }

    public void initService() {
        mAPIService = CommonUtils.getAPIService();
        // Session id and user id from the stored login go out with every request made here.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
    }

    @Override
    public void onBackPressed() {
        // Back does not leave a pending payment, whose timers, status polling and terminal reply
        // would run on after the screen closed; the close button, the countdown or the payment's
        // result ends it.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close icon: a live terminal link is dropped, the payment countdown stops and the
            // order is cancelled without going to the main page; polling stops inside
            // vmCancelOrder.
            case R.id.iv_close:
// 点击关闭
                if (gpapTcpClient.baseTCPClient != null) {
                    if (gpapTcpClient.getTcpConnceStatus()) {//如果ip与端口的那个是否连接判断
                        gpapTcpClient.setDisconnect();
                    }
                }
                cd.cancel();
                vmCancelOrder(false);
                break;
        }
    }

    /**
     * One status poll for pay_id 13. The handler schedules polls on its own, so a failed request
     * is simply skipped and the next poll 3 s later tries again.
     */
    public void askOrderStatus() {
        AskOrderStatus.AskOrderStatusRequest requestBody = new AskOrderStatus.AskOrderStatusRequest();
        // is_pay_force false, vm 1, is_print 1 and version 1 are fixed values sent with every
        // poll.
        requestBody.is_pay_force = false;
        requestBody.order_sn = tangShiVMCreateOrderResponse.order_sn;
        // Reads the current store from CommonFileds, which must be set before this screen opens.
        requestBody.stores_id = CommonFileds.currentStore.stores_id;
        requestBody.tplpay_id = tangShiVMCreateOrderResponse.pay_id;
        requestBody.userid = userId;

        requestBody.vm = 1;
        requestBody.is_print = 1;
        requestBody.version = 1;


        // Asynchronous; Retrofit on Android delivers the callback on the main thread, so the
        // handler and the views can be used inside it.
        Call<AskOrderStatus.AskOrderStatusResponse> mService = mAPIService.askOrderStatus(sessionId, requestBody);
        mService.enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse>
                    response) {
                if (null != response) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (null != askOrderStatusResponse) {
                        // Every body is passed on; a status other than success just waits for the
                        // next poll.
                        askOrderStatusRequestOldVersion(askOrderStatusResponse);

                    }
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {

            }
        });

    }



    /**
     * Success path for polled payments. The first response with status 1 stops polling and the
     * countdown, shows the success dialog, stores the order locally and schedules the move to the
     * thank-you screen 3 s later. Unlike the terminal paths, nothing is reported to the server
     * here.
     */
    private void askOrderStatusRequestOldVersion(AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse) {

        // 状态为1時表示支付成功
        if (!isPaySuccessHandled && askOrderStatusResponse.status != -5 && askOrderStatusResponse.status == 1) {
            // Set before anything else, so a later response handled on the main thread sees the
            // flag.
            isPaySuccessHandled = true;
            handler.removeMessages(1);
            cd.cancel();
            // Showing a dialog for a finishing activity can fail with a bad-token error, so it is
            // skipped then.
            if(!isFinishing()){
                paySuccessDialog.show();
            }

            String text = "";
            // Builds one dialog line per vending_arr entry. n1 and n2 are appended one after the
            // other as text, so n1 1 and n2 2 show as "12", not 3. The order is also published
            // through CommonFileds.myResponse, but only when vending_arr has entries.
            if(tangShiVMCreateOrderResponse.vending_arr != null && tangShiVMCreateOrderResponse.vending_arr.size()>0){
                CommonFileds.myResponse = tangShiVMCreateOrderResponse;
                for(TangShiVMCreateOrderResponse.Vending_Arr temp : tangShiVMCreateOrderResponse.vending_arr){
                    text = text+"goods_id："+temp.goods_id+"===pos_ip："+temp.pos_ip+"===n1n2："+temp.n1+temp.n2+"\n";
                }

            }

            paySuccessDialog.setTv_vending_arr(text,language_type);
            insertVendingGoodsData();


            // Message 2 fires after 3000 ms and leaves the screen.
            handler.sendEmptyMessageDelayed(2,3000);
        }

    }

    /**
     * Gpap支付成功后接口
     */
    public void vmOrderPaySuccess(GpapBackOrderMessage gpapBackOrderMessage,String json) {

        // Success path for pay_id 16 and 18. It runs the same local steps as the polled path and
        // then reports the terminal's reply to the server. It has no isPaySuccessHandled guard,
        // and each final success reply calls it once.
        cd.cancel();
        if(!isFinishing()){
            paySuccessDialog.show();
        }

        String text = "";
        if(tangShiVMCreateOrderResponse.vending_arr != null && tangShiVMCreateOrderResponse.vending_arr.size()>0){
            // global_pay_json is stored on the order only when vending_arr has entries; the
            // success report below carries json in every case.
            tangShiVMCreateOrderResponse.global_pay_json = json;
            CommonFileds.myResponse = tangShiVMCreateOrderResponse;
            for(TangShiVMCreateOrderResponse.Vending_Arr temp : tangShiVMCreateOrderResponse.vending_arr){
                text = text+"goods_id："+temp.goods_id+"===pos_ip："+temp.pos_ip+"===n1n2："+temp.n1+temp.n2+"\n";
            }

        }

        paySuccessDialog.setTv_vending_arr(text,language_type);
        insertVendingGoodsData();


        // Navigation is scheduled before the report is sent, so the screen leaves after 3 s
        // whether or not the server has answered.
        handler.sendEmptyMessageDelayed(2,3000);

        // Report fields mirror the poll request, plus the raw reply and the card details.
        AskOrderStatus.SetPostOrderPaySuccessRequest requestBody = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        requestBody.order_sn = tangShiVMCreateOrderResponse.order_sn;
        requestBody.stores_id = CommonFileds.currentStore.stores_id;
        requestBody.userid = userId;
        requestBody.tplpay_id = tangShiVMCreateOrderResponse.pay_id;
        // is_print is 0 here, while polling sends 1.
        requestBody.is_print = 0;
        requestBody.is_pay_force = false;
        requestBody.global_pay_json = json;
        // Card details come from the terminal's final reply; data must be non-null, which the
        // caller already relied on when it checked rspCode.
        requestBody.amt = gpapBackOrderMessage.data.amt;
        requestBody.cardType = gpapBackOrderMessage.data.cardType;
        requestBody.ecrRef = gpapBackOrderMessage.data.ecrRef;
        requestBody.merchantID = gpapBackOrderMessage.data.merchantID;
        requestBody.merchantName = gpapBackOrderMessage.data.merchantName;
        requestBody.traceNo = gpapBackOrderMessage.data.traceNo;
        requestBody.txnDate = gpapBackOrderMessage.data.txnDate;
        requestBody.txnTime = gpapBackOrderMessage.data.txnTime;
        requestBody.terminalId = gpapBackOrderMessage.data.terminalId;
        requestBody.version = 1;


        Call<AskOrderStatus.AskOrderStatusResponse> mService = mAPIService.vmOrderPaySuccess(sessionId, requestBody);
        mService.enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse>
                    response) {
                if (null != response) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (null != askOrderStatusResponse) {
                        // Statuses 1 and -5 pass silently; any other status shows the server's msg
                        // as a toast.
                        if(askOrderStatusResponse.status != -5 && askOrderStatusResponse.status != 1){
                            Toast.makeText(VendingPayActivity.this, ""+askOrderStatusResponse.msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Reached when the response has no body, as Retrofit leaves body null for
                        // a non-2xx HTTP status.
                        Toast.makeText(VendingPayActivity.this, "Home/PosAp17/set_vm_order_pay_succes未返回数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VendingPayActivity.this, "Home/PosAp17/set_vm_order_pay_succes未返回数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                Toast.makeText(VendingPayActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gpap支付成功后通知后台
     */
    public void setGpapPayMeSuccess(GpapPayMeResponse gpapPayMeResponse, String json) {

        // Success path for pay_id 19. It takes the same local steps and sends the same report as
        // vmOrderPaySuccess, but the amount, brand and message id come from the GpapPayMeResponse
        // and stay unset when that is null.
        cd.cancel();
        if(!isFinishing()){
            paySuccessDialog.show();
        }

        String text = "";
        if(tangShiVMCreateOrderResponse.vending_arr != null && tangShiVMCreateOrderResponse.vending_arr.size()>0){
            tangShiVMCreateOrderResponse.global_pay_json = json;
            CommonFileds.myResponse = tangShiVMCreateOrderResponse;
            for(TangShiVMCreateOrderResponse.Vending_Arr temp : tangShiVMCreateOrderResponse.vending_arr){
                text = text+"goods_id："+temp.goods_id+"===pos_ip："+temp.pos_ip+"===n1n2："+temp.n1+temp.n2+"\n";
            }

        }

        paySuccessDialog.setTv_vending_arr(text,language_type);
        insertVendingGoodsData();


        handler.sendEmptyMessageDelayed(2,3000);

        AskOrderStatus.SetPostOrderPaySuccessRequest requestBody = new AskOrderStatus.SetPostOrderPaySuccessRequest();
        requestBody.order_sn = tangShiVMCreateOrderResponse.order_sn;
        requestBody.stores_id = CommonFileds.currentStore.stores_id;
        requestBody.userid = userId;
        requestBody.tplpay_id = tangShiVMCreateOrderResponse.pay_id;
        requestBody.is_print = 0;
        requestBody.is_pay_force = false;
        requestBody.global_pay_json = json;

        requestBody.version = 1;

        if(gpapPayMeResponse!=null){
            requestBody.transAmt = gpapPayMeResponse.data.transAmt;
            requestBody.paymentBrand = gpapPayMeResponse.data.paymentBrand;
            requestBody.msgId = gpapPayMeResponse.data.msgId;
        }



        Call<AskOrderStatus.AskOrderStatusResponse> mService = mAPIService.vmOrderPaySuccess(sessionId, requestBody);
        mService.enqueue(new Callback<AskOrderStatus.AskOrderStatusResponse>() {
            @Override
            public void onResponse(Call<AskOrderStatus.AskOrderStatusResponse> call, Response<AskOrderStatus.AskOrderStatusResponse>
                    response) {
                if (null != response) {
                    AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = response.body();
                    if (null != askOrderStatusResponse) {
                        if(askOrderStatusResponse.status != -5 && askOrderStatusResponse.status != 1){
                            Toast.makeText(VendingPayActivity.this, ""+askOrderStatusResponse.msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(VendingPayActivity.this, "Home/PosAp17/set_vm_order_pay_succes未返回数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VendingPayActivity.this, "Home/PosAp17/set_vm_order_pay_succes未返回数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AskOrderStatus.AskOrderStatusResponse> call, Throwable t) {
                Toast.makeText(VendingPayActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Saves the paid order as JSON, with its storeorder_id and the current time in milliseconds,
     * through the cached Dao or a newly created one. SQL errors are printed and the save is
     * skipped, and the success dialog is updated either way.
     */
    private void insertVendingGoodsData() {
        Dao dao = dataBaseHelper.getLastDao(VendingGoodsData.class);
        if(dao == null){
            try {
                dao = DataBaseHelper.getInstance(this).createDao(VendingGoodsData.class,0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(dao!=null){
            VendingGoodsData vendingGoodsData = new VendingGoodsData();
            vendingGoodsData.storeorder_id = tangShiVMCreateOrderResponse.storeorder_id;
            // The whole order, including global_pay_json when it was set just before, is
            // serialised with the activity's Gson.
            vendingGoodsData.vendingGoodsJson = gson.toJson(tangShiVMCreateOrderResponse);
            vendingGoodsData.inputDate = System.currentTimeMillis();

            try {
                dao.create(vendingGoodsData);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        //更新UI

        if(paySuccessDialog!=null){
            paySuccessDialog.setTVInsertVisable();
        }


    }

    /**
     * Cancels the order on the server and closes the screen; is_goGoodsList true also asks the
     * vending machine screen to go to its main page. The cancel request is keyed by table_flag,
     * not order_sn.
     */
    public void vmCancelOrder(final boolean is_goGoodsList)
    {
        // The flag and removeMessages together stop polling: the removal drops a queued poll, and
        // the flag stops a poll already running from rescheduling.
        isOrderCancel = true;
        handler.removeMessages(1);
        // Without an order there is nothing to cancel on the server.
        if(tangShiVMCreateOrderResponse == null){
            finish();
            return;
        }
        // A wait dialog covers the screen until the server answers; closeCurrentToGoodsList
        // dismisses it.
        waitDialog.showDialog("",false);
        TangShiVMCancelRequest requestBody = new TangShiVMCancelRequest();
        requestBody.stores_id = CommonFileds.currentStore.stores_id;
        requestBody.userid = userId;
        requestBody.table_flag = tangShiVMCreateOrderResponse.table_flag;

        Call<TangShiVMCancelResponse> mService = mAPIService.vmCancelOrder(sessionId,requestBody);
        mService.enqueue(new Callback<TangShiVMCancelResponse>() {
            @Override
            public void onResponse(Call<TangShiVMCancelResponse> call, Response<TangShiVMCancelResponse>
                    response) {

                // The response body is not checked, so success and failure both close the screen
                // the same way.
                closeCurrentToGoodsList(is_goGoodsList);
            }

            @Override
            public void onFailure(Call<TangShiVMCancelResponse> call, Throwable t) {
                closeCurrentToGoodsList(is_goGoodsList);
            }
        });
    }

    /**
     * Shared end of every cancellation; gotoMainPage is reached only when the vending machine
     * screen is registered in CommonFileds.
     */
    private void closeCurrentToGoodsList(boolean is_goGoodsList){
        waitDialog.dismiss();

        if(is_goGoodsList){
            if(CommonFileds.vendingMachineActivity != null){
                CommonFileds.vendingMachineActivity.gotoMainPage();
            }
        }
        finish();
    }

    /**
     * Shared Gson used for outgoing messages, checksums, reply parsing and the stored order JSON;
     * as a field initialiser it exists before onCreate runs.
     */
    Gson gson = new Gson();
    /**
     * Handles every terminal reply, posted with runOnUiThread so the views can be touched whatever
     * thread delivers it. Replies containing a dataType of ack or nak are interim confirmations
     * that only change the hint text. Anything else is the final result: it is parsed, acted on,
     * acknowledged with {"data":"ack"} and followed by a disconnect. Replies for any pay_id other
     * than 16, 18 and 19 are ignored.
     */
    @Override
    public void responseGpapMessage(final String msg) {
        // Logs every raw reply at error level under this tag.
        Log.e("GPAGTCPRESPONSE",msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tangShiVMCreateOrderResponse.pay_id == 16){
                    if(msg != null){
                        // The check is a plain substring match on the raw text, so it matches only
                        // when the pair is written with no spaces around the colon.
                        if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                            //成功或者失败
                            try{
                                // A parse error here only shows the exception as a toast; the
                                // payment keeps waiting for its final reply.
                                GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("ack")){
                                    //开始刷卡
                                    if(language_type == null){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Please keep the card on the sensor");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("请保持卡片在感应器上");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }

                                }else if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("nak")){
                                    if(language_type == null){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Order confirmation failed");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("订单确认失败");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }

                                }
                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }


                        }else{
                            //最后结果输出
                            try{
                                // fromReply turns the raw final reply into a GpapBackOrderMessage
                                // using the same Gson.
                                GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, msg);

                                // Success means rspCode "00" or "0"; any other code, or a missing
                                // one, takes the failure branch.
                                if(gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("00") || gpapBackOrderMessage.data.rspCode.equals("0"))){
                                    vmOrderPaySuccess(gpapBackOrderMessage, msg);

                                    // The raw reply is also stored in the GlobalPayJson table,
                                    // together with storeorder_id and table_flag_sn.
                                    Dao dao = dataBaseHelper.getLastDao(GlobalPayJson.class);


                                    if(dao == null){
                                        try {
                                            dao = DataBaseHelper.getInstance(VendingPayActivity.this).createDao(GlobalPayJson.class,0);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(dao!=null){
                                        GlobalPayJson globalPayJson = new GlobalPayJson();
                                        globalPayJson.global_pay_json = msg;
                                        globalPayJson.storeorder_id = tangShiVMCreateOrderResponse.storeorder_id;
                                        globalPayJson.table_flag_sn = tangShiVMCreateOrderResponse.table_flag_sn;

                                        dao.create(globalPayJson);
                                    }



                                }else{
                                    // Failure: the payment countdown gives way to the ten-second
                                    // failure countdown, and the dialog shows a reason. rspText is
                                    // used when present; otherwise status P, A and R map to
                                    // Terminal Busy, Approved and Rejected, and any other or
                                    // missing status to Timeout. For a language_type other than
                                    // null, en, cn or hk, no reason is shown, but the countdown
                                    // still cancels after ten seconds.
                                    cd.cancel();
                                    cd_pay_fail.start();
                                    if (gpapBackOrderMessage.data.rspText == null) {
                                        if (gpapBackOrderMessage.data.status != null) {
                                            if (gpapBackOrderMessage.data.status.equals("P")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Terminal Busy");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }
                                            } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Approved");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }
                                            } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Rejected");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }
                                            } else {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Timeout");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }
                                            }
                                        } else {
                                            if(language_type == null){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }else if(language_type.equals("en")){
                                                vendPayFailDialog.showPayFailDialog("Reason：Timeout");
                                            }else if(language_type.equals("cn")){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }else if(language_type.equals("hk")){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }
                                        }
                                    } else {
                                        if(language_type == null){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("en")){
                                            vendPayFailDialog.showPayFailDialog("Reason："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("cn")){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("hk")){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }
                                    }
                                }

                                // The final reply is acknowledged in both outcomes and the link is
                                // then closed; the next payment screen connects again through
                                // isTcpConnect.
                                gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                                if (gpapTcpClient.getTcpConnceStatus()) {//如果ip与端口的那个是否连接判断
                                    gpapTcpClient.setDisconnect();
                                }

                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                }else if(tangShiVMCreateOrderResponse.pay_id == 18){
                    // pay_id 18 is handled like 16: the same interim hints, the same success codes
                    // checked in the other order, the same failure reasons and the same
                    // acknowledgement.
                    if(msg != null){
                        if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                            //成功或者失败
                            try{
                                GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("ack")){
                                    //开始刷卡
                                    if(language_type == null){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Please keep the card on the sensor");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("请保持卡片在感应器上");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }

                                }else if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("nak")){
                                    if(language_type == null){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Order confirmation failed");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("订单确认失败");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }

                                }
                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }


                        }else{
                            //最后结果输出
                            try{
                                GpapBackOrderMessage gpapBackOrderMessage = GpapBackOrderMessage.fromReply(gson, msg);

                                if(gpapBackOrderMessage != null && gpapBackOrderMessage.data.rspCode != null && (gpapBackOrderMessage.data.rspCode.equals("0")||gpapBackOrderMessage.data.rspCode.equals("00"))){
                                    vmOrderPaySuccess(gpapBackOrderMessage, msg);


                                    Dao dao = dataBaseHelper.getLastDao(GlobalPayJson.class);


                                    if(dao == null){
                                        try {
                                            dao = DataBaseHelper.getInstance(VendingPayActivity.this).createDao(GlobalPayJson.class,0);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(dao!=null){
                                        GlobalPayJson globalPayJson = new GlobalPayJson();
                                        globalPayJson.global_pay_json = msg;
                                        globalPayJson.storeorder_id = tangShiVMCreateOrderResponse.storeorder_id;
                                        globalPayJson.table_flag_sn = tangShiVMCreateOrderResponse.table_flag_sn;

                                        dao.create(globalPayJson);
                                    }

                                }else{
                                    // Same failure handling and reason mapping as for pay_id 16.
                                    cd.cancel();
                                    cd_pay_fail.start();
                                    if (gpapBackOrderMessage.data.rspText == null) {
                                        if (gpapBackOrderMessage.data.status != null) {
                                            if (gpapBackOrderMessage.data.status.equals("P")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Terminal Busy");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Terminal Busy");
                                                }
                                            } else if (gpapBackOrderMessage.data.status.equals("A")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Approved");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Approved");
                                                }
                                            } else if (gpapBackOrderMessage.data.status.equals("R")) {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Rejected");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Rejected");
                                                }
                                            } else {
                                                if(language_type == null){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }else if(language_type.equals("en")){
                                                    vendPayFailDialog.showPayFailDialog("Reason：Timeout");
                                                }else if(language_type.equals("cn")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }else if(language_type.equals("hk")){
                                                    vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                                }
                                            }
                                        } else {
                                            if(language_type == null){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }else if(language_type.equals("en")){
                                                vendPayFailDialog.showPayFailDialog("Reason：Timeout");
                                            }else if(language_type.equals("cn")){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }else if(language_type.equals("hk")){
                                                vendPayFailDialog.showPayFailDialog("原因：Timeout");
                                            }
                                        }
                                    } else {
                                        if(language_type == null){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("en")){
                                            vendPayFailDialog.showPayFailDialog("Reason："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("cn")){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }else if(language_type.equals("hk")){
                                            vendPayFailDialog.showPayFailDialog("原因："+gpapBackOrderMessage.data.rspText);
                                        }
                                    }
                                }

                                gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                                if (gpapTcpClient.getTcpConnceStatus()) {//如果ip与端口的那个是否连接判断
                                    gpapTcpClient.setDisconnect();
                                }

                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                }else if(tangShiVMCreateOrderResponse.pay_id == 19){
                    // pay_id 19 shares the interim handling, but it parses its final reply as a
                    // GpapPayMeResponse and checks resultCode instead of rspCode.
                    if(msg != null){
                        if (msg.contains("\"dataType\":\"ack\"") || msg.contains("\"dataType\":\"nak\"")) {
                            //成功或者失败
                            try{
                                GpapBackSureMessage gpapBackSureMessage = gson.fromJson(msg, GpapBackSureMessage.class);
                                if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("ack")){
                                    //开始刷卡
                                    if(language_type == null){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Please keep the card on the sensor");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("请保持卡片在感应器上");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("請保持卡片在感應器上");
                                    }

                                }else if(gpapBackSureMessage.dataType!=null&&gpapBackSureMessage.dataType.equals("nak")){
                                    if(language_type == null){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }else if(language_type.equals("en")){
                                        iv_gpap_pic.setText("Order confirmation failed");
                                    }else if(language_type.equals("cn")){
                                        iv_gpap_pic.setText("订单确认失败");
                                    }else if(language_type.equals("hk")){
                                        iv_gpap_pic.setText("訂單確認失敗");
                                    }

                                }
                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }


                        }else{
                            //最后结果输出
                            try{
                                // Success means resultCode "00" or "0" and goes to
                                // setGpapPayMeSuccess, which also reports to the server.
                                GpapPayMeResponse gpapPayMeResponse = gson.fromJson(msg, GpapPayMeResponse.class);
                                //payme返回结果
                                if(gpapPayMeResponse != null && gpapPayMeResponse.data.resultCode != null && (gpapPayMeResponse.data.resultCode.equals("00")||gpapPayMeResponse.data.resultCode.equals("0"))){
                                    setGpapPayMeSuccess(gpapPayMeResponse, msg);
                                }else{
                                    // Failure reasons here take the str_reason resource as prefix
                                    // instead of per-language literals, so one is shown whatever
                                    // language_type holds. errorDetail is used when present;
                                    // otherwise procFlag 5, 0 and 2 map to Terminal Busy, Approved
                                    // and Failed, and any other or missing procFlag to Timeout.
                                    cd.cancel();
                                    cd_pay_fail.start();
                                    if (gpapPayMeResponse.data.errorDetail == null) {
                                        if (gpapPayMeResponse.data.procFlag != null) {
                                            if (gpapPayMeResponse.data.procFlag.equals("5")) {
                                                vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"：Terminal Busy");
                                            } else if (gpapPayMeResponse.data.procFlag.equals("0")) {
                                                vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"：Approved");
                                            } else if (gpapPayMeResponse.data.procFlag.equals("2")) {
                                                vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"：Failed");
                                            } else {
                                                vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"：Timeout");
                                            }
                                        } else {
                                            vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"：Timeout");
                                        }
                                    } else {
                                        vendPayFailDialog.showPayFailDialog(getString(R.string.str_reason)+"："+gpapPayMeResponse.data.errorDetail);
                                    }

                                }

                                // Acknowledged and disconnected the same way as the other two
                                // terminal paths.
                                gpapTcpClient.sendMsgToServer("{\"data\":\"ack\"}");
                                if (gpapTcpClient.getTcpConnceStatus()) {//如果ip与端口的那个是否连接判断
                                    gpapTcpClient.setDisconnect();
                                }


                            }catch (Exception e){
                                Toast.makeText(VendingPayActivity.this,e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                }


            }
        });
    }
}
