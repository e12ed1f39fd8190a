/*
 * Lets staff search takeout orders inside DineActivity through a paged network request and shows
 * the results in a pull-to-refresh list. On first display, onCreate calls initView, which binds
 * the views and creates the adapter, and then calls into(); into() rebuilds the status filter
 * options, resets the form and, if showDialog was given an order number, fills it in and triggers
 * a search. A search button click, a pull-down or a load-more calls getWaiMaiOrderList. It builds
 * a request from the date range, date toggle, status filter, remark keyword and order number. On
 * success it runs setMsg on each returned DineRecord to prebuild the HTML-style display strings
 * msg1, msg2, msg3, msg6 and msg7, then adds the records to the beans list that the adapter
 * renders. The setMsg builders share one StringBuffer, so they must run one after another. A
 * delayed RefreshFinsh handler message ends the refresh and load-more indicators after every
 * request outcome.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.SearchWaiMaiOrderList;
import com.jalridor.pos.manage.adapter.WaiMaiSearchAdapter;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.StatusBean;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both the search form's widget clicks and the adapter are served by this class; the adapter
 * receives this instance at construction.
 */
public class WaiMaiSearchDialog extends MyDialog implements View.OnClickListener {

    /**
     * Held as DineActivity rather than a plain Context because the search uses its mAPIService,
     * sessionId, userId, waitDialog and str_bad_net.
     */
    private DineActivity context;

    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    /**
     * Wraps the same beans list instance, so adding to or clearing beans followed by
     * notifyDataSetChanged is how the list on screen is updated.
     */
    private WaiMaiSearchAdapter adapter;

    /**
     * Drop-down that lists statusBeans; its callback, set in initView, copies the picked entry's
     * name to tv_order_style and its code to status.
     */
    private SelectPopupWindow popupWindow;
    private String str_order_select_date;//选择日期的使用  1:使用 ,0:不使用
    private MyDatePickerDialog myDatePickerDialog;

    private TextView tv_title;
    private ImageView cb_select_date;
    private ImageView iv_close;
    private TextView tv_prompt;
    private TextView tv_order_style;
    private EditText et_remark;
    private EditText et_order_num;//订单编号
    private EditText et_waitNum;//排队号
    private EditText et_desk;//桌号
    private ImageView iv_progress;
    private TextView tv_time;
    private TextView tv_time2;
    private TextView tv_search;
    private TextView tv_reset;
    private View view_temp;
    private LinearLayout ll_waitNum;

    private OnListener onListener = null;
    private String table_flag_sn;//外卖管理界面用来搜索指定订单号的
    public int dialogType;//4为外卖管理界面用

    /**
     * Filter options shown by the status popup, rebuilt on every into() call; reset() reads entry
     * 0 as the default, so the list must be filled before reset runs.
     */
    private ArrayList<StatusBean> statusBeans;
    /**
     * Status code sent with each request; the initial 4 is replaced by entry 0's code (-1) when
     * into() calls reset after initView.
     */
    private int status = 4;//订单状态筛选
    /**
     * Accumulated search results; a load-more request uses its size as the next offset, so it must
     * only hold records from the current search.
     */
    private ArrayList<DineRecord> beans;
    private Gson gson;
    /**
     * Scratch buffer shared by setMsg1, setMsg2, setMsg3, setMsg7 and the set-meal part of
     * setMsg6; each builder clears it first, so its contents are valid only until the next builder
     * runs.
     */
    private StringBuffer sb;
    /**
     * True only while a load-more request is in flight; it makes the request start at beans.size()
     * and keeps the old results when the page arrives.
     */
    private boolean isLoadMore = false;
    /**
     * Page size sent as listRows for every request.
     */
    private final int LIMIT_COUNT = 15;
    /**
     * Given in dp here and converted to pixels in the constructor; setWindow and the status popup
     * use the pixel values.
     */
    private int margin_HORIZONTAL = 20, margin_VERTICAL = 20;
    /**
     * Whether the date range filters the search (sent as is_date 1 or 0); loaded from and saved to
     * the "order_select_date" preference.
     */
    private boolean is_selected_date = true;

