package com.jalridor.pos.dine.fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.DineTableDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.QRDialog1;
import com.jalridor.pos.custom.dialog.RemarksDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.OrderStatusPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.SetWaimaiStatusRequest;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.adapter.RightOrderDetailsAdapter;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dining screen fragment built on DineActivity. It binds the table and record lists, the headcount
 * keypad, the prompt and QR dialogs, and the right-hand order details.
 */
public class DineFragment extends BasePosFragment implements View.OnClickListener {

    private Gson gson;

    private View search_part;
    private RecyclerView rv_tables;
    private ImageView iv_progress;
    private TextView tv_prompt;
    private XRefreshView xRefreshView_record_s;
    private RecyclerView rv_record_s;

    private ListView myListView;
    private CounterAdapter counterAdapter;

    private XRefreshView xRefreshView;

    private RightOrderDetailsAdapter rightAdapter;
    private RecyclerView rv_category;
    private ArrayList<CounterBean> counterBeans;
    private RecyclerView rv_counter;

    // 计时
    public long askTime = 0;


    private OrderStatusPopupWindow orderStatusPopupWindow;
    private PromptDialog promptDialog;
    private RemarksDialog remarksDialog;
    public QRDialog1 qrDialog;
    public DineTableDialog dineTableDialog;


    // 当前的类型
    public TableCategoryBean currentCate;
    // 当前客户详情bean
    public CustomerDineBean currentDineBean;
    //订单记录右侧列表选中选中当前的食客数据
    private List<DineRecord> dineRecords;
    //当前桌子
    int table_flag;

    private WaitDialog waitDialog;


    private View waimai_status_btn;


    // 全页面无订单等布局
    private View ll_no_order;
    private View ll_record;
    private View ll_record_s;

    private TextView tv_wait_take_count, tv_wait_pay_count, tv_wait_take, tv_wait_pay;

    // 左侧通用的正方形按钮
    private TextView tv_five, tv_six;
    private LinearLayout ll_del, ll_order, ll_order_btn, ll_back, ll_people, ll_left, ll_add_record;
    public LinearLayout ll_printQr, ll_sure, ll_add, ll_wait_pay, ll_take_food_wait, ll_record_s_btn, ll_search;
    public RelativeLayout ll_right;
    private TextView tv_other_msg, tv_order_total_price, tv_create_time, tv_order_num, tv_remark, tv_table_count, tv_num_last4;
    private TextView tv_location, tv_location_msg, tv_people, tv_people_msg, tv_mark, tv_mark_msg, tv_order, tv_back, tv_add_qr, tv_take_status, tv_reset_print;
    private TextView tv_sure, tv_add_record;
    //右侧详情属性
    private View view_flavor;
    private ViewGroup view_more_options;


    private DineActivity context;

    private List<TableCategoryBean> s;

    //HashMap记录key为桌子，value为右侧菜品详情
    private HashMap<Integer, ArrayList<LocalCartBean>> hm_detail_list = new HashMap<>();



