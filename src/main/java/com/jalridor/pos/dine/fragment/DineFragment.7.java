package com.jalridor.pos.dine.fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetTableFlagList;
import com.jalridor.pos.dine.dinebean.PrintQR;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TangShiQR;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.CreateQRDineOrder;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 功能：点餐
 */
public class DineFragment extends BasePosFragment implements View.OnClickListener {

    int table_flag;
    private TextView tv_table_count, tv_wait_take_count, tv_wait_pay_count;
    /**
     * Sent through CommonUtils.getSpecBlankStr in createQRByTableId.
     */
    private String remark = "";                    //备注
    /**
     * Sent unchanged as the people count when creating a table QR.
     */
    private int people = 0;                        //人数

    private DineActivity context;
    private Gson gson;
    private WaitDialog waitDialog;
    // 当前点击的餐位
    public CustomerDineBean currentDineBean;
    public LinearLayout ll_printQr;
    public LinearLayout ll_sure;
    /**
     * Timestamp of the newest request whose response may change the screen. It is overwritten
     * before each cancel and table flag refresh. Callbacks compare against it, so a later request
     * makes earlier responses stale.
     */
    public long askTime = 0;
    public List<TableBean> tableBeans;
    private BuildQRDialog buildQRDialog;
    private TextView tv_prompt;
    private TableBean printQrTable;
    private String printQRUrl;
    private String str_name = "", str_phone = "", str_email = "", str_address = "", str_pick_up_time = "";
    ArrayList<RmkBean> tables_rmkname_arr;
    /**
     * Sent as-is with each QR request. They start at 0 and are set again through setMsgValue.
     */
    private int is_user_name_required = 0;
    private int is_address_required = 0;
    private boolean isGo = false;
    private DineRecord printQRDineRecord;    //需要打印的DineRecord
    private TableAdapterNewCard tableAdapter;
    private PromptDialog promptDialog;
    private View waimai_status_btn;

