package com.jalridor.pos.dine.fragment;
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
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.ChangeTableActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.dinebean.AddTable;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 名  称: DineFragment
 * 简  述:餐桌界面
 * 意  图: 餐桌界面
 */
public class DineFragment extends BasePosFragment implements
        View.OnClickListener {

    /**
     * Timestamp of the newest table request. Callbacks compare against it to drop out-of-date
     * replies.
     */
    public long askTime = 0;
    /***Other****/
    public int clickIndexDine = 0;
    public int clickIndexTake = 0;
    public CustomerDineBean currentDineBean;
    public TableCategoryBean currentCate;
    /**
     * 上下文
     ***/
    private DineActivity context;
    /****Data*****/
    public List<TableBean> tableBeansAll;
    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    public DineTableDialog dineTableDialog;
    public ChangeTableActivity changeTableActivity;
    private TextView tv_prompt;
    private Gson gson;
    private WaitDialog waitDialog;
    private PromptDialog promptDialog;
    int table_flag;
    private TextView tv_all_num, tv_empty_num, tv_empty_qr_num, tv_using_num, tv_timeout_num, tv_jiaoqi_num;
    private LinearLayout ll_all, ll_empty, ll_empty_qr, ll_using, ll_timeout, ll_jiaoqi;
    private ImageView iv_all, iv_empty, iv_empty_qr, iv_using, iv_timeout, iv_jiaoqi;
    private XRefreshView xRefreshView;
    /**
     * 引入进度
     ***/
    private ImageView iv_progress;
    /***Adapter***/
    private TableAdapterNewCard tableAdapter;
    private String str_save_table_id;
    private String str_save_cate_id;
    private boolean isGo_customer = false;
    private boolean isGo_customer_table = false;
    /***外卖备注与人数****/
    private String remark = "";
    private int people = 0;
    /***各餐桌状态数量***/
    private int allNum, emptyNum, emptyQrNum, usingNum, timeoutNum, unableNum, jiaoqiNum;
    /**
     * Filter passed to the adapter with every list update. It starts at ALL.
     */
    private CommonFileds.TableStatus checkTableStatus = CommonFileds.TableStatus.ALL;

    public void modifyPersonRemark(final EditTable.EditTableRequestFather requestFather) {
        // A caller may already have shown the shared wait dialog, so it is dismissed even when
        // there is nothing to send.
        if (requestFather == null) {
            this.context.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            // The wait dialog is shared with the activity, so it is only shown if it is not
            // already up. Every reply path dismisses it.
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            Call<EditTable.EditTableResponse> call = this.context.mAPIService.editTable(this.context.sessionId, requestFather.request);
            call.enqueue(new Callback<EditTable.EditTableResponse>() {
                @Override
                public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        EditTable.EditTableResponse response1 = response.body();
                        if (response1 != null) {
                            // Status -5 forces a re-login, 1 is success, and 2 means the member
                            // needs confirming. Any other status only shows the server message.
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == 1) {
                                // The pending edit is cleared only on success, so a status 2 retry
                                // can still use it.
                                EditTable.clearEditTableFather();
                                if (modifyPersonRemarkDialog != null) {
                                    modifyPersonRemarkDialog.dismiss();
                                }
                                changeTable(requestFather.modify_table_cate_id,
                                        requestFather.modify_table_id,
                                        table_flag, currentCate.soso_type);
                                getCataOrderCount();
                            } else if (response1.status == 2) {
                                EditTable.putMsgToEditTableFather(response1.first_memappid,
                                        response1.search_memappid);
                                promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, context.str_modify_member_msg_tip,
                                        context.str_yes, context.str_no);
                            } else {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    public void modifyPersonRemarkWithChangeTable(final EditTable.EditTableRequestFather requestFather) {
        if (requestFather == null) {
            this.context.waitDialog.dismiss();
            return;
        }
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            Call<EditTable.EditTableResponse> call = this.context.mAPIService.editTable(this.context.sessionId, requestFather.request);
            call.enqueue(new Callback<EditTable.EditTableResponse>() {
                @Override
                public void onResponse(Call<EditTable.EditTableResponse> call, Response<EditTable.EditTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        EditTable.EditTableResponse response1 = response.body();
                        if (response1 != null) {
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == 1) {
                                EditTable.clearEditTableFather();
                                // Reached through the global activity reference rather than this
                                // instance. The change-table screen and table dialog close before
                                // the list is refreshed.
                                if (CommonFileds.dineActivity.dineFragment.changeTableActivity != null) {
                                    CommonFileds.dineActivity.dineFragment.changeTableActivity.finish();
                                }
                                if (CommonFileds.dineActivity.dineFragment.dineTableDialog != null) {
                                    CommonFileds.dineActivity.dineFragment.dineTableDialog.dismiss();
                                }
                                changeTable(requestFather.modify_table_cate_id,
                                        requestFather.modify_table_id,
                                        table_flag, currentCate.soso_type);
                                getCataOrderCount();
                            } else if (response1.status == 2) {
                                EditTable.putMsgToEditTableFather(response1.first_memappid,
                                        response1.search_memappid);
                                promptDialog.showDialog(201, CommonFileds.DialogType.TYPE_CONFIRM, context.str_modify_member_msg_tip,
                                        context.str_yes, context.str_no);
                            } else {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<EditTable.EditTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    /**
     * 添加人与备注
     */
    public void addUserCart(String msg_type, int memappid) {
        if (!CommonUtils.isNetworkConnected(context)) {
            this.context.waitDialog.dismiss();
            MyToast.showToastInCenter(context, this.context.str_bad_net);
        } else {
            if (!this.context.waitDialog.isShowing()) {
                this.context.waitDialog.showDialog(null, false);
            }
            AddTable.AddTableRequest request = new AddTable.AddTableRequest();
            // A null msg_type sends zero people and an empty remark instead of the values held in
            // this fragment.
            if (msg_type == null) {
                request.people = 0;
                request.remark = "";
            } else {
                request.people = this.people;
                request.remark = CommonUtils.getSpecBlankStr(remark);
            }
            request.table_id = currentDineBean.tableBean.table_id;
            request.stores_id = CommonFileds.currentStore.stores_id;
            request.userid = this.context.userId;
            gson.toJson(request);
            Call<AddTable.AddTableResponse> call = this.context.mAPIService.addUserCart(this.context.sessionId,
                    request);
            call.enqueue(new Callback<AddTable.AddTableResponse>() {
                @Override
                public void onResponse(Call<AddTable.AddTableResponse> call, Response<AddTable.AddTableResponse> response) {
                    DineFragment.this.context.waitDialog.dismiss();
                    if (response != null) {
                        AddTable.AddTableResponse response1 = response.body();
                        if (response1 != null) {
                            if (response1.status == -5) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                                CommonUtils.reLogin(DineFragment.this.context);
                            } else if (response1.status == -1) {
                                MyToast.showToastInCenter(DineFragment.this.context, response1
                                        .msg);
                            } else if (response1.status == 1) {
                                // After the table is opened, soso_type is forced to 1 before the
                                // button state and flag list are refreshed.
                                currentCate.soso_type = 1;
                                setWaimaiStatusBtn(currentCate.soso_type);
                                // A fresh askTime here also invalidates any table list reply that
                                // is still pending.
                                askTime = System.currentTimeMillis();
                                getTableFlagList(askTime, currentDineBean.tableBean, response1
                                        .table_flag, true);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddTable.AddTableResponse> call, Throwable t) {
                    DineFragment.this.context.waitDialog.dismiss();
                    MyToast.showToastInCenter(DineFragment.this.context, t.getMessage());
                }
            });
        }
    }

    /**
     * 通过餐桌分类id获取 餐桌列表
     *
     * @param modify_table_cate_id 修改备注和人数 用的分类id，为0时使用当前分类
     * @param time                 本次请求时间戳
     */
    public void getTablesByCateId(final long time, final int tableId, int modify_table_cate_id, final int table_flag) {
        // With no network nothing is requested, and message 1 is not re-posted from here.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        final TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        // 0 means "use the current category"; any other value comes from a person/remark edit made
        // in another category.
        if (modify_table_cate_id == 0) {
            request.table_cate_id = currentCate.table_cate_id;
        } else {
            request.table_cate_id = modify_table_cate_id;
        }
        gson.toJson(request);
        Call<TablesByCateIdNew.TablesByCateIdResponse> call = context.mAPIService.getTablesByCateId(context.sessionId, request);
        call.enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                // Each request carries the askTime it was started with. Any later request or
                // addUserCart replaces askTime, so a reply whose time no longer matches is stale
                // and is dropped without touching the UI or re-posting the refresh message.
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse response1 = response.body();
                    if (response1 != null) {
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1
                                    .msg);
                            CommonUtils.reLogin(context);
                        } else if (response1.status == 1) {
                            context.num_type = response1.num_type;
                            //更新全局餐桌服务费和外卖服务费
                            CommonFileds.currentStore.pos_tangshi_service_charge = response1.pos_tangshi_service_charge;
                            CommonFileds.currentStore.pos_waimai_service_charge = response1.pos_waimai_service_charge;
                            //更新数据库 餐桌服务费 外卖服务费
                            DBPosUtils.updateStoreServiceCharge(context, CommonFileds.currentStore.stores_id,
                                    response1.pos_tangshi_service_charge, response1.pos_waimai_service_charge);
                            // The progress image is hidden only on status 1. Error paths leave it
                            // as it was.
                            iv_progress.setVisibility(View.GONE);
                            // An empty or missing list is handled like a failure, using the server
                            // message.
                            if (response1.list != null && response1.list.size() != 0) {
                                TableBean temTableBean = null;
                                // A positive tableId picks that table by id. Otherwise the last
                                // clicked index is reused, kept apart for dine-in (type 0) and
                                // other categories.
                                if (tableId > 0) {
                                    for (TableBean tableBean : response1.list) {
                                        if (tableId == tableBean.table_id) {
                                            temTableBean = tableBean;
                                            break;
                                        }
                                    }
                                } else {
                                    // The remembered index can be past the end of a shorter new
                                    // list. The exception is swallowed, and the first table is
                                    // used below.
                                    try {
                                        if (currentCate.type != 0) {
                                            temTableBean = response1.list.get(clickIndexTake);
                                        } else {
                                            temTableBean = response1.list.get(clickIndexDine);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (temTableBean == null) {
                                    temTableBean = response1.list.get(0);
                                }
                                // The stored index is recomputed from the chosen table, so a
                                // fallback to item 0 also resets the remembered click.
                                if (currentCate.type != 0) {
                                    clickIndexTake = response1.list.indexOf(temTableBean);
                                } else {
                                    clickIndexDine = response1.list.indexOf(temTableBean);
                                }
                                currentDineBean.tableBean = temTableBean;

                                tableBeansAll = response1.list;
                                ArrayList<TableBean> beans = response1.list;
                                tableAdapter.updateData(tableBeansAll, checkTableStatus);
                                tv_prompt.setVisibility(View.GONE);
                                xRefreshView.setVisibility(View.VISIBLE);

                                // A new askTime is taken before the flag list is requested, so any
                                // table list reply still in flight for the old askTime is ignored.
                                askTime = System.currentTimeMillis();
                                setTableMsg(currentDineBean.tableBean);

                                // This local shadows the table_flag parameter and field. It stays
                                // 0 unless both currentRecord and currentDineRecord are present.
                                int table_flag = 0;
                                if (currentDineBean != null && currentDineBean.currentRecord != null &&
                                        currentDineBean.currentDineRecord != null) {
                                    table_flag = currentDineBean.currentDineRecord.table_flag;
                                }
                                setWaimaiStatusBtn(currentCate.soso_type);
                                getTableFlagList(askTime, currentDineBean.tableBean, table_flag, false);

                                autoGoCustomer(request);
                            } else {
                                askFailure(response1.msg);
                            }
                        } else {
                            askFailure(response1.msg);
                        }
                    } else {
                        askFailure(context.str_ask_fail);
                    }
                } else {
                    askFailure(context.str_ask_fail);
                }
                // Message 1 re-arms the periodic refresh after both success and error handling,
                // but never for stale replies.
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
                if (time != askTime) {
                    return;
                }
                askFailure(t.getMessage());
                handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            }
        });
    }

    private void autoGoCustomer(TablesByCateIdNew.TablesByCateIdRequest request) {
        // Message 4 is posted after 700 ms only for a saved non-zero table whose saved category
        // matches the one just loaded. Ids are compared as strings.
        if (isGo_customer_table && context.isCustomerService) {
            if (str_save_table_id != null && !"0".equals(str_save_table_id)
                    && str_save_cate_id.equals(request.table_cate_id + "")) {
                handler.sendEmptyMessageDelayed(4, 700);
            }
        }

        autoClickCate(request);
    }

    /**
     * Message 3 switches to the saved category. It fires once, because isGo_customer is cleared
     * right away, and it is cleared as well whenever no switch is needed.
     */
    private void autoClickCate(TablesByCateIdNew.TablesByCateIdRequest request) {
        //自动点击分类
        if (context.isCustomerService && str_save_cate_id != null && !"0".equals(str_save_cate_id) &&
                !str_save_cate_id.equals(request.table_cate_id + "")) {
            if (isGo_customer) {
                isGo_customer = false;
                handler.sendEmptyMessageDelayed(3, 700);
            }
        } else {
            isGo_customer = false;
        }
    }

    /**
     * 清除状态数量
     ***/
    public void clearStatusNum() {
        jiaoqiNum = 0;
        timeoutNum = 0;
        unableNum = 0;
        usingNum = 0;
        emptyQrNum = 0;
        emptyNum = 0;
        allNum = 0;
    }

    /**
     * 设置 状态 数量
     */
    public void setLegendNum() {
        // A zero count shows the "nothing" text but leaves visibility as it is. Only a positive
        // count makes the view visible.
        if (emptyNum > 0) {
            tv_empty_num.setVisibility(View.VISIBLE);
            tv_empty_num.setText(emptyNum + "");
        } else {
            tv_empty_num.setText(context.getString(R.string.str_nothing));
        }
        if (emptyQrNum > 0) {
            tv_empty_qr_num.setVisibility(View.VISIBLE);
            tv_empty_qr_num.setText(emptyQrNum + "");
        } else {
            tv_empty_qr_num.setText(context.getString(R.string.str_nothing));
        }
        if (usingNum > 0) {
            tv_using_num.setVisibility(View.VISIBLE);
            tv_using_num.setText(usingNum + "");
        } else {
            tv_using_num.setText(context.getString(R.string.str_nothing));
        }
        if (timeoutNum > 0) {
            tv_timeout_num.setVisibility(View.VISIBLE);
            tv_timeout_num.setText(timeoutNum + "");
        } else {
            tv_timeout_num.setText(context.getString(R.string.str_nothing));
        }

        if (jiaoqiNum > 0) {
            tv_jiaoqi_num.setVisibility(View.VISIBLE);
            tv_jiaoqi_num.setText(jiaoqiNum + "");
        } else {
            tv_jiaoqi_num.setText(context.getString(R.string.str_nothing));
        }
        // The total leaves out jiaoqiNum and unableNum. Example: 3 empty, 1 empty-QR, 2 using and
        // 0 timeout shows 6, however many tables have jiaoqi dishes.
        int total = emptyNum + emptyQrNum + usingNum + timeoutNum;
        if (total > 0) {
            tv_all_num.setVisibility(View.VISIBLE);
            tv_all_num.setText(total + "");
        } else {
            tv_all_num.setText(context.getString(R.string.str_nothing));
        }
    }

    /**
     * 设置餐桌状态
     **/
    public void setTableStatus(TableBean obj) {
        // isactive other than 1 always means UNABLE, whatever the other flags are.
        if (obj.isactive == 1) {//可用
            if (obj.table_flag_count == 0) {//空闲
                obj.tableStatus = CommonFileds.TableStatus.EMPTY;
            } else if (obj.table_flag_count == 1) {//使用中或超时
                obj.tableStatus = CommonFileds.TableStatus.USING;
                setOverTime(obj);
            } else if (obj.table_flag_count > 1) {//使用中翻台
                obj.tableStatus = CommonFileds.TableStatus.USING;
                setOverTime(obj);
            }
            // This check runs after the count checks, so start_time_flag == 0 turns even a table
            // in use into EMPTY_QR.
            if (obj.start_time_flag == 0) {//扫码开台
                obj.tableStatus = CommonFileds.TableStatus.EMPTY_QR;
            }
        } else {
            obj.tableStatus = CommonFileds.TableStatus.UNABLE;
        }

        // Status is read only after setOverTime, so whatever that call leaves in tableStatus is
        // what gets counted. UNABLE tables go into no counter, and unableNum is never raised here.
        if (obj.tableStatus == CommonFileds.TableStatus.EMPTY) {//空闲
            emptyNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.EMPTY_QR) {//扫码空闲
            emptyQrNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.USING) {//使用中
            usingNum++;
        } else if (obj.tableStatus == CommonFileds.TableStatus.TIMEOUT) {//超时
            timeoutNum++;
        }
        // Counted apart from the status, so one table can be in both a status counter and
        // jiaoqiNum.
        if (obj.jiaoqi_num > 0) {//叫起盘子
            jiaoqiNum++;
        }
    }


    /**
     * 初始化状态视图
     **/
    public void initLegendView(View view) {
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty_qr = (LinearLayout) view.findViewById(R.id.ll_empty_qr);
        ll_using = (LinearLayout) view.findViewById(R.id.ll_using);
        ll_timeout = (LinearLayout) view.findViewById(R.id.ll_timeout);
        ll_jiaoqi = (LinearLayout) view.findViewById(R.id.ll_jiaoqi);

        iv_all = (ImageView) view.findViewById(R.id.iv_all);
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        iv_empty_qr = (ImageView) view.findViewById(R.id.iv_empty_qr);
        iv_using = (ImageView) view.findViewById(R.id.iv_using);
        iv_timeout = (ImageView) view.findViewById(R.id.iv_timeout);
        iv_jiaoqi = (ImageView) view.findViewById(R.id.iv_jiaoqi);

        tv_all_num = (TextView) view.findViewById(R.id.tv_all_num);
        tv_empty_num = (TextView) view.findViewById(R.id.tv_empty_num);
        tv_empty_qr_num = (TextView) view.findViewById(R.id.tv_empty_qr_num);
        tv_using_num = (TextView) view.findViewById(R.id.tv_using_num);
        tv_timeout_num = (TextView) view.findViewById(R.id.tv_timeout_num);
        tv_jiaoqi_num = (TextView) view.findViewById(R.id.tv_jiaoqi_num);

        ll_all.setOnClickListener(legendClickListener);
        ll_empty.setOnClickListener(legendClickListener);
        ll_empty_qr.setOnClickListener(legendClickListener);
        ll_using.setOnClickListener(legendClickListener);
        ll_timeout.setOnClickListener(legendClickListener);
        ll_jiaoqi.setOnClickListener(legendClickListener);
    }
}