    private String str_unlimited;
    private String str_no_pay;
    private String str_payed;
    private String str_take_food_over;
    private String str_take_food_wait;
    private String str_bad_net;
    private String str_pre_build;
    private String str_eatin_search;
    private String str_takeout_search;
    private String str_takeout_manage_search;//外卖管理界面
    private String str_str_cancle_pay;
    private String str_rejected;
    private String str_first_done_paid;//一次付款
    private String str_first_pay_no_transferred;//一次付款未转账
    private String str_first_pay_transferred;//一次付款已转账
    private String str_offline_payment_confirmed;//线下支付已确认
    private String str_unpaid_web_order_payment;//未付款网络订单
    private String str_set_success;
    private String str_goods_msg;
    private String str_table_name;//桌号：
    private String str_total_money2;//金额：
    private String str_service_fee_included;//服务费含：
    private String str_cash_coupon;//现金券：
    private String str_zero;//零数：
    private String str_charge;//充电：
    private String str_change2;//找零：
    private String str_order_money2;//订单总额：
    private String str_exchange_rate;//汇率：
    private String str_handling_rate;//手续费：
    private String str_commission;//佣金：
    private String str_pay_money2;//支付：
    private String str_merchant_remarks;//商家备注：
    private String str_remarks_time;//备注时间：
    private String str_phone1;//电话：
    private String str_addr1;//地址：
    private String str_email1;//邮箱：
    private String str_customer_name;//顾客姓名：
    private String str_oderId_last_four;//订单号后4位：
    private String str_oderId_last4_temp;//临时订单号后4位：
    private String str_opening_date;//开单日期
    private String str_order_status;//订单状态：
    private String str_member_name2;//姓名：
    private String str_deduct;//打折：
    private String str_refunds_operator;//退款操作员
    private String str_refunds_time;//退款时间
    private String str_refunds_part;//部分退款
    private String str_refunds_all;//全部退款
    private String str_refund_payment_method;//退款方式：
    private String str_refunds_amount;//退款金额
    private String str_refund_style;//退款类型：


    /**
     * Loads every display label once, so the builders only concatenate strings; several labels get
     * a full-width colon appended here, while str_total_money2, str_charge and str_order_money2
     * get theirs where they are used.
     */
    public WaiMaiSearchDialog(DineActivity context) {
        super(context);
        this.context = context;
        gson = new Gson();
        sb = new StringBuffer();
        statusBeans = new ArrayList<>();
        beans = new ArrayList<>();
        Resources resources = context.getResources();
        str_unlimited = resources.getString(R.string.str_unlimited);
        str_no_pay = resources.getString(R.string.str_no_pay);
        str_payed = resources.getString(R.string.str_payed);
        str_take_food_over = resources.getString(R.string.take_food_over);
        str_take_food_wait = resources.getString(R.string.take_food_wait);
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_pre_build = resources.getString(R.string.pre_build);
        str_eatin_search = resources.getString(R.string.eatin_search);
        str_takeout_search = resources.getString(R.string.takeout_search);
        str_takeout_manage_search = resources.getString(R.string.str_takeout_manage_search);
        str_str_cancle_pay = resources.getString(R.string.str_canceled);
        str_rejected = resources.getString(R.string.str_rejected);
        str_first_done_paid = resources.getString(R.string.str_first_done_paid);
        str_first_pay_no_transferred = resources.getString(R.string.str_first_pay_no_transferred);
        str_first_pay_transferred = resources.getString(R.string.str_first_pay_transferred);
        str_offline_payment_confirmed = resources.getString(R.string.str_offline_payment_confirmed);
        str_unpaid_web_order_payment = resources.getString(R.string.str_unpaid_web_order_payment);
        str_set_success = resources.getString(R.string.str_set_success);
        str_goods_msg = resources.getString(R.string.str_goods_msg);

        str_table_name = context.getString(R.string.str_table_name) + "：";//桌号：
        str_total_money2 = context.getString(R.string.str_total_money2);//金额：
        str_service_fee_included = context.getString(R.string.str_service_fee_included) + "：";//服务费含：
        str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";//现金券：
        str_zero = context.getString(R.string.str_zero) + "：";//零数：
        str_charge = context.getString(R.string.str_charge);//充电：
        str_change2 = context.getString(R.string.str_change2);//找零：
        str_order_money2 = context.getString(R.string.str_order_money2);//订单总额：
        str_exchange_rate = context.getString(R.string.str_exchange_rate) + "：";//汇率：
        str_handling_rate = context.getString(R.string.str_handling_rate) + "：";//手续费：
        str_commission = context.getString(R.string.str_commission) + "：";//佣金：
        str_pay_money2 = context.getString(R.string.str_pay_money2) + "：";//支付：
        str_merchant_remarks = context.getString(R.string.str_merchant_remarks) + "：";//商家备注：
        str_remarks_time = context.getString(R.string.str_remarks_time) + "：";//备注时间：
        str_phone1 = resources.getString(R.string.str_phone1);//电话：
        str_addr1 = resources.getString(R.string.str_addr1);//地址：
        str_email1 = resources.getString(R.string.str_email1);//邮箱：
        str_customer_name = resources.getString(R.string.str_customer_name) + "：";//顾客姓名：
        str_oderId_last_four = context.getString(R.string.str_oderId_last_four) + "：";//订单编号后4位：
        str_oderId_last4_temp = context.getString(R.string.str_oderId_last4_temp) + "：";//临时订单号后4位：
        str_opening_date = context.getString(R.string.str_opening_date);//开单日期
        str_order_status = context.getString(R.string.str_order_status) + "：";//订单状态：
        str_member_name2 = resources.getString(R.string.str_member_name2) + "：";//姓名：
        str_deduct = context.getString(R.string.str_deduct) + "：";//打折：
        str_refunds_operator = context.getString(R.string.str_refunds_operator);//退款操作员
        str_refunds_time = context.getString(R.string.str_refunds_time);//退款时间
        str_refunds_part = context.getString(R.string.str_refunds_part);//部分退款
        str_refunds_all = context.getString(R.string.str_refunds_all);//全部退款
        str_refund_payment_method = context.getString(R.string.str_refund_payment_method) + "：";//退款方式：
        str_refunds_amount = context.getString(R.string.str_refunds_amount);//退款金额
        str_refund_style = context.getString(R.string.str_refund_style) + "：";//退款类型：

        // Converts the 20 dp margins to pixels with CommonUtils.dp2px, so after this line the two
        // margin fields hold pixel values.
        margin_HORIZONTAL = CommonUtils.dp2px(context, margin_HORIZONTAL);
        margin_VERTICAL = CommonUtils.dp2px(context, margin_VERTICAL);
    }

