package com.jalridor.pos.dine.fragment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AssociateMemberDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TCPUtils;
import com.view.MyListView;
import java.util.ArrayList;
import java.util.HashMap;

public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    private TextView tv_left, tv_print,
            tv_right, tv_search_result, tv_pay_complete, tv_right_print, tv_cancel_order,
            tv_cancel_pay, tv_create_no_pay, tv_set_money, tv_charge_cash, tv_change, tv_cancel_order1,
            tv_associated_member, tv_new_member, tv_cancel_countdown, btn_reTcpClient;
    private DineActivity dineActivity;
    private LinearLayout ll_left, ll_all, ll_member, ll_set_money,
            ll_use_member_card;
    private RelativeLayout re_receipt;
    private ImageView iv_member_card, iv_property_status, iv_add_voucher, iv_share_voucher;
    private LinearLayout rootView;
    private ReversePromptDialog promptDialg_transferKitchen;

    private PromptDialog promptDialog;
    private MyListView lv_property;
    private boolean isThirdPaymentSelected = false;

    private WaitDialog waitDialog;
    private ShareDialog shareDialog;
    public AssociateMemberDialog associateMemberDialog;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    private OrderVoucherAdapter orderVoucherAdapter; // 为当前订单赠送的 优惠券
    private OrderVoucherAdapter memberVoucherAdapter;

    private SessionManager sessionManager;
    private int user_order_id;
    CreateDineOrder.CreateDineOrderResponse waiMaiResponse;

    public View view_pay;
    private long askOrderStatusTime = 0; // 请求订单状态的时间
    private long setOrderStatusIsPaidTime = 0; // 设置订单状态为支付完成的时间
    public boolean isThirdPaymentPaying = false;
    private double inputCash = 0;
    private String strCash = "";


    int payCancelFlag; // 0:无操作；1-停止查询,更换支付方式；2-停止查询，更换支付方式为现金；3-取消已下的单子
    // 0-等待用户支付中，1-等待停止中,
    // 2-等待停止中,更换支付方式为现金, 3-等待取消所点下去的菜品中

    private boolean isOverDue = false;//条码是否已过期

    public boolean localKitchen;
    public boolean allTransferedKitchen;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    private Handler handler;
    private Handler payHandler;
    public CustomerDineBean customerBean;
    public PayType currentPayType;

    private boolean allowPrint; // 是否允许打印
    private String kitchen_transfer_mode; // 转给厨房的模式,wifi-wifi小票机直接厨打，tcp-通过tcp转后端绑定的打印机，none-绑定了打印机，但是本次不转厨
    private boolean notSendToKitchen; // 挂单的时候不转厨
    private boolean tempFlag;
    public ImageView iv_transfer_no, iv_status;
    public LinearLayout ll_transfer_no, ll_transfer_mode;
    private String printer_connect_type;

    private String strIp, strPort;
    private int typeFlag;// typeFlag 0-未下单 1--已下单转厨房 2-已下单未转厨房
    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters;//未转单成功的打印机list

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_receipt:
                dineActivity.checkOrderDialog.showDialog(
                        dineActivity.dineFragment.currentDineBean.currentDineRecord, false);
                break;

            case R.id.ll_transfer_no:
                kitchen_transfer_mode = "tcp";

                iv_status.setImageResource(R.drawable.icon_unselected);

                // Right after ll_transfer_mode was chosen, the flag is reset before the toggle.
                // This makes the first tap here always select "do not send to kitchen".
                if (tempFlag) {
                    notSendToKitchen = false;
                    tempFlag = false;
                }

                notSendToKitchen = !notSendToKitchen;

                if (notSendToKitchen)
                    iv_transfer_no.setImageResource(R.drawable.icon_selected);
                else
                    iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                break;

            case R.id.ll_transfer_mode:
                iv_transfer_no.setImageResource(R.drawable.icon_unselected);

                tempFlag = true;
                notSendToKitchen = false;
                kitchen_transfer_mode = "tcp";

                iv_status.setImageResource(R.drawable.icon_unselected);
                break;

            case R.id.rootView:
                removeCountDownAutoClose();
                break;

            case R.id.ll_all:
                // Separate try blocks, so a failure sending to the printer still lets the manager
                // send run.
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

            case R.id.ll_member:
                dineActivity.goToSetMember(ll_member, false);
                break;

            case R.id.ll_set_money:
                CommonUtils.playButtonClickSound(dineActivity);

                strCash = CommonUtils.getPrettyNumber(tv_set_money.getText()
                        .toString());

                if (strCash == null || strCash.equals("")) {
                    inputCash = 0;
                } else {
                    // A trailing decimal point left while typing is completed first, e.g. "12."
                    // becomes "12.0" and gives 12.
                    if (strCash.endsWith(".")) {
                        inputCash = CommonUtils.getFormatNumber(Double
                                .parseDouble(strCash + "0"));
                    } else {
                        inputCash = CommonUtils.getFormatNumber(Double
                                .parseDouble(strCash));
                    }
                }

                tv_charge_cash.setText(dineActivity.str_rmb_flag + strCash);

                // Change is cash minus amount due, never negative. For example, 100 paid on 86.5
                // due shows 13.5; 80 paid shows 0.
                if (inputCash >= getShouldMoney()) {
                    tv_change.setText(dineActivity.str_rmb_flag
                            + CommonUtils.doubleToString(inputCash
                            - getShouldMoney()));
                } else {
                    tv_change.setText(dineActivity.str_rmb_flag
                            + CommonUtils.doubleToString(0));
                }

                break;

            case R.id.iv_property_status:
                removeCountDownAutoClose();
                // The tag serves as the open flag: non-null means the list is expanded, so tapping
                // toggles it.
                if (iv_property_status.getTag() == null) {
                    setPropertyStatus(iv_property_status);
                } else {
                    setPropertyStatus(null);
                }
                break;

            case R.id.iv_add_voucher:
                removeCountDownAutoClose();
                giveVoucher1();
                break;

            case R.id.iv_share_voucher:
                removeCountDownAutoClose();
                shareSomething();
                break;

            case R.id.tv_associated_member:
            case R.id.tv_new_member:
                removeCountDownAutoClose();
                OrderHistoryResponse.OrderBean orderBean1 = new OrderHistoryResponse.OrderBean();
                // The dialogs receive the current order id as a string parent id.
                orderBean1.parent_order_id = user_order_id + "";
                orderBean1.tangshi_arr = new OrderHistoryResponse.TangShiOrderMsg();
                // Contact fields are prefilled only when customerBean and its currentRecord exist;
                // otherwise the dialogs open with empty fields.
                if (customerBean != null && customerBean.currentRecord != null) {
                    orderBean1.tangshi_arr.user_name = customerBean.currentDineRecord.user_name;
                    orderBean1.tangshi_arr.phone = customerBean.currentDineRecord.phone;
                    orderBean1.tangshi_arr.eamil = customerBean.currentDineRecord.eamil;
                    orderBean1.tangshi_arr.address = customerBean.currentDineRecord.address;
                }

                switch (view.getId()) {
                    case R.id.tv_associated_member:
                        associateMemberDialog.showDialog(orderBean1,
                                updateOrNewMemberDialog, waitDialog);
                        break;


                    case R.id.tv_new_member:
                        MemberApplyList.MemberApplyBean memberApplyBean = new MemberApplyList.MemberApplyBean();
                        if (customerBean != null && customerBean.currentRecord != null) {
                            memberApplyBean.fullname = customerBean.currentDineRecord.user_name;
                            memberApplyBean.mobilenum = customerBean.currentDineRecord.phone;
                            memberApplyBean.e_mail = customerBean.currentDineRecord.eamil;
                            memberApplyBean.belongings_selfkeep = customerBean.currentDineRecord.address;
                        }

                        updateOrNewMemberDialog.showDialog(null,
                                memberApplyBean, orderBean1);
                        break;
                }
                break;

            case R.id.tv_cancel_countdown:
                removeCountDownAutoClose();
                break;

            // For an unpaid third-party method, the QR code is shown and message 1 is posted after
            // 3 seconds. The order is not created on this path.
            case R.id.tv_create_no_pay:
                tv_create_no_pay.setVisibility(View.GONE);
                if (isThirdPaymentSelected) {
                    if (!isThirdPaymentPaying) {
                        isOverDue = false;
                        updateWebViewToShowQR();
                        handler.sendEmptyMessageDelayed(1, 3000);
                        return;
                    }
                }

                createOrder3();
                break;

            case R.id.ll_use_member_card:
                // An alpha below 1 marks the member card as unusable. Its tag then holds the text
                // explaining why.
                if (iv_member_card.getAlpha() < 1) {
                    promptDialog.showDialog(iv_member_card.getTag().toString(),
                            CommonFileds.DialogType.TYPE_PROMPT);
                } else {
                    checkMemberCard();
                }
                break;

            case R.id.tv_search_result:
                if (!CommonUtils.isNetworkConnected(dineActivity)) {
                    MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
                    return;
                }

                // A new timestamp marks this query as the latest one.
                askOrderStatusTime = System.currentTimeMillis();
                askOrderStatus(askOrderStatusTime, true);
                break;

            case R.id.tv_cancel_order:
            case R.id.tv_cancel_order1:
                // For pos_type 3, pending messages 1 and 2 are dropped so no scheduled step runs
                // during cancel. The status query then reuses the last request time.
                payCancelFlag = 3;
                if (currentPayType.pos_type == 3) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);
                }

                askOrderStatus(askOrderStatusTime, true);
                break;

            case R.id.tv_cancel_pay:
                payCancelFlag = 2;

                // pos_type 3 must first query the order status with a new timestamp. Other types
                // hand flag 2 straight to payHandler.
                if (currentPayType.pos_type == 3) {
                    handler.removeMessages(2);
                    handler.removeMessages(1);

                    askOrderStatusTime = System.currentTimeMillis();
                    askOrderStatus(askOrderStatusTime, true);
                } else {
                    payHandler.sendEmptyMessage(payCancelFlag);
                }
                break;

            case R.id.tv_left:
                payCancelFlag = 1;
                payHandler.sendEmptyMessage(payCancelFlag);
                break;

            case R.id.tv_print:// 打印
                // When the stored connection type is "0", printing is skipped.
                if (LocalPreference.getInstance(dineActivity).getString("printer_connect_type").equals("0")) {
                    return;
                }

                goToPrint();
                break;

            case R.id.btn_reTcpClient:
                TCPUtils.resetTcpClient(dineActivity, 0);
                break;

            case R.id.btn_reLocalPrinter:
                resetLocalWifiPrinter();
                break;

            case R.id.tv_right_print:
            case R.id.tv_right:
                try {
                    // Acts only while the pay view is shown and payment is not yet complete, and
                    // only if this fragment is the last one the dine bean opened.
                    if (view_pay.getVisibility() == View.VISIBLE && tv_pay_complete.getVisibility() == View.GONE) {
                        if (dineActivity.dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            if (currentPayType != null && currentPayType.pos_type == 4) {
                                // 记账本的支付方式，必须是已关联会员，且已录入会员资料
                                if (customerBean.currentRecord.memberBean == null) {
                                    promptDialog.showDialog(dineActivity.str_tips38.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType)),
                                            CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                } else if (customerBean.currentRecord.memberBean.project_id == 0) {
                                    promptDialog.showDialog(dineActivity.str_tips39.replace(CommonFileds.FLAG_STRING, CommonUtils.getPayTypeName(currentPayType)),
                                            CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                }
                            }

                            if (currentPayType != null && currentPayType.pos_type == 1) {
                                // 收取的现金不足
                                if (!CommonUtils.isSeperatePay(currentPayType) && inputCash < getShouldMoney()) {
                                    promptDialog
                                            .showDialog(dineActivity.str_tips7, CommonFileds.DialogType.TYPE_PROMPT);
                                    return;
                                }
                            }

                            // An empty cart is rejected, and the buttons are re-enabled so the
                            // user can go back and add goods.
                            if (customerBean.currentRecord.chooseFragment.choosedBeans.size() == 0) {
                                MyToast.showToast(dineActivity, dineActivity.str_order_no_goods, Gravity.BOTTOM);
                                setButtonClickable(true);
                                return;
                            }

                            // The two buttons share this path; only tv_right_print turns printing
                            // on for the order.
                            if (view.getId() == R.id.tv_right_print) {
                                allowPrint = true;
                            } else {
                                allowPrint = false;
                            }

                            ll_left.setVisibility(View.GONE);

                            // Third-party payments only mark the order as paid, timestamped so the
                            // result can be tied to this request. They return before the lock
                            // release and order creation below.
                            if (isThirdPaymentSelected) {
                                setOrderStatusIsPaidTime = System.currentTimeMillis();
                                setOrderStatusIsPaid(setOrderStatusIsPaidTime);

                                return;
                            }

                            if (CommonFileds.dineChooseFragment != null) {
                                CommonFileds.dineChooseFragment.doneLockLeave();
                            }

                            if (CommonUtils.isSeperatePay(currentPayType)) {
                                createOrde_seperate();
                            } else {
                                createOrder2();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_pay_complete:
                transferKitchenComplete();
                break;

            default:
                break;
        }
    }
    /**
     * The voucher message is built only for a linked member, with member vouchers listed before
     * this order's vouchers. Without a member, the share dialog gets a null message and only the
     * customer contact details.
     */
    public void shareSomething() {
        String voucherShareMsg2 = null;
        String mail = null;
        MemberResponse.MemberBean memberBean = null;
        String def_mobilenum = null;
        String eamil = null;
        String phone = null;
        if (customerBean != null && customerBean.currentRecord != null) {
            eamil = customerBean.currentDineRecord.eamil;
            phone = customerBean.currentDineRecord.phone;
        }

        if (customerBean.currentRecord != null && customerBean.currentRecord.memberBean != null) {
            memberBean = customerBean.currentRecord.memberBean;
            mail = customerBean.currentRecord.memberBean.mail;
            def_mobilenum = customerBean.currentRecord.memberBean.def_mobilenum;
            ArrayList<StoreVoucher> list = new ArrayList<>();
            list.addAll(memberVoucherAdapter.getVoucherBeans());
            list.addAll(orderVoucherAdapter.getVoucherBeans());
            String fullname = customerBean.currentRecord.memberBean.fullname;
            String stores_name = CommonFileds.currentStore.stores_name;
            voucherShareMsg2 = CommonUtils.getVoucherShareMsg2(dineActivity, fullname, stores_name, orderVoucherAdapter.getVoucherBeans(), list);
        }
        shareDialog.showDialog(voucherShareMsg2, eamil, phone, mail, def_mobilenum, memberBean,0);
    }

    /** 打开或关闭会员优惠券或订单优惠券列表
     */
    private void setPropertyStatus(Object object) {
        iv_property_status.setTag(object);
        if (object != null) {
            iv_property_status.setImageResource(R.drawable.icon_arrow_up);
            lv_property.setVisibility(View.VISIBLE);
        } else {
            iv_property_status.setImageResource(R.drawable.icon_arrow_down);
            lv_property.setVisibility(View.GONE);
        }
    }

    //检查离转后厨的情况
    private boolean isSelectPrinter() {
        if (CommonFileds.manageActivity.alPrinterTransfer == null) {
            return false;
        }
        int size = CommonFileds.manageActivity.alPrinterTransfer.size();
        int printerNum = 0;
        boolean hasPrinter = false;
        // Rebuilt on every call, so it holds only the printers that failed in this check. The
        // prompt in transferKitchenComplete shows this list.
        notToTargetPrinters.clear();

        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            String tcp_ip = printerMsg.tcp_ip;

            if (printerMsg.type == null) continue;

            if (printerMsg.type.equals("printer") || printerMsg.type.equals("follow") || printerMsg.type.equals("manager")) {
                TcpSendStatus bean = hmTcpSendStatus.get(printerMsg.tcp_ip);

                // A printer with no entry in hmTcpSendStatus is neither counted nor added to the
                // retry list.
                if (bean != null) {
                    if (bean.deliveryNum > 0 || bean.printedNum > 0 || bean.isAlreadyIn || bean.isNotIn) {
                        printerNum += 1;
                    } else {
                        // A new PrinterMsg is built so the retry list holds its own objects. The
                        // kitchen bean fields are still shared with the source entry.
                        StoreBean.PrinterMsg bean1 = new StoreBean.PrinterMsg(printerMsg.printer_id, printerMsg.printer_name, printerMsg.tcp_ip, printerMsg.tcp_port);
                        bean1.type = printerMsg.type;
                        bean1.kitchenBeanNew = printerMsg.kitchenBeanNew;
                        bean1.alI_KitchenBeanNew = printerMsg.alI_KitchenBeanNew;

                        // Manager entries count toward the total but are never offered for resend.
                        // Only printer and follow entries are copied into the retry list.
                        if (printerMsg.type.equals("printer") || printerMsg.type.equals("follow")) {
                            notToTargetPrinters.add(bean1);
                        }
                    }
                }

                hasPrinter = true;
            }
        }

        if (hasPrinter) {
            if (printerNum >= size) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * A fresh dialog is built for each prompt so its listeners reference the current fragment
     * state. Confirm with type 2 forces the transfer with mode 1. Any dismissal clears
     * localKitchen.
     */
    private void newPromptDialogReverse() {
        if (promptDialg_transferKitchen != null) {
            promptDialg_transferKitchen = null;
        }

        promptDialg_transferKitchen = new ReversePromptDialog(dineActivity, null);
        promptDialg_transferKitchen.setOnListener(new ReversePromptDialog.OnListener() {

            @Override
            public void confirm(int type) {
                if (type == 2) {
                    try {
                        transferKitchenWaimai(waiMaiResponse, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialg_transferKitchen.dismiss();
            }

            @Override
            public void other() {
                promptDialg_transferKitchen.dismiss();
            }
        });
        promptDialg_transferKitchen.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {

            @Override
            public void onDismiss(int tag) {
                localKitchen = false;
            }
        });

    }


    /**
     * typeFlag 1 means the order is placed and sent to the kitchen. If some kitchen printers did
     * not receive it in tcp mode, the user chooses between forced transfer and skipping. In every
     * other case the pay view closes through subFragment1.
     */
    private void transferKitchenComplete() {
        if (typeFlag == 1) {
            //已下单
            if (!allTransferedKitchen) {
                if (!isSelectPrinter() && kitchen_transfer_mode.equals("tcp")) {
                     //未转单成功，转后厨按钮有效
                    if (dineActivity.forbit_btnsure) {
                        return;
                    }

                    newPromptDialogReverse();
                    promptDialg_transferKitchen.showDialog(2, CommonFileds.DialogType.TYPE_CONFIRM,

                            dineActivity.need_select_printer,
                            dineActivity.str_force_transfer_kitchen,
                            dineActivity.str_cancel,
                            dineActivity.str_nousefor_transfer_kitchen, notToTargetPrinters);
                } else {
                    try {
                        setBtnsureEnable(true);
                        // All printers are accounted for, or the mode is not tcp, so the transfer
                        // runs directly with mode 2.
                        transferKitchenWaimai(waiMaiResponse, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    view_pay.setVisibility(View.VISIBLE);
                    dineActivity.subFragment1();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                view_pay.setVisibility(View.VISIBLE);
                dineActivity.subFragment1();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * wifi小票机，手动点击断开连接和连接
     */
    private void resetLocalWifiPrinter() {
        // Type "1" uses the wifi receipt printer. An open connection on manager index 0 is closed
        // first. It reconnects only when both the front IP and port are stored.
        printer_connect_type = LocalPreference.getInstance(dineActivity)
                .getString("printer_connect_type");
        strIp = (String) sessionManager.getSettingsDetails().get("front_ip");
        strPort = (String) sessionManager.getSettingsDetails().get("front_port");

        if (printer_connect_type.equals("1")) {
            DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (manager != null && manager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
                MyToast.showToastInCenter(dineActivity,
                        dineActivity.getString(R.string.str_disconnect_success));
            }

            if (strIp != null && strPort != null) {
                MyPrinter.getInstance(dineActivity).wifiConn(strIp, strPort);
            }
        }
    }


}
