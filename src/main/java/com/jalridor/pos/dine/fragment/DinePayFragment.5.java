package com.jalridor.pos.dine.fragment;
import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.PaymentAdjustmentDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.dialog.StoreVoucherDialog;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the dine-in payment screen. It also receives GPAP terminal callbacks and sends kitchen
 * tickets to printer, follow and manager clients over TCP.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    private ArrayList<StoreBean.PrinterMsg> alFollows;
    private ArrayList<StoreBean.PrinterMsg> alFollowsAll;
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private ArrayList<StoreBean.PrinterMsg> alPrintersAll;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;
    public AssociateMemberDialog associateMemberDialog;
    private GPAPTcpClient gpapTcpClient;
    private HashMap<String, String> hash;
    private ImageView iv_native_scan;
    private KitchenBeanNew kitchenBeanNew;
    private boolean orderSuccess;
    private PayFailDialog payFailDialog;
    private PayTypeAdapter payTypeAdapter;
    private PaymentAdjustmentDialog paymentAdjustmentDialog;
    private PrintersAdapter printersAdapter;
    private ReversePromptDialog promptDialg_transferKitchen;
    private PromptDialog promptDialog;
    private RelativeLayout re_receipt;
    public RelativeLayout rl_printers;
    private RecyclerView rv_printers;
    private ShareDialog shareDialog;
    private ShowOrderStatusDialog showOrderStatusDialog;
    private String tcpJson;
    private String tcpJsonAll;
    private TextView tv_change;
    private TextView tv_charge_cash;
    private TextView tv_create_no_pay;
    private TextView tv_receipt_pic_count;
    private TextView tv_set_money;
    private TextView tv_should_pay;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    private StoreVoucherDialog voucherDialog;
    CreateDineOrder.CreateDineOrderResponse waiMaiResponse;
    private WaitDialog waitDialog;
    public String waitNum;
    private double inputCash = 0.0;
    private String strCash = "";
    public boolean isAhrcuPaying;
    boolean onResumeFlagFirst;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    private Handler handler;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private Gson gson;
    private ArrayList<StoreVoucher> vouchers;
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes;
    private ArrayList<PayType> payTypes;
    public PayType currentPayType;

    @Override
    public void onResume() {
        if (isVisible()) {
            // The resume work is skipped only while onResumeFlagFirst is true. It is cleared on
            // every visible resume, so later resumes always run it.
            if (!onResumeFlagFirst) {
                dineActivity.viewDoSomething(8);
                dineActivity.dineFragment.currentDineBean.lastFragment = this;
            }
            onResumeFlagFirst = false;
        }

        dineActivity.setReceiptBtStatus();
        showReceiptView(true);
        super.onResume();
    }

    private void showReceiptView(boolean val) {
        if (re_receipt == null) {
            return;
        }
        boolean showReceipt = false;
        try {
            int status = dineActivity.dineFragment.currentDineBean.currentDineRecord.status;
            int pay_type = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type;
            int pay_id = dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_id;
            // The receipt tile is shown for status 6, or for pay_type 1 with status 1 and pay_id
            // 10. If any link in the chain is null, the exception leaves it hidden.
            showReceipt = status == 6 ? true : (pay_type == 1 && status == 1 && pay_id == 10) ? true : false;
        } catch (Exception e) {
        }
        if (val && showReceipt) {
            re_receipt.setVisibility(View.VISIBLE);
            // The background is chosen by passing the pay type count to the adapter.
            re_receipt.setBackgroundResource(payTypeAdapter.getDrawableID(payTypes.size()));
            int size = 0;
            try {
                // A null img_arr throws, size stays 0, and the count badge is hidden.
                size = dineActivity.dineFragment.currentDineBean.currentDineRecord.img_arr.size();
            } catch (Exception e) {
            }
            if (size > 0) {
                tv_receipt_pic_count.setVisibility(View.VISIBLE);
                tv_receipt_pic_count.setText(size + "");
            } else {
                tv_receipt_pic_count.setVisibility(View.GONE);
            }
        } else {
            re_receipt.setVisibility(View.GONE);
        }
    }

    private void initRvPrinters(View v) {
        rl_printers = (RelativeLayout) v.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) v.findViewById(R.id.rv_printers);
        rv_printers.setLayoutManager(new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false));
        printersAdapter = new PrintersAdapter(dineActivity, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(dineActivity, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // position indexes alPrinterTransfer, the same list the adapter shows, so the
                    // two must change together. Any failure here, such as no TCP client for the
                    // entry's tcp_ip, is only printed.
                    StoreBean.PrinterMsg ptm = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                    if (ptm.type != null) {
                        if (ptm.type.equals("printer") || ptm.type.equals("follow")) {
                            TcpPrinterClient ptc = CommonFileds.hm_tcpPrinterClients.get(ptm.tcp_ip);
                            ptc.connect();
                            // Payload format is
                            // json///printer_name///ip///waitNum///type///takeout. Printers get
                            // tcpJson, follows get tcpJsonAll, and managers get tcpJson.
                            if (ptm.type.equals("printer")) {
                                ptc.send(tcpJson + "///" + ptm.printer_name + "///" + ptc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
                            } else {
                                ptc.send(tcpJsonAll + "///" + ptm.printer_name + "///" + ptc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
                            }
                        } else if (ptm.type.equals("manager")) {
                            TcpManagerClient mcc = CommonFileds.hm_tcpManagerClients.get(ptm.tcp_ip);
                            mcc.connect();
                            mcc.send(tcpJson + "///" + ptm.printer_name + "///" + mcc.ip + "///" + waitNum + "///" + ptm.type + "///takeout");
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

        judgePrintOptions();
    }

    private void setKitchenBeanNewToPrinters() {
        // Both strings hold the same serialization. Each fromJson call below yields a fresh
        // object, so no two printers share one KitchenBeanNew.
        String printerJson = gson.toJson(kitchenBeanNew);
        String followJson = gson.toJson(kitchenBeanNew);
        KitchenBeanNew kbn = null;
        // each printer gets its own deep copy of the kitchen bean
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            if (printerMsg.type.equals("printer")) {
                kbn = gson.fromJson(printerJson, KitchenBeanNew.class);
            } else if (printerMsg.type.equals("follow")) {
                kbn = gson.fromJson(followJson, KitchenBeanNew.class);
            }
            // The copy is kept only if it has items for this printer's kitchen in "eatin" mode.
            if (kbn != null && CommonUtils.hasKitchenBeanInThisKitchen(dineActivity, kbn, "eatin", printerMsg)) {
                printerMsg.kitchenBeanNew = kbn;
            }
        }
    }

    private void setPrinterTransfer() {
        //the all
        alPrintersAll = CommonFileds.currentStore.printerMsgsALL;
        alFollowsAll = CommonFileds.currentStore.followMsgsAll;

        //not all
        alPrinters = CommonFileds.currentStore.printerMsgs;
        alFollows = CommonFileds.currentStore.followMsgs;

        /* deep clone the printer lists */
        String printerMsgsALLJson = gson.toJson(CommonFileds.currentStore.printerMsgsALL);
        String followMsgsAllJson = gson.toJson(CommonFileds.currentStore.followMsgsAll);
        String printerMsgsJson = gson.toJson(CommonFileds.currentStore.printerMsgs);
        String followMsgsJson = gson.toJson(CommonFileds.currentStore.followMsgs);

        // The TypeToken keeps the element type that erasure would drop; without it Gson would not
        // build PrinterMsg elements.
        Type type = new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType();
        // These Gson round trips give deep copies, so setting kitchenBeanNew on an entry never
        // touches the lists held by CommonFileds.currentStore.
        alPrintersAll = gson.fromJson(printerMsgsALLJson, type);
        alFollowsAll = gson.fromJson(followMsgsAllJson, type);
        alPrinters = gson.fromJson(printerMsgsJson, type);
        alFollows = gson.fromJson(followMsgsJson, type);

        /* clear all old data*/
        CommonFileds.manageActivity.alPrinterTransfer.clear();

        //alPrinterTransfer contains printer, follow and manager, determine their type by 'type'.
        alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
        alPrintersThisKitchen.clear();
        for (StoreBean.PrinterMsg printerMsg : alPrinters) {//alPrintersThisKitchen contains printer in this kitchen
            // hash is keyed by printer_id as a string. A null hash puts no printer in this
            // kitchen.
            if (hash != null && hash.get(printerMsg.printer_id + "") != null) {
                alPrintersThisKitchen.add(printerMsg);
            }
        }

        CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
        //so far alPrinterTransfer only contains 'printers'

        //for 'follow'
        if (customerBean.tableBean.pos_is_follow_id != 0) {
            for (StoreBean.PrinterMsg followMsg : alFollows) {
                if (followMsg.printer_id == customerBean.tableBean.pos_is_follow_id) {
                    CommonFileds.manageActivity.alPrinterTransfer.add(followMsg);
                }
            }
        }

        //for 'manager'
        for (StoreBean.PrinterMsg managerMsg : alPrinters) {
            if (managerMsg.type.equals("manager") && managerMsg.tcp_ip != null) {
                CommonFileds.manageActivity.alPrinterTransfer.add(managerMsg);
            }
        }
        // This must run after the transfer list is complete, since it builds one status per entry.
        makeTcpSendStatusHash();//init the HashMap
    }

    /**
     * Statuses are keyed by tcp_ip, so entries sharing an address share one status; a later put
     * replaces the earlier one.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            final TcpSendStatus tcpSendStatus = new TcpSendStatus();
            hmTcpSendStatus.put(printerMsg.tcp_ip, tcpSendStatus);
            refreshPrintersAdapter(printerMsg.tcp_ip, printerMsg.connect_status, waitNum);
        }
    }

    private void initDialog() {
        waitDialog = new WaitDialog(dineActivity);

        promptDialog = new PromptDialog(dineActivity, null);
        promptDialg_transferKitchen = new ReversePromptDialog(dineActivity, null);

        payFailDialog = new PayFailDialog(dineActivity);
        payFailDialog.setOnListener(new PayFailDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Flags map to retries: 6 is GPAP pay, 7 is native pay, and 8 signs in again.
                if (flag == 6) {
                    gotoGpapPay();
                } else if (flag == 7) {
                    callAhrcuNativePay();
                } else if (flag == 8) {
                    getAhrcuSignIn();
                }
            }

            @Override
            public void cancel() {
                iv_native_scan.setVisibility(View.GONE);
                isAhrcuPaying = false;
                CommonUtils.updateDisplay(customerBean.lastFragment, true);
                // Disconnect only when a socket exists and is still connected.
                if(gpapTcpClient.baseTCPClient != null&& gpapTcpClient.getTcpConnceStatus()){
                    gpapTcpClient.setDisconnect();
                }
            }
        });
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    tv_create_no_pay.setVisibility(View.GONE);
                    updateWebViewToShowQR();
                    // Message 1 fires 3000 ms after the QR view is updated.
                    handler.sendEmptyMessageDelayed(1, 3000);


                } else if (flag == 2) {

                } else if (flag == 4) {
                    // If the order was already created, leaving asks to cancel it first. Otherwise
                    // the fragment is simply popped.
                    if (orderSuccess) {
                        askToCancelOrder(true, true);
                    } else {
                        dineActivity.subFragment();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }

            @Override
            public void restartApp() {

            }
        });

        promptDialog.setOnDismissListener(new PromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int flag) {
                // Only flag 3 acts on dismiss: third-party pay types (pos_type 3) retry, and every
                // other type resets the cash entry.
                if (flag == 3) {
                    if (currentPayType.pos_type == 3) {
                        reThirdPay();
                    } else {
                        refreshViewPay();
                    }
                }
            }

        });

        showOrderStatusDialog = new ShowOrderStatusDialog(dineActivity);
        showOrderStatusDialog.setOnListener(new ShowOrderStatusDialog.OnListener() {
            @Override
            public void click() {
                iv_native_scan.setVisibility(View.GONE);
                isAhrcuPaying = false;
                CommonUtils.updateDisplay(customerBean.lastFragment, true);

                if(gpapTcpClient.baseTCPClient != null&& gpapTcpClient.getTcpConnceStatus()){
                    gpapTcpClient.setDisconnect();
                }

                // Cancelling GPAP pay types 16, 18 and 19 drops pending message 2 and offers a
                // retry through flag 6. Type 17 also drops message 4 and retries natively through
                // flag 7. Any other type only gets the cleanup above.
                if(currentPayType.tplpay_id  == 16
                        || currentPayType.tplpay_id  == 18
                        || currentPayType.tplpay_id  == 19){
                    handler.removeMessages(2);
                    payFailDialog.showPayFailDialog(6, dineActivity.getString(R.string.str_reason) + "：Cancel Payment");
                }else  if(currentPayType.tplpay_id  == 17 ){
                    handler.removeMessages(2);
                    handler.removeMessages(4);
                    payFailDialog.showPayFailDialog(7, dineActivity.getString(R.string.str_reason) + "：取消支付");
                }
            }
        });

        promptDialg_transferKitchen.setOnListener(new ReversePromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 2) {
                    try {
                        transferKitchenWaimai(waiMaiResponse, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }

            @Override
            public void other() {
                promptDialg_transferKitchen.dismiss();
            }
        });
        paymentAdjustmentDialog = new PaymentAdjustmentDialog(dineActivity);
        paymentAdjustmentDialog.setOnMyListener(new PaymentAdjustmentDialog.OnMyListener() {
            @Override
            public void onViewClick(boolean isDismiss, PaymentAdjustmentDialog.OperateType operateType, OrderHistoryResponse.OrderBean orderBean, ArrayList<PaymentBean.PaymentBean2> paymentBean2s, boolean b) {
                if (isDismiss) {
                    if (b) {
                        // The split list is replaced only when the dialog reports b as true. The
                        // dialog is dismissed either way.
                        seperatePayTypes.clear();
                        for (PaymentBean.PaymentBean2 paymentBean2 : paymentBean2s) {
                            // A JSON round trip converts PaymentBean2 to PaymentBean1, so only
                            // fields whose names match carry over.
                            PaymentBean.PaymentBean1 paymentBean1 = gson.fromJson(gson.toJson(paymentBean2), PaymentBean.PaymentBean1.class);
                            // The split matching the current pay type becomes the default. If none
                            // matches, no split is marked as default.
                            if (currentPayType.tplpay_id == paymentBean2.pay_id) {
                                paymentBean1.isdefault = 1;
                            } else {
                                paymentBean1.isdefault = 0;
                            }
                            seperatePayTypes.add(paymentBean1);
                        }
                        updateSeperateMsgUI();
                    }
                }
                paymentAdjustmentDialog.dismiss();
            }
        });

        voucherDialog = new StoreVoucherDialog(dineActivity, vouchers);
        voucherDialog.setListener(new StoreVoucherDialog.OnListener() {

            @Override
            public void doGiveUserVoucher(OrderHistoryResponse.OrderBean orderBean, ArrayList<String> alGoodsIdArr) {
                // A null or empty goods list gives no voucher.
                if (alGoodsIdArr != null && alGoodsIdArr.size() > 0) {
                    giveUserVoucher(orderBean, alGoodsIdArr);
                }
            }
        });

        updateOrNewMemberDialog = new UpdateOrNewMemberDialog(dineActivity, dineActivity.mAPIService, dineActivity.userId, dineActivity.sessionId);
        updateOrNewMemberDialog.setVoiceToFontListener(new UpdateOrNewMemberDialog.VoiceToFontListener() {
            @Override
            public void voiceToFont(EditText et_text_to_font) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, dineActivity.str_start_recognition);
                    // Request code 1101 tags the recognizer result. If no speech recognizer is
                    // installed, startActivityForResult throws and a toast is shown instead.
                    startActivityForResult(intent, 1101);
                } catch (Exception e) {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_device_not_found);
                }
            }
        });

        updateOrNewMemberDialog.setOnListener(new UpdateOrNewMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(Object orderResponse, OrderHistoryResponse.MemberInfo memberInfo) {
                associateSuccess(memberInfo);
            }
        });

        associateMemberDialog = new AssociateMemberDialog(dineActivity, null, dineActivity.mAPIService, dineActivity.userId, dineActivity.sessionId);
        associateMemberDialog.setOnListener(new AssociateMemberDialog.OnListener() {
            @Override
            public void associateMemberSuccess(OrderHistoryResponse.OrderBean orderBean, MemberResponse.MemberBean memberBean) {
                OrderHistoryResponse.MemberInfo memberInfo = CommonUtils.getMemberInfoFromMemberBean(memberBean);
                associateSuccess(memberInfo);
            }
        });
        shareDialog = new ShareDialog(dineActivity);

    }

    private void reThirdPay() {
        if (currentPayType.pos_type == 3) {
            // Only these third-party pay types (13, 16, 17, 18, 19) are reset. Other pos_type 3
            // types are left as they are.
            if (currentPayType.tplpay_id  == 13
                    || currentPayType.tplpay_id  == 16
                    || currentPayType.tplpay_id  == 17
                    || currentPayType.tplpay_id  == 18
                    || currentPayType.tplpay_id  == 19) {
                resetByPayType(true);
            }
        }
    }


    /**
     * Both amount fields are set to the amount due, and the change and cash input are reset to
     * zero. For example, with 58.5 due, both show 58.5 and change shows 0.
     */
    private void refreshViewPay() {
        tv_set_money.setText(CommonUtils.doubleToString(getShouldMoney()));
        tv_should_pay.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(getShouldMoney()));
        setTvServiceCharge();
        tv_change.setText(dineActivity.str_rmb_flag + CommonUtils.doubleToString(0.0));
        tv_charge_cash.setText("");
        inputCash = 0;
        strCash = "";
    }

    private void copyMsg(TextView tv) {
        CommonUtils.putTextIntoClip(dineActivity, tv.getText().toString());
        MyToast.showToastInCenter(dineActivity, dineActivity.str_copied);
    }
}