    /**
     * Binds the layout before setWindow sizes the window. The delayed RefreshFinsh message then
     * clears any refresh or footer state left over from binding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_waimai_search_dialog);
        initView();
        setWindow();
        handler.sendEmptyMessageDelayed(RefreshFinsh, CommonFileds.MESSAGE_DELAYED_TIME);
    }

    /**
     * Called from initView and showDialog to prepare a fresh search. statusBeans is cleared first
     * because showWaimaiMangeSearch appends nine entries each time. Without the clear, repeated
     * calls would duplicate the options.
     */
    public void into() {
        statusBeans.clear();
        showWaimaiMangeSearch();

        // Before initView has created the adapter the form views are not bound, so resetting and
        // searching are skipped. initView then calls into() again once everything exists.
        if (adapter != null) {
            reset();
            if (table_flag_sn != null) {
                //直接搜索这个订单信息
                et_order_num.setText(table_flag_sn);
                // Goes through onClick, so the network check, wait dialog and list clearing of a
                // manual search also apply to this automatic search.
                tv_search.performClick();
            }
        }
    }

    /**
     * Fills statusBeans in display order, pairing each label with the status code sent to the
     * server. Entry 0 (code -1, str_unlimited) is the default chosen by reset. Display order
     * differs from code order; for example, the rejected label (5) comes after code 7. The
     * queue-number row is hidden for this dialog type.
     */
    private void showWaimaiMangeSearch() {
        dialogType = 4;

        StatusBean statusBean0 = new StatusBean(str_unlimited, -1);
        statusBeans.add(statusBean0);

        StatusBean statusBean2 = new StatusBean(str_no_pay, 1);
        statusBeans.add(statusBean2);

        StatusBean statusBean8 = new StatusBean(str_first_done_paid, 2);
        statusBeans.add(statusBean8);

        StatusBean statusBean5 = new StatusBean(str_offline_payment_confirmed, 3);
        statusBeans.add(statusBean5);

        StatusBean statusBean9 = new StatusBean(str_first_pay_no_transferred, 4);
        statusBeans.add(statusBean9);

        StatusBean statusBean10 = new StatusBean(str_first_pay_transferred, 6);
        statusBeans.add(statusBean10);

        StatusBean statusBean6 = new StatusBean(str_unpaid_web_order_payment, 7);
        statusBeans.add(statusBean6);

        StatusBean statusBean7 = new StatusBean(str_rejected, 5);
        statusBeans.add(statusBean7);

        StatusBean statusBean4 = new StatusBean(str_str_cancle_pay, 0);
        statusBeans.add(statusBean4);

        ll_waitNum.setVisibility(View.GONE);
    }