    private void initView(View view) {
        context.viewDoSomething(0);
        // 基本信息

        tv_location = view.findViewById(R.id.tv_location);
        tv_location_msg = view.findViewById(R.id.tv_location_msg);
        tv_location_msg.setText("");
        tv_people = view.findViewById(R.id.tv_people);
        tv_people_msg = view.findViewById(R.id.tv_people_msg);
        tv_mark = view.findViewById(R.id.tv_mark);
        tv_mark_msg = view.findViewById(R.id.tv_mark_msg);


        // 3 用餐人数选择
        {
            ll_people = view.findViewById(R.id.ll_people);
            rv_counter = view.findViewById(R.id.rv_counter);
            tv_five = view.findViewById(R.id.tv_five);
            tv_six = view.findViewById(R.id.tv_six);
            ll_del = view.findViewById(R.id.ll_del);
        }

        // 订单记录
        {
            ll_no_order = view.findViewById(R.id.ll_no_order);
            ll_record_s = view.findViewById(R.id.ll_record_s);
            //历史查询按钮
            ll_record_s_btn = view.findViewById(R.id.ll_record_s_btn);
            ll_sure = view.findViewById(R.id.ll_sure);
            //打印二维码按钮
            ll_printQr = view.findViewById(R.id.ll_printQr);
            waimai_status_btn = view.findViewById(R.id.waimai_status_btn);
            //等餐数量
            ll_take_food_wait = view.findViewById(R.id.ll_take_food_wait);
            //等支付数量
            ll_wait_pay = view.findViewById(R.id.ll_wait_pay);
            tv_wait_take_count = view.findViewById(R.id.tv_wait_take_count);
            tv_wait_pay_count = view.findViewById(R.id.tv_wait_pay_count);
            tv_wait_take = view.findViewById(R.id.tv_wait_take);
            tv_wait_pay = view.findViewById(R.id.tv_wait_pay);


            //添加食客列表
            ll_add = view.findViewById(R.id.ll_add);
            //历史查询
            ll_search = view.findViewById(R.id.ll_search);
            ll_search.setOnClickListener(this);
            //等餐和等支付数量
            tv_wait_take_count.setOnClickListener(this);
            //添加食客和打印二维码按钮布局
            ll_add_record = view.findViewById(R.id.ll_add_record);
            //添加食客按钮
            tv_add_record = view.findViewById(R.id.tv_add_record);
            //打印二维码按钮
            tv_add_qr = view.findViewById(R.id.tv_add_qr);
            tv_table_count = view.findViewById(R.id.tv_table_count);
            tv_add_record.setBackground(context.gd_add);
            ll_add.setBackground(context.gd_add);
        }

        // 0 全屏
        {
            ll_record = view.findViewById(R.id.ll_record);
            ll_order = view.findViewById(R.id.ll_order);
            tv_order = view.findViewById(R.id.tv_order);
            //下单
            ll_order_btn = view.findViewById(R.id.ll_order_btn);
            ll_back = view.findViewById(R.id.ll_back);
            tv_back = view.findViewById(R.id.tv_back);

        }

        // 1 确认/取消、订单记录列表
        {
            //确定按钮
            tv_sure = view.findViewById(R.id.tv_sure);

            rv_category = view.findViewById(R.id.rv_category);
            //订单记录
            xRefreshView = view.findViewById(R.id.xRefreshView);
            rv_tables = view.findViewById(R.id.rv_tables);
            iv_progress = view.findViewById(R.id.iv_progress);
            tv_prompt = view.findViewById(R.id.tv_prompt);
            xRefreshView_record_s = view.findViewById(R.id.xRefreshView_record_s);
            rv_record_s = view.findViewById(R.id.rv_record_s);
        }
        search_part = view.findViewById(R.id.search_part);
        ll_left = view.findViewById(R.id.ll_left);
        ll_right = view.findViewById(R.id.ll_right);
        //横向
        if (CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
        } else {
            ll_left.setVisibility(View.GONE);
            //mobile Order
            // 竖向
            if (context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.VISIBLE);
            }


        }

        view_more_options = view.findViewById(R.id.view_more_options);
        // 5、右侧订单详情
        initRightDetail(view);


        // 3 用餐人数选择
        {
            setOnClickListener(tv_location_msg);
            setOnClickListener(tv_mark);
            setOnClickListener(tv_mark_msg);
            setOnClickListener(ll_sure);
            setOnClickListener(ll_printQr);
            setOnClickListener(ll_order);
            setOnClickListener(ll_back);
        }

        // A 0 全屏
        {
            setOnClickListener(tv_five);
            setOnClickListener(tv_six);
            setOnClickListener(ll_del);
            setOnClickListener(tv_add_record);
            setOnClickListener(ll_add);
            setOnClickListener(ll_search);
            setOnClickListener(ll_take_food_wait);
            setOnClickListener(ll_wait_pay);
        }

        // A 1 确认/取消、订单记录列表
        {
            {
                initXRefreshView();
            }

        }

