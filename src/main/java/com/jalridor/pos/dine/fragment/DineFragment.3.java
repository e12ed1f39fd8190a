package com.jalridor.pos.dine.fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.BuildQRDialog;
import com.jalridor.pos.custom.dialog.DineTableDialog;
import com.jalridor.pos.custom.dialog.ModifyPersonRemarkDialog;
import com.jalridor.pos.custom.dialog.WaiMaiSearchDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineRecordAdapter;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.adapter.TableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.adapter.RightOrderDetailsAdapter;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DineFragment extends BasePosFragment implements View.OnClickListener {
    public static String dialog_flag = "0";
    private String str_name = "";
    private String str_phone = "";

    public TableCategoryBean currentCate;
    public List<TableCategoryBean> categoryBeans;
    private List<TableCategoryBean> categoryList;

    public List<TableBean> tableBeans;

    int table_flag;
    ArrayList<RmkBean> tables_rmkname_arr;
    private TableCategoryAdapter categoryAdapter;
    private TableAdapterNewCard tableAdapter;
    private String str_save_table_id;
    private boolean isGo = false;
    private boolean isGo_fromTable = false;
    public boolean showDineTableDialog = false;

    private XRefreshView xRefreshView;
    private RecyclerView rv_category;
    private RecyclerView rv_tables;
    private TextView tv_prompt;

    public DineRecordAdapter dineRecordAdapter;
    private XRefreshView xRefreshView_record_s;
    private RecyclerView rv_record_s;

    public DineTableDialog dineTableDialog;

    public WaiMaiSearchDialog waiMaiSearchDialog;
    public ModifyPersonRemarkDialog modifyPersonRemarkDialog;
    private List<DineRecord> dineRecords;

    private DineActivity context;
    private Gson gson;
    private BuildQRDialog buildQRDialog;
    private LinearLayout ll_left;
    public RelativeLayout ll_right;
    private ListView myListView;
    private RightOrderDetailsAdapter rightAdapter;
    private HashMap<Integer, ArrayList<LocalCartBean>> hm_detail_list = new HashMap<>();
    private WaitDialog waitDialog;

    private ImageView iv_progress;
    public long askTime = 0;
    public int clickIndexDine = 0;
    public int clickIndexTake = 0;

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            pullRefresh();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };

    public CustomerDineBean currentDineBean;

    /**
     * Loads the cart lines of one dine record, keyed by its table_flag, into the right-hand list.
     * When offline it only shows a toast and sends no request. onFailure does nothing, so the list
     * keeps whatever it showed before.
     */
    public void cartDetails(final long time, DineRecord recordBean){
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        CartDetails4.CartDetailsRequest requestBean = new CartDetails4.CartDetailsRequest();
        requestBean.userid = context.userId;
        requestBean.stores_id = CommonFileds.currentStore.stores_id;
        requestBean.table_flag = recordBean.table_flag;
        requestBean.pos_id = CommonFileds.currentPos.pos_id;
        gson.toJson(requestBean);
        context.mAPIService.cartDetails4(context.sessionId, requestBean).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                // Replies to an older request are dropped. askTime is replaced on every new
                // request (see refreshOrderRecord and onItemClick), so only the latest call may
                // fill the list. The wait dialog above is still dismissed for stale replies.
                if(time != askTime) return;
                if(response != null) {
                    CartDetails4.CartDetailsResponse resultBean = response.body();
                    if(resultBean == null) {
                    } else if(resultBean.status == -5) {
                        MyToast.showToastInCenter(context, resultBean.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        // The server message is shown for every other non-null body, including a
                        // successful one.
                        MyToast.showToastInCenter(context, resultBean.msg);
                        if(resultBean.status == 1) {
                            ArrayList<LocalCartBean> al_temp = resultBean.list;
                            if(al_temp != null && al_temp.size() > 0) {
                                // The cache is written only for a non-empty list. An empty reply
                                // hides the list but leaves any earlier entry for that table_flag
                                // in place.
                                hm_detail_list.put(requestBean.table_flag, al_temp);
                                myListView.setVisibility(View.VISIBLE);
                                for(LocalCartBean listBean : resultBean.list) {
                                    listBean.str_goods_tags = getStrGoodsTags(listBean.goods_tags);
                                }
                                rightAdapter = new RightOrderDetailsAdapter(context, al_temp);
                                myListView.setAdapter(rightAdapter);
                            } else {
                                myListView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
            }
        });
    }

    // 根据tags_name 构建商品口味
    private String getStrGoodsTags(List<String> alTags) {
        ArrayList<String> alTemp = new ArrayList<>();
        if(alTags != null) {
            for(String str : alTags) {
                alTemp.add(str);
            }
        }
        // Example: tags ["a", "b"] give "【" + str_remarks + "】a、b". Both null and empty tags give
        // "".
        return alTemp.size() > 0 ? ("【" + context.str_remarks + "】" + CommonUtils.listToString(alTemp, '、')) : "";
    }

    private void initWaiMaiSearchDialog() {
        waiMaiSearchDialog = new WaiMaiSearchDialog(context);
        waiMaiSearchDialog.setOnListener(new WaiMaiSearchDialog.OnListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm(int person_count, String remark, int table_flag) {
            }
        });
    }

    private void initModifyPersonRemarkDialog() {
        modifyPersonRemarkDialog = new ModifyPersonRemarkDialog(context);
        modifyPersonRemarkDialog.setOnListener(new ModifyPersonRemarkDialog.OnListener() {
            @Override
            public void confirm(int person_count, String remark, int table_flag, int modify_table_cate_id,
                    int modify_table_id, String user_name, String phone, String address, String eamil,
                    String meal_pick_up_time, String table_cate_name, String table_name, int memappid,
                    ArrayList<RmkBean> rmkname_arr) {
                EditTable.doEditTableThings(context.userId, person_count, remark, table_flag,
                        modify_table_cate_id, modify_table_id, user_name, phone, address, eamil, meal_pick_up_time,
                        table_cate_name, table_name, memappid, rmkname_arr);
                modifyPersonRemark(EditTable.getNewObject(0));
            }

            @Override
            public void cancel() {
                modifyPersonRemarkDialog.dismiss();
            }
        });
    }

    private void initQRDialog() {
        buildQRDialog = new BuildQRDialog(context);
        buildQRDialog.setOnListener(new BuildQRDialog.OnListener() {
            @Override
            public void confirm(String msg_type, String url, String user_name, String phone, String email,
                    String address, String pick_up_time, String remark, int people, int memappid,
                    ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, tables_rmkname_arr,
                        is_user_name_required, is_address_required, remark, people);
                try {
                    // dialog_flag "0" is the ordering path. Any other value prints the QR for the
                    // current record and closes the dialog. Exceptions from either path are only
                    // logged, and the dialog stays open.
                    if("0".equals(dialog_flag)) {// 点单
                        BuildQR(msg_type, false, memappid);
                    } else {// 打印二维码
                        printQR(currentDineBean.currentDineRecord, url);
                        buildQRDialog.dismiss();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                // Cancelling resets every collected field to empty or zero, with the remark list
                // set to null, so no values leak into the next dialog.
                setMsgValue("", "", "", "",
                        "", null, 0, 0, "", 0);
            }

            @Override
            public void order(String msg_type, String user_name, String phone, String email, String address,
                    String pick_up_time, String remark, int people, int memappid, ArrayList<RmkBean> tables_rmkname_arr,
                    int is_user_name_required, int is_address_required) {
                setMsgValue(user_name, phone, email, address, pick_up_time, tables_rmkname_arr,
                        is_user_name_required, is_address_required, remark, people);
                BuildQR(msg_type, true, memappid);
            }
        });
    }

    private String str_pick_up_time = "";
    private String remark = "";
    private String str_email = "";
    private String str_address = "";
    private int is_user_name_required = 0;
    private int is_address_required = 0;
    private int people = 0;
    private void setMsgValue(final String user_name, final String phone, final String email, final String address,
            final String pick_up_time, ArrayList<RmkBean> tables_rmkname_arr, int is_user_name_required,
            int is_address_required, String remark, int people) {
        str_name = user_name;
        str_phone = phone;
        str_email = email;
        str_address = address;
        str_pick_up_time = pick_up_time;
        this.remark = remark;
        this.people = people;
        this.tables_rmkname_arr = tables_rmkname_arr;
        this.is_user_name_required = is_user_name_required;
        this.is_address_required = is_address_required;
    }
    private void BuildQR(String msg_type, boolean isGo, int memappid) {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        // isGo is stored before the active check, so it changes even when nothing is built.
        this.isGo = isGo;
        // An inactive table silently builds nothing.
        if(currentDineBean.tableBean.isactive != 1) {
            return;
        }
        if(currentCate.type != 0) {
            currentCate.soso_type = 0;
        } else {
            currentCate.soso_type = 0;
        }
        setWaimaiStatusBtn(currentCate.soso_type);
        // createQRByTableId needs a record to fill, so an empty one is created when none is
        // selected.
        if(currentDineBean.currentDineRecord == null) {
            currentDineBean.currentDineRecord = new DineRecord();
        }
        createQRByTableId(currentDineBean.tableBean, msg_type, memappid);
    }

    /**
     * Unlike BuildQR, this always switches to soso_type 1 before adding to the user's cart.
     */
    private void BuildCommon(String msg_type, int memappid) {
        currentCate.soso_type = 1;
        setWaimaiStatusBtn(currentCate.soso_type);
        addUserCart(msg_type, memappid);
    }

    private void initXRefreshView() {
        rv_category.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CommonUtils.setUpOverScroll(rv_category, 1);
        float[] f_wei_list = CommonFileds.ORDER_WEIGHT_LIST;
        int width = CommonFileds.screenWidth;

        float wei_mid_right = f_wei_list[1];
        float w = wei_mid_right;
        int decoration = CommonUtils.dp2px(context, 4);
        int decoration_with = decoration;
        // Each item gets half the gap on each side, so two neighbours add up to one full
        // decoration_with.
        decoration /= 2;
        int in_line;
        int item_size;
        // Phones lay out against screenHeight and fit 4 categories and 2 table columns per row.
        // Pads use screenWidth and fit 7 of each.
        if(!CommonFileds.isPad) {
            in_line = 2;
            width = CommonFileds.screenHeight;
            // 分类按每行4个计算宽度
            item_size = (width -
                    rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 2 * decoration_with) / 4;
        } else {
            in_line = 7;
            width = CommonFileds.screenWidth;
            // Example on a pad: width 1920, no padding, a gap of 8 px: (1920 - 7*8) / 7 = 266 px
            // per item.
            item_size = (width -
                    rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 7 * decoration_with) / in_line;
        }
        categoryAdapter = new TableCategoryAdapter(context, this, rv_category, categoryBeans,
                item_size, decoration);
        rv_category.setAdapter(categoryAdapter);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);// 不要“释放加载”
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);// 设置可以提前多少个item开始预加载下一页。-1为第一屏全部出来的情况下预加载，0为滑到最底部预加载,大于0是滑到最底部前几个的情况下预加载
        /*设置监听器*/
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);

        /*左侧第一个表*/
        rv_tables.setLayoutManager(new GridLayoutManager(context, in_line));
        // Table cells reuse the same width and gap rules with in_line columns. Example on a phone:
        // 1080 high, no padding, a gap of 8 px: (1080 - 2*8) / 2 = 532 px.
        item_size = (width -
                rv_tables.getPaddingLeft() - rv_tables.getPaddingRight() - in_line * decoration_with) / in_line;
        tableAdapter = new TableAdapterNewCard(context, this, new ArrayList<TableBean>(),
                item_size, decoration);
        // tableBeans is the adapter's own list, not a copy. Clearing it empties the grid, and
        // reassigning it would disconnect the two.
        tableBeans = tableAdapter.tableBeans;
        rv_tables.setAdapter(tableAdapter);

        /*下单*/
        rv_record_s.setLayoutManager(new LinearLayoutManager(context));
        dineRecordAdapter = new DineRecordAdapter(context, this, dineRecords);
        rv_record_s.setAdapter(dineRecordAdapter);

        xRefreshView_record_s.setMoveForHorizontal(true);
        xRefreshView_record_s.setPullLoadEnable(false);
        xRefreshView_record_s.enableReleaseToLoadMore(false);// 不要“释放加载”
        xRefreshView_record_s.enableRecyclerViewPullUp(true);
        xRefreshView_record_s.enablePullUpWhenLoadCompleted(true);
        xRefreshView_record_s.setPreLoadCount(0);// 设置可以提前多少个item开始预加载下一页。-1为第一屏全部出来的情况下预加载，0为滑到最底部预加载,大于0是滑到最底部前几个的情况下预加载
        /*设置监听器*/
        xRefreshView_record_s.setXRefreshViewListener(simpleXRefreshListener_record_s);

        // Posts what=2 after one second. This is the same message refreshOrderRecord reposts when
        // offline.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    private void pullRefresh() {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            // Offline, no request is made. Message 1 is posted after the retry delay instead.
            handler.sendEmptyMessageDelayed(1, CommonFileds.MESSAGE_DELAYED_TIME2);
            return;
        }
        reGetTableFlagList(0);
    }

    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener_record_s = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            refreshOrderRecord();
        }

        @Override
        public void onLoadMore(boolean isSilence) {

        }
    };
    public void refreshOrderRecord() {
        if(!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME2);
            return;
        }
        // A new askTime makes cart-detail replies to earlier requests be ignored.
        askTime = System.currentTimeMillis();
        // -1 is passed as table_flag when no record is selected.
        if(currentDineBean.currentDineRecord != null) {
            getTableFlagList(askTime, currentDineBean.tableBean, currentDineBean.currentDineRecord.table_flag, false);
        } else {
            getTableFlagList(askTime, currentDineBean.tableBean,-1, false);
        }
    }

    // 获取桌子分组
    public List<TableCategoryBean> getLocalTableCategory(DataBaseHelper helper) {
        List<TableCategoryBean> localBeanDatas;

        Dao<TableCategoryBean, Long> dao = helper.getLastDao(TableCategoryBean.class);
        if(dao == null) {
            return new ArrayList<TableCategoryBean>();
        } else {
            try {
                QueryBuilder<TableCategoryBean, Long> queryBuilder = dao.queryBuilder();
                // Takeaway modes load every category whose type is not 0. All other modes load
                // only type 0. The result is ordered by id ascending. A null DAO or any query
                // error gives an empty list, never null.
                if(context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI || context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI_MANAGE) {
                    queryBuilder.where().ne("type", 0);
                } else {
                    queryBuilder.where().eq("type", 0);
                }
                localBeanDatas = queryBuilder.orderBy("id", true).query();
                return localBeanDatas;
            } catch (Exception e) {
                return new ArrayList<TableCategoryBean>();
            }
        }
    }

    // 获取桌子分组 包含外带
    public List<TableCategoryBean> getAllLocalTableCategory(DataBaseHelper helper) {
        List<TableCategoryBean> localBeanDatas;

        Dao<TableCategoryBean, Long> dao = helper.getLastDao(TableCategoryBean.class);
        if(dao == null) {
            return new ArrayList<TableCategoryBean>();
        } else {
            try {
                QueryBuilder<TableCategoryBean, Long> queryBuilder = dao.queryBuilder();
                // Takeaway-manage loads only type 2 and dine-in only type 0. Any other mode loads
                // every type.
                if(context.getOrderType() == DineActivity.OrderType.ORDER_WAIMAI_MANAGE) {
                    queryBuilder.where().eq("type", 2);
                } else if(context.getOrderType() == DineActivity.OrderType.ORDER_TAGNSHI) {
                    queryBuilder.where().eq("type", 0);
                }
                localBeanDatas = queryBuilder.orderBy("id", true).query();
                return localBeanDatas;
            } catch (Exception e) {
                return new ArrayList<TableCategoryBean>();
            }
        }
    }

    public void onItemClick(Object cls) {
        if(cls instanceof TableCategoryBean) {
            TableCategoryBean bean = (TableCategoryBean) cls;
            // The click index reset belongs to the category being left, so it must run before
            // currentCate is replaced.
            if(currentCate.type != 0) {
                clickIndexTake = 0;
            } else {
                clickIndexDine = 0;
            }
            // The token is renewed even offline, so any reply still pending for the old category
            // is discarded.
            askTime = System.currentTimeMillis();
            if(!CommonUtils.isNetworkConnected(context)) {
                // Offline, tapping the current category only shows a toast. Tapping another one
                // still switches and empties the table grid before reporting the failure.
                if(currentCate.table_cate_id == bean.table_cate_id) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }
                clearLeft();
                currentCate = bean;
                categoryAdapter.notifyDataSetChanged();

                tableBeans.clear();
                tableAdapter.notifyDataSetChanged();

                askFailure(context.str_bad_net);
            } else {
                clearLeft();
                currentCate = bean;
                categoryAdapter.notifyDataSetChanged();

                tableBeans.clear();
                tableAdapter.notifyDataSetChanged();

                xRefreshView.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                // Dine-in categories (type 0) use soso_type 0 and all others use 1. This is set
                // before the list is requested.
                if(currentCate.type != 0) {
                    currentCate.soso_type = 1;
                } else {
                    currentCate.soso_type = 0;
                }
                reGetTableFlagList(0);
            }
        } else if(cls instanceof TableBean) {
            // In customer-service mode, tapping a table binds or unbinds it instead of opening the
            // table dialog. A table already in customer use can only be toggled by the one whose
            // id matches str_save_table_id, compared as strings.
            if(context.isCustomerService) {
                TableBean tb = (TableBean) cls;
                if(tb.is_customer_use == 0) {
                    bindUnbind(tb);
                } else {
                    if(str_save_table_id == null || !str_save_table_id.equals("" + tb.table_id)) {
                        MyToast.showToastInCenter(context, tb.table_name + "客服桌子已被占用");
                    } else {
                        bindUnbind(tb);
                    }
                }
                // The tapped table becomes current even when only the occupied toast was shown.
                currentDineBean.tableBean = tb;
                tableAdapter.notifyDataSetChanged();
            } else {
                goTableDialog((TableBean) cls);
            }
        }
    }

    private void goTableDialog(TableBean tb) {
        // Inactive tables are rejected before any selection state changes.
        if(tb.isactive != 1) {// 停用
            MyToast.showToastInCenter(context, context.str_repairing);
            return;
        }
        clearLeft();
        int table_flag_count = tb.table_flag_count;
        if(tb.type == 0) {
            // indexOf gives -1 when the table is not in the current list.
            clickIndexDine = tableBeans.indexOf(tb);
        } else {
            clickIndexTake = tableBeans.indexOf(tb);
        }
        currentDineBean.tableBean = tb;
        // 设置桌子信息
        setTableMsg(currentDineBean.tableBean);
        tableAdapter.notifyDataSetChanged();
        if(currentDineBean != null && currentDineBean.currentRecord != null) {
            currentDineBean.currentDineRecord = null;
        }
        if(currentCate.type != 0) {
            currentCate.soso_type = 1;
        } else {
            currentCate.soso_type = 0;
        }
        setWaimaiStatusBtn(currentCate.soso_type);
        if(tb.is_one == 1) {
            isGo_fromTable = true;
        } else {
            isGo_fromTable = false;
        }
        // Phones swap to the left pane and load the table's records directly, with flag -1 and the
        // existing askTime. Pads open the table dialog instead, marking it as shown first.
        if(!CommonFileds.isPad) {
            ll_right.setVisibility(View.GONE);
            ll_left.setVisibility(View.VISIBLE);
            if(context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.GONE);
            }
            getTableFlagList(askTime, currentDineBean.tableBean, -1, false);
        } else {
            showDineTableDialog = true;
            dineTableDialog.showDialog(currentDineBean.tableBean, null);//获取桌子详情
        }
    }

}