    //获取外卖订单
    private void getWaiMaiOrderList() {
        // Uses soso_type 1 and the two date TextViews' text, which setCrurrentTime or the date
        // picker sets, as the start and end dates.
        SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2 request = new SearchWaiMaiOrderList.SearchWaiMaiOrderListRequest2();
        request.soso_type = 1;
        request.startdate = tv_time.getText().toString();
        request.enddate = tv_time2.getText().toString();

        if (is_selected_date) {
            request.is_date = 1;
        } else {
            request.is_date = 0;
        }

        // Paging offset: a fresh search starts at row 0, and load-more starts after what is
        // already shown. For example, with 30 beans loaded it requests rows 30 to 44, since
        // listRows is 15.
        if (isLoadMore)
            request.firstRow = beans.size();
        else
            request.firstRow = 0;

        request.listRows = LIMIT_COUNT;
        request.status = status;
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        // An empty remark or order number is sent as null, not as an empty string.
        String remark = et_remark.getText().toString();
        if (remark != null && remark.length() > 0)
            request.keyword = remark;
        else
            request.keyword = null;

        String orderSn = et_order_num.getText().toString();
        if (orderSn != null && orderSn.length() > 0) {
            request.short_table_flag_sn = orderSn;
        } else {
            request.short_table_flag_sn = null;
        }

        gson.toJson(request);

        Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call = context.mAPIService.tangshi_search_list2(context.sessionId, request);
        call.enqueue(new Callback<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse>() {
            // Runs for any HTTP reply. It always dismisses the wait dialog and schedules
            // RefreshFinsh, but only changes the list and prompt when the body parses. Status 1
            // replaces the results, or appends them on load-more, after formatting each record.
            // Status 0 shows the server's msg in the prompt. Status -5 sends the user to log in
            // again. The prompt shows only while beans is empty.
            @Override
            public void onResponse(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Response<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> response) {
                context.waitDialog.dismiss();
                handler.sendEmptyMessageDelayed(RefreshFinsh, CommonFileds.MESSAGE_DELAYED_TIME);
                if (response != null) {
                    SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse tmpResponse = response.body();
                    if (tmpResponse != null) {

                        switch (tmpResponse.status) {
                            case 1:
                                // For a fresh search the old results are dropped only when the new
                                // page succeeds, so a failed refresh keeps the old list.
                                if (!isLoadMore)
                                    beans.clear();

                                if (tmpResponse.list != null) {
                                    // Display strings are built before the records are added, so
                                    // the adapter never sees a record without its msg fields.
                                    for (DineRecord bean : tmpResponse.list) {
                                        setMsg(bean);
                                    }


                                    beans.addAll(tmpResponse.list);
                                }
                                break;
                            case 0:
                                tv_prompt.setText(tmpResponse.msg);
                                break;
                            case -5://token过期 让他重新登录
                                MyToast.showToastInCenter(context, tmpResponse.msg);
                                CommonUtils.reLogin(context);
                                break;
                        }

                        if (beans.size() > 0) {
                            tv_prompt.setVisibility(View.GONE);
                        } else {
                            tv_prompt.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // On a network failure the list is left as it was, the prompt is hidden and the
            // exception message is shown as a toast.
            @Override
            public void onFailure(Call<SearchWaiMaiOrderList.SearchWaiMaiOrderListResponse> call, Throwable t) {
                context.waitDialog.dismiss();
                tv_prompt.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(RefreshFinsh, CommonFileds.MESSAGE_DELAYED_TIME);
                MyToast.showToastInCenter(context, t.getMessage());
            }
        });
    }

    /**
     * Fills the display strings of one record. Order matters only in that each builder clears the
     * shared sb before using it, so none of them may be interleaved.
     */
    private void setMsg(DineRecord bean) {
        setMsg1(bean);
        setMsg2(bean);
        setMsg3(bean);
        setMsg7(bean);
        setMsg6(bean);
    }

    /**
     * Builds msg3 only for orders whose order_status is 5 or 6 and whose pay_status is 1;
     * otherwise msg3 is left unchanged. Fields are joined by ideographic spaces. For example,
     * order_status 6 with an operator and a refund time gives refund type (partial), operator,
     * time, and the refund amount in the store currency.
     */
    private void setMsg3(DineRecord bean) {
        int refundStatus = bean.order_status;

        sb.setLength(0);
        if ((refundStatus == 5 || refundStatus == 6) && bean.pay_status == 1) {
            if (bean.order_status == 5) {
                CommonUtils.appendKeyValue(sb, str_refund_style, str_refunds_all, false);
            } else if (bean.order_status == 6) {
                CommonUtils.appendKeyValue(sb, str_refund_style, str_refunds_part, false);
            }

            if (bean.tuikuan_username != null && bean.tuikuan_username.trim().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_refunds_operator, bean.tuikuan_username, false);
            }

            // An empty, blank or all-zero date string means no refund time, so that field is left
            // out.
            if (bean.defect_store_enterdate != null && bean.defect_store_enterdate.trim().length() > 0 && !bean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                if (sb.length() > 0) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_refunds_time, bean.defect_store_enterdate, false);
            }

            // The refunded amount is shown only for order_status 6 (partial refund).
            if (bean.order_status == 6) {
                if (sb.length() > 0) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_refunds_amount, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.defect_cust_org_price), false);
            }

            bean.msg3 = sb.toString();
        }
    }