        {

            // 计算出每个按钮的宽度
            ll_people.post(new Runnable() {
                @Override
                public void run() {
                    int totalWidth = ll_people.getWidth();
                    int spaceHeight = CommonUtils.dp2px(context, 5.0F);
                    // Half the gap is used as a margin on each side, so two neighbouring cells
                    // together leave one full gap between them.
                    int spaceWidth = spaceHeight / 2;
                    // counterBeans is read as two rows, so an odd entry count drops the remainder.
                    // It must hold at least two entries, because GridLayoutManager needs a span
                    // count of 1 or more.
                    int widthCount = counterBeans.size() / 2;
                    // Each row holds widthCount grid cells plus the tv_five and tv_six cells, so
                    // the width is split into widthCount + 2 equal cells after taking off one gap
                    // per cell. For example, with totalWidth 600, spaceHeight 10 and 8 counter
                    // beans (widthCount 4), each cell is (600 - 6 * 10) / 6 = 90.
                    int realWidth = (totalWidth - (widthCount + 2) * spaceHeight) / (widthCount + 2);

                    rv_counter.setLayoutManager(new GridLayoutManager(context, widthCount));
                    counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, realWidth, spaceWidth);
                    counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
                    rv_counter.setAdapter(counterAdapter);

                    setViewLayoutParams(tv_five, realWidth, realWidth, spaceWidth, spaceWidth, spaceWidth, spaceWidth);
                    setViewLayoutParams(tv_six, realWidth, realWidth, spaceWidth, spaceWidth, 0, spaceWidth);
                    // ll_del covers two cells plus the gap between them. With the example above,
                    // that is 2 * 90 + 10 = 190.
                    setViewLayoutParams(ll_del, 2 * realWidth + spaceHeight, realWidth, spaceWidth, spaceWidth, 0, spaceWidth);
                }
            });
        }

        tv_location.setText(context.str_location);
        tv_people.setText(context.str_people_number);
        tv_mark.setText(context.str_remarks);
        tv_order.setText(context.str_order);
        tv_back.setText(context.str_back);
        initLegendView(view);
    }

    private void initDialog() {
        promptDialog = new PromptDialog(context, null);

        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 1) {
                    promptDialog.dismiss();
                } else if (flag == 4) {
                    // promptDialog.obj must hold an Integer for this dialog flag. Any other value
                    // fails on the cast or the unboxing.
                    int type = (int) promptDialog.obj;
                    askTime = System.currentTimeMillis();

                    // alTableFlags is shared through the activity. It is cleared first so that
                    // flags from an earlier request are not sent again.
                    context.alTableFlags.clear();
                    // This local variable shadows the field table_flag, so the field is left
                    // unchanged.
                    int table_flag = currentDineBean.currentDineRecord.table_flag;
                    context.alTableFlags.add(table_flag + "");

                    setWaimaiStatus(askTime, type, context.alTableFlags);
                } else if (flag == 5) {// 一键取餐
                    //当前列表页面一键取餐
                    context.alTableFlags.clear();
                    // Covers every record in dineRecords, which must be non-null here. An empty
                    // list sends an empty flag array.
                    for (DineRecord dineRecord : dineRecords) {
                        context.alTableFlags.add(dineRecord.table_flag + "");
                    }
                    askTime = System.currentTimeMillis();
                    setWaimaiStatus(askTime, 1, context.alTableFlags);

                } else if (flag == 6) { // 取消点餐
                    askTime = System.currentTimeMillis();
                    dineCancelFromDineList(askTime);
                } else if (flag == 7) {
                    promptDialog.dismiss();
                } else if (flag == 8) {
                    int currentTable = currentDineBean.currentDineRecord.table_flag;
                    ArrayList<LocalCartBean> addCarts = hm_detail_list.get(currentTable);

                    askTime = System.currentTimeMillis();

                } else if (flag == 9) { // 打印二维码
                    // Tables of type 1 go through addUserCart before a QR is produced; all other
                    // types build the QR directly.
                    if (currentDineBean.tableBean.type == 1) {
                        addUserCart(null, 0);
                    } else {
                        BuildQR(null, true, 0);
                    }
                } else if (flag == 10) { // 离开桌位
                    DineRecord dineRecord = currentDineBean.currentDineRecord;
                    int table_flag = dineRecord.table_flag;
                    leaveTable(table_flag);
                } else if (flag == 201) {
                    modifyPersonRemark(EditTable.getNewObject(1));
                }
            }

            @Override
            public void cancel() {
                // Cancelling the 201 prompt sends the edit with -1, while confirming it sends 1.
                if (promptDialog.getFlag() == 201) {
                    modifyPersonRemark(EditTable.getNewObject(-1));
                }
            }

            @Override
            public void restartApp() {

            }
        });

        remarksDialog = new RemarksDialog(context);
        remarksDialog.setOnListener(new RemarksDialog.OnListener() {
            @Override
            public void confirm(String remarks) {// 确认
                tv_mark_msg.setText(remarks);
            }

            @Override
            public void cancel() {

            }
        });

        initQRDialog();
        initModifyPersonRemarkDialog();
        initWaiMaiSearchDialog();

        qrDialog = new QRDialog1(context);
        qrDialog.setOnListener(new QRDialog1.OnListener() {
            @Override
            public void print(DineRecord dineRecord, String type) {
                printQR(dineRecord, type);
            }

            @Override
            public void close() {

            }
        });


        dineTableDialog = new DineTableDialog(context);

        initMoreDialog();

    }


    private void initPopupWindow() {
        orderStatusPopupWindow = new OrderStatusPopupWindow(context);
        orderStatusPopupWindow.setOnMyListener(new OrderStatusPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                // Only the all-pickup item is handled. It opens the confirmation prompt with flag
                // 5, which marks every listed record as picked up.
                if (view.getId() == R.id.tv_all_pickup) {
                    showBillDialog(R.string.all_take_food_over_tip, 5);
                }
            }
        });
    }

    public void mobileVerticalBack() {
        // Has an effect only on phones: it hides the left panel and shows the right details panel
        // again.
        if (!CommonFileds.isPad) {
            ll_left.setVisibility(View.GONE);
            ll_right.setVisibility(View.VISIBLE);
            // mobile Order
            // 竖向
            if (context != null && !context.isCustomerService) {
                context.tv_mobile_close.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * 批量设置
     * 外卖单状态（1：一键取餐；2：一键出餐）
     */
    public void setWaimaiStatus(final long askTime, final int type, ArrayList<String> alTableFlags) {
        // Without a network it returns before the wait dialog is shown, so there is nothing to
        // dismiss.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        SetWaimaiStatusRequest setWaimaiStatusRequest = new SetWaimaiStatusRequest();
        setWaimaiStatusRequest.userid = context.userId;
        setWaimaiStatusRequest.stores_id = CommonFileds.currentStore.stores_id;
        setWaimaiStatusRequest.table_flags = alTableFlags.toArray(new String[alTableFlags.size()]);
        setWaimaiStatusRequest.type = type;
        gson.toJson(setWaimaiStatusRequest);
        context.mAPIService.setWaimaiStatusBatch(context.sessionId, setWaimaiStatusRequest)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response != null) {
                            BaseResponse response1 = response.body();
                            if (response1 != null) {
                                // Status -5 is handled as a session failure: the message is shown
                                // and the user is sent to log in again.
                                if (response1.status == -5) {
                                    MyToast.showToastInCenter(context, response1.msg);
                                    CommonUtils.reLogin(context);
                                } else {
                                    MyToast.showToastInCenter(context, response1.msg);
                                    // The local record is changed only on status 1. Type 1 sets
                                    // status 2 and type 2 sets status 4, and both set type 2. This
                                    // always applies to currentDineBean.currentDineRecord, even
                                    // for a batch of tables.
                                    if (response1.status == 1) {
                                        // 设置当前订单状态信息
                                        if (type == 1) {
                                            currentDineBean.currentDineRecord.type = 2;
                                            currentDineBean.currentDineRecord.status = 2;
                                        } else if (type == 2) {
                                            currentDineBean.currentDineRecord.type = 2;
                                            currentDineBean.currentDineRecord.status = 4;
                                        }

                                        doChangeTable();
                                    }
                                }
                            }
                        }
                        // Runs for a null response or body as well, so the wait dialog is
                        // dismissed on every path. onFailure covers the remaining case.
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        waitDialog.dismiss();
                    }
                });
    }


    // 初始化右侧订单详情
    private void initRightDetail(View view) {
        {
            // 顶部基础信息
            view_flavor = view.findViewById(R.id.view_flavor);
            tv_order_num = view.findViewById(R.id.tv_order_num);
            tv_create_time = view.findViewById(R.id.tv_create_time);
            tv_other_msg = view.findViewById(R.id.tv_other_msg);
            tv_order_total_price = view.findViewById(R.id.tv_order_total_price);
            tv_remark = view.findViewById(R.id.tv_remark);

            // 菜品列表listview
            myListView = view.findViewById(R.id.myListView);
            myListView.setFocusableInTouchMode(false);

            tv_take_status = view.findViewById(R.id.tv_take_status);
            tv_take_status.setOnClickListener(this);
            tv_reset_print = view.findViewById(R.id.tv_reset_print);
            tv_reset_print.setOnClickListener(this);
            tv_num_last4 = view.findViewById(R.id.tv_num_last4);
        }


    }

    // 获取当前桌号对应已下单的购物车信息
    private void getUserCart(DineRecord dineRecord) {
        // Order details are shown only for soso_type 2. Any other category hides the detail
        // header.
        if (currentCate.soso_type == 2) {
            view_flavor.setVisibility(View.VISIBLE);
            // The timestamp is taken before any cartDetails request made further down, which is
            // passed the same askTime.
            askTime = System.currentTimeMillis();
            tv_order_num.setText(dineRecord.parent_order_sn);
            tv_create_time.setText(dineRecord.pay_success_date);
            String posCashier = context.str_pos + "：" + dineRecord.pos_name + "　　" + context.str_cashier + "：" + dineRecord.cashier_username + "　　"
                    + context.str_payment + "：" + dineRecord.pay_name + "　　" + context.str_wait_num + "：" + dineRecord.wait_num;
            tv_other_msg.setText(posCashier);
            // The shown amount is total_price plus service_charge_price minus card_all_price, for
            // example 100 + 10 - 20 = 90, passed through roundOff.
            String order_sum = CommonUtils.roundOff((dineRecord.total_price + dineRecord.service_charge_price - dineRecord.card_all_price));
            String orderSuccess = context.str_order_money + "：" + order_sum;
            tv_order_total_price.setText(orderSuccess);
            // The remark is trimmed, so a remark made only of whitespace hides the row just like a
            // null remark.
            String str_remarks = dineRecord.remark == null ? null : dineRecord.remark.trim();
            if (str_remarks != null && str_remarks.length() > 0) {
                str_remarks = context.str_remarks + "：" + str_remarks;
                tv_remark.setVisibility(View.VISIBLE);
            } else {
                tv_remark.setVisibility(View.GONE);
            }
            tv_remark.setText(str_remarks);
            tv_num_last4.setText(dineRecord.short_table_flag_sn);
            // hm_detail_list acts as a cache keyed by table_flag. A missing or empty entry falls
            // through to cartDetails, so an empty cached list is always fetched again.
            ArrayList<LocalCartBean> cartBeans = hm_detail_list.get(dineRecord.table_flag);
            if (cartBeans != null && cartBeans.size() > 0) {
                myListView.setVisibility(View.VISIBLE);
                rightAdapter = new RightOrderDetailsAdapter(context, cartBeans);

                myListView.setAdapter(rightAdapter);
            } else {
                cartDetails(askTime, dineRecord);
            }
        } else {
            view_flavor.setVisibility(View.GONE);
        }
    }


}
