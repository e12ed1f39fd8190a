package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.adapter.TransferChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    boolean closeFraFlag;
    private boolean tempFlag;
    // Printers that the order has not been sent to
    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters;
    private Handler handler;
    private DineActivity dineActivity;
    private Context context;
    public CustomerDineBean customerBean;
    public ArrayList<LocalCartBean> choosedBeans;
    public ArrayList<LocalCartBean> transferChoosedBeans;
    public DineChoosedAdapter choosedAdapter;
    public TransferChoosedAdapter transferChoosedAdapter;
    private TextView tv_selectNum;
    private ImageView cb_select_all;
    private TextView tv_select_all;
    public PromptDialog deletePromptDialog;
    private DrawableEditText et_flavor;
    private CartDetails.IndexInfo index_info;
    private ImageView iv_status;
    private ImageView iv_transfer_no;
    private String kitchen_transfer_mode;
    private LinearLayout ll_replenish;
    private LinearLayout ll_switch_firstpay;
    private LinearLayout ll_transfer;
    private LinearLayout ll_transfer_mode;
    private LinearLayout ll_transfer_no;
    private MoreOptionsPopupWindow moreOptionsPopupWindow;
    private int printOrderMenuAfterCartDetailsFlag;
    private ReversePromptDialog promptDialg_reverse1;
    private PromptDialog promptDialog;
    private TextView tv_switch;
    private TextView tv_transf_kitchen;
    private TextView tv_transf_kitchen_firstpay;
    private WaitDialog waitDialog;
    private HashMap<String, String> hmSelectCartId;
    public boolean localKitchen;
    public boolean clickSwitch;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    boolean selectAllTransferKitchen;
    private boolean notSendToKitchen;
    String scanMemappid;
    String stores_id;

    /**
     * Initialize the data: mark which items should be preselected before transfer to kitchen.
     */
    private void selectPreTransferKitchen() {
        // A bean is preselected only when hmSelectCartId maps its cart_id string to that same
        // string. Every other bean is deselected.
        int count = 0;
        for (LocalCartBean bean : transferChoosedBeans) {
            String cartId = bean.cart_id + "";
            String selectedCartId = hmSelectCartId.get(cartId);

            if (selectedCartId != null && selectedCartId.equals(cartId + "")) {
                bean.isSelected = true;
                count++;
            } else {
                bean.isSelected = false;
            }
        }

        // With an empty list, count 0 equals size 0, so the select-all icon shows selected and the
        // text reads "0 / 0". Unlike doChooseAct, selectAllTransferKitchen is not changed here.
        if (count == transferChoosedBeans.size()) {
            cb_select_all.setImageResource(R.drawable.icon_selected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(transferChoosedBeans.size() + " / " + transferChoosedBeans.size());
        } else if (count == 0) {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText("0 / " + transferChoosedBeans.size());
        } else {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(count + " / " + transferChoosedBeans.size());
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected items and updates the select-all state.
     */
    public void doChooseAct() {
        int count = 0;
        for (LocalCartBean bean : transferChoosedBeans) {
            if (bean.isSelected) count++;
        }
        tv_select_all.setVisibility(View.GONE);
        tv_selectNum.setText(count + " / " + transferChoosedBeans.size());

        // An empty list also counts as all selected, so selectAllTransferKitchen becomes true.
        if (count == transferChoosedBeans.size()) {
            selectAllTransferKitchen = true;
            cb_select_all.setImageResource(R.drawable.icon_selected);
        } else {
            selectAllTransferKitchen = false;
            cb_select_all.setImageResource(R.drawable.icon_unselected);
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the transfer mode toggles and the "do not send to kitchen" option.
     */
    private void setTransferMode(View transView) {
        ll_transfer = (LinearLayout) transView.findViewById(R.id.ll_transfer);
        ll_transfer.setVisibility(View.GONE);
        String kitchenTransferWay = LocalPreference.getInstance(context).getString("transfer_kitchen_way");
        // Only the exact value "net" selects net mode. A missing or any other value falls back to
        // "tcp".
        if ((kitchenTransferWay != null && kitchenTransferWay.equals("net"))) {
            kitchen_transfer_mode = "net";
        } else {
            kitchen_transfer_mode = "tcp";
        }
        ll_transfer_mode = (LinearLayout) transView.findViewById(R.id.ll_transfer_mode);
        iv_status = (ImageView) transView.findViewById(R.id.iv_status);
        if (kitchen_transfer_mode.equals("net")) {
            iv_status.setImageResource(R.drawable.icon_selected);
        } else {
            iv_status.setImageResource(R.drawable.icon_unselected);
        }

        ll_transfer_mode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                // tempFlag makes the next "do not send" click start from false, so that click
                // turns the option on.
                tempFlag = true;
                notSendToKitchen = false;
                kitchen_transfer_mode = "tcp";
                iv_status.setImageResource(R.drawable.icon_unselected);

            }
        });
        ll_transfer_no = (LinearLayout) transView.findViewById(R.id.ll_transfer_no);
        iv_transfer_no = (ImageView) transView.findViewById(R.id.iv_transfer_no);
        ll_transfer_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing "do not send" always forces tcp mode and clears the net indicator.
                kitchen_transfer_mode = "tcp";
                iv_status.setImageResource(R.drawable.icon_unselected);
                if (tempFlag) {
                    notSendToKitchen = false;
                    tempFlag = false;
                }
                notSendToKitchen = !notSendToKitchen;
                if (notSendToKitchen) {
                    iv_transfer_no.setImageResource(R.drawable.icon_selected);
                } else {
                    iv_transfer_no.setImageResource(R.drawable.icon_unselected);
                }
            }
        });
        ll_transfer_mode.setVisibility(View.VISIBLE);
        ll_transfer_no.setVisibility(View.VISIBLE);
    }

    public boolean operTransferSubmit;
    private long askTime;
    public boolean isReplenish;

    /**
     * Finishes the transfer to kitchen, asking for confirmation when some printers were not reached.
     */
    private void transferKitchenComplete() {
        if (!localKitchen) {
            // In "net" mode, or once every printer counts as reached, the transfer goes ahead with
            // no prompt. isSelectPrinter refills notToTargetPrinters, and the dialog below passes
            // that list on.
            if ((!isSelectPrinter() && kitchen_transfer_mode.equals("tcp"))) {
                // While forbit_btnsure is set, an incomplete tcp transfer returns here and no
                // prompt or sound is shown.
                if (dineActivity.forbit_btnsure) return;

                if (customerBean != null && customerBean.currentDineRecord != null) {
                    // The failure sound plays only for auto dine records. Manual records just get
                    // the confirm dialog.
                    if (customerBean.currentDineRecord.isAuto) {
                        MyApplication.getInstance().playSendToPrinterFail();
                    }
                }
                newPromptDialogReverse1();
                promptDialg_reverse1.showDialog(2, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.need_select_printer, dineActivity.str_force_transfer_kitchen, dineActivity.str_cancel, dineActivity.str_nousefor_transfer_kitchen, notToTargetPrinters);

            } else {
                // askTime is stamped just before each request, and the same value is passed to the
                // call that follows.
                askTime = System.currentTimeMillis();
                if (!isReplenish) {
                    transferKitchen(closeFraFlag, 2, askTime);
                } else {
                    replenishKitchen(closeFraFlag, 2, askTime);

                }
            }


        } else {
            askTime = System.currentTimeMillis();
            transferKitchen(closeFraFlag, 1, askTime);

        }
    }

    /**
     * Verify whether the transferred items reached all kitchen printers.
     */
    private boolean isSelectPrinter() {
        if (CommonFileds.manageActivity.alPrinterTransfer == null) {
            return false;
        }
        int printerOrderSize = CommonFileds.manageActivity.alPrinterTransfer.size();
        int printerCount = 0;
        boolean existPrinter = false;
        // Reset
        notToTargetPrinters.clear();

        for (StoreBean.PrinterMsg printer : CommonFileds.manageActivity.alPrinterTransfer) {
            String tcp_ip = printer.tcp_ip;
            // Only "printer", "follow" and "manager" entries are checked. If none are present,
            // existPrinter stays false and the method returns true.
            if (printer.type != null && (printer.type.equals("printer")
                    || printer.type.equals("follow") || printer.type.equals("manager"))) {
                existPrinter = true;
                TcpSendStatus status = hmTcpSendStatus.get(printer.tcp_ip);
                // A printer with no entry in hmTcpSendStatus is neither counted nor listed as
                // missed.
                if (status != null) {
                    // A printer counts as reached if any item was delivered or printed, or if it
                    // reported isAlreadyIn or isNotIn.
                    if (status.deliveryNum > 0 || status.printedNum > 0 || status.isAlreadyIn || status.isNotIn) {
                        printerCount++;
                    } else {
                        // The copy keeps type and both kitchen bean fields besides the fields set
                        // by the constructor.
                        StoreBean.PrinterMsg toPrinter = new StoreBean.PrinterMsg(printer.printer_id, printer.printer_name,
                                printer.tcp_ip, printer.tcp_port);
                        toPrinter.type = printer.type;
                        toPrinter.kitchenBeanNew = printer.kitchenBeanNew;
                        toPrinter.alI_KitchenBeanNew = printer.alI_KitchenBeanNew;
                        // A missed "manager" printer adds nothing to printerCount and is not
                        // listed either.
                        if (printer.type.equals("printer") || printer.type.equals("follow")) {
                            notToTargetPrinters.add(toPrinter);
                        }
                    }
                }
            }
        }

        if (existPrinter) {
            // printerOrderSize counts every entry in alPrinterTransfer, whatever its type.
            if (printerCount < printerOrderSize) {
                return false;
            }
        }
        return true;
    }

    private void initPromptDialog() {
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    promptDialog.dismiss();
                } else if (flag == 3) {
                    // Set before the stored action is replayed. Only the "editGoodsflavor" branch
                    // clears it again here.
                    operTransferSubmit = true;
                    if (promptDialog.obj != null) {
                        // promptDialog.obj decides what is replayed: a View is clicked again, a
                        // cart bean is handled through the handler, and the "editGoodsflavor" tag
                        // resends the remark edit.
                        if (promptDialog.obj instanceof View) {
                            mobileVertical();
                            ((View) promptDialog.obj).performClick();
                        } else if (promptDialog.obj instanceof LocalCartBean) {
                            LocalCartBean bean0 = (LocalCartBean) promptDialog.obj;
                            // indexOf gives -1 when the bean is no longer in choosedBeans. That -1
                            // goes into the message as its obj.
                            int index = choosedBeans.indexOf(bean0);
                            Message msg = handler.obtainMessage();
                            msg.what = -1;
                            msg.obj = index;
                            // The message uses what = -1 and is handled after a 150 ms delay, not
                            // inline.
                            handler.sendMessageDelayed(msg, 150);
                        } else if (promptDialog.obj instanceof String && ((String) promptDialog.obj).equals("editGoodsflavor")) {
                            // Allow modify dish remark again.
                            ArrayList<String> arr_tag = addTolist();
                            askTime = System.currentTimeMillis();
                            editGoodsflavor(askTime, choosedAdapter.selectedBean.cart_id, arr_tag);
                            operTransferSubmit = false;
                        }
                    }
                } else if (flag == 4) {
                    // For flag 4 the dialog obj must hold an int. The cast unboxes it, so a null
                    // obj throws here.
                    int type = (int) promptDialog.obj;
                    askTime = System.currentTimeMillis();
                    // The list is cleared so that only the current table's flag is sent.
                    dineActivity.alTableFlags.clear();
                    int table_flag = customerBean.currentDineRecord.table_flag;
                    dineActivity.alTableFlags.add(table_flag + "");
                    setWaimaiStatus(askTime, type, dineActivity.alTableFlags);
                } else if (flag == 5) {
                    transferToKitchen(false, true);
                } else if (flag == 6) {
                    if (promptDialog.obj != null && promptDialog.obj instanceof LocalCartBean) {
                        mobileHorizontal();
                        LocalCartBean bean0 = (LocalCartBean) promptDialog.obj;
                        deleteProduct(bean0, true);
                    }
                } else if (flag == 7) {
                    String remark = (String) promptDialog.obj;
                    addToRemark(remark);
                } else if (flag == 8) {
                    fromUnlockToLock();
                } else if (flag == 9) {
                    askTime = System.currentTimeMillis();
                    delOrder(askTime);
                } else if (flag == 11) {
                    if (promptDialog.obj != null && promptDialog.obj instanceof CartDetails.MyStampaBean) {
                        CartDetails.MyStampaBean stampaBean = (CartDetails.MyStampaBean) promptDialog.obj;
                        tangshiPrintingDelete(stampaBean);
                    }
                } else if (flag == 12) {
                    leaveTable(customerBean.currentDineRecord.table_flag, 1);
                } else if (flag == 13) {
                    leaveTable(customerBean.currentDineRecord.table_flag, 2);
                } else if (flag == 14) {
                    // For flag 14 the dialog obj holds the id of the view that opened the prompt.
                    // Both branches restart the transfer, and only the switch buttons also set
                    // clickSwitch.
                    switch ((int) promptDialog.obj) {
                        case R.id.tv_transf_kitchen:
                        case R.id.tv_transf_kitchen_firstpay:
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                            break;
                        case R.id.ll_switch_firstpay:
                        case R.id.tv_switch:
                            clickSwitch = true;
                            localKitchen = false;
                            dineActivity.initPrinter();
                            transferKitchenStep1();
                            break;
                        default:
                            break;
                    }
                } else if (flag == 15) {
                    promptDialog.dismiss();
                } else if (flag == 101) {
                    chargeReplenishViewAnimation(ll_replenish);
                } else if (flag == 102) {
                    doPrintOrderAction();
                } else if (flag == 104) {
                    doPrintOrderAction();
                } else if (flag == 201) {
                    modifyPersonRemark(EditTable.getNewObject(1));
                } else if (flag == 300) {
                    askTime = System.currentTimeMillis();
                    getMemberInfo(askTime, scanMemappid);
                }
            }

            @Override
            public void cancel() {
                // Dismiss runs first, then getFlag reads the flag of the prompt that was just
                // closed.
                promptDialog.dismiss();
                int flag0 = promptDialog.getFlag();
                // Cancelling these flags only closes the dialog.
                if (flag0 == 6
                        || flag0 == 7
                        || flag0 == 8
                        || flag0 == 9
                        || flag0 == 11
                        || flag0 == 12
                        || flag0 == 13
                        || flag0 == 14) {
                    // Nothing to do on cancel
                    return;
                } else if (flag0 == 300) {
                    clearPaperScanInfo();
                    return;
                } else if (flag0 == 101) {

                } else if (flag0 == 3) {

                } else if (flag0 == 102 || flag0 == 104) {

                } else if (flag0 == 201) {

                } else {
                    dineActivity.dineFragment.doChangeTable();
                    dineActivity.dineFragment.currentDineBean.lastFragment = DineChooseFragment.this;
                    dineActivity.changeAndBack();
                }
                // For flag 104 with closeFraFlag set, the table change and back navigation run
                // 1000 ms after cancel.
                if (flag0 == 104) {
                    if(closeFraFlag){
                        Handler rHandler=new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                dineActivity.dineFragment.doChangeTable();
                                dineActivity.changeAndBack();
                            }
                        };
                        rHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else if (flag0 == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });
        promptDialog.setOnDismissListener(new PromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int flag) {
                // reset
                promptDialog.cancelOnTouch = false;
                if (promptDialog.ll_confirm != null)
                    promptDialog.ll_confirm.setVisibility(View.VISIBLE);
                if (promptDialog.ll_cancel != null)
                    promptDialog.ll_cancel.setVisibility(View.VISIBLE);
                if (flag == 103) {
                    setTotal();
                }
            }
        });

        deletePromptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Only a positive flag deletes, and the flag itself is passed to deleteGoods.
                if (flag > 0) {
                    deleteGoods(flag);
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
    }

    /**
     * Sends the leave-table request for the given table and updates the shown leave status.
     */
    private void leaveTable(final int table_id, final int type) {
        // With no network, the wait dialog is closed and no request is made.
        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }

        if (!dineActivity.waitDialog.isShowing()) {
            dineActivity.waitDialog.showDialog(null, false);
        }

        LeaveTable.LeaveTableRequest request = new LeaveTable.LeaveTableRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = dineActivity.userId;
        request.table_flag = table_id;
        request.type = type;
        dineActivity.mAPIService.tangshi_set_leave_table(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<LeaveTable.LeaveTableResponse>() {
            @Override
            public void onResponse(Call<LeaveTable.LeaveTableResponse> call, Response<LeaveTable.LeaveTableResponse> response) {
                dineActivity.waitDialog.dismiss();
                if (response != null) {
                    LeaveTable.LeaveTableResponse response_body = response.body();
                    if (response_body != null) {
                        // Status -5 forces a new login. A null body or any status other than -5,
                        // -1 and 1 only closes the wait dialog.
                        if (response_body.status == -5) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (response_body.status == -1) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                        } else if (response_body.status == 1) {
                            MyToast.showToastInCenter(dineActivity, response_body.msg);
                            // Type 1 stores leave status 2, and any other type stores 1. The popup
                            // and the table flag list are then refreshed.
                            if (type == 1) {
                                index_info.is_leave_status = 2;
                            } else {
                                index_info.is_leave_status = 1;
                            }
                            moreOptionsPopupWindow.showLeaveStatus(index_info.is_leave_status);
                            dineActivity.getLeaveTableFlagList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaveTable.LeaveTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Call print-receipt function directly
     */
    private void doPrintOrderAction() {
        // The flag is set before the call, and 2 selects the direct print-receipt path.
        printOrderMenuAfterCartDetailsFlag = 2;
        donePrintOrderMenuAfterCartDetails();
    }

    /**
     * Pack remark tag arrays in order.
     */
    private ArrayList<String> addTolist() {
        ArrayList<String> list = new ArrayList<String>();
        String remark = et_flavor.getText().toString().trim();
        // The remark is trimmed, and a blank remark gives an empty list. The list never holds more
        // than one entry.
        if (!(remark == null || remark.length() <= 0)) {
            list.add(remark);
        }
        return list;
    }
}
