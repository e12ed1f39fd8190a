package com.jalridor.pos.order.fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.GpapGetTransactionByEcrRefMessage;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyPrinter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface{

    private OrderActivity orderActivity;
    public CustomerBean customerBean;
    private View view_print;
    public View view_pay;
    //支付类型
    private ArrayList<PayType> payTypes;
    private PayTypeAdapter payTypeAdapter;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_right_print;
    private TextView tv_right1;
    private TextView tv_msg;
    private TextView tv_total;
    public PayType currentPayType;
    private TextView tv_should_pay;
    private TextView tv_prompt;
    private TextView tv_charge_cash;
    private TextView tv_change;
    private LinearLayout ll_input;
    private LinearLayout ll_member;
    private TextView tv_tip;
    private TextView tv_create_no_pay;
    private TextView tv_cancel_order;
    private SimpleDateFormat sdf1;
    public String orderSn = null;//订单号
    public double orderPrice = 0;//订单价格
    private Handler handler;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll_scrollview;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private boolean isThirdPaymentSelected = false;
    private long askChangePaymentTime = 0;//选择支付模式,返回此支付模式数据时间
    private long askOrderStatusTime = 0;//判断询问订单状态的时间
    public TextView tv_LocalInfo;
    public boolean isThirdPaymentPaying = false;
    public String waitNum;//叫号信息
    private ImageView iv_native_scan;//展示原生二维码
    private WebView webView;
    private double inputCash = 0;
    private String strCash = "";
    private boolean isPrinted;//本次离开支付界面，是否打印过单据。
    private TextView tv_search_result;
    private boolean isFirstPrinted;//看是否第一次进入支付界面
    private SessionManager sessionManager;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    private String n_print;//打印份数
    private GPAPTcpClient gpapTcpClient;
    private PayFailDialog payFailDialog;
    private String strIp;//前台小票打印机Ip
    private String strPort;//前台小票打印机端口
    private String printer_connect_type;
    private String nowTime;
    private String ahrcuSignInTime;
    private String batchNo;


    /**
     * 按订单号查询交易状态（主动询问）
     */
    private void getTransactionByEcrRef() {
        Gson gson = new Gson();
        GpapGetTransactionByEcrRefMessage transactionByEcrRefMessage = new GpapGetTransactionByEcrRefMessage();
        transactionByEcrRefMessage.dataType = "getTxnByECRRef";
        GpapGetTransactionByEcrRefMessage.GetTransactionByEcrRefData data = new GpapGetTransactionByEcrRefMessage.GetTransactionByEcrRefData();
        data.detail = "Y";
        data.ecrRef = orderSn;
        // The checksum is the SHA-256 of the inner data object's JSON alone, taken before it is
        // wrapped. Any field added to data after this line would not be covered by it.
        String checksum = CommonUtils.getSHA256(gson.toJson(data));
        transactionByEcrRefMessage.checksum = checksum;
        transactionByEcrRefMessage.data = data;
        String msgContent = gson.toJson(transactionByEcrRefMessage);
        // Message 2 is the timeout. It fires after 300000 ms, which is five minutes, unless
        // askToCancelOrder or a later step removes it first.
        handler.sendEmptyMessageDelayed(2, 300000);// 超时处理
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
        // 向服务器发命令
        if (gpapTcpClient.baseTCPClient != null && !gpapTcpClient.getTcpConnceStatus()) {//防止中间断开
            gpapTcpClient.connect();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null baseTCPClient means no terminal address is configured, so the user is asked for
        // IP and port instead of being sent a message.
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
        printer_connect_type = LocalPreference.getInstance(orderActivity).getString("printer_connect_type");
        strIp = (String) sessionManager.getSettingsDetails().get("front_ip");
        strPort = (String) sessionManager.getSettingsDetails().get("front_port");
        // wifi
        if (printer_connect_type.equals("1")) {
            // Slot 0 of the device managers is the front receipt printer. An open connection there
            // is closed first, so wifiConn starts from a free port.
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
        boolean isFrontPrinter = false;
        boolean isPrinterSelected = false;//是否有选中打印机
        // Returns true when the printer list holds no front printer of type "printer". It also
        // returns true when at least one front printer has sentNum above zero. It returns false
        // only when front printers exist and none has sent anything.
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

    private void updateWebViewToShowQR(){
        isThirdPaymentPaying = true;//正在等待第三方支付
        HashMap<String, String> settingsMap = sessionManager.getSettingsDetails();
        String screenMode = settingsMap.get("screen_mode");
        iv_native_scan.setVisibility(View.GONE);
        // In single-screen mode the pay page is loaded in the WebView for this orderSn. Otherwise
        // only the customer display is refreshed, and only when this customer is the active one.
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
        // This third-party wait times out after 120000 ms, which is two minutes.
        handler.sendEmptyMessageDelayed(2, 120000);// 120秒后超时
        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
    }

    /**
     * A null bitmap leaves whatever image the view already held.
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
        // Both the timeout and the countdown are removed before anything else, so neither can fire
        // while the cancel is being asked about or carried out.
        handler.removeMessages(2);//移除超时消息
        handler.removeMessages(1);//移除倒计时
        if(needAsk){
            askOrderStatusTime = System.currentTimeMillis();//仅最晚回调有效
            askCancelOrder(needShowProgress);
        }else{
            realCancelOrder();
        }
    }

    private void realCancelOrder(){
        // Clearing orderSn makes the next payment attempt create a new order instead of reusing
        // the cancelled one.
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
        // An empty list leaves currentPayType null, and resetByPayType then only shows the "no
        // payment method" toast.
        if(payTypes.size()>0){
            currentPayType = payTypes.get(0);
        }else{
            currentPayType = null;
        }
        payTypeAdapter.notifyDataSetChanged();
        orderSn = null;
        orderPrice = 0;
        nowTime = sdf1.format(new Date());
        ahrcuSignInTime = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        // Sign-in is redone when the stored sign-in date differs from today's date in sdf1 format,
        // or when no batch number is stored. The session values are cleared before the new sign-in
        // request.
        if(ahrcuSignInTime==null||!ahrcuSignInTime.equals(nowTime)||batchNo==null){
            sessionManager.putSessionInfoSettings("","0");
            getAhrcuSignIn();
        }
        // This is cleared before getPaymentStatus, which then returns 0 and leads to
        // resetByPayType(true). The call still stamps askOrderStatusTime and drops any pending
        // countdown, so late status replies are ignored.
        isThirdPaymentSelected = false;
        int statusType = getPaymentStatus(currentPayType,true,false);
        if(statusType==1){
            askChangePaymentTime = System.currentTimeMillis();//切换支付模式时间给个最新值
            switchPayment(currentPayType,askChangePaymentTime);
        }else{
            resetByPayType(true);
        }
        tv_LocalInfo.setText("");
        // The per-printer send counts are rebuilt here, so isSelectPrinter starts from zero for
        // each new payment.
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
        // Any non-null selection stamps askOrderStatusTime, so only status callbacks started after
        // this point are applied. The countdown, message 1, is also cancelled.
        if(payType!=null){
            askOrderStatusTime = System.currentTimeMillis();//仅允许回调值为最新的生效
            handler.removeMessages(1);
        }
        if(payType!=null&&isThirdPaymentSelected){
            if(payType.pos_type==3) {//第三方支付
                if(!isReset){
                    // Only these third-party ids are handled. Others show a toast and return 2,
                    // which leaves the current payment state unchanged.
                    if(payType.tplpay_id==13||payType.tplpay_id==16||payType.tplpay_id==17||payType.tplpay_id==18) {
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
                // A non-third-party type chosen while a third-party payment is selected returns 1,
                // so the caller must switch away from it.
                return 1;
            }
        }
        return 0;
    }

    /**
     * @param isReset 是否是恢复界面
     */
    private void resetByPayType(boolean isReset){
        iv_native_scan.setVisibility(View.GONE);
        if(currentPayType!=null) {
            // The countdown, message 1, is kept only for ids 13 and 17. Every other type cancels
            // it here.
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
                // Change is the cash input minus the amount due, never below zero. For example,
                // 38.5 due and 50 given shows 11.5, and 30 given shows 0.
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
                    // A third-party type on reset only hides the pay controls. An order is created
                    // only on the non-reset path below.
                    if (isReset) {//界面初始化时
                        tv_cancel_order.setVisibility(View.GONE);
                        tv_create_no_pay.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        tv_search_result.setVisibility(View.GONE);
                        ll_scrollview.setVisibility(View.GONE);
                    } else {//第三方支付切换支付方式时
                        if(currentPayType.tplpay_id==13){
                            // When a third-party payment is already selected and waiting, the
                            // existing orderSn is shown again, and no new order is created.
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
                            // These ids pay through the TCP terminal. The connection is retried,
                            // and the 200 ms sleep blocks the calling thread before the order is
                            // created.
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
                                    // This timeout is posted and then removed a few lines later,
                                    // and the status dialog is dismissed. The user ends with only
                                    // the fail dialog, code 6.
                                    handler.sendEmptyMessageDelayed(2, 300000);
                                }
                                showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);
                                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_plz_input_sure_ip_port));
                                handler.removeMessages(2);
                                showOrderStatusDialog.dismiss();
                                payFailDialog.showPayFailDialog(6,orderActivity.getString(R.string.str_reason)+"："+orderActivity.getString(R.string.str_plz_input_sure_ip_port));
                            }
                        }else if(currentPayType.tplpay_id==17){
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
                ll1.setVisibility(View.GONE);
                // INVISIBLE keeps ll2's space in the layout, whereas ll1 is fully removed with
                // GONE.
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
     * Payment counts as done exactly when the print view is showing.
     */
    public boolean isPaySuccess(){
        return this.view_print.getVisibility()==View.VISIBLE;
    }
}
