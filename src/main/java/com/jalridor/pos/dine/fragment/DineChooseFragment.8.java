package com.jalridor.pos.dine.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SimpleMsgShowDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.custom.dialog.ShowSelectedGoodsDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.LockMorePopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.adapter.RmkNameAdapter;
import com.jalridor.pos.dine.adapter.TransferChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.order.bean.LocalCartBean;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment  implements View.OnClickListener {
    private ImageView cb_select_all;
    private RecyclerView rv_transfer_goods;
    private TextView tv_selectNum,tv_transfer_tip,tv_transfer_memo,tv_transfer_order_name,
            tv_transfer_mobile,tv_transfer_email,tv_transfer_address,tv_transfer_pick_up_time;
    private Button btn_close_finish;
    private LinearLayout ll_transfer1;
    private LinearLayout ll_transfer_edit;
    private LinearLayout ll_transfer_msg;
    public TransferChoosedAdapter transferChoosedAdapter;
    private TextView tv_select_all;
    private LinearLayout ll_select_all;
    private SimpleMsgShowDialog simpleMsgShowDialog;
    private TextView btn_reTcpClient_pad;

    public DineChoosedAdapter choosedAdapter;
    public Dialog transferKitchenDialog;
    private LinearLayoutManager transferChoosedLayoutManager;
    private ReversePromptDialog promptDialg_reverse;
    private ReversePromptDialog promptDialg_reverse1;
    private LockMorePopupWindow lockMorePopupWindow;
    private PromptDialog promptDialog;
    public CustomerDineBean customerBean;
    private WaitDialog waitDialog;

    public Button btn_transfer;
    public Button btn_transfer1;

    private CartDetails.IndexInfo index_info;
    private RecyclerView rv_transfer_rmkname_arr;
    private RmkNameAdapter rmkTransferNameAdapter;

    public ArrayList<LocalCartBean> transferChoosedBeans;
    private Boolean is_split_del;
    List<RmkBean> list_rmkName;

    boolean closeFraFlag;
    View transView;
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
    private long askTime;
    public boolean isReplenish;
    private boolean isResend;
    public boolean localKitchen;
    public boolean clickPrintOrder;
    public int pay_type;
    View.OnClickListener transferKitchenClickListener;
    private Handler printerHandler;
    View.OnClickListener kitchenDialogListener;
    Handler countDownHandler_forbit_btnsure;
    private DineActivity dineActivity;
    private Context context;

    /**
     * A null request or no network only closes the wait dialog, plus a toast when offline, and no
     * call is made.
     */
    public void modifyPersonRemarkWithChangeTable(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            dineActivity.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            dineActivity.waitDialog.dismiss();
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // The wait dialog is shown only if it is not already up, because callers may have opened
        // it before calling.
        if(!dineActivity.waitDialog.isShowing()) dineActivity.waitDialog.showDialog(null,false);
        Call<EditTable.EditTableResponse> responseCall = dineActivity.mAPIService.editTable(dineActivity.sessionId, requestFather.request);
        responseCall.enqueue(new Callback<EditTable.EditTableResponse>() {
            @Override
            public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                // The wait dialog is closed first on every response, before any status is checked.
                dineActivity.waitDialog.dismiss();
                // A missing body produces no message at all.
                if (response != null) {
                    EditTable.EditTableResponse body = response.body();
                    if (body != null) {
                        // Status -5 shows the server message and forces a new login. Status 1
                        // applies the edit locally, status 2 asks about member info, and any other
                        // status just shows the message.
                        if (body.status == -5) {
                            MyToast.showToastInCenter(context, body.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else if (body.status == 1) {
                            // The stored edit request is cleared before the change-table screen is
                            // finished.
                            EditTable.clearEditTableFather();
                            if(CommonFileds.dineActivity.dineFragment.changeTableActivity != null){
                                CommonFileds.dineActivity.dineFragment.changeTableActivity.finish();
                            }
                            // 更新本地的台和用餐记录
                            if(customerBean != null&&customerBean.currentDineRecord != null){
                                customerBean.currentDineRecord.remark = requestFather.request.remark;
                                customerBean.currentDineRecord.people = requestFather.request.people;
                                customerBean.currentDineRecord.meal_pick_up_time = requestFather.request.meal_pick_up_time;
                                customerBean.tableBean.category_name = requestFather.table_cate_name;
                                customerBean.tableBean.table_name = requestFather.table_name;
                                customerBean.tableBean.table_id = requestFather.modify_table_id;
                                customerBean.tableBean.table_cate_id = requestFather.modify_table_cate_id;

                                customerBean.currentDineRecord.category_name = requestFather.table_cate_name;
                                customerBean.currentDineRecord.table_name = requestFather.table_name;
                                customerBean.currentDineRecord.table_id = requestFather.modify_table_id;
                                customerBean.currentDineRecord.table_cate_id = requestFather.modify_table_cate_id;
                            }
                            // The views are refreshed only after the local copies are updated, so
                            // they show the new table and remark.
                            showPepopleMsgGone();
                            doneCartDetails();
                            getCataOrderNum();
                        } else if (body.status == 2) {
                            // 存下会员id，再提示是否修改会员信息
                            EditTable.putMsgToEditTableFather(body.first_memappid, body.search_memappid);
                            // 201 is the type the prompt dialog reports back when this question is
                            // confirmed.
                            promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, dineActivity.str_modify_member_msg_tip,
                                    dineActivity.str_yes,dineActivity.str_no);
                        } else {
                            MyToast.showToastInCenter(context,body.msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                dineActivity.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * The category order count is refreshed only for ORDER_TAGNSHI with is_callback set and an
     * existing dineFragment.
     */
    private void getCataOrderNum() {
        if (dineActivity.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
            if (dineActivity.is_callback) {
                if(dineActivity.dineFragment != null){
                    dineActivity.dineFragment.getCataOrderCount();
                }
            }
        }
    }

    private void initSimpleMsgShowDialog() {
        simpleMsgShowDialog = new SimpleMsgShowDialog(dineActivity, dineActivity.tip_print_order_menu_over);
        simpleMsgShowDialog.setOnListener(new ShowSelectedGoodsDialog.OnListener() {

            @Override
            public void close() {
                // With pay_type 2 and no print-order click, the close button is triggered. A phone
                // also leaves the vertical layout.
                if (pay_type == 2) {
                    if (!clickPrintOrder) {
                        clickPrintOrder = false;
                        btn_close_finish.performClick();
                        if (!CommonFileds.isPad) {
                            dineActivity.dineFragment.mobileVerticalBack();
                        }
                    }
                } else if (pay_type == 1) {
                    // With pay_type 1, a record in status 4 goes back to status 2 and is reloaded
                    // once no transfer items remain. A null list skips this.
                    if (customerBean.currentDineRecord.status == 4) {
                        getTransferChoosedBeansNoAdapter();
                        if (transferChoosedBeans != null && transferChoosedBeans.size() == 0) {
                            customerBean.currentDineRecord.status = 2;
                            choosedAdapter.notifyDataSetChanged();
                            is_split_del = true;
                            DineChooseFragment.this.getData();
                            doneCartDetails();
                        }
                    }
                }

            }
        });
    }
    private void initLockMoreDialog() {
        lockMorePopupWindow = new LockMorePopupWindow(dineActivity);
        lockMorePopupWindow.setOnMyListener(new LockMorePopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_unlock:
                        // 8 is the dialog type that identifies the unlock request when confirmed.
                        showUnlockDialog(dineActivity.str_unlocking, 8);
                        break;
                }
            }
        });

    }
    //解锁
    private void showUnlockDialog(String str_msg, int type) {
        promptDialog.showDialog(type, str_msg, CommonFileds.DialogType.TYPE_CONFIRM);
    }
    boolean selectAllTransferKitchen;
    /**
     * localKitchen must be set before this runs. It picks both the layout and the button text, and
     * is reset to false on dismiss.
     */
    private void initTransferKitchenDialog() {
        if (!localKitchen) {
            transView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_kitchen, null);
        } else {
            transView = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_kitchen_local, null);
        }
        transferKitchenDialog = new Dialog(context);
        transferKitchenDialog.setContentView(transView);
        transferKitchenDialog.setTitle("请选择发送到厨房的菜品");
        // 根据dialog获取window,然后获取控制window的布局参数
        Window window = transferKitchenDialog.getWindow();
        window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // 平板上设置为屏幕的0.9，手机上占满屏幕
        if (CommonFileds.isPad) {
            p.height = (int) (display.getHeight() * 0.9);
            p.width = (int) (display.getWidth() * 0.9);
        } else {
            p.height = display.getHeight() * 1;
            p.width = display.getWidth() * 1;
        }
        window.setAttributes(p);

        btn_reTcpClient_pad = transView.findViewById(R.id.btn_reTcpClient_pad);
        // The tag -1 is set on every device, but the click listener is attached only on a tablet.
        btn_reTcpClient_pad.setTag(-1);
        if (CommonFileds.isPad) {
            btn_reTcpClient_pad.setOnClickListener(kitchenDialogListener);
        }

        tv_select_all = transView.findViewById(R.id.tv_select_all);
        tv_selectNum = transView.findViewById(R.id.tv_selectNum);
        ll_select_all = transView.findViewById(R.id.ll_select_all);
        cb_select_all = transView.findViewById(R.id.cb_select_all);
        tv_transfer_tip = transView.findViewById(R.id.tv_transfer_tip);
        ll_transfer1 = transView.findViewById(R.id.ll_transfer1);

        btn_transfer = transView.findViewById(R.id.btn_transfer);
        btn_transfer1 = transView.findViewById(R.id.btn_transfer1);

        rv_transfer_goods = transView.findViewById(R.id.rv_transfer_goods);

        // This must follow inflation, because initPeopleMsg looks up its views in transView.
        initPeopleMsg();

        transferChoosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        rv_transfer_goods.setLayoutManager(transferChoosedLayoutManager);

        CommonUtils.setUpOverScroll(rv_transfer_goods);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(dineActivity, DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(dineActivity, R.drawable.bg_divider));
        rv_transfer_goods.addItemDecoration(dividerDecoration);

        // The adapter is given the transferChoosedBeans list itself. Changes to its beans show
        // after notifyDataSetChanged.
        transferChoosedAdapter = new TransferChoosedAdapter(dineActivity, this, transferChoosedBeans);
        rv_transfer_goods.setAdapter(transferChoosedAdapter);

        if (!localKitchen) {
            btn_transfer.setText(dineActivity.str_transfer_now);
        } else {
            btn_transfer.setText(dineActivity.str_transfer_local_now);
        }

        setTransferMode(transView);
        // These locals shadow the fields but look up the same view ids, so the listeners go on the
        // same buttons.
        final Button btn_transfer = transView.findViewById(R.id.btn_transfer);
        Button btn_transfer1 = transView.findViewById(R.id.btn_transfer1);
        Button btn_back1 = transView.findViewById(R.id.btn_back1);
        btn_transfer.setOnClickListener(transferKitchenClickListener);
        btn_transfer1.setOnClickListener(transferKitchenClickListener);
        btn_back1.setOnClickListener(transferKitchenClickListener);
        ll_select_all.setOnClickListener(transferKitchenClickListener);

        // Closing the dialog resets transfer state for the next opening. The replenish flag
        // survives only while isResend is set. Pending printer messages 1 and 2 are removed so
        // they cannot act after the dialog is gone.
        transferKitchenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                localKitchen = false;
                if (!isResend) {
                    isReplenish = false;
                }
                alPrintLocalKitchens.clear();
                dineActivity.forbidBack = false;
                if (printerHandler != null) {
                    printerHandler.removeMessages(1);
                    printerHandler.removeMessages(2);
                }
                if (countDownHandler_forbit_btnsure != null) {
                    // forbit_btnsure is reset only when a countdown handler was created. Otherwise
                    // the flag is left untouched.
                    dineActivity.forbit_btnsure = false;
                }
                if (promptDialg_reverse1 != null && promptDialg_reverse1.isShowing())
                    promptDialg_reverse1.dismiss();
                setBtnsureEnable(false);

            }
        });

        transferKitchenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // While forbidBack is true, the back key is consumed so the dialog cannot be
                // closed mid-transfer. Returning false passes every other key to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && dineActivity.forbidBack) {
                    return true;
                }
                return false;
            }
        });


        promptDialg_reverse.setOnListener(
                new ReversePromptDialog.OnListener() {
                    @Override
                    public void confirm(int type) {
                        // Type 2 stamps askTime and sends it along, using the replenish path when
                        // isReplenish is set. Type 3 sets isReplenish before branching, so the
                        // dismiss listener and later confirms see the replenish mode.
                        if (type == 2) {
                            askTime = System.currentTimeMillis();
                            if (!isReplenish) {
                                transferKitchen(closeFraFlag,1, askTime);
                            } else {
                                replenishKitchen(closeFraFlag,1, askTime);
                            }
                        } else if (type == 3) {
                            isReplenish = true;
                            // pos_is_follow_id decides between the two kitchen-sending calls. A
                            // value of 0 takes transferToKitchenReplenish.
                            if(customerBean.tableBean.pos_is_follow_id == 0){
                                transferToKitchenReplenish(false,1);
                            }else {
                                transferToKitchen(true,false);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        promptDialg_reverse.dismiss();
                    }

                    @Override
                    public void other() {
                        transferKitchenDialog.dismiss();
                    }
                });

        // Dismissing the reverse prompt restores cancelOnTouch and also clears localKitchen, as
        // closing the main dialog does.
        promptDialg_reverse.setOnDismissListener(new ReversePromptDialog.OnDismissListener() {
            @Override
            public void onDismiss(int type) {
                promptDialg_reverse.cancelOnTouch = false;
                localKitchen = false;
            }
        });
    }

    private void initPeopleMsg() {
        tv_transfer_memo = transView.findViewById(R.id.tv_transfer_memo);
        tv_transfer_order_name = transView.findViewById(R.id.tv_transfer_order_name);
        tv_transfer_mobile = transView.findViewById(R.id.tv_transfer_mobile);
        tv_transfer_email = transView.findViewById(R.id.tv_transfer_email);
        tv_transfer_address = transView.findViewById(R.id.tv_transfer_address);
        tv_transfer_pick_up_time = transView.findViewById(R.id.tv_transfer_pick_up_time);

        ll_transfer_edit = transView.findViewById(R.id.ll_transfer_edit);
        ll_transfer_msg = transView.findViewById(R.id.ll_transfer_msg);

        rv_transfer_rmkname_arr = transView.findViewById(R.id.rv_transfer_rmkname_arr);
        // Vertical scrolling is turned off, so the remark-name list never scrolls on its own.
        LinearLayoutManager rmkNameLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rmkTransferNameAdapter = new RmkNameAdapter(context, list_rmkName,"dinechoose");
        rv_transfer_rmkname_arr.setLayoutManager(rmkNameLayoutManager);
        rv_transfer_rmkname_arr.setAdapter(rmkTransferNameAdapter);

        ll_transfer_edit.setOnClickListener(this);
        ll_transfer_msg.setOnClickListener(this);

        // Every field is hidden first because setTransferPopeleMsgValue only ever makes rows
        // visible. Without this, a row filled from an earlier order would stay on screen after its
        // value became empty.
        showTransferPepopleMsgGone();
        setPeopMsgValue();

    }

    private void setPeopMsgValue() {
        // index_info must be non-null here, since its fields are read without a check.
        String user_name = index_info.user_name;
        String phone = index_info.phone;
        String address = index_info.address;
        String eamil = index_info.eamil;
        String meal_pick_up_time = index_info.meal_pick_up_time;
        String remark = index_info.remark;
        ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;
        // Only a non-empty remark is trimmed. A remark of only spaces, such as "   ", becomes "",
        // so the memo row stays hidden at the length check below.
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        setTransferPopeleMsgValue(user_name,phone,address,eamil,meal_pick_up_time,remark,rmkname_arr);
    }

    private void setTransferPopeleMsgValue(String user_name,String phone,String address,String eamil,String meal_pick_up_time,String remark,ArrayList<RmkBean> rmkname_arr){
        if (user_name != null && user_name.length() > 0) {
            tv_transfer_order_name.setVisibility(View.VISIBLE);
            tv_transfer_order_name.setText(dineActivity.str_name + "：" + user_name);

        }

        if (phone != null && phone.length() > 0) {
            tv_transfer_mobile.setVisibility(View.VISIBLE);
            tv_transfer_mobile.setText(dineActivity.str_phone + "：" + phone);

        }
        if (address != null && address.length() > 0) {
            tv_transfer_address.setVisibility(View.VISIBLE);
            tv_transfer_address.setText(dineActivity.str_addr + "：" + address);
        }
        if (eamil != null && eamil.length() > 0) {
            tv_transfer_email.setVisibility(View.VISIBLE);
            tv_transfer_email.setText(dineActivity.str_email + "：" + eamil);
        }
        // A missing or empty pick-up time, or any value containing "0000", falls back to the
        // "soon" text. The pick-up row is therefore always visible, unlike the other rows.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            tv_transfer_pick_up_time.setVisibility(View.VISIBLE);
            tv_transfer_pick_up_time.setText(dineActivity.str_pick_up_time + "：" + CommonUtils.getIsTodayTime(meal_pick_up_time));
        } else {
            tv_transfer_pick_up_time.setVisibility(View.VISIBLE);
            tv_transfer_pick_up_time.setText(dineActivity.str_pick_up_time + "：" + dineActivity.str_soon);
        }
        if (remark != null && remark.length() > 0) {
            tv_transfer_memo.setVisibility(View.VISIBLE);
            tv_transfer_memo.setText(dineActivity.str_remarks + "：" + remark);
        }

        // A null or empty rmkname_arr leaves the previous remark names as they are. Nothing is
        // cleared in that case.
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            // The list is cleared and refilled in place because rmkTransferNameAdapter holds this
            // same list instance. Assigning a new list to list_rmkName would leave the adapter
            // showing stale rows.
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            rmkTransferNameAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Every bean gets the same selection state and the counter shows "n / n" or "0 / n". For 5
     * items that is "5 / 5" or "0 / 5", and an empty list shows "0 / 0".
     */
    private void selectAllTransferKitchen(boolean isSelectAll) {
        for (LocalCartBean bean : transferChoosedBeans) {
            if (isSelectAll) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        if (isSelectAll) {
            cb_select_all.setImageResource(R.drawable.icon_selected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText(transferChoosedBeans.size() + " / " + transferChoosedBeans.size());
        } else {
            cb_select_all.setImageResource(R.drawable.icon_unselected);
            tv_select_all.setVisibility(View.GONE);
            tv_selectNum.setText("0 / " + transferChoosedBeans.size());
        }
        transferChoosedAdapter.notifyDataSetChanged();
    }

}
