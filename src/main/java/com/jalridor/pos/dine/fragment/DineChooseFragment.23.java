package com.jalridor.pos.dine.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TransferChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.dine.dinebean.TransferToKitchenBean;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drives the transfer-to-kitchen dialog. Step 1 picks the items, and step 2 builds the kitchen
 * packet and shows the printers. transferKitchenStep holds 1 or 2 to record which step the dialog
 * is in.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    View transView;
    public ArrayList<LocalCartBean> choosedBeans;
    public ArrayList<CartDetails.MyStampaBean> stampaBeans;

    public ArrayList<LocalCartBean> transferChoosedBeans;
    private StringBuffer sb;
    private PrintersAdapter printersAdapter;
    public int transferKitchenStep;
    public Dialog transferKitchenDialog;
    private DrawerLayout drawerLayout;

    private LinearLayout ll_replenish_transfer, ll_transfer_mode, ll_transfer_no;

    private CartDetails.IndexInfo index_info;
    private LinearLayout ll_transfer1, ll_select_all;
    private String transfer_kitchen_order;
    public View rl_printers;
    private LinearLayout ll_place_order;

    private TextView tv_sec;
    public boolean perTransfer;
    private boolean isResend;

    private PromptDialog promptDialog;
    private WaitDialog waitDialog;
    ArrayList<LocalCartBean> alSelectBean;
    ArrayList<String> alSelectCartId;
    public TransferChoosedAdapter transferChoosedAdapter;

    private long askTime;
    private DineActivity dineActivity;
    private Context context;
    public boolean localKitchen;
    boolean selectAllTransferKitchen;
    public Button btn_transfer;
    private TextView btn_reTcpClient, btn_reTcpClient_pad;
    private ImageView cb_select_all;
    public CustomerDineBean customerBean;
    private FloatingActionButton ff_print;
    private Button btn_sure;
    public boolean clickSwitch;
    int countDownNumber;
    String tcpJson;
    private Handler handler;
    private TextView tv_transfer_tip;
    Handler countDownHandler, countDownHandler_forbit_btnsure;
    private String str_kitchen_packet_oversize;
    String stores_id;

    /**
     * The order matters. The dialog and printer list are initialised and this fragment is
     * registered as the activity's print target before the beans are selected and the dialog is
     * shown.
     */
    private void transferKitchenStep1() {
        initTransferKitchenDialog();
        initRvPrinters(transView);
        dineActivity.printKitchenFragment = DineChooseFragment.this;
        transferKitchenStep = 1;
        cb_select_all.setVisibility(View.VISIBLE);
        ll_select_all.setClickable(true);
        ll_select_all.setVisibility(View.VISIBLE);

        ll_transfer_mode.setVisibility(View.VISIBLE);
        ll_transfer_no.setVisibility(View.VISIBLE);
        btn_reTcpClient_pad.setVisibility(View.GONE);

        if (!localKitchen) {
            ll_replenish_transfer.setVisibility(View.VISIBLE);
        } else {
            ll_replenish_transfer.setVisibility(View.GONE);
        }
        rl_printers.setVisibility(View.GONE);
        tv_sec.setVisibility(View.GONE);
        transferKitchenDialog.setCanceledOnTouchOutside(true);
        // Remote kitchens list only the beans chosen by getTransferChoosedBeans, while local
        // kitchens take all beans.
        if (!localKitchen) {
            getTransferChoosedBeans();
        } else {
            getTransferChoosedBeansAll();
        }
        // A resend restores the previous selection. A first send selects everything.
        if (transferChoosedAdapter != null) {
            if (isResend) {
                selectPreTransferKitchen();
            } else {
                selectAllTransferKitchen(true);
            }
        }
        // With nothing to transfer, the dialog is not shown and only a toast appears.
        if (transferChoosedBeans.size() > 0) {
            transferKitchenDialogShow();
            // Resend and auto records skip manual confirmation by clicking transfer at once. When
            // both hold, the click runs twice.
            if (isResend) {
                btn_transfer.performClick();
            }
            if (customerBean.currentDineRecord.isAuto) {
                btn_transfer.performClick();
            }
        } else {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_no_transfer);
        }
        // Failures here are only logged, so the dialog stays shown even if the drawer or print
        // button cannot be updated.
        try {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            ff_print.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void transferKitchenDialogShow() {
        transferKitchenDialog.setCancelable(true);
        // On a pad the table and short serial share one line. On a phone they are split onto two
        // lines.
        if (CommonFileds.isPad) {
            tv_transfer_tip.setText(customerBean.currentDineRecord.table_name + "-" + customerBean.currentDineRecord.short_table_flag_sn);
        } else {
            tv_transfer_tip.setText(customerBean.currentDineRecord.table_name + "\n" + customerBean.currentDineRecord.short_table_flag_sn);
        }
        transferKitchenDialog.show();
    }

    /**
     * Sends the selected cart ids to the server. The time argument must equal askTime when the
     * reply arrives, or the reply is dropped. The current dine record is copied to the activity
     * even when the network check fails.
     */
    public void replenishKitchen(final boolean closeFraFlag, int cartstatus_type, final long time) {
        dineActivity.currentDineRecord = customerBean.currentDineRecord;
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // The enabled state of ll_place_order serves as an in-flight guard against double
        // submission. Every callback path turns it back on.
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);
            waitDialog.showDialog(null, false);
            TransferKitchen.TransferKitchenRequest transferKitchenRequest
                    = new TransferKitchen.TransferKitchenRequest();
            transferKitchenRequest.cart_id_arr = alSelectCartId;
            transferKitchenRequest.userid = dineActivity.userId;
            transferKitchenRequest.stores_id = CommonFileds.currentStore.stores_id;
            transferKitchenRequest.table_flag = customerBean.currentDineRecord.table_flag;
            transferKitchenRequest.kitchen_id = transfer_kitchen_order;
            transferKitchenRequest.type = 0;
            transferKitchenRequest.cartstatus_type = cartstatus_type;
            Gson gson = new Gson();
            String json_request = gson.toJson(transferKitchenRequest);
            Call<TransferKitchen.TransferKitchenResponse> call
                    = dineActivity.mAPIService.replenishKitchen3(dineActivity.sessionId,
                    transferKitchenRequest);
            call.enqueue(new Callback<TransferKitchen.TransferKitchenResponse>() {
                @Override
                public void onResponse(Call<TransferKitchen.TransferKitchenResponse> call,
                                       Response<TransferKitchen.TransferKitchenResponse> response) {
                    waitDialog.dismiss();
                    // ignore the response of an outdated request
                    if (time != askTime) {
                        DineChooseFragment.this.ll_place_order.setEnabled(true);
                        return;
                    }
                    if (response != null) {
                        TransferKitchen.TransferKitchenResponse transferKitchenResponse
                                = response.body();
                        if (transferKitchenResponse != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(transferKitchenResponse);
                            // A status of -5 forces a re-login and a status of 1 means success.
                            // Any other status only shows the server message and leaves the dialog
                            // open.
                            if (transferKitchenResponse.status == -5) {
                                CommonUtils.reLogin(dineActivity);
                                MyToast.showToastInCenter(dineActivity, transferKitchenResponse.msg);
                            } else if (transferKitchenResponse.status == 1) {
                                MyToast.showToastInCenter(dineActivity,
                                        transferKitchenResponse.msg);
                                String transferDate = transferKitchenResponse.success_date;
                                // The kitchen id returned by the server replaces the field and is
                                // sent as kitchen_id on the next replenish request.
                                transfer_kitchen_order = transferKitchenResponse.kitchen_id;
                                updateBeansCartstatus(1, transferDate, 1);//遍需转商品更新为已转状态
                                // Auto records take clickSwitch from printOrder. If printOrder is
                                // false, neither printing nor doneCartDetails1 runs. Manual
                                // records keep the clickSwitch already set.
                                if (customerBean.currentDineRecord.isAuto) {
                                    if (customerBean.currentDineRecord.printOrder) {
                                        clickSwitch = true;
                                        printOrderAction();
                                    } else {
                                        clickSwitch = false;
                                    }
                                } else {
                                    if (clickSwitch) {
                                        printOrderAction();
                                    } else {
                                        doneCartDetails1();
                                    }
                                }
                                // The dialog is dismissed only on status 1.
                                transferKitchenDialog.dismiss();
                                closeTip();
                            } else {
                                MyToast.showToastInCenter(dineActivity, transferKitchenResponse.msg);
                            }
                        }
                    }
                    ll_place_order.setEnabled(true);
                }

                @Override
                public void onFailure(Call<TransferKitchen.TransferKitchenResponse> call, Throwable t) {
                    waitDialog.dismiss();
                    MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n"
                            + t.getMessage());
                    ll_place_order.setEnabled(true);
                }
            });
        }
    }

    private void printOrderAction() {
        // Printing happens only when the printer_connect_type preference is not "0" and
        // clickSwitch is set. Otherwise this does nothing.
        if (!LocalPreference.getInstance(context).getString("printer_connect_type").equals("0") && clickSwitch) {
            promptDialog.showDialog(104, dineActivity.str_print_now_wait, CommonFileds.DialogType.TYPE_CONFIRM);
            doPrintOrderAction();
        }
    }

    private void setTotalTransferd() {
        // The total is reset, then rebuilt from transferred lines only (cartstatus_id 1). Example:
        // price 12.5, priceChange 1.5 and qty 2 add 28. The sum is rounded by getFormatNumber
        // after each line.
        customerBean.currentRecord.total_transferd = 0;
        for (LocalCartBean localCartBean : choosedBeans) {
            if (localCartBean.cartstatus_id == 1) {
                double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean,
                        localCartBean.base_price, localCartBean.rent_price, localCartBean.cuxiao_price);
                customerBean.currentRecord.total_transferd = CommonUtils.getFormatNumber(
                        customerBean.currentRecord.total_transferd
                                + (currentDinePrice + localCartBean.priceChange) * localCartBean.goods_qty);
            }
        }
    }

    private void transferKitchenStep2(String transfer_kitchen_time, String transfer_kitchen_order, boolean isReplenish, final boolean closeFlag) {
        transferKitchenStep = 2;//记录转厨房的当前阶段状态
        isResend = false;
        transferChoosedBeans.clear();
        if (perTransfer) {
            // When perTransfer is set, only the first selected item is sent. alSelectBean must
            // then be non-empty, because get(0) throws on an empty list.
            LocalCartBean localCartBean = alSelectBean.get(0);
            alSelectBean.clear();
            alSelectBean.add(localCartBean);
        }
        transferChoosedBeans.addAll(alSelectBean);
        // tcpJson must be built before the size check below, which reads it.
        getTcpJson(transfer_kitchen_time, transfer_kitchen_order);
        // On an oversized packet, this returns after transferKitchenStep is already 2 and
        // transferChoosedBeans already replaced, but before any step-2 view changes.
        if (CommonUtils.isPacketOverSize(tcpJson)) {
            promptDialog.setUseHtml(true);
            promptDialog.showDialog(15
                    , str_kitchen_packet_oversize, CommonFileds.DialogType.TYPE_PROMPT);
            return;
        }
        transferKitchenDialog.setCanceledOnTouchOutside(false);
        cb_select_all.setVisibility(View.GONE);
        ll_select_all.setClickable(false);
        ll_transfer1.setVisibility(View.GONE);

        ll_replenish_transfer.setVisibility(View.GONE);
        btn_transfer.setText(dineActivity.str_sure);
        ll_transfer_mode.setVisibility(View.GONE);
        ll_transfer_no.setVisibility(View.GONE);
        // The printer list is prepared first because the branches below depend on whether
        // alPrinterTransfer is empty.
        setPrinterTransfer(isReplenish);
        if (CommonFileds.manageActivity.alPrinterTransfer != null
                && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
            this.transfer_kitchen_order = transfer_kitchen_order;
            if (!CommonFileds.isPad) {
                btn_reTcpClient_pad.setVisibility(View.GONE);
            } else if (localKitchen) {
                btn_reTcpClient.setVisibility(View.GONE);
                btn_reTcpClient_pad.setVisibility(View.GONE);
            }
        } else {
            this.transfer_kitchen_order = null;
            btn_reTcpClient.setVisibility(View.GONE);
            btn_reTcpClient_pad.setVisibility(View.GONE);
        }
        if (!localKitchen) {
            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {
                rl_printers.setVisibility(View.VISIBLE);
                transferKitchenDialog.setCancelable(true);
                // The TCP reconnect is clicked automatically only on the first entry into this
                // screen. The flag is cleared right after.
                if (dineActivity.isFristIn) {
                    btn_reTcpClient.performClick();
                    dineActivity.isFristIn = false;
                }
                countDownNumber = 2;

                // If the preference was never set, auto-send is treated as on.
                if (LocalPreference.getInstance(dineActivity).
                        getBoolean("auto_send_kitchen", true)) {
                    tv_sec.setVisibility(View.VISIBLE);
                    tv_sec.setText("1");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = 1;
                    countDownHandler.sendMessageDelayed(msg, 0);
                    if (btn_sure != null) {
                        // The "10" shown here matches the obj of the message started one second
                        // later, so the button label and the countdown begin at the same value.
                        btn_sure.setText(dineActivity.str_sure + " 10 ");
                    }
                    dineActivity.forbit_btnsure = true;
                    Message msg1 = Message.obtain();
                    msg1.what = 10;
                    msg1.obj = 10;
                    countDownHandler_forbit_btnsure.sendMessageDelayed(msg1, 1000);
                }
                // Back is forbidden only on this path, where a remote kitchen has printers.
                dineActivity.forbidBack = true;
                handler.sendEmptyMessageDelayed(6, 0);
            } else {
                try {
                    rl_printers.setVisibility(View.GONE);
                    ff_print.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                transferKitchenDialog.setCancelable(true);
                Message msg = Message.obtain();
                msg.what = 10;
                msg.obj = 1;
                // With no printers, the same message is sent at once with obj 1 instead of 10.
                countDownHandler_forbit_btnsure.sendMessage(msg);
            }
        } else {
            transferKitchenDialog.setCanceledOnTouchOutside(true);//可以弹框被点击取消
            if (CommonFileds.manageActivity.alPrinterTransfer != null
                    && CommonFileds.manageActivity.alPrinterTransfer.size() > 0) {

                rl_printers.setVisibility(View.VISIBLE);
                transferKitchenDialog.setCancelable(true);
                handler.sendEmptyMessageDelayed(6, 0);
            } else {
                try {
                    rl_printers.setVisibility(View.GONE);
                    ff_print.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Unlike step 1, there is no null check here, so the adapter must already exist when step
        // 2 runs.
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the kitchen packet bean and mirrors the index_info values back into customerBean, so
     * the record matches what is sent.
     */
    private void getTcpJson(String transfer_kitchen_time, String transfer_kitchen_order) {
        // The field is overwritten here on every call, so if step 2 returns early on an oversized
        // packet, the field keeps this timestamp. Otherwise step 2 replaces it with the caller's
        // value or null.
        this.transfer_kitchen_order = "" + System.currentTimeMillis();
        TransferToKitchenBean transferToKitchenBean = new TransferToKitchenBean();

        if (CommonUtils.isTangShi(customerBean.currentDineRecord.type)) {
            transferToKitchenBean.isTangshi = "1";
        } else {
            transferToKitchenBean.isTangshi = "0";
        }

        // This reads the parameter, which shadows the field just set to the current time in
        // milliseconds. The bean carries the caller's order value, while printersAdapter.wait_num
        // at the end gets the timestamp field.
        transferToKitchenBean.transfer_kitchen_order = transfer_kitchen_order;
        transferToKitchenBean.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenBean.userid = dineActivity.userId;
        if (index_info != null) {
            transferToKitchenBean.table_id = index_info.table_id;
            customerBean.tableBean.table_id = transferToKitchenBean.table_id;
            transferToKitchenBean.table_flag = index_info.table_flag;
            customerBean.currentDineRecord.table_flag = transferToKitchenBean.table_flag;
            try {
                transferToKitchenBean.order_mark = index_info.remark;
                customerBean.currentDineRecord.remark = transferToKitchenBean.order_mark;
            } catch (Exception e) {
                transferToKitchenBean.order_mark = "";
            }
            transferToKitchenBean.user_name = index_info.user_name;
            customerBean.currentDineRecord.user_name = transferToKitchenBean.user_name;
            transferToKitchenBean.phone = index_info.phone;
            customerBean.currentDineRecord.phone = transferToKitchenBean.phone;
            transferToKitchenBean.address = index_info.address;
            customerBean.currentDineRecord.address = transferToKitchenBean.address;
            transferToKitchenBean.eamil = index_info.eamil;
            customerBean.currentDineRecord.eamil = transferToKitchenBean.eamil;
            transferToKitchenBean.meal_pick_up_time = index_info.meal_pick_up_time;
            customerBean.currentDineRecord.meal_pick_up_time = transferToKitchenBean.meal_pick_up_time;
            transferToKitchenBean.rmkname_arr = index_info.rmkname_arr;
            customerBean.currentDineRecord.rmkname_arr
                    = transferToKitchenBean.rmkname_arr;
            if (customerBean.currentRecord.memberBean != null) {
                transferToKitchenBean.memberBean
                        = customerBean.currentRecord.memberBean;
            }

        }
        transferToKitchenBean.enterdate = transfer_kitchen_time;
        transferToKitchenBean.pos_id = CommonFileds.currentPos.pos_id + "";
        transferToKitchenBean.pos_name = CommonFileds.currentPos.pos_name;
        transferToKitchenBean.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        transferToKitchenBean.cashier_username = CommonFileds.currentChecker.cashier_username;
        // This is the record's full total, not the cartstatus-1 sum built by setTotalTransferd.
        // Example: total 100, ratio 0.1 and deductMoney 5 give service_total 10 and
        // pos_order_price 105 before getSS formatting.
        transferToKitchenBean.total_transferd = customerBean.currentRecord.total;
        double ratio = 0;

        if (customerBean.currentDineRecord != null) {
            ratio = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        }
        transferToKitchenBean.service_total = customerBean.currentRecord.total
                * ratio;
        transferToKitchenBean.deductMoney = customerBean.currentRecord.deductMoney;
        if (customerBean.currentRecord.deductMoney > 0) {
            // sb is a shared buffer and is cleared before each use so coupon and stamp text do not
            // run together.
            sb.setLength(0);
            transferToKitchenBean.couponStr = this.getCouponStr(sb,
                    customerBean.currentRecord.total,
                    2);
        }
        if (stampaBeans != null && stampaBeans.size() > 0) {
            sb.setLength(0);
            transferToKitchenBean.stampaStr = this.getStampaStr1(sb, 2, CommonUtils.getStampaGroup(stampaBeans));
        }

        double pos_order_price = transferToKitchenBean.total_transferd + transferToKitchenBean.service_total;
        pos_order_price -= customerBean.currentRecord.deductMoney;

        transferToKitchenBean.pos_order_price = CommonUtils.getSS(dineActivity.num_type, pos_order_price);

        // From here on index_info is read without a null check, so it must be non-null when this
        // method runs, even though the block above guards it.
        transferToKitchenBean.table_flag_sn = index_info.table_flag_sn;
        customerBean.currentDineRecord.table_flag_sn = transferToKitchenBean.table_flag_sn;
        try {
            // Keeps the last four characters, e.g. "AB123456" gives "3456". A value shorter than
            // four characters, or null, throws and falls back to an empty string.
            transferToKitchenBean.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
        } catch (Exception e) {
            transferToKitchenBean.short_table_flag_sn = "";
        }
        // The type is overwritten only after isTangShi and the service-charge ratio above have
        // already read the previous type. Moving this line earlier would change isTangshi and
        // service_total.
        customerBean.currentDineRecord.category_name = index_info.table_cate_name;
        customerBean.currentDineRecord.table_name = index_info.table_name;
        customerBean.currentDineRecord.type = index_info.type;
        // Example: "Hall - A1（3456）", with full-width parentheses around the short serial.
        transferToKitchenBean.location = customerBean.currentDineRecord.category_name
                + " - " + customerBean.currentDineRecord.table_name
                + "（" + transferToKitchenBean.short_table_flag_sn + "）";
        transferToKitchenBean.pos_print_second_copy = customerBean.currentDineRecord.pos_print_second_copy;
        // Step 2 checks tcpJson for packet size right after this call returns.
        setTcpJson(transferToKitchenBean);
        printersAdapter.wait_num = this.transfer_kitchen_order;
    }

    /**
     * Converts a transfer request into the kitchen print bean. wait_num, storeorder_id,
     * transfer_kitchen_order and parent_order_sn all take the same order value, and enterdate
     * fills both dates.
     */
    public KitchenBeanNew getKitchenBeanNew(TransferToKitchenBean request) {
        KitchenBeanNew kitchenBeanNew = new KitchenBeanNew();
        kitchenBeanNew.wait_num = "" + request.transfer_kitchen_order;
        kitchenBeanNew.storeorder_id = "" + request.transfer_kitchen_order;
        kitchenBeanNew.transfer_kitchen_order = "" + request.transfer_kitchen_order;
        kitchenBeanNew.parent_order_sn = request.transfer_kitchen_order;
        kitchenBeanNew.pay_success_date = request.enterdate;
        kitchenBeanNew.transfer_kitchen_time = request.enterdate;
        kitchenBeanNew.pos_id = "" + request.pos_id;
        kitchenBeanNew.pos_cashier_userid = request.pos_cashier_userid;
        kitchenBeanNew.cashier_username = request.cashier_username;
        kitchenBeanNew.pos_name = request.pos_name;
        kitchenBeanNew.store_id = "" + request.stores_id;
        kitchenBeanNew.location = request.location;
        kitchenBeanNew.order_mark = request.order_mark;
        kitchenBeanNew.table_flag_sn = request.table_flag_sn;
        kitchenBeanNew.short_table_flag_sn = request.short_table_flag_sn;
        kitchenBeanNew.user_name = request.user_name;
        kitchenBeanNew.phone = request.phone;
        kitchenBeanNew.address = request.address;
        kitchenBeanNew.eamil = request.eamil;
        kitchenBeanNew.meal_pick_up_time = request.meal_pick_up_time;
        kitchenBeanNew.rmkname_arr = request.rmkname_arr;
        kitchenBeanNew.pos_order_price = request.pos_order_price;
        kitchenBeanNew.total_transferd = request.total_transferd;
        kitchenBeanNew.service_total = request.service_total;
        kitchenBeanNew.deductMoney = request.deductMoney;
        kitchenBeanNew.couponStr = request.couponStr;
        kitchenBeanNew.stampaStr = request.stampaStr;
        kitchenBeanNew.pos_print_second_copy = request.pos_print_second_copy;
        for (LocalCartBean localCartBean : request.list) {
            KitchenGoodsNew kitchenGoodsNew = new KitchenGoodsNew();
            kitchenGoodsNew.cart_id = localCartBean.cart_id;
            kitchenGoodsNew.goods_id = localCartBean.goods_id;
            // goods_price and base_price both carry base_price.
            kitchenGoodsNew.goods_price = localCartBean.base_price;
            kitchenGoodsNew.goods_name = localCartBean.goods_name;
            // The int cast truncates fractional quantities, e.g. 1.5 becomes 1.
            kitchenGoodsNew.goods_qty = (int) localCartBean.goods_qty;
            kitchenGoodsNew.goods_type_id = "" + localCartBean.goods_type_id;
            kitchenGoodsNew.goods_type_name = localCartBean.goods_type_name;
            kitchenGoodsNew.is_set_meal = localCartBean.is_set_meal;
            kitchenGoodsNew.str_goods_tags = localCartBean.str_goods_tags;
            kitchenGoodsNew.weightqty = localCartBean.weightqty;
            kitchenGoodsNew.weightprc = localCartBean.weightprc;
            kitchenGoodsNew.base_price = localCartBean.base_price;
            kitchenGoodsNew.cuxiao_price = localCartBean.cuxiao_price;
            kitchenGoodsNew.rent_price = localCartBean.rent_price;
            kitchenGoodsNew.sale_unit_name = localCartBean.sale_unit_name;
            kitchenGoodsNew.cartstatus_id = localCartBean.cartstatus_id;
            try {
                kitchenGoodsNew.print_pos_id_str = localCartBean.print_pos_id_str;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // set meals carry their chosen items as sub goods
            if (localCartBean.is_set_meal == 1 && localCartBean.dietTypeBeans != null) {
                for (DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
                    for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                        InnerKitchenGoodsNew innerKitchenGoodsNew = new InnerKitchenGoodsNew();
                        innerKitchenGoodsNew.cart_id = foodTypeBean.cart_id;
                        innerKitchenGoodsNew.goods_id = foodTypeBean.goods_id;
                        innerKitchenGoodsNew.goods_price = foodTypeBean.base_price;
                        innerKitchenGoodsNew.goods_name = foodTypeBean.goods_name;
                        innerKitchenGoodsNew.goods_qty = foodTypeBean.count;
                        innerKitchenGoodsNew.sale_unit_name = foodTypeBean.sale_unit_name;
                        innerKitchenGoodsNew.force_new_page = dietTypeBean.force_new_page;
                        innerKitchenGoodsNew.page_num = dietTypeBean.page_num;
                        if (dietTypeBean.set_meal_rule_name.equals("\u51a0\u519b\u9526\u9ca4")) {
                            Log.e("ABC", dietTypeBean.set_meal_rule_name);
                        }
                        innerKitchenGoodsNew.base_price = foodTypeBean.base_price;
                        innerKitchenGoodsNew.rent_price = foodTypeBean.rent_price;
                        innerKitchenGoodsNew.rule_list_gather = foodTypeBean.rule_list_gather;
                        innerKitchenGoodsNew.str_specification = foodTypeBean.str_specification;
                        try {
                            innerKitchenGoodsNew.print_pos_id_str = foodTypeBean.print_pos_id_str;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // son_list stays null for goods without set-meal items.
                        if (kitchenGoodsNew.son_list == null) {
                            kitchenGoodsNew.son_list = new ArrayList<>();
                        }
                        kitchenGoodsNew.son_list.add(innerKitchenGoodsNew);
                    }
                }
            }
            // The list is created lazily, so an empty request list leaves list null rather than
            // empty.
            if (kitchenBeanNew.list == null) {
                kitchenBeanNew.list = new ArrayList<>();
            }
            kitchenBeanNew.list.add(kitchenGoodsNew);
        }
        return kitchenBeanNew;
    }

}
