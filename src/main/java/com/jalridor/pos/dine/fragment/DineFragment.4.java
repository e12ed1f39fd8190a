package com.jalridor.pos.dine.fragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.QRDialog1;
import com.jalridor.pos.custom.dialog.RemarksDialog;
import com.jalridor.pos.custom.dialog.WaiMaiSearchDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.MoreOptionsPopupWindow;
import com.jalridor.pos.custom.popup.OrderStatusPopupWindow;
import com.jalridor.pos.customerservicecall.CustomerServiceCallActivity;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.LeaveTable;
import com.jalridor.pos.dine.dinebean.MemberappBind;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.view.recycleview.view.XRefreshView;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DineFragment extends BasePosFragment implements View.OnClickListener {

    int table_flag;

    private DineActivity context;

    private Gson gson;

    private View ll_record;

    // 可刷新view
    private XRefreshView xRefreshView;
    private ImageView iv_progress;
    public TableCategoryBean currentCate;
    public List<TableBean> tableBeans;
    public long askTime = 0;


    private View ll_record_s;
    private List<DineRecord> dineRecords;

    public LinearLayout ll_take_food_wait;
    public LinearLayout ll_wait_pay;
    private TextView tv_wait_pay;
    private TextView tv_wait_take;
    private LinearLayout ll_add_record;

    public LinearLayout ll_add;

    public CustomerDineBean currentDineBean;


    private LinearLayout ll_left;
    public RelativeLayout ll_right;
    private TextView tv_location_msg;

    private RemarksDialog remarksDialog;
    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;

    private ViewGroup view_more_options;
    private MoreOptionsPopupWindow moreOptionsPopupWindow;

    public LinearLayout ll_record_s_btn;
    private LinearLayout ll_order_btn;


    private TextView tv_wait_take_count;
    public WaiMaiSearchDialog waiMaiSearchDialog;
    private View waimai_status_btn;

    private TextView tv_people_msg;
    private TextView tv_mark_msg;

    private OrderStatusPopupWindow orderStatusPopupWindow;

    private WaitDialog waitDialog;

    public QRDialog1 qrDialog;
    private TextView tv_prompt;
    private BuildQRDialog buildQRDialog;
    private PromptDialog promptDialog;

    private TableAdapterNewCard tableAdapter;


    private void bindUnbind(final TableBean tableBean) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        context.waitDialog.showDialog(null,false);

        MemberappBind.Request request = new MemberappBind.Request();

        request.store_id = CommonFileds.currentStore.stores_id;

        // This request always binds; it never unbinds.
        request.type = "bind";

        request.table_id = tableBean.table_id;


        gson.toJson(request);

        Call<MemberappBind.Response> call = context.mAPIService.memberappBindUnBind(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<MemberappBind.Response>() {
            @Override
            public void onResponse(Call<MemberappBind.Response> call, Response<MemberappBind.Response> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    final MemberappBind.Response r = response.body();
                    if (r != null) {
                        // Only a successful bind opens the customer-service screen. The numeric
                        // ids are passed as strings, and nothing is shown when the response body
                        // is null.
                        if (r.isSuccess) {
                            MyToast.showToastInCenter(context, r.message);

                            Intent intent = new Intent(context, CustomerServiceCallActivity.class);
                            intent.putExtra("tableBean", tableBean);
                            intent.putExtra("store_id", "" + CommonFileds.currentStore.stores_id);
                            intent.putExtra("dform_id_1", "" + CommonFileds.currentPos.dform_id_1);
                            intent.putExtra("dform_id_2", "" + CommonFileds.currentPos.dform_id_2);
                            intent.putExtra("pos_id", "" + CommonFileds.currentPos.pos_id);
                            intent.putExtra("pos_name", CommonFileds.currentPos.pos_name);
                            intent.putExtra("category_name", currentCate.category_name);

                            context.startActivity(intent);

                        } else {
                            promptDialog.showDialog("" + r.message, CommonFileds.DialogType.TYPE_PROMPT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberappBind.Response> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });
    }


    // 获取点餐桌号列表 失败
    private void askFailure(String msg) {

        // A null or blank message leaves the prompt empty; tableBeans must be non-null here.
        if (msg == null || msg.trim().length() <= 0) {
            tv_prompt.setText("");
        } else {
            tv_prompt.setText(msg.trim());
        }

        // Tables loaded earlier stay on screen after a failed refresh; the prompt text only
        // replaces the list when it is empty.
        if (tableBeans.size() > 0) {
            xRefreshView.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);

            tableAdapter.notifyDataSetChanged();

        } else {
            xRefreshView.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
        iv_progress.setVisibility(View.GONE);
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                // Requires currentDineBean.tableBean to be non-null. Type 1 tables add a user cart
                // directly; others open the QR dialog.
                if (currentDineBean.tableBean.type == 1) {
                    addUserCart(null,0);
                } else {
                    addQRDialog("qr");
                }
                break;

            case R.id.ll_del:
                changeNum(false, 0);
                break;

            case R.id.tv_five:
                changeNum(true, 5);
                break;
            case R.id.tv_six:
                changeNum(true, 6);
                break;

            case R.id.ll_sure:
            case R.id.ll_order://点餐/下单
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }
                doOrder();
                break;
            case R.id.ll_search:
                showSearchDialog();
                break;

            // Switches the status filter first, so the table flag list is requested with the new
            // soso_type and the current askTime.
            case R.id.ll_wait_pay:
                setWaimaiStatusBtn(1);
                getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
                break;
            case R.id.ll_take_food_wait:
                setWaimaiStatusBtn(2);
                getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
                break;

            case R.id.tv_wait_take_count:
                // The order-status popup applies only while the category shows awaiting-pickup
                // orders.
                if (currentCate.soso_type == 2) {//待取餐
                    orderStatusPopupWindow.showPopupWindow(tv_wait_take_count);
                }
                break;


            case R.id.ll_back:
                ll_record_s.setVisibility(View.VISIBLE);
                ll_record.setVisibility(View.INVISIBLE);
                ll_record_s_btn.setVisibility(View.VISIBLE);
                ll_order_btn.setVisibility(View.GONE);
                break;

            case R.id.tv_add_record:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                addQRDialog("common");
                break;
            case R.id.tv_reset_print:
                showBillDialog(R.string.str_reprint, 8);
                break;

            case R.id.tv_location_msg:
                MyToast.showToastInCenter(context, tv_location_msg.getText().toString());
                // On phones the left and right panels cannot both show, so the right panel
                // replaces the left.
                if (!CommonFileds.isPad) {
                    ll_left.setVisibility(View.GONE);
                    ll_right.setVisibility(View.VISIBLE);

                    if(context!=null&&!context.isCustomerService){
                        context.tv_mobile_close.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.tv_mark:
            case R.id.tv_mark_msg:
                remarksDialog.showDialog(tv_mark_msg.getText().toString());
                break;

            case R.id.tv_take_status:
                String show = "";
                // obj is set to 1 only for status 4 records.
                if (currentDineBean.currentDineRecord.status == 4) {
                    show = context.take_food_finish;
                    promptDialog.obj = 1;
                }
                show = context.getString(R.string.change_take_food_status, show);
                promptDialog.showDialog(4, show, CommonFileds.DialogType.TYPE_CONFIRM);

                break;
            case R.id.ll_printQr:
                if (currentCate == null) {
                    MyToast.showToastInCenter(context, context.str_tips19_4);
                    return;
                }
                // Printing needs an existing record; the add-record button shakes to point the
                // user to it.
                if (currentDineBean.currentDineRecord == null) {
                    MyToast.showToastInCenter(context, context.str_tips51);
                    CommonUtils.shakeView(context, ll_add_record);
                    return;
                }
                String url = CommonUtils.getQRUrl(currentDineBean.currentDineRecord.table_flag_sn);
                qrDialog.showDialog(currentDineBean.currentDineRecord, url);
                break;
        }
    }

    public void showSearchDialog() {
        waiMaiSearchDialog.showDialog(null);
    }

    /**
     * 1 selects awaiting payment, 2 awaiting pickup; any other value hides the toggle entirely.
     * The value is written to currentCate, where later clicks and dialogs read it.
     */
    public void setWaimaiStatusBtn(int status) {
        currentCate.soso_type = status;

        if (currentCate.soso_type == 1) {//待支付
            ll_take_food_wait.setBackgroundResource(R.drawable.bg_waimai_unselect);
            ll_wait_pay.setBackgroundResource(R.drawable.bg_waimai_select);
            tv_wait_pay.setTextColor(Color.parseColor("#000000"));
            tv_wait_take.setTextColor(Color.parseColor("#6A6A6A"));
            ll_add_record.setVisibility(View.VISIBLE);
        } else if (currentCate.soso_type == 2) {//待取餐
            ll_take_food_wait.setBackgroundResource(R.drawable.bg_waimai_select);
            ll_wait_pay.setBackgroundResource(R.drawable.bg_waimai_unselect);
            tv_wait_pay.setTextColor(Color.parseColor("#6A6A6A"));
            tv_wait_take.setTextColor(Color.parseColor("#000000"));

            ll_add_record.setVisibility(View.GONE);
        } else {
            waimai_status_btn.setVisibility(View.GONE);
        }
    }

    private void doOrder() {
        if (currentCate == null) {
            MyToast.showToastInCenter(context, context.str_tips19_4);
            return;
        }

        // With no table selected, ordering falls back to the bill prompt instead.
        if (currentDineBean.tableBean == null) {

            showBillDialog(R.string.str_to_bill, 9);

        } else {
            if (currentDineBean.tableBean.isactive == 1) {
                context.needGetCart = true;
                DineRecord dineRecord = currentDineBean.currentDineRecord;
                // Without a record, or with one that has no table_flag_sn yet, a record is first
                // created through the ll_add flow; ordering only proceeds once a serial exists.
                if (dineRecord == null||
                        (dineRecord!=null&&dineRecord.table_flag_sn == null)) {
                    ll_add.performClick();
                } else {
                    RecordBean bean = context.hmRecords.get(dineRecord.table_flag);

                    // Order fragments already open for this table flag are removed before a new
                    // one is created, so one table flag never has two order views.
                    context.removeOrderFragments(bean);
                    // Status 3 records go through createQRDineOrder; all other statuses open the
                    // order fragment directly.
                    if (dineRecord.status == 3) {
                        createQRDineOrder(dineRecord);
                    } else {
                        context.createOrderFragment(dineRecord,true);
                    }

                    Log.e("table", "" + dineRecord.table_flag);
                    context.viewDoSomething(View.GONE);
                }
            } else {
                MyToast.showToastInCenter(context, context.str_table_disable);
            }
        }
    }

    private void showBillDialog(int res, int dialogPrompt) {
        String str = context.getString(res);
        promptDialog.showDialog(dialogPrompt, str, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    public void doOrder(DineRecord record) {


        // A DineChooseFragment left as the last fragment is removed before the order view for the
        // record is opened.
        if (currentDineBean != null && currentDineBean.lastFragment != null
                && currentDineBean.lastFragment instanceof DineChooseFragment) {
            FragmentTransaction ft = context.fragmentManager.beginTransaction();
            ft.remove(currentDineBean.lastFragment);
            ft.commit();
        }


        // needGetCart is set even when record is null and the method returns right after.
        context.needGetCart = true;
        if (record == null) return;

        TableBean tableBean = new TableBean();
        // Marked active so that doOrder() accepts this table instead of showing the table-disabled
        // toast.
        tableBean.isactive = 1;
        // A record of type 2 becomes a table of type 1, which makes the ll_add button call
        // addUserCart instead of opening the QR dialog. Any other record type becomes type 0.
        if (record.type == 2) {
            tableBean.type = 1;
        } else {
            tableBean.type = 0;
        }

        tableBean.table_id = record.table_id;
        tableBean.table_name = record.table_name;
        tableBean.table_cate_id = record.table_cate_id;
        tableBean.category_name = record.category_name;

        tableBean.pos_is_follow_id = record.pos_is_follow_id;
        tableBean.pos_is_follow_list = record.pos_is_follow_list;

        tableBean.user_name = record.is_user_name;
        tableBean.phone = record.is_phone;
        tableBean.email = record.is_email;
        tableBean.address = record.is_address;
        tableBean.meal_pick_up_time = record.is_meal_pick_up_time;
        tableBean.meal_pick_up_date = record.is_meal_pick_up_date;
        tableBean.people = record.is_people;

        tableBean.is_user_name_required = record.is_user_name_required;
        tableBean.is_address_required = record.is_address_required;

        currentDineBean.tableBean = tableBean;
        currentDineBean.currentDineRecord = record;
        RecordBean recordBean = context.hmRecords.get(record.table_flag);
        context.removeOrderFragments(recordBean);
        if (record.status == 3) {
            createQRDineOrder(record);
        } else {
            context.createOrderFragment(record,true);
        }

        Log.e("table", "" + record.table_flag);
        context.viewDoSomething(View.GONE);
    }

    private void changeNum(boolean add, int number) {
        String people = tv_people_msg.getText().toString();
        //  增加人数，根据操作后最终人数判断是否需要更改人数


        int p = 0;
        if (add) {
            int prev = 0;
            try {
                prev = Integer.parseInt(people);
            } catch (Exception e) {
            }

            // A count of 0 (or text that does not parse) is replaced by the tapped number rather
            // than extended, so the first digit never becomes a leading zero.
            if (prev == 0) {
                if (number <= currentDineBean.tableBean.table_people) {
                    tv_people_msg.setText("" + number);
                    p = number;
                } else {
                    // Exceeding table_people only warns, and never for records of type 2; the
                    // larger count is still accepted.
                    if (currentDineBean.currentDineRecord.type != 2) {
                        MyToast.showToastInCenter(context, getString(R.string.per_table_number, currentDineBean.tableBean.table_people));
                    }
                    tv_people_msg.setText("" + number);
                    p = number;
                }
            } else {
                // Appends the tapped digit to the current count, so typing 1 then 5 gives 1 * 10 +
                // 5 = 15.
                int result = prev * 10 + number;

                if (currentDineBean.tableBean == null) {
                    tv_people_msg.setText("" + result);
                    p = result;
                } else if (result <= currentDineBean.tableBean.table_people) {
                    tv_people_msg.setText("" + result);
                    p = result;
                } else {
                    if (currentDineBean.currentDineRecord.type != 2) {
                        MyToast.showToastInCenter(context, getString(R.string.per_table_number, currentDineBean.tableBean.table_people));
                    }
                    tv_people_msg.setText("" + result);
                    p = result;
                }
            }
        } else {
            // Deleting removes the last digit, and the count falls back to "0" once one digit or
            // none is left, e.g. "15" becomes "1", then "0".
            if (people.length() <= 1) {
                tv_people_msg.setText("0");
                p = 0;
            } else {
                tv_people_msg.setText(people.substring(0, people.length() - 1));
                p = Integer.parseInt(people.substring(0, people.length() - 1));
            }
        }

        // Only a positive count is stored; before that, askTime is stamped with the time of this
        // edit.
        if (p > 0) {
            long time = System.currentTimeMillis();
            askTime = time;
            editTable(time, p);
        }
    }


    private void editTable(final long time, int num) {
        EditTable.EditTableRequest ettr = new EditTable.EditTableRequest();
        // Stores the entered head count on the current table bean.
        currentDineBean.tableBean.all_people = num;
    }


    private void initMoreDialog() {

        moreOptionsPopupWindow = new MoreOptionsPopupWindow(context, "dine");

        moreOptionsPopupWindow.setOnMyListener(new MoreOptionsPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_resubmit://重新发起支付
                        tangshiUmoSubmit();
                        break;
                    case R.id.ll_delete://离场
                        handleOffStage();
                        break;
                    case R.id.ll_modify://修改备注
                        handleModify();
                        break;
                    case R.id.ll_change_table://转桌
                        handleChangeTable();
                        break;
                }
            }
        });

    }

    public void handleChangeTable() {
        Intent intent = new Intent(context, ChangeTableActivity.class);
        intent.putExtra("currentCateId", currentDineBean.currentDineRecord.table_cate_id);
        context.startActivity(intent);
    }

    public void handleOffStage() {
        String table = currentDineBean.currentDineRecord.short_table_flag_sn;
        String content = context.getString(R.string.str_confirm_offstage, table);
        promptDialog.showDialog(10, content, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    public void handleModify() {
        DineRecord recordBean = currentDineBean.currentDineRecord;
        // Submit is enabled in the remark dialog only when the record holds items.
        boolean submit = (recordBean.all_qty > 0);

        modifyPersonRemarkDialog.showDialog(currentDineBean, recordBean, submit);
    }


    // 离开桌台
    public void leaveTable(final int table_flag) {
        // The wait dialog is dismissed here as well because a caller may already have shown it.
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        // Shown only if not already showing, so a caller's dialog is reused rather than shown
        // twice.
        if(!context.waitDialog.isShowing()){
            context.waitDialog.showDialog(null,false);
        }

        LeaveTable.LeaveTableRequest request = new LeaveTable.LeaveTableRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_flag = table_flag;
        request.type = 1;

        Call<LeaveTable.LeaveTableResponse> call = context.mAPIService.tangshi_set_leave_table(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<LeaveTable.LeaveTableResponse>() {
            @Override
            public void onResponse(Call<LeaveTable.LeaveTableResponse> call, Response<LeaveTable.LeaveTableResponse> response) {
                context.waitDialog.dismiss();
                if (response != null) {
                    LeaveTable.LeaveTableResponse r = response.body();
                    if (r != null) {
                        // Status -5 forces a new login; -1 only shows the message; 1 refreshes the
                        // paid list, the category counts and the leave list. Any other status just
                        // closes the wait dialog.
                        if (r.status == -5) {
                            MyToast.showToastInCenter(context, r.msg);
                            CommonUtils.reLogin(context);
                        } else if (r.status == -1) {
                            MyToast.showToastInCenter(context, r.msg);
                        } else if (r.status == 1) {
                            MyToast.showToastInCenter(context, r.msg);
                            confirmPayedFromDineList();
                            getCataOrderCount();
                            context.getLeaveTableFlagList();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<LeaveTable.LeaveTableResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    public void showQRDialog(int pos, View view) {
        final DineRecord recordBean = dineRecords.get(pos);

        // Resubmitting payment is offered only for pay_type 1 with pay_id 10 whose status is 1 or
        // 6.
        boolean shouldShowResubmit = recordBean.pay_type == 1 && recordBean.pay_id == 10 && (recordBean.status == 1 || recordBean.status == 6);
        // The popup is shared across rows, so the flag is set on every call; otherwise a previous
        // row's value would carry over.
        if (shouldShowResubmit) {
            moreOptionsPopupWindow.showResubmit = true;
        } else {
            moreOptionsPopupWindow.showResubmit = false;
        }
        moreOptionsPopupWindow.showPopupWindowFromDialog(view, view_more_options, recordBean.status, recordBean.type, recordBean.pay_id, recordBean.pay_type);

    }

    public void showDelDialog(int pos) {
        final DineRecord recordBean = dineRecords.get(pos);
        // Only a record with no items may be deleted; a record with items gets a prompt-only
        // dialog, worded for soso_type 2 (awaiting pickup) or else asking to clear the cart first.
        if (recordBean.all_qty == 0) {
            String table = recordBean.short_table_flag_sn;
            String content = context.getString(R.string.str_confirm_del_order, table);
            promptDialog.showDialog(6, content, CommonFileds.DialogType.TYPE_CONFIRM);
        } else {
            if (currentCate.soso_type == 2) {
                promptDialog.showDialog(7, context.str_no_del_payed, CommonFileds.DialogType.TYPE_PROMPT);
            } else {
                promptDialog.showDialog(7, context.str_clear_cart, CommonFileds.DialogType.TYPE_PROMPT);
            }
        }
    }

    public void addQRDialog(final String type) {
        buildQRDialog.showDialog(currentDineBean, type);
    }
}
