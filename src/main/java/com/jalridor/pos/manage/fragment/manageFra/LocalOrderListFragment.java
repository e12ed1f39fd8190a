/*
 * Lists the orders saved in the local database for the current store, lets the cashier mark one as
 * refunded on the device, and uploads each one to the server. askData clears the shared orderBeans
 * list, getData reads the stored rows, turns each into an OrderBean and has setMsg build its HTML
 * display strings, and then the view state and the manage fragment's order count are updated.
 * uploadLocalOrder parses the stored order JSON again and sends it either as a refund or as a new
 * order, and operateSuccess then deletes the local row and drops it from the list. The adapter,
 * the prompt dialog callback and these methods all work on the one orderBeans list, so list
 * indexes and adapter positions must stay in step.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.OrderDetailsActivity;
import com.jalridor.pos.manage.adapter.LocalOrderAdapter;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.UploadRefundedOrder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalOrderListFragment extends BasePosFragment implements View.OnClickListener {
    /**
     * Folder where rejected uploads are written as text files; it ends with a separator so a file
     * name can be appended directly.
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    /**
     * Set by the two-argument constructor, or taken from getActivity in onCreateView when the
     * no-argument constructor was used; it must be a ManageActivity because helpDialog and
     * manageFragment are read from it.
     */
    private ManageActivity context;

    private APIService mAPIService;
    private SessionManager sessionManager;
    /**
     * Read once from the session's user details when the fragment is constructed; sessionId is
     * sent with every upload request.
     */
    private String sessionId, userId;

    //日期格式
    private SimpleDateFormat sdf;

    //控件
    private RecyclerView recyclerView;
    private ImageView iv_progress;
    private TextView tv_prompt;

    private ImageView iv_help;

    //数据
    private LocalOrderAdapter adapter;
    /**
     * The list given to LocalOrderAdapter; every change to it below is followed by a notify call,
     * and an index into it is the row position used by the prompt dialog's confirm callback.
     */
    private ArrayList<OrderHistoryResponse.OrderBean> orderBeans;

    private WaitDialog waitDialog;
    /**
     * Its confirm callback receives the list index of the order to refund as flag.
     */
    public PromptDialog promptDialog;//提示对话框

    //国际化字符串
    private String str_wait_num, str_order_sn, str_order_id, str_pay_time, str_cashier, str_pos, str_dialogue_id, str_payment, str_member_name, str_total_money2, str_paid_amount, str_change2, str_cash_coupon, str_charge, str_zero, str_deduct, str_refunds_operator, str_refunds_time, str_refunds_amount, str_refund_success, str_bad_net, str_ask_fail, str_tips30, str_upload_success;
    /**
     * Some labels get a full-width colon appended in the constructor; the others get it where
     * setMsg uses them.
     */
    private String str_table_name, str_service_charge, str_meal_number, str_service_fee_included, str_order_type;

    public LocalOrderListFragment() {
    }

    /**
     * Reads session data and resolves every label string at once, so a live Context must be passed
     * in.
     */
    @SuppressLint("ValidFragment")
    public LocalOrderListFragment(ManageActivity context, APIService mAPIService) {
        this.context = context;
        this.mAPIService = mAPIService;

        sessionManager = SessionManager.getInstance(context);
        HashMap<String, String> user = sessionManager.getUserDetails();
        sessionId = user.get("session_id");
        userId = user.get("id_user");

        // One format for refund times stored by confirm and for the header line of failure files.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderBeans = new ArrayList<>();

        str_wait_num = context.getString(R.string.str_wait_num);
        str_order_sn = context.getString(R.string.str_order_sn);
        str_order_id = context.getString(R.string.str_order_id);
        str_pay_time = context.getString(R.string.str_pay_time);
        str_cashier = context.getString(R.string.str_cashier);
        str_pos = context.getString(R.string.str_pos);
        str_dialogue_id = context.getString(R.string.str_dialogue_id);
        str_payment = context.getString(R.string.str_payment);
        str_member_name = context.getString(R.string.str_member_name2);
        str_total_money2 = context.getString(R.string.str_total_money2);
        str_paid_amount = context.getString(R.string.str_paid_amount);
        str_change2 = context.getString(R.string.str_change2);
        str_cash_coupon = context.getString(R.string.str_cash_coupon) + "：";
        str_charge = context.getString(R.string.str_charge);
        str_zero = context.getString(R.string.str_zero) + "：";
        str_deduct = context.getString(R.string.str_deduct) + "：";
        str_refunds_operator = context.getString(R.string.str_refunds_operator);
        str_refunds_time = context.getString(R.string.str_refunds_time);
        str_refunds_amount = context.getString(R.string.str_refunds_amount);
        str_refund_success = context.getString(R.string.str_refund_success);
        str_bad_net = context.getString(R.string.str_bad_net);
        str_ask_fail = context.getString(R.string.str_ask_fail);
        str_tips30 = context.getString(R.string.str_tips30);
        str_upload_success = context.getString(R.string.str_upload_success);
        str_table_name = context.getString(R.string.str_table_name) + "：";
        str_service_charge = context.getString(R.string.str_service_charge) + "：";
        str_meal_number = context.getString(R.string.str_meal_number) + "：";
        str_service_fee_included = context.getString(R.string.str_service_fee_included) + "：";
        str_order_type = context.getString(R.string.str_order_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_order_list, container, false);
        // When the fragment was built with the no-argument constructor, the host activity is used
        // instead, and the cast requires it to be a ManageActivity.
        if (context == null) context = (ManageActivity) getActivity();
        // Views and the adapter have to exist before askData runs, because it changes their
        // visibility and notifies the adapter.
        initView(view);
        initDialog();
        askData();
        return view;
    }

    private void initView(View parentView) {
        iv_help = (ImageView) parentView.findViewById(R.id.iv_help);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
        iv_progress = (ImageView) parentView.findViewById(R.id.iv_progress);
        tv_prompt = (TextView) parentView.findViewById(R.id.tv_prompt);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_order_divider));
        recyclerView.addItemDecoration(decoration);
        CommonUtils.setUpOverScroll(recyclerView);
        // The adapter is given orderBeans and this fragment, so a row action can come back to
        // goToSeeDetails or uploadLocalOrder.
        adapter = new LocalOrderAdapter(context, this, null, orderBeans);
        recyclerView.setAdapter(adapter);
        addClickListener(iv_help);
        addClickListener(tv_prompt);
    }

    private void initDialog() {
        waitDialog = new WaitDialog(context);
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                try {
                    // flag is the row index; an index out of range throws, the catch below
                    // swallows it, and nothing is stored.
                    OrderHistoryResponse.OrderBean bean = orderBeans.get(flag);
                    // Status 5 marks an order refunded on the device; uploadLocalOrder later sends
                    // status-5 orders through the refund endpoint rather than createOrder.
                    bean.order_status = 5;
                    bean.tuikuan_username = sessionManager.getValue("publishedname");
                    bean.defect_store_enterdate = sdf.format(new Date());

                    // Rebuilds the refund line (msg3) the same way setMsg does, so the row shows
                    // the operator and time without reloading from the database; the amount part
                    // appears only for status 6.
                    if (bean.order_status == 5 || bean.order_status == 6) {
                        StringBuffer hideStrings = new StringBuffer();
                        if (bean.tuikuan_username != null && bean.tuikuan_username.trim().length() > 0) {
                            CommonUtils.appendKeyValue(hideStrings, str_refunds_operator, "" + bean.tuikuan_username, false);//退款操作人：XX
                        }
                        if (bean.defect_store_enterdate != null && bean.defect_store_enterdate.trim().length() > 0 && !bean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                            if (hideStrings.length() > 0) hideStrings.append("&#12288;");
                            CommonUtils.appendKeyValue(hideStrings, str_refunds_time, "" + bean.defect_store_enterdate, false);//退款时间：XX
                        }
                        if (bean.order_status == 6) {//只有退款才会显示
                            if (hideStrings.length() > 0) hideStrings.append("&#12288;");
                            CommonUtils.appendKeyValue(hideStrings, str_refunds_amount, "" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(bean.defect_cust_org_price), false);//退款金额：XX
                        }
                        bean.msg3 = hideStrings.toString();
                        hideStrings.setLength(0);
                    }
                    // Only the changed row is redrawn; its position is looked up again rather than
                    // taken from flag.
                    adapter.notifyItemChanged(orderBeans.indexOf(bean));
                    // Stores the new status, operator name, operator id and refund time on the
                    // stored row, which is found by store id and createTime.
                    DBReserveUtils.updateOfflineOrder(context, CommonFileds.currentStore.stores_id, bean.createTime, bean.order_status, bean.tuikuan_username, sessionManager.getValue("id_user"), bean.defect_store_enterdate);
                    //返还已经使用的菜金券
                    if (bean.card_info != null && bean.card_info.size() > 0) {
                        // Each coupon used by the order is given back by passing its sn, voucher
                        // id and base_price to updateVoucher.
                        for (OrderHistoryResponse.CardInfo info : bean.card_info) {
                            CreateOrderRequest.MyCardBean c = new CreateOrderRequest.MyCardBean();
                            c.sn = info.sn;
                            c.use_price = info.base_price;
                            c.user_voucher_id = info.user_voucher_id;
                            DBPosUtils.updateVoucher(context, c, false);
                        }
                    }
                } catch (Exception e) {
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

    private void addClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                // Opens the help page for the order list.
                context.helpDialog.showDialog(CommonFileds.URL_ORDER_LIST);
                break;
            case R.id.tv_prompt:
                // Tapping the empty-list prompt loads the list again.
                askData();
                break;
        }
    }

    /**
     * getData runs on the calling thread, so the list is fully loaded before the visibility checks
     * below, and those checks decide the final state of the progress image, the list and the
     * prompt.
     */
    public void askData() {
        // 显示进度，数据展示框不显示
        recyclerView.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        tv_prompt.setVisibility(View.GONE);

        orderBeans.clear();
        adapter.notifyDataSetChanged();
        // With no current store nothing is loaded, so the prompt shows and a count of 0 is
        // reported.
        if (CommonFileds.currentStore != null) {
            getData(CommonFileds.currentStore.stores_id);
        }

        //有数据显示列表，无数据显示提示
        if (orderBeans.size() > 0) {
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
        //告知本地订单数量
        context.manageFragment.updateLocalOrderCount(orderBeans.size());
    }

    private void getData(int stores_id) {
        // getLastDao is tried first, and a new DAO is created only if it returns null.
        Dao<LocalModeOrderBean, Long> dao = DataBaseHelper.getInstance(context).getLastDao(LocalModeOrderBean.class);
        List<LocalModeOrderBean> localModeOrders = null;
        // Any failure while building the DAO or running the query leaves localModeOrders null, and
        // that empties the list in the else branch.
        try {
            if (dao == null) dao = DataBaseHelper.getInstance(context).createDao(LocalModeOrderBean.class, System.currentTimeMillis());
            QueryBuilder<LocalModeOrderBean, Long> builder = dao.queryBuilder();
            builder.where().eq("stores_id", stores_id);
            localModeOrders = builder.query();
        } catch (Exception e) {
        }
        if (localModeOrders != null && localModeOrders.size() > 0) {
            // Reverses the order the query returned the rows in before they are added.
            Collections.reverse(localModeOrders);
            for (LocalModeOrderBean localModeOrder : localModeOrders) {
                OrderHistoryResponse.OrderBean bean = CommonUtils.packageOrderBean(localModeOrder);
                // Rows that packageOrderBean cannot turn into a bean are skipped, so the list can
                // be shorter than the number of stored rows.
                if (bean == null) continue;
                //添加创建时间
                bean.createTime = localModeOrder.createTime;
                setMsg(bean);
                orderBeans.add(bean);
            }
        } else {
            orderBeans.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills msg1 with the header (order number, ids, optional wait number, order type, pay time,
     * cashier, till, payment), msg2 with the member or table line, totals, adjustments and paid
     * amount, msg3 with the refund line for status 5 or 6, and innerGoodsNameStr for each set
     * meal; a single buffer is emptied with setLength(0) and reused for each part.
     */
    private void setMsg(OrderHistoryResponse.OrderBean orderBean) {
        // Makes the coupon total non-negative before it is used; for example, total_price 90 with
        // card_all_price -10 shows a total of 100 and a coupon of minus 10.
        orderBean.card_all_price = Math.abs(orderBean.card_all_price);
        StringBuffer msg1 = new StringBuffer();
        StringBuffer msg3 = new StringBuffer();
        //订单号：
        CommonUtils.appendKeyValue(msg1, str_order_sn, orderBean.parent_order_sn, false);//订单号：XXX
        // Lines are HTML fragments: &#12288; is an ideographic space that separates fields, and
        // <br/> starts a new row.
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_order_id + "：", orderBean.parent_order_id + "", false);//订单ID：XXX

        // The wait number is shown only when it is positive.
        if (orderBean.wait_num > 0) {
            msg1.append("&#12288;");
            CommonUtils.appendKeyValue(msg1, str_wait_num + "：", orderBean.wait_num + "", false);//用餐时排队的唯一数字标记
        }
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_dialogue_id + "：", orderBean.pos_history_id + "", false);//唯一通讯ID：XXX
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_order_type + "：", orderBean.order_type, false);//订单类型：XXX

        msg1.append("<br/>");
        CommonUtils.appendKeyValue(msg1, str_pay_time, orderBean.pay_success_date, false);//支付时间：XX
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_cashier + "：", orderBean.cashier_username, false);//收银员：XX
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_pos + "：", orderBean.pos_name, false);//收银机：XX
        msg1.append("&#12288;");
        CommonUtils.appendKeyValue(msg1, str_payment + "：", orderBean.pay_name, false);//付款方式：XX
        orderBean.msg1 = msg1.toString();
        msg1.setLength(0);
        // For buyer type 1 the member label is always written, with an empty value when the name
        // is blank.
        if (orderBean.pos_buyer_type == 1) {
            if (orderBean.buyer_name != null && orderBean.buyer_name.trim().length() > 0) {
                CommonUtils.appendKeyValue(msg1, str_member_name + "：", "" + orderBean.buyer_name, false);//客户姓名：XX
            } else {
                CommonUtils.appendKeyValue(msg1, str_member_name + "：", "", false);//客户姓名：XX
            }
        }
        // The table name and meal number are shown only when the order has a table flag and table
        // details.
        if (orderBean.table_flag != 0 && orderBean.tangshi_arr != null) {
            if (msg1.length() > 0) msg1.append("&#12288;");
            CommonUtils.appendKeyValue(msg1, str_table_name, orderBean.tangshi_arr.table_name + "", false);//台桌名称
            msg1.append("&#12288;");
            String mealNum = orderBean.tangshi_arr.table_flag_sn;
            String four = "";
            try {
                // The meal number is the last four characters of table_flag_sn, for example
                // "A1230045" gives "0045"; a shorter or null value throws, and the catch leaves it
                // empty.
                four = mealNum.substring(mealNum.length() - 4);
            } catch (Exception e) {
            }
            CommonUtils.appendKeyValue(msg1, str_meal_number, four + "", false);//取餐叫号
        }
        // A line break is added only when a member or table field was written, so the total always
        // starts on its own row.
        if (msg1.length() > 0) msg1.append("<br/>");
        //总计：
        CommonUtils.appendKeyValue(msg1, str_total_money2 + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.total_price + orderBean.card_all_price), false);//总计：XX
        //服务费
        if (orderBean.table_flag != 0) {// 如果有台桌id，服务费显示
            // Orders with a table flag also show the service charge included in that total, inside
            // full-width brackets.
            msg1.append("（");
            CommonUtils.appendKeyValue(msg1, str_service_fee_included, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.service_charge_price), false);//（服务费：XX）
            msg1.append("）");
        }

        // The adjustments start a new row, and each one after the first checks whether the row is
        // still empty (ends with the break) before adding a separator.
        msg1.append("<br/>");
        //菜金券
        if (orderBean.card_all_price != 0) {
            if (orderBean.card_all_price > 0)
                CommonUtils.appendKeyValue(msg1, str_cash_coupon, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), false);//（菜金券：-XX）
            else
                CommonUtils.appendKeyValue(msg1, str_cash_coupon, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.card_all_price), false);//（菜金券：XX）
        }
        //折扣金额
        if (orderBean.card_discount > 0) {
            msg1.append("&#12288;");
            CommonUtils.appendKeyValue(msg1, str_deduct, CommonUtils.doubleToString2(orderBean.card_discount) + "%", false);//折扣：XX
        }
        //抹零金额
        if (orderBean.round_price != 0) {
            if (!msg1.toString().endsWith("<br/>")) msg1.append("&#12288;");
            // A positive rounding is shown as it is; a negative one is shown as a minus sign
            // followed by its absolute value.
            if (orderBean.round_price > 0)
                CommonUtils.appendKeyValue(msg1, str_zero, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.round_price), false);//抹零：XX
            else
                CommonUtils.appendKeyValue(msg1, str_zero, "-" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(Math.abs(orderBean.round_price)), false);//抹零：-XX
        }
        //刷卡
        if (orderBean.pay_pos_type == 1) {
            //刷卡手续费
            if (orderBean.pos_charge > 0) {
                if (!msg1.toString().endsWith("<br/>")) msg1.append("&#12288;");
                CommonUtils.appendKeyValue(msg1, str_charge + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_charge), false);//刷卡手续费：XX
            }
            //找零
            if (orderBean.pos_give_change > 0) {
                if (!msg1.toString().endsWith("<br/>")) msg1.append("&#12288;");
                CommonUtils.appendKeyValue(msg1, str_change2, CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.pos_give_change), false);//找零：XX
            }
        }

        // The paid amount is total_price, the same value the total line adds the coupon to.
        if (!msg1.toString().endsWith("<br/>")) msg1.append("&#12288;");
        //实收金额
        CommonUtils.appendKeyValue(msg1, str_paid_amount + "：", CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.total_price), false);
        orderBean.msg2 = msg1.toString();

        // For other statuses msg3 is not set here and keeps whatever the packaged bean already
        // had.
        if (orderBean.order_status == 5 || orderBean.order_status == 6) {
            if (orderBean.tuikuan_username != null && orderBean.tuikuan_username.trim().length() > 0) {
                CommonUtils.appendKeyValue(msg3, str_refunds_operator, "" + orderBean.tuikuan_username, false);//退款操作人：XX
            }
            if (orderBean.defect_store_enterdate != null && orderBean.defect_store_enterdate.trim().length() > 0 && !orderBean.defect_store_enterdate.equals("0000-00-00 00:00:00")) {
                if (msg3.length() > 0) msg3.append("&#12288;");
                CommonUtils.appendKeyValue(msg3, str_refunds_time, "" + orderBean.defect_store_enterdate, false);//退款时间：XX
            }
            if (orderBean.order_status == 6) {//只有退款才会显示
                if (msg3.length() > 0) msg3.append("&#12288;");
                CommonUtils.appendKeyValue(msg3, str_refunds_amount, "" + CommonFileds.currentStore.currency1 + CommonUtils.doubleToString(orderBean.defect_cust_org_price), false);//退款金额：XX
            }
            orderBean.msg3 = msg3.toString();
            msg3.setLength(0);
        }
        msg1.setLength(0);
        // Set meal parts are joined with "/" and the last slash is removed, for example Rice and
        // Soup give "Rice/Soup"; an empty list gives an empty string.
        if (orderBean.items != null) {
            for (OrderHistoryResponse.OrderGoodsBean bean : orderBean.items) {
                if (bean.is_set_meal == 1 && bean.set_meal_list != null) {
                    msg1.setLength(0);
                    for (OrderHistoryResponse.InnerOrderGoodsBean set_meal : bean.set_meal_list) {
                        msg1.append(set_meal.goods_name);
                        msg1.append("/");
                    }
                    if (msg1.toString().endsWith("/")) msg1.setLength(msg1.length() - 1);
                    bean.innerGoodsNameStr = msg1.toString();
                }
            }
        }
    }

    /**
     * Opens the details screen with this bean, an empty order message and isLocalOrder true.
     */
    public void goToSeeDetails(OrderHistoryResponse.OrderBean bean) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("orderBean", bean);
        intent.putExtra("orderMsg", "");
        intent.putExtra("isLocalOrder", true);
        context.startActivity(intent);
    }

    // 上传本地订单
    public void uploadLocalOrder(final OrderHistoryResponse.OrderBean bean) {
        // Without a network connection it shows a toast and returns before the wait dialog is
        // shown.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        // The request is rebuilt from the order JSON stored in the row, not from the display bean;
        // if the row is gone, a toast is shown and the dialog closed.
        LocalModeOrderBean localModeOrderBean = DBReserveUtils.getOfflineOrder(context, bean.store_id, bean.createTime);
        if (localModeOrderBean == null) {
            MyToast.showToastInCenter(context, str_tips30);
            waitDialog.dismiss();
            return;
        }

        try {
            Gson gson = new Gson();
            CreateOrderRequest r = gson.fromJson(localModeOrderBean.orderJson, CreateOrderRequest.class);
            //请求服务器
            if (localModeOrderBean.order_status == 5) {
                r.userid = localModeOrderBean.tuikuan_userid;//换为离线模式退款订单的退款人
                mAPIService.uploadRefundedOrder(sessionId, r).enqueue(new Callback<UploadRefundedOrder.UploadRefundedOrderResponse>() {
                    @Override
                    public void onResponse(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Response<UploadRefundedOrder.UploadRefundedOrderResponse> response) {
                        // The wait dialog is closed first, whatever the result is.
                        waitDialog.dismiss();
                        if (response != null) {
                            UploadRefundedOrder.UploadRefundedOrderResponse r = response.body();
                            if (r != null) {
                                // Any status other than -5 or 1 is a rejected upload (for example
                                // an order the server already has): the stored order JSON and the
                                // server message go to a text file under the crash-log path, then
                                // operateSuccess deletes the local copy and shows the server
                                // message, so that file is the only record left of a rejected
                                // refund upload.
                                if (r.status == -5) {
                                    // Status -5 sends the user to log in again and keeps the order
                                    // stored so it can be uploaded later.
                                    CommonUtils.reLogin(context);
                                } else if (r.status == 1) {
                                    operateSuccess(bean, str_upload_success);
                                } else {
                                    // The failure file holds the time, the store name, the server
                                    // message and the raw order JSON, and is named from
                                    // pos_history_id and parent_order_id.
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                    if (CommonFileds.currentStore != null)
                                        stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                    stringBuffer.append("上传本地退款订单失败：" + r.msg + "\n");
                                    stringBuffer.append(localModeOrderBean.orderJson);
                                    FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + bean.pos_history_id + "-" + bean.parent_order_id + ".txt");
                                    operateSuccess(bean, str_ask_fail + "\n" + r.msg + "\n" + bean.parent_order_id);
                                }
                            } else {
                                // A response with no body (for example an HTTP error) keeps the
                                // order stored and shows the HTTP message with the order id.
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message() + "\n" + bean.parent_order_id);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadRefundedOrder.UploadRefundedOrderResponse> call, Throwable t) {
                        // A network failure keeps the order stored, so it can be retried from the
                        // list.
                        MyToast.showToastInCenter(context, t.getMessage());
                        waitDialog.dismiss();
                    }
                });
            } else {
                // Every other status is uploaded as a new order through createOrder.
                mAPIService.createOrder(sessionId, r).enqueue(new Callback<CreateOrderResponse>() {
                    @Override
                    public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                        waitDialog.dismiss();
                        if (response != null) {
                            CreateOrderResponse r = response.body();
                            if (r != null) {
                                if (r.status == -5) {
                                    CommonUtils.reLogin(context);
                                } else if (r.status == 1) {
                                    if (CommonFileds.currentPos != null) {
                                        // On success the current till's cash total is replaced
                                        // with the cash_sum from the server.
                                        CommonFileds.currentPos.cash_sum = r.cash_sum;
                                    }
                                    operateSuccess(bean, str_upload_success);
                                } else {
                                    // A rejection is handled the same way as in the refund branch:
                                    // it is written to a file, then the local order is removed.
                                    StringBuffer stringBuffer = new StringBuffer();
                                    stringBuffer.append(sdf.format(new Date()) + "\n\n");
                                    if (CommonFileds.currentStore != null)
                                        stringBuffer.append(CommonFileds.currentStore.stores_name + "\n");
                                    stringBuffer.append("上传本地订单失败：" + r.msg + "\n");
                                    stringBuffer.append(localModeOrderBean.orderJson);
                                    FileUtils.writeTxtToFile(stringBuffer.toString(), FILEPATH, "json-" + bean.pos_history_id + "-" + bean.parent_order_id + ".txt");
                                    operateSuccess(bean, str_ask_fail + "\n" + r.msg + "\n" + bean.parent_order_id);
                                }
                            } else {
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + response.message() + "\n" + bean.parent_order_id);
                            }
                        } else {
                            MyToast.showToastInCenter(context, str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                        MyToast.showToastInCenter(context, t.getMessage());
                        waitDialog.dismiss();
                    }
                });
            }

        } catch (Exception e) {
            // JSON parse errors and any error while sending the request end here; the order stays
            // stored and the dialog is closed.
            MyToast.showToastInCenter(context, e.getMessage());
            waitDialog.dismiss();
        }
    }

    /**
     * Called both after a successful upload and after a server rejection: it deletes the stored
     * row by createTime, removes the bean from the list by equality, redraws the list, shows msg
     * and reports the new count.
     */
    private void operateSuccess(OrderHistoryResponse.OrderBean orderBean, String msg) {
        DBReserveUtils.deleteOfflineOrder(context, orderBean.createTime);
        orderBeans.remove(orderBean);
        adapter.notifyDataSetChanged();

        //隐藏进度
        iv_progress.setVisibility(View.GONE);
        //有数据显示列表，无数据显示提示
        if (orderBeans.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
        }
        MyToast.showToastInCenter(context, msg);
        //告知本地订单数量
        context.manageFragment.updateLocalOrderCount(orderBeans.size());
    }
}
