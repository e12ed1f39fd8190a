package com.jalridor.pos.dine.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.JiaoqiTipPromptDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.ShareDialog;
import com.jalridor.pos.custom.dialog.StockErrorDialog;
import com.jalridor.pos.custom.dialog.TagDELDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.custom.popup.ShowMsgPopupWindow;
import com.jalridor.pos.custom.popup.TagSettingPopupWindow;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TcpSendStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {
    private boolean isNew;

    private WaitDialog waitDialog;

    private PrintersAdapter printersAdapter;
    private MoreOptionsPopupWindow moreOptionsPopupWindow;
    private ShowMsgPopupWindow showMsgPopupWindow;


    private JiaoqiTipPromptDialog jiaoqiTipPromptDialog;
    private StockErrorDialog stockErrorDialog;
    private ReversePromptDialog promptDialg_reverse;
    private TagDELDialog tagDELDialog;
    private Context context;
    private TagSettingPopupWindow popupWindow;

    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private CartDetails.IndexInfo index_info;
    private DrawableEditText et_flavor;

    private Boolean is_split_del;

    private ModifyPersonRemarkDialog modifyPersonRemarkDialog;

    public boolean localKitchen;
    public boolean isReplenish;
    // Print-related
    private HashMap<String, String> hash;// Printer ids of this kitchen
    private ArrayList<StoreBean.PrinterMsg> alPrintersAll;
    private ArrayList<StoreBean.PrinterMsg> alFollowsAll;
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private ArrayList<StoreBean.PrinterMsg> alFollows;
    private ArrayList<StoreBean.PrinterMsg> alPrintersThisKitchen;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;

    public Dialog transferKitchenDialog;
    public PromptDialog deletePromptDialog;

    private Gson gson;


    public DineChoosedAdapter choosedAdapter;
    private PromptDialog promptDialog;
    private ReversePromptDialog promptDialg_reverse1;
    private ShareDialog shareDialog;

    private ArrayList<LocalCartBean> transferdBeans;
    public List<TangShiTag> alTangshiTagAll;
    public List<TangShiTag> alTangshiTagAll_store;

    boolean closeFraFlag;


    public GoodsBean addNowGoodBean;


    private long askTime;



    /**
     * Builds manageActivity.alPrinterTransfer, the list of printers a kitchen transfer goes to,
     * from working copies of the current store's printer lists. isReplenish decides whether this
     * kitchen's printers are included.
     */
    private void setPrinterTransfer(boolean isReplenish) {
        alPrintersAll = CommonFileds.currentStore.printerMsgsALL;
        alFollowsAll = CommonFileds.currentStore.followMsgsAll;
        alPrinters = CommonFileds.currentStore.printerMsgs;
        alFollows = CommonFileds.currentStore.followMsgs;

        // Work on deep copies so the store's lists stay untouched
        String json1 = gson.toJson(CommonFileds.currentStore.printerMsgsALL);
        String json2 = gson.toJson(CommonFileds.currentStore.followMsgsAll);
        String json3 = gson.toJson(CommonFileds.currentStore.printerMsgs);
        String json4 = gson.toJson(CommonFileds.currentStore.followMsgs);

        alPrintersAll = gson.fromJson(json1, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alFollowsAll = gson.fromJson(json2, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alPrinters = gson.fromJson(json3, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());
        alFollows = gson.fromJson(json4, new TypeToken<List<StoreBean.PrinterMsg>>() {
        }.getType());

        // alPrinterTransfer is shared through manageActivity and is rebuilt from empty on every
        // call. The order of filling is kitchen printers, then the follow printer, then (non-local
        // only) manager printers.
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        // This is the list held by manageActivity, not a copy. Clearing and filling it here also
        // changes what manageActivity sees.
        alPrintersThisKitchen = CommonFileds.manageActivity.alPrinterThisKitchen;
        alPrintersThisKitchen.clear();
        printersAdapter.localKitchen = localKitchen;
        if (!localKitchen) {
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                // A printer belongs to this kitchen only if its printer_id, as a string, is a key
                // in hash; the mapped value is not used. When hash is null, no printer is picked.
                if ((hash != null && hash.get(printerOne.printer_id + "") != null)) {
                    alPrintersThisKitchen.add(printerOne);
                }
            }
            // When replenishing, kitchen printers are left out of the transfer list, so only the
            // follow printer and manager tickets receive the transfer. alPrintersThisKitchen is
            // still filled for the adapter.
            if (!isReplenish) {
                CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
            }


            // 跟单打印机
            if (customerBean.tableBean.pos_is_follow_id != 0) {
                for (StoreBean.PrinterMsg follow : alFollows) {
                    if (follow.printer_id == customerBean.tableBean.pos_is_follow_id) {
                        // The name is changed on a Gson copy, so the store's own follow printer is
                        // never renamed. The contains check stops the suffix from being added
                        // twice when the same copy is handled again.
                        if (customerBean.currentDineRecord.pos_print_second_copy == 1 && !follow.printer_name.contains(dineActivity.str_addition_copy)) {
                            // 追加副单
                            follow.printer_name = follow.printer_name + " " + dineActivity.str_addition_copy;
                        }
                        CommonFileds.manageActivity.alPrinterTransfer.add(follow);
                    }
                }
            }

            // 管理小票
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                if (printerOne.type.equals("manager")) {
                    // A manager printer with no tcp_ip is skipped, since hmTcpSendStatus and the
                    // status refresh are keyed by tcp_ip.
                    if (printerOne.tcp_ip != null) {
                        CommonFileds.manageActivity.alPrinterTransfer.add(printerOne);
                    }
                }
            }

            printersAdapter.notifyDataSetChanged();
            makeTcpSendStatusHash();
            setKitchenBeanNewToPrinters();

        } else {
            for (StoreBean.PrinterMsg printerOne : alPrinters) {
                if ((hash != null && hash.get(printerOne.printer_id + "") != null)) {
                    alPrintersThisKitchen.add(printerOne);
                }
            }
            if (!isReplenish) {
                CommonFileds.manageActivity.alPrinterTransfer.addAll(alPrintersThisKitchen);
            }


            // 跟单打印机
            if (customerBean.tableBean.pos_is_follow_id != 0) {
                // In local-kitchen mode the follow printer is taken from alFollowsAll instead of
                // alFollows. This branch adds no manager tickets and does not rebuild
                // hmTcpSendStatus.
                for (StoreBean.PrinterMsg follow : alFollowsAll) {
                    if (follow.printer_id == customerBean.tableBean.pos_is_follow_id) {
                        if (customerBean.currentDineRecord.pos_print_second_copy == 1 && !follow.printer_name.contains(dineActivity.str_addition_copy)) {
                            // 追加副单
                            follow.printer_name = follow.printer_name + " " + dineActivity.str_addition_copy;
                        }
                        CommonFileds.manageActivity.alPrinterTransfer.add(follow);
                    }
                }
            }
            printersAdapter.notifyDataSetChanged();
            setKitchenBeanNewToPrinters();
        }

    }

    /**
     * One fresh TcpSendStatus per transfer printer, keyed by tcp_ip. Printers sharing an IP end up
     * with a single entry, because put replaces the earlier one. The table_flag is passed as the
     * wait number.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        // add all
        for (StoreBean.PrinterMsg item : CommonFileds.manageActivity.alPrinterTransfer) {
            hmTcpSendStatus.put(item.tcp_ip, new TcpSendStatus());
            refreshPrintersAdapter(item.tcp_ip, item.connect_status, customerBean.currentDineRecord.table_flag + "");
        }
    }

    /**
     * Does nothing while CommonFileds.dineActivity is null.
     */
    public void refreshPrintersAdapter(final String ipString, final int connect_status, String waitNum) {
        if (CommonFileds.dineActivity != null) {
            CommonFileds.dineActivity.refreshPrintersAdapter(ipString, connect_status, waitNum, hmTcpSendStatus, printersAdapter);
        }
    }


    /**
     * A new dialog is built on each call, replacing any earlier one and its listeners.
     */
    private void newPromptDialogReverse1() {
        if (promptDialg_reverse1 != null) {
            promptDialg_reverse1 = null;
        }
        promptDialg_reverse1 = new ReversePromptDialog(dineActivity, null);
        promptDialg_reverse1.setOnListener(new ReversePromptDialog.OnListener() {
            @Override
            public void confirm(int type) {
                if (type == 2) {
                    // The time of this confirmation is kept in askTime and passed with the
                    // request.
                    askTime = System.currentTimeMillis();
                    if (!isReplenish) {
                        transferKitchen(closeFraFlag, 1, askTime);
                    } else {
                        replenishKitchen(closeFraFlag, 1, askTime);
                    }

                } else if (type == 3) {
                    // Choice 3 switches to replenish mode. With no follow printer (id 0) it goes
                    // straight to the replenish transfer; otherwise the printer list is rebuilt
                    // first through transferToKitchen.
                    isReplenish = true;
                    if (customerBean.tableBean.pos_is_follow_id == 0) {
                        transferToKitchenReplenish(false, 1);
                    } else {
                        transferToKitchen(true, false);
                    }
                }
            }

            @Override
            public void cancel() {
                promptDialg_reverse1.dismiss();
            }

            @Override
            public void other() {
                transferKitchenDialog.dismiss();
            }
        });
        promptDialg_reverse1.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int tag) {
                // Every dismissal, whatever the tag, puts localKitchen back to false, so the next
                // transfer defaults to the non-local printer set.
                promptDialg_reverse1.cancelOnTouch = false;
                localKitchen = false;
            }
        });
    }


    private void initDialog() {
        waitDialog = new WaitDialog(dineActivity);
        promptDialog = new PromptDialog(dineActivity, null);
        deletePromptDialog = new PromptDialog(dineActivity, null);
        promptDialg_reverse = new ReversePromptDialog(dineActivity, null);
        stockErrorDialog = new StockErrorDialog(dineActivity);
        tagDELDialog = new TagDELDialog(dineActivity);
        initLockMoreDialog();
        initPromptDialog();
        jiaoqiTipPromptDialog = new JiaoqiTipPromptDialog(dineActivity, null);
        jiaoqiTipPromptDialog.setOnListener(new JiaoqiTipPromptDialog.OnListener() {
            @Override
            public void confirm() {
                dineActivity.changeAndBack();
            }

            @Override
            public void sendKitchen() {
                transferKitchenStep1();
            }

            @Override
            public void cancel() {

            }
        });
        showMsgPopupWindow = new ShowMsgPopupWindow(dineActivity);

        popupWindow = new TagSettingPopupWindow(dineActivity);
        popupWindow.setOnMyListener(new TagSettingPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                String str_flavor = et_flavor.getText().toString();
                switch (view.getId()) {
                    case R.id.tv_dialog_good_common:
                        goodCommon(str_flavor);
                        break;
                    case R.id.tv_dialog_store_common:
                        storeCommon(str_flavor);
                        break;
                    case R.id.tv_dialog_manage:
                        // Stays 0 when no goods item applies. For a new item addNowGoodBean is
                        // used. Otherwise the selected cart line is used only if its goods_id is
                        // positive.
                        int tag_id = 0;
                        if (isNew) {
                            if (addNowGoodBean != null) {
                                tag_id = addNowGoodBean.goods_id;
                            }
                        } else {
                            if (choosedAdapter.selectedBean != null) {
                                if (choosedAdapter.selectedBean.goods_id > 0) {
                                    tag_id = choosedAdapter.selectedBean.goods_id;
                                }
                            }
                        }

                        tagDELDialog.showDialog(alTangshiTagAll, alTangshiTagAll_store, tag_id, DineChooseFragment.this);
                        break;
                }
            }
        });

        moreOptionsPopupWindow = new MoreOptionsPopupWindow(dineActivity, is_split_del);
        moreOptionsPopupWindow.setOnMyListener(new MoreOptionsPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_change_table:
                        Intent intent = new Intent(dineActivity, ChangeTableActivity.class);
                        intent.putExtra("currentCateId", customerBean.currentDineRecord.table_cate_id);
                        dineActivity.startActivity(intent);
                        break;
                    case R.id.ll_off_stage:
                        int current_status = index_info.is_leave_status;
                        String table_name = customerBean.currentDineRecord.short_table_flag_sn;

                        // Status 1 asks to take the table off stage (dialog 12), status 2 asks to
                        // resume it (dialog 13). Any other status shows nothing.
                        if (current_status == 1) {
                            String tip = context.getString(R.string.str_confirm_offstage, table_name);
                            promptDialog.showDialog(12, tip, CommonFileds.DialogType.TYPE_CONFIRM);
                        } else if (current_status == 2) {
                            String tip = context.getString(R.string.str_confirm_resume_offstage, table_name);
                            promptDialog.showDialog(13, tip, CommonFileds.DialogType.TYPE_CONFIRM);
                        }
                        break;
                    case R.id.ll_modify:
                        boolean hasCart = choosedAdapter.getItemCount() > 0;
                        modifyPersonRemarkDialog.showDialog(customerBean, customerBean.currentDineRecord, hasCart);
                        break;
                    case R.id.ll_split_all:
                        // This return leaves onViewClick, so a blocked split does nothing further.
                        if (isLimitCanChangePrice()) {
                            return;
                        }
                        // Splitting needs at least one line in the cart; otherwise only a toast is
                        // shown.
                        if (choosedAdapter.getItemCount() > 0) {

                            dineActivity.splitOrderDialog.showDialog(customerBean.currentDineRecord.table_flag, 0);
                        } else {
                            MyToast.showToastInCenter(context, dineActivity.str_not_split_order);
                        }
                        break;
                    case R.id.ll_resubmit:
                        dineActivity.dineFragment.tangshiUmoSubmit();
                        break;
                    case R.id.ll_delete:
                        if (isLimitCanDelete()) {
                            return;
                        }

                        String str_tips = dineActivity.str_tips5;

                        getTransferChoosedBeansNoAdapter();
                        if (transferdBeans != null && transferdBeans.size() > 0) {
                            int j = 0;
                            // Names are joined with two spaces, e.g. ["Tea", "Rice"] gives "Tea
                            // Rice". With no chosen beans the generic str_tips5 text is kept.
                            String good_name = "";
                            for (LocalCartBean bean : transferdBeans) {
                                if (j == 0) {
                                    good_name += bean.goods_name;
                                } else {
                                    good_name += "  " + bean.goods_name;
                                }
                                j++;
                            }
                            str_tips = context.getString(R.string.str_del_tip_str3, good_name);
                        }

                        // The tip is shown as HTML, so the formatted string resource may carry
                        // markup.
                        promptDialog.setUseHtml(true);
                        promptDialog.showDialog(9, str_tips, CommonFileds.DialogType.TYPE_CONFIRM);
                        break;
                    case R.id.ll_delete_history:
                        // This goes through the static CommonFileds reference rather than this
                        // fragment.
                        if (CommonFileds.dineChooseFragment != null) {
                            CommonFileds.dineChooseFragment.showDialogSmallWindow("delete_history");
                        }

                        break;
                }
            }
        });
        initSimpleMsgShowDialog();

        initModifyPersonRemarkDialog();
        // init shareDialog
        shareDialog = new ShareDialog(dineActivity);
        shareDialog.dineChooseFragment = this;
    }

    private void initModifyPersonRemarkDialog() {
        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(dineActivity);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person, String remark, int table_flag, int modify_table_cate_id, int modify_table_id,
                                String user_name, String phone, String address, String email,
                                String meal_pick_up_time, String table_cate_name, String table_name, int memappid, ArrayList<RmkBean> rmkname_arr) {
                EditTable.doEditTableThings(dineActivity.userId, person, remark, table_flag, modify_table_cate_id, modify_table_id,
                        user_name, phone, address, email, meal_pick_up_time, table_cate_name, table_name, memappid, rmkname_arr);
                // The request is read back from EditTable after doEditTableThings has stored the
                // fields. A null result is handled in modifyPersonRemark by closing the wait
                // dialog.
                EditTable.EditTableRequestFather editTableRequestFather = EditTable.getNewObject(0);
                modifyPersonRemark(editTableRequestFather);
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });

    }

    /**
     * Sends the edited table and guest details to editTable. The local record is updated only when
     * status is 1. Status 2 asks about member data through dialog 201, and status -5 forces a
     * re-login.
     */
    public void modifyPersonRemark(final EditTable.EditTableRequestFather father) {
        // The wait dialog may already be open from the caller, so every early return closes it.
        if (father == null) {
            dineActivity.waitDialog.dismiss();
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }

        // The dialog is only opened if not already showing, so a resend after dialog 201 does not
        // stack a second one.
        if (!dineActivity.waitDialog.isShowing()) {
            dineActivity.waitDialog.showDialog(null, false);
        }
        Call<EditTable.EditTableResponse> responseCall = dineActivity.mAPIService.editTable(dineActivity.sessionId, father.request);
        responseCall.enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                // The dialog is closed before the body is checked, so an empty response leaves no
                // spinner. It returns with no message.
                dineActivity.waitDialog.dismiss();
                if (response == null) {
                    return;
                }
                EditTable.EditTableResponse res = response.body();
                if (res == null) {
                    return;
                }

                if (res.status == -5) {
                    MyToast.showToastInCenter(context, res.msg);
                    CommonUtils.reLogin(dineActivity);
                } else if (res.status == 1) {
                    EditTable.clearEditTableFather();
                    if (modifyPersonRemarkDialog != null) {
                        modifyPersonRemarkDialog.dismiss();
                    }

                    if (customerBean != null && customerBean.currentDineRecord != null) {
                        // The new values come from the request that was sent, not from the
                        // response. tableBean and currentDineRecord both receive the table fields
                        // so they agree.
                        customerBean.currentDineRecord.remark = father.request.remark;
                        customerBean.currentDineRecord.people = father.request.people;
                        customerBean.currentDineRecord.eamil = father.request.eamil;
                        customerBean.currentDineRecord.phone = father.request.phone;
                        customerBean.currentDineRecord.address = father.request.address;
                        customerBean.currentDineRecord.user_name = father.request.user_name;
                        customerBean.currentDineRecord.meal_pick_up_time = father.request.meal_pick_up_time;
                        customerBean.tableBean.category_name = father.table_cate_name;
                        customerBean.tableBean.table_name = father.table_name;
                        customerBean.tableBean.table_id = father.modify_table_id;
                        customerBean.tableBean.table_cate_id = father.modify_table_cate_id;
                        customerBean.currentDineRecord.category_name = father.table_cate_name;
                        customerBean.currentDineRecord.table_name = father.table_name;
                        customerBean.currentDineRecord.table_id = father.modify_table_id;
                        customerBean.currentDineRecord.table_cate_id = father.modify_table_cate_id;
                    }
                    // The summary views, cart details and category counts are refreshed only after
                    // the local record has been updated.
                    showPepopleMsgGone();
                    doneCartDetails();
                    getCataOrderNum();

                } else if (res.status == 2) {
                    // Member data differs: ask whether to apply the member's details
                    EditTable.putMsgToEditTableFather(res.first_memappid, res.search_memappid);
                    promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_modify_member_msg_tip, dineActivity.str_yes, dineActivity.str_no);
                } else {
                    MyToast.showToastInCenter(context, res.msg);
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });

    }

}