    /**
     * Builds msg6 as one HTML line per item, joined by "<br/>". Lines after the first start with
     * five ideographic spaces, so items line up under the goods label. Each line is the name,
     * set-meal children in full-width brackets, then the price and quantity. If items is null or
     * empty, msg6 is not assigned.
     */
    private void setMsg6(DineRecord bean) {
        int i = 0;
        // A local buffer that shadows the field, because the field buffer is needed at the same
        // time for the set-meal child names.
        StringBuffer sb = new StringBuffer();
        if (bean.items != null) {
            for (OrderHistoryResponse.OrderGoodsBean orderGoodsBean : bean.items) {
                if (sb.length() > 0) {
                    sb.append("<br/>");
                }

                if (i > 0) {
                    sb.append("&#12288;&#12288;&#12288;&#12288;&#12288;");//5个中文空格
                }
                i++;
                sb.append(orderGoodsBean.goods_name);

                //套餐子菜
                if (orderGoodsBean.is_set_meal == 1 && orderGoodsBean.set_meal_list != null) {
                    // Child names are joined with "/" and the trailing slash is removed; children
                    // A and B give "A/B", and the item reads "Set（A/B）". The result is also stored
                    // on the item as innerGoodsNameStr.
                    this.sb.setLength(0);
                    for (OrderHistoryResponse.InnerOrderGoodsBean innerOrderGoodsBean : orderGoodsBean.set_meal_list) {
                        CommonUtils.getSpecificationMsg(innerOrderGoodsBean);
                        this.sb.append(innerOrderGoodsBean.goods_name);
                        this.sb.append("/");
                    }

                    if (this.sb.toString().endsWith("/")) {
                        this.sb.setLength(this.sb.length() - 1);
                    }

                    orderGoodsBean.innerGoodsNameStr = this.sb.toString();
                    sb.append("（" + orderGoodsBean.innerGoodsNameStr + "）");
                }

                sb.append("&#12288;");//一个中文空格
                double price = orderGoodsBean.base_price;
                // The quantity is cast to int, so a fractional goods_qty such as 1.5 is shown as
                // 1.
                int qty = (int) orderGoodsBean.goods_qty;

                CommonUtils.appendKeyValue(sb, "&#12288;&#12288;", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(price), false);

                CommonUtils.appendKeyValue(sb, "&#12288;&#12288;", String.valueOf(qty), false);
                // Rewritten on every pass with the whole buffer, so after the loop msg6 holds the
                // label followed by all items.
                bean.msg6 = str_goods_msg + "：" + sb;
            }
        }
    }

    /**
     * Builds msg7 in up to three lines: member info (name, phone, address from
     * belongings_selfkeep, email), the order's own customer contact (name, phone, email, address),
     * and the remark name/value pairs from rmkname_arr. Each line starts only if something came
     * before it, and empty or null values are left out. When nothing applies, msg7 is the empty
     * string.
     */
    private void setMsg7(DineRecord bean) {
        sb.setLength(0);

        // The first member field added gets no leading separator because sb is still empty at that
        // point.
        if (bean.member_info != null) {
            String memberName = bean.member_info.fullname;
            if (memberName != null && memberName.length() > 0) {
                CommonUtils.appendKeyValue(sb, str_member_name2, memberName.trim(), false);
            }

            String memberPhone = bean.member_info.mobilenum;
            if (memberPhone != null && memberPhone.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }

                CommonUtils.appendKeyValue(sb, str_phone1, memberPhone.trim(), false);
            }

            String memberAddr = bean.member_info.belongings_selfkeep;
            if (memberAddr != null && memberAddr.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }

                CommonUtils.appendKeyValue(sb, str_addr1, memberAddr.trim(), false);
            }