    public void searchOrderBySn(final boolean ifFromShopping, String table_flag_sn, int dialogType) {
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 request = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        request.table_flag_sn = table_flag_sn;
        request.soso_type = 2;
        request.firstRow = 0;
        request.listRows = 10;
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        gson.toJson(request);
        Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call = context.mAPIService.tangshi_search_list2(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                if (response != null) {
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse response1 = response.body();
                    if (response1 != null) {
                        // Status 1 opens the first returned record only, even though up to 10 rows
                        // (firstRow 0, listRows 10) are requested. Status 0 shows the message.
                        // Status -5 forces a new login.
                        int status = response1.status;
                        if (status == 1) {
                            if (response1.list != null && response1.list.size() > 0) {
                                DineRecord record = response1.list.get(0);
                                doOrder(record);
                            }
                        } else if (status == 0) {
                            Toast.makeText(context, response1.msg, Toast.LENGTH_SHORT).show();
                            tv_prompt.setText(response1.msg);
                        } else if (status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        }
                        // The prompt text is hidden whenever the list has rows and shown
                        // otherwise, whatever the status.
                        if (response1.list != null && response1.list.size() > 0) {
                            tv_prompt.setVisibility(View.GONE);
                        } else {
                            tv_prompt.setVisibility(View.VISIBLE);

                        }
                        // The scan flag and buffer are reset only when a body is parsed or the
                        // call fails. A null body leaves them unchanged.
                        context.isScanHandle = false;
                        context.buffer.setLength(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                // On failure the prompt is hidden and the error text is toasted instead.
                tv_prompt.setVisibility(View.GONE);
                MyToast.showToastInCenter(context, t.getMessage());
                context.isScanHandle = false;
                context.buffer.setLength(0);
            }
        });
    }

    //对当前切换的类型判断需不需要显示“确定”按钮
    private void showHideSureBtn(TableCategoryBean currentCate, boolean alwaysShow) {
        if (alwaysShow) {
            ll_sure.setVisibility(View.VISIBLE);
        } else {
            // Category soso_type 2 hides the confirm button unless alwaysShow is true. currentCate
            // is only read when alwaysShow is false.
            if (currentCate.soso_type == 2) {
                ll_sure.setVisibility(View.GONE);
            } else {
                ll_sure.setVisibility(View.VISIBLE);
            }
        }
    }

    //显示外卖待取餐和待支付的数量，返回两者之和
    private int getWaimaiFlagCount(final GetTableFlagList.GetTableFlagListResponse myResponse) {
        int count2 = myResponse.count2;
        int count1 = myResponse.count1;
        // The returned total is both counts, for example 3 waiting to take plus 12 waiting to pay
        // gives 15. It is also shown in tv_table_count.
        int typeCount = count2 + count1;

        String countStr2 = count2 + "";
        String countStr1 = count1 + "";

        // Single digits are padded with a space on each side, so 7 becomes " 7 ", while 12 stays
        // "12". A zero count hides its badge, though its text is still set to " 0 ".
        if (count2 < 10) {
            if (count2 == 0) {
                tv_wait_take_count.setVisibility(View.GONE);
            } else {
                tv_wait_take_count.setVisibility(View.VISIBLE);
            }
            countStr2 = " " + countStr2 + " ";
        } else {
            tv_wait_take_count.setVisibility(View.VISIBLE);
        }

        if (count1 < 10) {
            if (count1 == 0) {
                tv_wait_pay_count.setVisibility(View.GONE);
            } else {
                tv_wait_pay_count.setVisibility(View.VISIBLE);
            }
            countStr1 = " " + countStr1 + " ";
        } else {
            tv_wait_pay_count.setVisibility(View.VISIBLE);
        }
        tv_wait_pay_count.setText(countStr1);
        tv_wait_take_count.setText(countStr2);
        tv_table_count.setText(context.getString(R.string.table_flag_count, typeCount));

        waimai_status_btn.setVisibility(View.VISIBLE);

        return typeCount;
    }

    //取消点餐按钮
    public void cancelDine() {
        askTime = System.currentTimeMillis();
        dineCancel(askTime);
    }

    public void dineCancel(final long time) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = currentDineBean.currentDineRecord.table_flag;
        gson.toJson(request);
        Call<BaseResponse> call = context.mAPIService.dineCancel(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Only the newest cancel request may act. cancelDine stamps askTime just before
                // sending, so an older response that arrives after a newer request has been sent
                // no longer matches and is dropped.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    BaseResponse response1 = response.body();
                    if (response1 != null) {
                        // Status -5 means the session is no longer valid, so the user is sent to
                        // log in again.
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            // Status 1 and 2 both count as a completed cancel. Status 2
                            // additionally shows its message in a prompt dialog.
                            if (response1.status == 1 || response1.status == 2) {
                                confirmPayed();
                                if (response1.status == 2) {
                                    promptDialog.showDialog(1, response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });

    }

    //从点餐列表取消点餐
    public void dineCancelFromDineList(final long time) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = currentDineBean.currentDineRecord.table_flag;
        gson.toJson(request);
        Call<BaseResponse> call = context.mAPIService.dineCancel(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The caller must pass the current askTime. Any other value makes the response be
                // ignored, including the success refresh.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    BaseResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(context);
                        } else {
                            MyToast.showToastInCenter(context, response1.msg);
                            if (response1.status == 1 || response1.status == 2) {
                                // Same handling as dineCancel, plus a refresh of the order counts.
                                confirmPayedFromDineList();
                                if (response1.status == 2) {
                                    promptDialog.showDialog(1, response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                }
                                // Counts are refreshed only after a successful cancel, not on
                                // failure.
                                getCataOrderCount();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                MyToast.showToastInCenter(context, context.str_ask_fail + t.getMessage());
            }
        });

    }

    private void showFailReason(Call call, Response response) {
        context.waitDialog.dismiss();
        // HTTP 404 gets the API-not-found message. Any other code shows the HTTP reason phrase.
        if (response.code() == 404) {
            CommonUtils.toastNotFountApiMsg(context, call);
        } else {
            MyToast.showToastInCenter(context, response.message());
        }
    }

    //按餐台创建二维码
    public void createQRByTableId(final TableBean tableBean, String msg_type, int memappid) {
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        // Only shown when not already visible, because cancelQR may call this with the dialog
        // still open.
        if (!context.waitDialog.isShowing())
            context.waitDialog.showDialog(null, false);
        TangShiQR.TangShiQRRequest request = new TangShiQR.TangShiQRRequest();
        request.userid = context.userId;
        request.memappid = memappid;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_id = tableBean.table_id;
        request.people = people;
        request.remark = CommonUtils.getSpecBlankStr(remark);
        request.user_name = str_name;
        request.phone = str_phone;
        request.address = str_address;
        request.eamil = str_email;
        request.meal_pick_up_time = str_pick_up_time;
        request.rmkname_arr = tables_rmkname_arr;
        // isGo true sends type 0, otherwise type 1.
        if (isGo) {
            request.type = 0;
        } else {
            request.type = 1;
        }
        request.is_user_name_required = is_user_name_required;
        request.is_address_required = is_address_required;
        gson.toJson(request);
        Call<TangShiQR.TangShiQRResponse> call = context.mAPIService.createQRByTableId(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<TangShiQR.TangShiQRResponse>() {
            @Override
            public void onResponse(Call<TangShiQR.TangShiQRResponse> call, Response<TangShiQR.TangShiQRResponse> response) {
                context.waitDialog.dismiss();
                // Customer fields are reset after every response, whether it succeeds or fails. A
                // later QR request therefore never reuses this customer's name, phone or address.
                setMsgValue("", "", "", "", "", null, 0, 0, "", 0);
                if (response == null || response.body() == null) {
                    showFailReason(call, response);
                    return;
                }
                TangShiQR.TangShiQRResponse response1 = response.body();
                if (response1.status == 1) {
                    if (response1.record != null) {
                        askTime = System.currentTimeMillis();
                        // The refresh and the count increment use currentDineBean.tableBean, not
                        // the tableBean argument. The two must be the same table for the card to
                        // update correctly.
                        getTableFlagList(askTime, currentDineBean.tableBean, response1.record.table_flag, true);
                        // Local increment so the card shows the new count at once, before the
                        // refresh returns.
                        ++currentDineBean.tableBean.table_flag_count;
                        tableAdapter.notifyDataSetChanged();
                        // 刷新订单列表总数
                        getCataOrderCount();
                    } else {
                        MyToast.showToastInCenter(context, context.str_no_data);
                    }
                } else {
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<TangShiQR.TangShiQRResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                // Same reset on network failure.
                setMsgValue("", "", "", "", "", null, 0, 0, "", 0);
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }


    //刷新二维码图片
    private void refreshQRPic(final DineRecord record_res) {
        record_res.category_name = currentDineBean.tableBean.category_name;
        String urlPrefix = CommonUtils.getQRUrl(record_res.table_flag_sn);

        // The dialog is dismissed and printing triggered only when a non-empty QR URL prefix
        // exists for this record's table_flag_sn.
        if (null != urlPrefix && urlPrefix.length() > 0) {
            buildQRDialog.dismiss();
            ll_printQr.performClick();
        }
    }

    //记录某张台已打印二维码
    public void setQRPrinted(final TableBean tableBean, final int table_flag) {
        // Fire-and-forget. Without a network nothing is sent, and failures are ignored.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        PrintQR.PrintQRRequest request = new PrintQR.PrintQRRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = table_flag;
        Call<PrintQR.PrintQRResponse> call = context.mAPIService.setQRPrinted(
                context.sessionId, request);
        call.enqueue(new retrofit2.Callback<PrintQR.PrintQRResponse>() {
            @Override
            public void onResponse(Call<PrintQR.PrintQRResponse> call, Response<PrintQR.PrintQRResponse> response) {
                if (response == null || response.body() == null)
                    return;
                PrintQR.PrintQRResponse response1 = response.body();
                if (response1.status == 1) {
                    if (tableBean.b_list != null && tableBean.b_list.size() > 0) {
                        int index = tableBeans.indexOf(tableBean);
                        for (DineRecord record : tableBean.b_list) {
                            // Only the first record with this table_flag is marked. It is marked
                            // even when the table is no longer in tableBeans, but then no redraw
                            // happens.
                            if (record.table_flag == table_flag) {
                                record.isprintqr = "Y";
                                if (index != -1) {
                                    tableAdapter.notifyItemChanged(index);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrintQR.PrintQRResponse> call, Throwable t) {

            }
        });
    }

    public void cancelQR(final boolean isQR, final DineRecord dineRecord) {
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        if (!context.waitDialog.isShowing()) {
            context.waitDialog.showDialog(null, false);
        }
        TangshiCancelRequest request = new TangshiCancelRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = dineRecord.table_flag;
        Call<BaseResponse> call = context.mAPIService.cancelQR(context.sessionId, request);
        call.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response == null || response.body() == null) {
                    context.waitDialog.dismiss();
                    showFailReason(call, response);
                    return;
                }
                BaseResponse response1 = response.body();
                if (response1.status == -5) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, response1.msg);
                    CommonUtils.reLogin(context);
                } else if (response1.status == 1) {
                    // On success the wait dialog stays open because the follow-up call reuses it.
                    // createQRByTableId only shows it if it is not already showing, and dismisses
                    // it itself.
                    int index = tableBeans.indexOf(currentDineBean.tableBean);
                    if (index != -1) {
                        // Pending records are cleared only when the table is still in tableBeans.
                        // Otherwise the bean is left as it was.
                        currentDineBean.tableBean.a_list = null;
                        tableAdapter.notifyItemChanged(index);
                    }
                    if (isQR) {
                        createQRByTableId(currentDineBean.tableBean, null, 0);
                    } else {
                        addUserCart(null, 0);
                    }
                } else if (response1.status == -1) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, context.str_tips48);
                } else {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    //生成点餐订单
    public void createQRDineOrder(final DineRecord record) {
        if (!CommonUtils.isNetworkConnected(context)) {
            context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        // Shown unconditionally, unlike createQRByTableId.
        context.waitDialog.showDialog(null, false);
        CreateQRDineOrder.CreateQRDineOrderRequest request = new CreateQRDineOrder.CreateQRDineOrderRequest();
        request.table_flag = record.table_flag;
        request.people = record.people;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.remark = record.remark;
        Call<CreateQRDineOrder.CreateQRDineOrderResponse> call = context.mAPIService.createQRDineOrder(
                context.sessionId, request);
        call.enqueue(new retrofit2.Callback<CreateQRDineOrder.CreateQRDineOrderResponse>() {
            @Override
            public void onResponse(Call<CreateQRDineOrder.CreateQRDineOrderResponse> call, Response<CreateQRDineOrder.CreateQRDineOrderResponse> response) {
                context.waitDialog.dismiss();
                if (response == null || response.body() == null) {
                    context.waitDialog.dismiss();
                    showFailReason(call, response);
                    return;
                }
                CreateQRDineOrder.CreateQRDineOrderResponse response1 = response.body();
                if (response1.status == -5) {
                    context.waitDialog.dismiss();
                    MyToast.showToastInCenter(context, response1.msg);
                    CommonUtils.reLogin(context);
                } else if (response1.status == 1) {
                    // The values sent are copied back into the record before it is handed to the
                    // order screen.
                    record.table_flag = request.table_flag;
                    record.table_id = currentDineBean.tableBean.table_id;
                    record.people = request.people;
                    record.remark = request.remark;

                    // Remembered as the current table flag, then the table flag list is refreshed
                    // under a new askTime.
                    table_flag = record.table_flag;
                    askTime = System.currentTimeMillis();
                    getTableFlagList(askTime, currentDineBean.tableBean, record.table_flag, false);

                    // The order screen opens right away without waiting for the refresh.
                    context.createOrderFragment(record, true);
                } else if (response1.status == -1) {
                    MyToast.showToastInCenter(context, context.str_tips50);
                } else {
                    MyToast.showToastInCenter(context, "" + response1.msg);
                }
            }

            @Override
            public void onFailure(Call<CreateQRDineOrder.CreateQRDineOrderResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    public void printQR(DineRecord record, String singaturePic) {
        // The record and image are stored in fields before the USB printer connection is
        // requested, so they are already set when that call runs.
        printQRDineRecord = record;
        printQRUrl = singaturePic;
        context.myNewPrinter.connectUSBPrinter(true, null);
    }

    /**
     * 打印二维码
     *
     * @param tableBean
     * @param singaturePic
     */
    public void printTableQR(TableBean tableBean, String singaturePic) {
        // Same as printQR but for a whole table. printQrTable holds the table until printing.
        printQrTable = tableBean;
        printQRUrl = singaturePic;
        context.myNewPrinter.connectUSBPrinter(true, null);
    }

}
