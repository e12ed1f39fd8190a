package com.jalridor.pos.dine.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.DineTableDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineRecordAdapter;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetTableFlagList;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DineFragment extends BasePosFragment implements View.OnClickListener {


    private WaitDialog waitDialog;
    public CustomerDineBean currentDineBean;
    private DineActivity context;
    private Gson gson;
    private ImageView iv_all;
    private ImageView iv_empty;
    private ImageView iv_empty_qr;
    private ImageView iv_using;
    private ImageView iv_timeout;
    private ImageView iv_jiaoqi;
    public List<TableBean> tableBeansAll;
    private TableAdapterNewCard tableAdapter;
    private LinearLayout ll_add_record;
    public void setLegendCheck(CommonFileds.TableStatus checkTableStatus) {
        switch (checkTableStatus) {
            case ALL: {
                iv_all.setImageResource(R.drawable.icon_selected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case EMPTY: {
                checkTableStatus = CommonFileds.TableStatus.EMPTY;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_selected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case EMPTY_QR: {
                checkTableStatus = CommonFileds.TableStatus.EMPTY_QR;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_selected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case USING: {
                checkTableStatus = CommonFileds.TableStatus.USING;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_selected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case TIMEOUT: {
                checkTableStatus = CommonFileds.TableStatus.TIMEOUT;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_selected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_unselected_jiaoqi);
                break;
            }
            case JIAOQI: {
                checkTableStatus = CommonFileds.TableStatus.JIAOQI;

                iv_all.setImageResource(R.drawable.icon_unselected_all1);
                iv_empty.setImageResource(R.drawable.icon_unselected_empty);
                iv_empty_qr.setImageResource(R.drawable.icon_unselected_empty2);
                iv_using.setImageResource(R.drawable.icon_unselected_one);
                iv_timeout.setImageResource(R.drawable.icon_unselected_timeout);
                iv_jiaoqi.setImageResource(R.drawable.icon_selected_jiaoqi);
                break;
            }
            default:
                break;
        }
        tableAdapter.updateData(tableBeansAll, checkTableStatus);
    }

    public DineRecordAdapter dineRecordAdapter;
    private List<DineRecord> dineRecords;
    private XRefreshView xRefreshView;
    private ImageView iv_progress;
    private TextView tv_prompt;
    public TableCategoryBean currentCate;
    private TextView tv_table_count;
    private View view_flavor;
    private TextView tv_location_msg;
    private RecyclerView rv_record_s;
    private View ll_no_order;
    private LinearLayout ll_order;
    int table_flag;
    public long askTime = 0L;
    public int clickIndexDine = 0;
    public int clickIndexTake = 0;
    private boolean isGo = false, isGo_fromTable = false;
    public boolean showDineTableDialog = false;
    private String savedTableBeanString = "";
    private View waimai_status_btn;
    private CommonFileds.TableStatus checkTableStatus = CommonFileds.TableStatus.ALL;
    private void setOverTime(TableBean tableBean) {
        if (tableBean.table_time_limit > 0 && tableBean.table_time_limit_date != null) {
            if (CommonUtils.getTimeDifference(tableBean.table_time_limit_date) > 0) {
                tableBean.tableStatus = CommonFileds.TableStatus.TIMEOUT;
            }
        }
    }


    /***
     * 根据桌台分类获取里面的餐桌列表
     */

    public void getTablesByCateIdByAutoRefresh(final long time, final int tableId, int modify_table_cate_id, final int table_flag) {
        // Without a network nothing is requested and nothing is rescheduled, so the periodic
        // refresh only resumes if a caller starts it again.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }

        final TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;

        // A modify_table_cate_id of 0 means "use the current category"; with no current category,
        // or an id of 0 or below, there is nothing to ask for.
        if (modify_table_cate_id == 0) {
            if (currentCate == null || currentCate.table_cate_id <= 0) {
                return;
            }
            request.table_cate_id = currentCate.table_cate_id;
        } else {
            request.table_cate_id = modify_table_cate_id;
        }

        gson.toJson(request);
        Call<TablesByCateIdNew.TablesByCateIdResponse> tablesByCateId = context.mAPIService.getTablesByCateId(context.sessionId, request);
        tablesByCateId.enqueue(new retrofit2.Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                // Drop responses from any request older than the latest askTime, so a slow reply
                // cannot overwrite newer table data. Returning here also skips rescheduling, so
                // stale replies never start a second refresh loop.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse myResponse = response.body();
                    if (myResponse != null) {
                        // Status -5 sends the user to log in again instead of showing the failure
                        // prompt.
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(context, myResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (myResponse.status == 1) {
                            context.num_type = myResponse.num_type;
                            CommonFileds.currentStore.pos_tangshi_service_charge = myResponse.pos_tangshi_service_charge;
                            CommonFileds.currentStore.pos_waimai_service_charge = myResponse.pos_waimai_service_charge;
                            DBPosUtils.updateStoreServiceCharge(context, CommonFileds.currentStore.stores_id, myResponse.pos_tangshi_service_charge, myResponse.pos_waimai_service_charge);

                            iv_progress.setVisibility(View.GONE);
                            if (myResponse.list != null && myResponse.list.size() != 0) {
                                TableBean lastTableBean = null;
                                if (tableId > 0) {
                                    for (TableBean tableBean : myResponse.list) {
                                        if (tableId == (tableBean.table_id)) {
                                            lastTableBean = tableBean;
                                            break;
                                        }
                                    }

                                } else {
                                    try {
                                        // A remembered index past the end of the new list throws,
                                        // which is caught and treated as no match, so the first
                                        // table is used below.
                                        lastTableBean = currentCate.type == 0 ? myResponse.list.get(clickIndexDine) : myResponse.list.get(clickIndexTake);
                                    } catch (Exception e) {
                                        lastTableBean = null;
                                    }
                                }
                                if (lastTableBean == null) {
                                    lastTableBean = myResponse.list.get(0);
                                }
                                // Stamp the category that was actually requested onto the chosen
                                // table, since the response is not relied on for it.
                                lastTableBean.table_cate_id = request.table_cate_id;

                                // Take-away and dine-in categories keep separate remembered
                                // indexes, so switching category type restores each one's last
                                // selection.
                                if (currentCate.type != 0) {
                                    clickIndexTake = myResponse.list.indexOf(lastTableBean);
                                } else {
                                    clickIndexDine = myResponse.list.indexOf(lastTableBean);
                                    currentDineBean.tableBean = lastTableBean;
                                }

                                tableBeansAll = myResponse.list;
                                tableAdapter.updateData(tableBeansAll, checkTableStatus);
                                tv_prompt.setVisibility(View.GONE);
                                xRefreshView.setVisibility(View.VISIBLE);
                                // askTime is renewed only after a successful load, and that new
                                // value is passed on, so any record request started earlier is
                                // ignored when it returns.
                                askTime = System.currentTimeMillis();
                                setTableMsg(currentDineBean.tableBean);

                                // Keep the currently selected record's table_flag so the record
                                // list can reselect it; 0 means none.
                                int tableFlag = currentDineBean != null && currentDineBean.currentDineRecord != null ? currentDineBean.currentDineRecord.table_flag : 0;
                                setWaimaiStatusBtn(currentCate.soso_type);

                                // Only reload the order records when the table data has changed
                                if (!currentDineBean.tableBean.toString().equals(savedTableBeanString)) {
                                    getTableFlagList(askTime, currentDineBean.tableBean, tableFlag, false);
                                    savedTableBeanString = currentDineBean.tableBean.toString();
                                } else {
                                    dineRecordAdapter.notifyDataSetChanged();
                                }
                            } else {
                                askFailure(myResponse.msg);
                            }

                        } else {
                            askFailure(myResponse.msg);
                        }
                    } else {
                        askFailure(context.str_ask_fail);
                    }
                } else {
                    askFailure(context.str_ask_fail);
                }
                // Schedule the next automatic refresh after every current reply, success or
                // failure.
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable throwable) {
                if (time != askTime) {
                    return;
                }
                askFailure(throwable.getMessage());
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });

    }

    public DineTableDialog dineTableDialog;

    /****************************************************************
     * 向服务器请求获取客户点菜信息
     */
    public void getTableFlagList(final long time, final TableBean tableBean, final int table_flag, final boolean isAdd) {

        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }

        GetTableFlagList.GetTableFlagListRequest request = new GetTableFlagList.GetTableFlagListRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_id = tableBean.table_id;
        request.soso_type = 0;

        gson.toJson(request);
        Call<GetTableFlagList.GetTableFlagListResponse2> call1 = context.mAPIService.tangshi_get_table_flag_list_2(context.sessionId, request);
        call1.enqueue(new retrofit2.Callback<GetTableFlagList.GetTableFlagListResponse2>() {
            @Override
            public void onResponse(Call<GetTableFlagList.GetTableFlagListResponse2> call, Response<GetTableFlagList.GetTableFlagListResponse2> response) {
                // Close the wait dialog before the staleness check so it never stays open for a
                // superseded request.
                waitDialog.dismiss();
                if (time != askTime) {
                    return;
                }
                // Records are applied only while no unconfirmed-order dialog is on screen and the
                // activity is in dine-in order mode.
                if (((context != null && context.unConfirmedOrderDialog == null) || (context != null && context.unConfirmedOrderDialog != null && !context.unConfirmedOrderDialog.isShowing())) && context.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
                    doneTangshi(response, table_flag, tableBean, isAdd);
                }
            }

            @Override
            public void onFailure(Call<GetTableFlagList.GetTableFlagListResponse2> call, Throwable throwable) {
                // Feedback and dialog cleanup happen even for stale failures; only the state reset
                // below is tied to the latest request.
                MyToast.showToastInCenter(context, throwable.getMessage());
                waitDialog.dismiss();
                dineTableDialog.stopRefresh();
                if (time != askTime) {
                    return;
                }
                currentDineBean.currentDineRecord = null;
                showDineTableDialog = false;
                tableAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });

    }

    private void doneTangshi(Response<GetTableFlagList.GetTableFlagListResponse2> response, int table_flag, TableBean tableBean, boolean isAdd) {
        // With no record requested, drop the previous selection so the loop below falls back to
        // the first record.
        if (table_flag <= 0) {
            if (currentDineBean != null && currentDineBean.currentRecord != null) {
                currentDineBean.currentDineRecord = null;
            }
        }
        if (response != null) {
            GetTableFlagList.GetTableFlagListResponse2 myResponse = response.body();
            if (myResponse != null) {

                if (myResponse.status == -5) {
                    MyToast.showToastInCenter(context, myResponse.msg);
                    CommonUtils.reLogin(context);
                } else if (myResponse.status == 1) {
                    dineRecords.clear();

                    ArrayList<DineRecord> dineRecords1 = myResponse.list1;
                    // start_time_flag is -1 for no records, 0 for records with no started dine-in
                    // record, and 1 once any dine-in record has a start_time.
                    int start_time_flag = dineRecords1 == null || dineRecords1.size() == 0 ? -1 : 0;
                    int all_people = 0;
                    int table_flag_count = 0;

                    if (dineRecords1 != null) {
                        boolean isSelect = false;
                        for (int i = 0; i < dineRecords1.size(); i++) {
                            DineRecord dineRecord = dineRecords1.get(i);
                            // Shows only the last 4 characters of the serial, e.g. "AB123456"
                            // becomes "3456"; table_flag_sn must be non-null and at least 4
                            // characters long.
                            dineRecord.short_table_flag_sn = dineRecord.table_flag_sn.substring(dineRecord.table_flag_sn.length() - 4, dineRecord.table_flag_sn.length());
                            if (dineRecord.enterdate != null && dineRecord.enterdate.length() > 0) {
                                dineRecord.enterdate = CommonUtils.getPatternTime(dineRecord.enterdate, "yyyy-MM-dd HH:mm");
                            }

                            // Each record gets the table's count from before this reload; the
                            // fresh count is written back to the table after the loop.
                            dineRecord.table_flag_count = tableBean.table_flag_count;
                            if (table_flag > 0 && (dineRecord.table_flag == table_flag)) {
                                dineRecord.isSelected = true;
                                isSelect = true;
                                currentDineBean.currentDineRecord = dineRecord;
                                getUserCart(dineRecord);
                                // After a record is added, open ordering directly for type-1
                                // tables or when isGo is set (isGo is consumed once); otherwise
                                // show the record's QR picture.
                                if (isAdd) {
                                    if (currentDineBean.tableBean.type == 1 || isGo) {
                                        isGo = false;
                                        ll_order.performClick();
                                    } else {
                                        refreshQRPic(dineRecord);
                                    }
                                }
                            }
                            table_flag_count++;
                            all_people += dineRecord.people;
                            // tableBean.type is rewritten per record, so the last record's type is
                            // what remains, and the start-time check uses the type of the record
                            // being read.
                            if (dineRecord.type == 2) {
                                tableBean.type = 1;
                            } else {
                                tableBean.type = 0;
                            }

                            if (tableBean.type == 0 && dineRecord.start_time != null) {
                                start_time_flag = 1;
                            }
                            dineRecord.table_type = tableBean.type;
                            dineRecords.add(dineRecord);
                            dineRecordAdapter.setTableBean(currentDineBean.tableBean);
                        }
                        dineTableDialog.stopRefresh();
                        // If no record matched the requested table_flag, the first record becomes
                        // the selection.
                        if (dineRecords1.size() > 0) {
                            if (!isSelect) {
                                DineRecord dineRecord = dineRecords1.get(0);
                                dineRecord.isSelected = true;
                                currentDineBean.currentDineRecord = dineRecord;
                                getUserCart(dineRecord);
                            }

                            ll_no_order.setVisibility(View.GONE);

                            showHideSureBtn(currentCate, true);
                            // Falls back to category and table name alone if the selected record
                            // cannot be read.
                            try {
                                tv_location_msg.setText(currentCate.category_name + " - " + currentDineBean.tableBean.table_name + " - " + currentDineBean.currentDineRecord.short_table_flag_sn);
                            } catch (Exception e) {
                                tv_location_msg.setText(currentCate.category_name + " - " + currentDineBean.tableBean.table_name);
                            }
                            // ordered_num is refreshed only when the table has exactly one record.
                            if (dineRecords1.size() == 1) {
                                tableBean.ordered_num = dineRecords1.get(0).all_qty;
                            }
                        } else {
                            ll_no_order.setVisibility(View.VISIBLE);
                            showHideSureBtn(currentCate, false);
                        }

                        // Dine-in tables show the counted records; other tables take their count
                        // from getWaimaiFlagCount instead.
                        if (tableBean.type == 0) {
                            tv_table_count.setText(context.getString(R.string.table_flag_count, table_flag_count));
                        } else {
                            table_flag_count = getWaimaiFlagCount(myResponse);
                        }
                    }

                    dineRecordAdapter.notifyDataSetChanged();
                    tableBean.start_time_flag = start_time_flag;
                    tableBean.all_people = all_people;
                    tableBean.table_flag_count = table_flag_count;
                    int scrollPosition = (currentDineBean != null && (currentDineBean.currentRecord != null) && (currentDineBean.currentDineRecord != null)) ? dineRecords.indexOf(currentDineBean.currentDineRecord) : 0;
                    rv_record_s.scrollToPosition(scrollPosition);

                    if (currentDineBean.lastFragment instanceof DineChooseFragment) {
                        ((DineChooseFragment) currentDineBean.lastFragment).setDineInfo(null);
                    }

                } else if (myResponse.status == -1) {
                    // Status -1 is handled as "no records": lists emptied, take-away status button
                    // and flavor view hidden, count set to 0.
                    view_flavor.setVisibility(View.GONE);
                    ll_no_order.setVisibility(View.VISIBLE);
                    showHideSureBtn(currentCate, false);
                    dineRecords.clear();
                    dineRecordAdapter.notifyDataSetChanged();

                    waimai_status_btn.setVisibility(View.GONE);
                    view_flavor.setVisibility(View.GONE);

                    int table_flag_count = 0;
                    if (tableBean.type == 0) {
                        tv_table_count.setText(context.getString(R.string.table_flag_count, table_flag_count));
                    } else {
                        table_flag_count = getWaimaiFlagCount(myResponse);
                    }
                    tableBean.table_flag_count = table_flag_count;

                } else {
                    MyToast.showToastInCenter(context, myResponse.msg);
                }
                showHiddenAddBtn(tableBean);
            }
        }


        // On pads, open the table dialog only when a request asked for it; if it is already open,
        // refresh it in place. resortDineRecord reorders the shared dineRecords list, so the main
        // list's order changes too.
        if (CommonFileds.isPad) {
            if (!dineTableDialog.isShowing()) {
                if (showDineTableDialog) {
                    dineTableDialog.showDialog(tableBean, dineRecords);
                }
            } else {
                resortDineRecord(dineRecords);
                dineTableDialog.dineRecordAdapter.updateData(dineRecords, isAdd);
                dineTableDialog.showHideButton(tableBean.is_one);
            }
        }


        // The dialog request is cleared after every reply, so one request opens the dialog at most
        // once.
        showDineTableDialog = false;
        tableAdapter.notifyDataSetChanged();

        // Schedule the next record refresh after each processed reply.
        handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);

    }

    /**
     * Moves records with ordered items to the front, keeping the relative order of both groups.
     */
    public void resortDineRecord(List<DineRecord> dineRecords2) {
        // Two buckets keep the original order within each group, e.g. quantities [0,2,0,1] become
        // [2,1,0,0]. The list is modified in place; null input is left alone.
        List<DineRecord> dineRecords3 = new ArrayList<>();
        List<DineRecord> dineRecords4 = new ArrayList<>();
        if (dineRecords2 != null) {
            for (DineRecord record : dineRecords2) {
                if (record.all_qty > 0) {
                    dineRecords3.add(record);
                } else {
                    dineRecords4.add(record);
                }
            }
            dineRecords2.clear();
            dineRecords2.addAll(dineRecords3);
            dineRecords2.addAll(dineRecords4);
        }
    }

    /**
     * When the current table's is_one is 0 the add button always shows; otherwise it shows only
     * while the table has no records.
     */
    private void showHiddenAddBtn(TableBean tableBean) {
        if (currentDineBean.tableBean != null && currentDineBean.tableBean.is_one == 0) {
            ll_add_record.setVisibility(View.VISIBLE);
        } else {
            if (tableBean.table_flag_count == 0) {
                ll_add_record.setVisibility(View.VISIBLE);
                isGo_fromTable = false;
            } else {
                ll_add_record.setVisibility(View.GONE);
                // On phones, a pending isGo_fromTable request opens ordering once and is then
                // cleared.
                if (!CommonFileds.isPad) {
                    if (isGo_fromTable) {
                        isGo_fromTable = false;
                        ll_order.performClick();
                    }
                }
            }
        }
    }
}