            String memberEmail = bean.member_info.e_mail;
            if (memberEmail != null && memberEmail.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_email1, memberEmail.trim(), false);
            }
        }

        String customerPhone = bean.phone;
        String customerEmail = bean.eamil;
        String customerAddr = bean.address;
        String customerName = bean.user_name;

        // The customer line starts only if at least one of phone, email, address or name is
        // non-empty, so no empty line follows the member info.
        if ((customerPhone != null && customerPhone.length() > 0) || (customerEmail != null && customerEmail.length() > 0) ||
                (customerAddr != null && customerAddr.length() > 0 || (customerName != null && customerName.length() > 0))) {
            if (sb.length() > 0) {
                sb.append("<br/>");
            }

            if (customerName != null && customerName.length() > 0) {
                CommonUtils.appendKeyValue(sb, str_customer_name, customerName.trim(), false);
            }

            if (customerPhone != null && customerPhone.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }

                CommonUtils.appendKeyValue(sb, str_phone1, customerPhone.trim(), false);
            }

            if (customerEmail != null && customerEmail.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_email1, customerEmail.trim(), false);
            }

            if (customerAddr != null && customerAddr.length() > 0) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_addr1, customerAddr.trim(), false);
            }
        }

        if (bean.rmkname_arr != null && bean.rmkname_arr.size() > 0) {
            if (sb.length() > 0) {
                sb.append("<br/>");
            }

            // Each remark name gets a full-width colon appended and is used as the key; its value
            // is appended as is.
            for (RmkBean rmkBean : bean.rmkname_arr) {
                if (sb.length() > 0 && !sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }

                CommonUtils.appendKeyValue(sb, rmkBean.name + "：", rmkBean.value, false);
            }
        }

        bean.msg7 = sb.toString();
    }

    /**
     * Builds msg2, the money breakdown. The first line shows the amount due, computed as
     * total_price plus card_all_price minus round_price; for example 100 + 10 - 0.5 gives 109.5.
     * Next come optional lines for the cash coupon, discount, rounding and, for pay_pos_type 1,
     * charge and change. Then comes the order total, and finally an optional line of rate,
     * handling fee, commission and paid amount in the original currency.
     */
    private void setMsg2(DineRecord bean) {
        sb.setLength(0);

        // &#12288; 一个中文空格
        if (sb.length() > 0) {
            sb.append("&#12288;");
        }

        double totalPrice = bean.total_price + bean.card_all_price;
        totalPrice -= bean.round_price;

        CommonUtils.appendKeyValue(sb, str_total_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(totalPrice), false);

        // The included service charge is shown in brackets only when table_flag is non-zero and
        // the charge is positive.
        if (bean.table_flag != 0) {
            if (bean.service_charge_price > 0) {
                sb.append("（");
                CommonUtils.appendKeyValue(sb, str_service_fee_included, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.service_charge_price), false);
                sb.append("）");
            }
        }

        sb.append("<br/>");

        //现金券
        if (bean.card_all_price != 0) {
            // A positive coupon value is shown with a leading minus because it reduces the bill; a
            // negative value is passed through unchanged.
            if (bean.card_all_price > 0) {
                CommonUtils.appendKeyValue(sb, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.card_all_price), false);
            } else {
                CommonUtils.appendKeyValue(sb, str_cash_coupon, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.card_all_price), false);
            }
            sb.append("<br/>");
        }

        if (bean.card_discount > 0) {
            // Throughout these builders, items on the same line are separated by one ideographic
            // space (&#12288;). The space is skipped right after a "<br/>", so no line starts with
            // a separator.
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_deduct, CommonUtils.doubleToString2(bean.card_discount) + "%", false);
            sb.append("<br/>");
        }

        if (bean.round_price != 0) {//舍零价
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            // A negative rounding is shown as "-" + currency + absolute value, so the sign comes
            // before the currency symbol.
            if (bean.round_price > 0) {
                CommonUtils.appendKeyValue(sb, str_zero, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.round_price), false);
            } else {
                double tempDouble = Math.abs(bean.round_price);
                CommonUtils.appendKeyValue(sb, str_zero, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(tempDouble), false);
            }
            sb.append("<br/>");
        }

        if (bean.pay_pos_type == 1) {
            if (bean.pos_charge > 0) {//充电
                if (!sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }

                CommonUtils.appendKeyValue(sb, str_charge + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.pos_charge), false);
                sb.append("<br/>");
            }
            if (bean.pos_give_change > 0) {//找零
                if (!sb.toString().endsWith("<br/>")) {
                    sb.append("&#12288;");
                }
                CommonUtils.appendKeyValue(sb, str_change2, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.pos_give_change), false);
                sb.append("<br/>");
            }
        }

        //订单总额：
        if (!sb.toString().endsWith("<br/>")) {
            sb.append("&#12288;");
        }

        CommonUtils.appendKeyValue(sb, str_order_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.total_price), false);

        //如果有汇率 或者 手续费 或者 佣金 或者 支付
        if ((bean.xrate > 0 && bean.xrate != 1) || (bean.pay_service_charge != null && bean.pay_service_charge.trim().length() > 0)
                || bean.paytransactionfee > 0 || bean.org_price > 0) {
            sb.append("<br/>");
        }

        // An exchange rate of 1 (or 0 or below) is treated as no conversion and hidden.
        if (bean.xrate > 0 && bean.xrate != 1) {//汇率
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_exchange_rate, CommonUtils.doubleToString3(bean.xrate), false);

            if ((bean.pay_service_charge != null && bean.pay_service_charge.trim().length() > 0) || bean.paytransactionfee > 0 || bean.org_price > 0) {
                sb.append("<br/>");
            }
        }

        if (bean.pay_service_charge != null && bean.pay_service_charge.trim().length() > 0) {//手续费
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_handling_rate, bean.pay_service_charge.trim(), false);

            if (bean.paytransactionfee > 0 || bean.org_price > 0) {
                sb.append("<br/>");
            }
        }

        // Normalises org_curr on the record itself (null becomes "" and other values are trimmed),
        // so the commission and paid amount never show "null" as a currency.
        if (bean.org_curr == null) {
            bean.org_curr = "";
        } else {
            bean.org_curr = bean.org_curr.trim();
        }

        if (bean.paytransactionfee > 0) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_commission, bean.org_curr + CommonUtils.doubleToString(bean.paytransactionfee), false);

            if (bean.org_price > 0) {
                sb.append("<br/>");
            }
        }

        if (bean.org_price > 0) {
            if (!sb.toString().endsWith("<br/>")) {
                sb.append("&#12288;");
            }
            CommonUtils.appendKeyValue(sb, str_pay_money2, bean.org_curr + CommonUtils.doubleToString(bean.org_price), false);
        }

        bean.msg2 = sb.toString();
    }

    /**
     * Builds msg1: the short order number from PrintUtils.getShortOrderSN, plus an earlier order
     * number when old_table_flag_sn is present. Then come the opening date, the table name if set,
     * and the status name colored by its code. Status 1 or 4 share one color, 2 has another, and
     * every other code uses a third.
     */
    private void setMsg1(DineRecord bean) {
        sb.setLength(0);

        if (bean.table_flag_sn != null) {
            CommonUtils.appendKeyValue(sb, str_oderId_last_four, PrintUtils.getShortOrderSN(bean.table_flag_sn), false);

            if (bean.old_table_flag_sn != null && bean.old_table_flag_sn.trim().length() > 0) {
                sb.append("&#12288;");
                CommonUtils.appendKeyValue(sb, str_oderId_last4_temp, PrintUtils.getShortOrderSN(bean.old_table_flag_sn.trim()), false);
            }
        }

        sb.append("&#12288;");
        CommonUtils.appendKeyValue(sb, str_opening_date + "：", bean.meal_time + "", false);

        if (bean.table_name != null && bean.table_name.trim().length() > 0) {
            sb.append("&#12288;");
            CommonUtils.appendKeyValue(sb, str_table_name, bean.table_name, false);
        }

        // A local that shadows the status filter field, so colouring a record never changes the
        // search filter.
        int status = bean.status;
        sb.append("&#12288;");
        if (status == 1 || status == 4) {
            CommonUtils.appendKeyValue(sb, str_order_status, bean.status_name, "#BA1F1A", false);
        } else if (status == 2) {
            CommonUtils.appendKeyValue(sb, str_order_status, bean.status_name, "#5AA800", false);
        } else {
            CommonUtils.appendKeyValue(sb, str_order_status, bean.status_name, "#686868", false);
        }

        bean.msg1 = sb.toString();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Restores the default filter: today's date for both ends, status entry 0, and empty text
     * fields. It also clears the results without making a request. It reads statusBeans.get(0) and
     * uses the adapter, so it needs showWaimaiMangeSearch and initView to have run.
     */
    private void reset() {
        setCrurrentTime();
        status = statusBeans.get(0).status;
        tv_order_style.setText(statusBeans.get(0).name);

        et_remark.setText("");
        et_remark.clearFocus();
        et_order_num.setText("");
        et_waitNum.setText("");
        et_waitNum.clearFocus();
        et_desk.setText("");
        et_desk.clearFocus();

        isLoadMore = false;
        beans.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters here. initXRefreshView must set recyclerView before the adapter is attached,
     * cb_select_date must be bound before setSelectDataView sets its icon, and ll_waitNum must be
     * bound before into(), because into() hides it.
     */
    private void initView() {
        myDatePickerDialog = new MyDatePickerDialog(context);
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>(), "orderSearch");

        view_temp = findViewById(R.id.view_temp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);
        tv_order_style = (TextView) findViewById(R.id.tv_order_style);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_reset = (TextView) findViewById(R.id.tv_reset);

        et_remark = (EditText) findViewById(R.id.et_remark);
        et_order_num = (EditText) findViewById(R.id.et_order_num);
        et_waitNum = (EditText) findViewById(R.id.et_waitNum);
        et_desk = (EditText) findViewById(R.id.et_desk);

        initXRefreshView();

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        cb_select_date = (ImageView) findViewById(R.id.cb_select_date);
        setSelectDataView();

        setCrurrentTime();

        /**********set Listener**********/
        tv_order_style.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        cb_select_date.setOnClickListener(this);

        adapter = new WaiMaiSearchAdapter(context, beans, this);
        recyclerView.setAdapter(adapter);

        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object object) {
                StatusBean statusBean = (StatusBean) object;
                tv_order_style.setText(statusBean.name);
                status = statusBean.status;
            }
        });

        // view_temp stays hidden; it is only passed to the status popup as a parameter when the
        // popup opens.
        view_temp.setVisibility(View.GONE);

        ll_waitNum = (LinearLayout) findViewById(R.id.ll_waitNum);

        CommonUtils.setWaterRippleForView(context, tv_search);
        CommonUtils.setWaterRippleForView(context, tv_reset);

        into();
    }

    /**
     * Only the stored value "0" turns date filtering off; a missing or any other value leaves it
     * on.
     */
    private void setSelectDataView() {
        str_order_select_date = LocalPreference.getInstance(context).getString("order_select_date");
        if ("0".equals(str_order_select_date)) {
            is_selected_date = false;
        } else {
            is_selected_date = true;
        }

        selectDate(is_selected_date);
    }

    /**
     * Configures pull-down refresh and pull-up load-more for the result list; both gestures arrive
     * in simpleXRefreshListener.
     */
    private void initXRefreshView() {
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);

        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * Each gesture first checks the network. If there is none, it shows a toast and only schedules
     * RefreshFinsh, so the indicator still stops. Otherwise it sets isLoadMore (false for refresh,
     * true for load-more) before calling getWaiMaiOrderList, which reads it for the offset.
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {

        @Override
        public void onRefresh(boolean isPullDown) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(RefreshFinsh, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }

            isLoadMore = false;
            getWaiMaiOrderList();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            if (!CommonUtils.isNetworkConnected(context)) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(RefreshFinsh, CommonFileds.MESSAGE_DELAYED_TIME);
                return;
            }
            isLoadMore = true;
            getWaiMaiOrderList();
        }
    };

    /**
     * Message code for ending the refresh and load-more indicators. It is always sent with
     * CommonFileds.MESSAGE_DELAYED_TIME as the delay.
     */
    private final int RefreshFinsh = 1;
    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that builds the
     * dialog. That is why the Retrofit callbacks and gesture handlers can post to it to touch the
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RefreshFinsh:
                    xRefreshView.stopRefresh();
                    clearFooter();
                    break;
            }
        }
    };

    /**
     * Ends load-more and also clears the footer when it is an XRefreshViewFooter, which restores
     * the footer for the next pull-up.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * Sets both the start and end dates to today, in the same yyyy-MM-dd form that the request
     * sends as startdate and enddate.
     */
    private void setCrurrentTime() {
        Date date = new Date();// 当前时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str = simpleDateFormat.format(date);// 转换成yyyy-MM-dd格式

        tv_time.setText(str);
        tv_time2.setText(str);
    }

    /**
     * Stores the order number to search for (null for a plain search) before into() reads it. If
     * the views are not yet bound, into() can throw; the catch still lets show() run. Showing the
     * dialog for the first time triggers onCreate, whose initView calls into() again with the
     * number already set.
     */
    public void showDialog(String table_flag_sn) {
        if (!CommonUtils.isCanShow(context, this))
            return;

        try {
            this.table_flag_sn = table_flag_sn;
            into();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.show();
    }

    /**
     * On a pad the dialog fills the screen minus the pixel margins on each side. Otherwise width
     * and height are swapped for a landscape layout: on a 1080 x 1920 screen the dialog becomes
     * 1920 wide and 1040 high, since the 40 is raw pixels.
     */
    private void setWindow() {
        final Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);

        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonFileds.screenWidth - 2 * margin_HORIZONTAL;
        lp.height = CommonFileds.screenHeight - 2 * margin_VERTICAL;

        if (!CommonFileds.isPad) {//手机平板需要横屏显示
            lp.width = CommonFileds.screenHeight;
            lp.height = CommonFileds.screenWidth - 40;
        }

        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Handles the dialog's own widgets. Search clears the list at once and fetches the first page
     * behind the wait dialog, which the request callbacks dismiss. Reset only restores the form
     * and does not fetch. The date checkbox flips is_selected_date and saves it, so the next
     * request sends the new is_date.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();

        } else if (v.getId() == R.id.tv_order_style) {
            popupWindow.updateData(statusBeans, status);
            popupWindow.showPopupWindowToRightFromDialog(tv_order_style, margin_HORIZONTAL, margin_VERTICAL, view_temp);

        } else if (v.getId() == R.id.tv_search) {
            if (!CommonUtils.isNetworkConnected(context)) {
                context.waitDialog.dismiss();
                MyToast.showToastInCenter(context, context.str_bad_net);
                return;
            }

            if (!context.waitDialog.isShowing()) {
                context.waitDialog.showDialog(null, false);
            }

            isLoadMore = false;
            beans.clear();
            adapter.notifyDataSetChanged();
            getWaiMaiOrderList();

        } else if (v.getId() == R.id.tv_reset) {
            reset();

        } else if (v.getId() == R.id.tv_time) {
            myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, null, tv_time);
        } else if (v.getId() == R.id.tv_time2) {
            myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, null, tv_time2);
        } else if (v.getId() == R.id.cb_select_date) {
            is_selected_date = !is_selected_date;
            saveSelectDate(is_selected_date);
        }
    }

    /**
     * Keeps the checkbox icon and the "order_select_date" preference in step ("1" or "0"), so
     * setSelectDataView restores the same choice the next time the view is set up.
     */
    private void saveSelectDate(boolean isSelectedDate) {
        String isSelect = null;
        if(isSelectedDate){
            cb_select_date.setImageResource(R.drawable.icon_selected);
            isSelect = "1";
        }else {
            cb_select_date.setImageResource(R.drawable.icon_unselected);
            isSelect = "0";
        }

        LocalPreference.getInstance(context).putString("order_select_date",isSelect);
        MyToast.showToastInCenter(context,str_set_success);
    }

    /**
     * Only updates the checkbox icon; unlike saveSelectDate it writes no preference and shows no
     * toast.
     */
    private void selectDate(boolean isSelectDate) {
        if (isSelectDate) {
            cb_select_date.setImageResource(R.drawable.icon_selected);
        } else {
            cb_select_date.setImageResource(R.drawable.icon_unselected);
        }
    }

    /**
     * Hides the soft keyboard using the given field's window token.
     */
    private void hiddenInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void confirm(int type, String num, int purchaseMethod);

        void cancel();
    }
}
