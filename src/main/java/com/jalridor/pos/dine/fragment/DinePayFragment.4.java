package com.jalridor.pos.dine.fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.OrderVoucherAdapter;
import com.jalridor.pos.manage.adapter.SeperatePaymentAdapter;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintStampaAdapter;
import com.jalridor.pos.order.adapter.PrintStampaGroupAdapter;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.view.MyListView;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pay step for a dine-in table. Implements GPAPInterface so it can receive callbacks from the
 * shared GPAPTcpClient, which is registered in onCreateView.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    private CounterAdapter counterAdapter;

    private LinearLayout ll_right_step;
    private ListView listView;
    private LinearLayout ll_service_charge_left, ll_should_pay_left, ll_zero_left;
    private TextView tv_right, tv_pay_complete;
    private ScrollView left_scrollView;
    private LinearLayout ll_all, ll_seperate_msg;
    private RelativeLayout re_receipt;
    private TextView tv_all;
    private ImageView iv_native_scan;
    private TextView tv_print;
    private LinearLayout ll_total_left, ll_store_deduction_amount_left, ll_member_card_amount_left;

    private SeperatePaymentAdapter seperatePaymentAdapter;
    private ListView lv_print, lv_seperate_msg;
    private PayTypeAdapter payTypeAdapter;

    private LinearLayout ll_member, ll_zero, ll_set_money;
    private TextView tv_set_money;
    private TextView tv_service_charge_left, tv_should_pay_left, tv_member_card_amount_left;

    private RecyclerView rv_counter;

    private ImageView iv, iv_member, iv_property_status, iv_add_voucher, iv_share_voucher, iv_member_card;
    private TextView tv3;

    private TextView tv_cancel_order1;
    private LinearLayout ll_input;

    private ListView lv_coupon, lv_stampa, lv_seperate_pay;

    private LinearLayout rootView;

    private SeperatePaymentAdapter seperateAdapter;

    private TextView tv_product_f, tv_quantity_specification_f, tv_money_f, tv_print_total;
    private PrintAdapter printAdapter;

    private PrintStampaAdapter stampaAdapter;

    private PrintStampaGroupAdapter stampaGroupAdapter;
    private PrintCouponAdapter couponAdapter;

    public TextView tv_LocalInfo;
    private ScrollView scrollView_print;
    private TextView btn_reTcpClient, btn_reLocalClient;
    private LinearLayout ll_use_member_card;

    private RelativeLayout re_service_charge;
    private TextView tv_service, tv_print_charge_str, tv_print_change_str, tv_paid_amount_str, tv_service_charge;
    private TextView tv_print_charge, tv_print_change, tv_paid_amount;
    private TextView tv_print_average;
    private TextView tv1, tv2;
    private ScrollView sl_member_part;
    private LinearLayout ll_property;
    private TextView tv_property;
    private MyListView lv_property;

    private LinearLayout ll_member_msg, ll_customer_msg;
    private MyListView lv_member_msg, lv_customer_msg;

    private MsgAdapter msgAdapter_member, msgAdapter_customer;

    private LinearLayout ll_member_bt;
    private TextView tv_associated_member, tv_new_member;

    private OrderVoucherAdapter memberVoucherAdapter, orderVoucherAdapter;

    private LinearLayout ll_give_vouchers;
    public LinearLayout ll_give_voucher_count, ll_transfer_mode;
    private MyListView lv_give_vouchers;
    public TextView tv_give_voucher_count;
    private LinearLayout ll_coupon, ll_stampa;

    private TextView tv_coupon, tv_right_print;

    private LinearLayout ll_member_name, ll_card_balance;
    private TextView tv_member_name, tv_card_balance;

    private TextView tv_service_fee;
    private int barCodeWidth, barCodeHeight;

    private GPAPTcpClient gpapTcpClient = null;
    private String gpapIp = null, gpapPort = null;

    private ScrollView scrollview;

    private SessionManager sessionManager;
    private String nowTime, ahrcuSignInTime, batchNo;

    private LinearLayout ll_left, ll1, ll2, ll_scrollview, ll_seperate_pay;
    private TextView tv_left, tv_member, tv_msg, tv_sec, tv_prompt, tv_receipt_pic_count, tv_search_result;
    private TextView tv_cancel_countdown, tv_cancel_order, tv_cancel_pay, tv_create_no_pay;
    private TextView tv_should_pay, tv_should_pay_str, tv_charge_cash, tv_charge_cash_str, tv_change, tv_change_str;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dine_pay, container, false);
        sessionManager = SessionManager.getInstance(getActivity());
        setWeight(rootView, R.id.listView, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);

        // this.rootView is the inner LinearLayout with id rootView, not the inflated view held by
        // the local variable of the same name. The click listener at the end goes on the inner
        // one, while the inflated view is what this method returns.
        this.rootView = (LinearLayout) rootView.findViewById(R.id.rootView);
        ll_seperate_msg = (LinearLayout) rootView.findViewById(R.id.ll_seperate_msg);
        lv_seperate_msg = (ListView) rootView.findViewById(R.id.lv_seperate_msg);

        //set money and counter
        ll_input = (LinearLayout) rootView.findViewById(R.id.ll_input);
        ll_set_money = (LinearLayout) rootView.findViewById(R.id.ll_set_money);
        tv_set_money = (TextView) rootView.findViewById(R.id.tv_set_money);
        rv_counter = (RecyclerView) rootView.findViewById(R.id.rv_counter);

        //set items heights
        int rvHeight = (int) (CommonFileds.screenHeight * 0.42F);
        int itemSpace = (int) CommonUtils.dp2px(dineActivity, 5);
        // Half the gap goes on each side, so two neighbours carrying this margin sit a full
        // itemSpace apart. For example, 5 dp at density 2 gives itemSpace 10 and itemHalfSpace 5.
        int itemHalfSpace = itemSpace / 2;
        // square grid: as many columns as the square root of the counter count
        int spanCount = (int) (Math.sqrt(counterBeans.size()));
        // counterBeans must not be empty: with no entries spanCount is 0 and this integer division
        // throws ArithmeticException. Worked example: rvHeight 806, itemSpace 10 and 9 counters
        // (spanCount 3) give (806 - 30) / 3 = 258 pixels per item. The height only fits as many
        // rows as columns, so a count that is not a perfect square (10 gives 3 columns but 4 rows)
        // needs more height than rvHeight.
        int itemHeight = (rvHeight - itemSpace * spanCount) / spanCount;

        barCodeWidth = CommonFileds.screenWidth / 5;
        // The barcode is one fifth of the screen width wide and 50 dp times 1.5 (75 dp) high. For
        // example, a screen width of 1920 gives a width of 384.
        barCodeHeight = (int) ((CommonUtils.dp2px(dineActivity, 50)) * 1.5);

        //set money
        setLinearLayoutParams(ll_set_money, -2, -2, itemHalfSpace);
        ((LinearLayout.LayoutParams) ll_set_money.getLayoutParams()).setMargins(itemHalfSpace, itemHalfSpace, itemHalfSpace, itemHalfSpace);

        // Width and height are both rvHeight, which keeps the grid square.
        setLinearLayoutParams(rv_counter, rvHeight, rvHeight, itemHalfSpace);

        //seperatePayment
        seperatePaymentAdapter = new SeperatePaymentAdapter(dineActivity, dineActivity.str_rmb_flag, true);
        lv_seperate_msg.setAdapter(seperatePaymentAdapter);
        CommonUtils.setUpOverScroll(lv_seperate_msg);

        //item layout
        rv_counter.setLayoutManager(new GridLayoutManager(dineActivity, spanCount));
        // itemHeight and itemHalfSpace are computed above, so the layout math has to run before
        // this adapter is built.
        counterAdapter = new CounterAdapter(dineActivity, rv_counter, counterBeans, itemHeight, itemHalfSpace);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);

        //member
        iv_member = (ImageView) rootView.findViewById(R.id.iv_member);
        tv_member = (TextView) rootView.findViewById(R.id.tv_member);
        ll_member = (LinearLayout) rootView.findViewById(R.id.ll_member);
        // The member icon is a square at 85% of a counter item's height. The member panel is 75%
        // of rvHeight wide and one item high.
        int itemWidth = (int) (itemHeight * 0.85F);
        setLinearLayoutParams(iv_member, itemWidth, itemWidth, 0);
        setLinearLayoutParams(ll_member, (int) (rvHeight * 0.75), itemHeight, itemHalfSpace);
        updateShowMember();
        // updateShowMember fills the panel first, and the panel then stays hidden. It still gets a
        // click listener and ripple below, so showing it later only takes a visibility change.
        ll_member.setVisibility(View.GONE);

        ll_left = (LinearLayout) rootView.findViewById(R.id.ll_left);
        tv_left = (TextView) rootView.findViewById(R.id.tv_left);
        tv_cancel_pay = (TextView) rootView.findViewById(R.id.tv_cancel_pay);
        tv_cancel_countdown = (TextView) rootView.findViewById(R.id.tv_cancel_countdown);
        tv_pay_complete = (TextView) rootView.findViewById(R.id.tv_pay_complete);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        ll_right_step = (LinearLayout) rootView.findViewById(R.id.ll_right_step);
        tv_right = (TextView) rootView.findViewById(R.id.tv_right);
        tv_right_print = (TextView) rootView.findViewById(R.id.tv_right_print);
        tv_cancel_order = (TextView) rootView.findViewById(R.id.tv_cancel_order);
        tv_cancel_order1 = (TextView) rootView.findViewById(R.id.tv_cancel_order1);
        tv_create_no_pay = (TextView) rootView.findViewById(R.id.tv_create_no_pay);
        view_pay = rootView.findViewById(R.id.view_pay);


        left_scrollView = (ScrollView) rootView.findViewById(R.id.left_scrollView);
        view_member_card_msg = rootView.findViewById(R.id.view_member_card_msg);
        ll_member_name = (LinearLayout) rootView.findViewById(R.id.ll_member_name);
        ll_card_balance = (LinearLayout) rootView.findViewById(R.id.ll_card_balance);
        ll_use_member_card = (LinearLayout) rootView.findViewById(R.id.ll_use_member_card);
        tv_member_name = (TextView) rootView.findViewById(R.id.tv_member_name);
        tv_card_balance = (TextView) rootView.findViewById(R.id.tv_card_balance);
        iv_member_card = (ImageView) rootView.findViewById(R.id.iv_member_card);
        view_stampa_msg = rootView.findViewById(R.id.view_stampa_msg);
        tv_stampa_msg_title = (TextView) rootView.findViewById(R.id.tv_stampa_msg_title);
        tv_stampa_msg = (TextView) rootView.findViewById(R.id.tv_stampa_msg);

        tv_service_fee = (TextView) rootView.findViewById(R.id.tv_service_fee);
        tv_service_fee.setVisibility(View.GONE);
        ll_total_left = (LinearLayout) rootView.findViewById(R.id.ll_total_left);
        ll_service_charge_left = (LinearLayout) rootView.findViewById(R.id.ll_service_charge_left);
        ll_store_deduction_amount_left = (LinearLayout) rootView.findViewById(R.id.ll_store_deduction_amount_left);
        ll_zero_left = (LinearLayout) rootView.findViewById(R.id.ll_zero_left);
        ll_member_card_amount_left = (LinearLayout) rootView.findViewById(R.id.ll_member_card_amount_left);
        ll_should_pay_left = (LinearLayout) rootView.findViewById(R.id.ll_should_pay_left);
        tv_total_left = (TextView) rootView.findViewById(R.id.tv_total_left);
        tv_service_charge_left = (TextView) rootView.findViewById(R.id.tv_service_charge_left);
        tv_store_deduction_amount_left = (TextView) rootView.findViewById(R.id.tv_store_deduction_amount_left);
        tv_zero_left = (TextView) rootView.findViewById(R.id.tv_zero_left);
        tv_member_card_amount_left = (TextView) rootView.findViewById(R.id.tv_member_card_amount_left);
        tv_should_pay_left = (TextView) rootView.findViewById(R.id.tv_should_pay_left);
        listView = (ListView) rootView.findViewById(R.id.listView);
        re_receipt = (RelativeLayout) rootView.findViewById(R.id.re_receipt);
        tv_receipt_pic_count = (TextView) rootView.findViewById(R.id.tv_receipt_pic_count);
        CommonUtils.setUpOverScroll(left_scrollView);

        setTransferMode(rootView);

        ll1 = (LinearLayout) rootView.findViewById(R.id.ll1);
        ll2 = (LinearLayout) rootView.findViewById(R.id.ll2);
        tv_should_pay_str = (TextView) rootView.findViewById(R.id.tv_should_pay_str);
        tv_charge_cash_str = (TextView) rootView.findViewById(R.id.tv_charge_cash_str);
        tv_change_str = (TextView) rootView.findViewById(R.id.tv_change_str);
        tv_should_pay = (TextView) rootView.findViewById(R.id.tv_should_pay);
        tv_charge_cash = (TextView) rootView.findViewById(R.id.tv_charge_cash);
        tv_change = (TextView) rootView.findViewById(R.id.tv_change);
        tv_total = (TextView) rootView.findViewById(R.id.tv_total);
        tv_prompt = (TextView) rootView.findViewById(R.id.tv_prompt);

        ll_scrollview = (LinearLayout) rootView.findViewById(R.id.ll_scrollview);
        tv_search_result = (TextView) rootView.findViewById(R.id.tv_search_result);
        webView = (WebView) rootView.findViewById(R.id.webView);
        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);

        view_print = rootView.findViewById(R.id.view_print);
        tv_print = (TextView) rootView.findViewById(R.id.tv_print);
        ll_all = (LinearLayout) rootView.findViewById(R.id.ll_all);
        tv_all = (TextView) rootView.findViewById(R.id.tv_all);
        tv_sec = (TextView) rootView.findViewById(R.id.tv_sec);
        sl_member_part = (ScrollView) rootView.findViewById(R.id.sl_member_part);
        ll_property = (LinearLayout) rootView.findViewById(R.id.ll_property);
        tv_property = (TextView) rootView.findViewById(R.id.tv_property);
        iv_property_status = (ImageView) rootView.findViewById(R.id.iv_property_status);
        lv_property = (MyListView) rootView.findViewById(R.id.lv_property);
        ll_member_msg = (LinearLayout) rootView.findViewById(R.id.ll_member_msg);
        ll_customer_msg = (LinearLayout) rootView.findViewById(R.id.ll_customer_msg);
        lv_member_msg = (MyListView) rootView.findViewById(R.id.lv_member_msg);
        lv_customer_msg = (MyListView) rootView.findViewById(R.id.lv_customer_msg);

        ll_member_bt = (LinearLayout) rootView.findViewById(R.id.ll_member_bt);
        tv_associated_member = (TextView) rootView.findViewById(R.id.tv_associated_member);
        tv_new_member = (TextView) rootView.findViewById(R.id.tv_new_member);
        ll_give_vouchers = (LinearLayout) rootView.findViewById(R.id.ll_give_vouchers);
        ll_give_voucher_count = (LinearLayout) rootView.findViewById(R.id.ll_give_voucher_count);
        tv_give_voucher_count = (TextView) rootView.findViewById(R.id.tv_give_voucher_count);
        iv_add_voucher = (ImageView) rootView.findViewById(R.id.iv_add_voucher);
        iv_share_voucher = (ImageView) rootView.findViewById(R.id.iv_share_voucher);
        lv_give_vouchers = (MyListView) rootView.findViewById(R.id.lv_give_vouchers);

        btn_reTcpClient = (TextView) rootView.findViewById(R.id.btn_reTcpClient);
        btn_reLocalClient = (TextView) rootView.findViewById(R.id.btn_reLocalPrinter);
        tv_LocalInfo = (TextView) rootView.findViewById(R.id.tv_LocalInfo);
        tv_test1 = (TextView) rootView.findViewById(R.id.tv_test1);
        tv_test2 = (TextView) rootView.findViewById(R.id.tv_test2);

        scrollView_print = (ScrollView) rootView.findViewById(R.id.scrollView_print);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv_product_f = (TextView) rootView.findViewById(R.id.tv_product_f);
        tv_quantity_specification_f = (TextView) rootView.findViewById(R.id.tv_quantity_specification_f);
        tv_money_f = (TextView) rootView.findViewById(R.id.tv_money_f);
        lv_print = (ListView) rootView.findViewById(R.id.lv_print);
        tv_total_f = (TextView) rootView.findViewById(R.id.tv_total_f);
        tv_print_total = (TextView) rootView.findViewById(R.id.tv_print_total);
        tv_print_average = (TextView) rootView.findViewById(R.id.tv_print_average);
        ll_coupon = (LinearLayout) rootView.findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) rootView.findViewById(R.id.tv_coupon);
        lv_coupon = (ListView) rootView.findViewById(R.id.lv_coupon);
        ll_stampa = (LinearLayout) rootView.findViewById(R.id.ll_stampa);
        tv_stampa = (TextView) rootView.findViewById(R.id.tv_stampa);
        lv_stampa = (ListView) rootView.findViewById(R.id.lv_stampa);
        ll_zero = (LinearLayout) rootView.findViewById(R.id.ll_zero);
        tv_zero = (TextView) rootView.findViewById(R.id.tv_zero);
        re_service_charge = (RelativeLayout) rootView.findViewById(R.id.re_service_charge);
        tv_service = (TextView) rootView.findViewById(R.id.tv_service);
        tv_print_charge_str = (TextView) rootView.findViewById(R.id.tv_print_charge_str);//charge
        tv_print_change_str = (TextView) rootView.findViewById(R.id.tv_print_change_str);//change
        tv_paid_amount_str = (TextView) rootView.findViewById(R.id.tv_paid_amount_str);//paid amount
        tv_service_charge = (TextView) rootView.findViewById(R.id.tv_service_charge);
        tv_print_charge = (TextView) rootView.findViewById(R.id.tv_print_charge);
        view_print_change = rootView.findViewById(R.id.view_print_change);
        tv_print_change = (TextView) rootView.findViewById(R.id.tv_print_change);
        tv_paid_amount = (TextView) rootView.findViewById(R.id.tv_paid_amount);//实收金额
        tv3 = (TextView) rootView.findViewById(R.id.tv3);
        iv = (ImageView) rootView.findViewById(R.id.iv);

        ll_seperate_pay = (LinearLayout) rootView.findViewById(R.id.ll_seperate_pay);
        lv_seperate_pay = (ListView) rootView.findViewById(R.id.lv_seperate_pay);

        // Receipt preview layout: the service charge row and the average line are shown, and the
        // per-column headers are hidden.
        re_service_charge.setVisibility(View.VISIBLE);
        tv_product_f.setVisibility(View.GONE);
        tv_quantity_specification_f.setVisibility(View.GONE);
        tv_money_f.setVisibility(View.GONE);
        tv_print_average.setVisibility(View.VISIBLE);

        CommonUtils.setUpOverScroll(scrollView_print);

//        setup
        seperateAdapter = new SeperatePaymentAdapter(dineActivity, dineActivity.str_rmb_flag, false);
        printAdapter = new PrintAdapter(dineActivity, new ArrayList<>(), dineActivity.str_rmb_flag);
        couponAdapter = new PrintCouponAdapter(dineActivity, new ArrayList<>());
        stampaAdapter = new PrintStampaAdapter(dineActivity, new ArrayList<>());
        stampaGroupAdapter = new PrintStampaGroupAdapter(dineActivity, new ArrayList<>());
        msgAdapter_member = new MsgAdapter(dineActivity, lv_member_msg);
        msgAdapter_customer = new MsgAdapter(dineActivity, lv_customer_msg);
        memberVoucherAdapter = new OrderVoucherAdapter(dineActivity, this, false);
        orderVoucherAdapter = new OrderVoucherAdapter(dineActivity, this);

        lv_seperate_pay.setAdapter(seperateAdapter);
        lv_print.setAdapter(printAdapter);
        lv_coupon.setAdapter(couponAdapter);
        lv_stampa.setAdapter(stampaGroupAdapter);
        lv_member_msg.setAdapter(msgAdapter_member);
        lv_customer_msg.setAdapter(msgAdapter_customer);
        lv_property.setAdapter(memberVoucherAdapter);
        lv_give_vouchers.setAdapter(orderVoucherAdapter);

        //set visible for different method
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_cancel_pay.setVisibility(View.GONE);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_create_no_pay.setVisibility(View.GONE);

//        pay list
        payTypeAdapter = new PayTypeAdapter(dineActivity, this, payTypes);
        listView.setAdapter(payTypeAdapter);


        // customerBean.currentDineRecord must be set before the view is created; it is
        // dereferenced here and again for the title text. Only pay_type 1 hides the confirm
        // button.
        if (customerBean.currentDineRecord.pay_type == 1) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setVisibility(View.VISIBLE);
        }


        addClickListener(ll_set_money);
        addClickListener(ll_member);
        addClickListener(tv_left);
        addClickListener(tv_right);
        addClickListener(tv_right_print);
        addClickListener(tv_cancel_countdown);
        addClickListener(tv_pay_complete);
        addClickListener(tv_create_no_pay);
        addClickListener(tv_search_result);
        addClickListener(tv_cancel_pay);
        addClickListener(tv_cancel_order);
        addClickListener(tv_cancel_order1);
        addClickListener(ll_transfer_mode);
        addClickListener(re_receipt);

        addClickListener(iv_property_status);
        addClickListener(tv_associated_member);
        addClickListener(tv_new_member);
        addClickListener(iv_add_voucher);
        addClickListener(iv_share_voucher);

        addClickListener(ll_use_member_card);

        showReceiptView(true);

        initRvPrinters(rootView);
        addClickListener(tv_print);
        addClickListener(ll_all);

        addClickListener(btn_reTcpClient);
        addClickListener(btn_reLocalClient);

        addClickListener(tv_test1);
        addClickListener(tv_test2);

        tv_tip.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs after the copy.
                copyMsg(tv_tip);
                return false;
            }
        });

        tv_left.setText(dineActivity.str_back);
        tv_msg.setText(customerBean.currentDineRecord.table_name + " - " + customerBean.currentDineRecord.short_table_flag_sn + "  " + dineActivity.str_pay);
        tv_right.setText(dineActivity.str_sure_pay);
        tv_cancel_order.setText(dineActivity.str_cancel_order);

        tv_should_pay_str.setText(dineActivity.str_should_pay);
        tv_charge_cash_str.setText(dineActivity.str_charge_cash);
        tv_change_str.setText(dineActivity.str_change);
        tv_print.setText(dineActivity.str_print_receipt);
        tv_product_f.setText(dineActivity.str_product);
        tv_quantity_specification_f.setText(dineActivity.str_amount);
        tv_money_f.setText(dineActivity.str_money);
        tv_total_f.setText(dineActivity.str_total);
        tv_coupon.setText(dineActivity.str_cash_coupon);
        tv_service.setText(dineActivity.str_service_charge);
        tv_print_charge_str.setText(dineActivity.str_charge);
        tv_print_change_str.setText(dineActivity.str_change);
        tv_paid_amount_str.setText(dineActivity.str_paid_amount);

        gpapIp = LocalPreference.getInstance(dineActivity).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(dineActivity).getString("gpap_port");
        iv_native_scan = (ImageView) rootView.findViewById(R.id.iv_native_scan);
        // GPAPTcpClient is a shared singleton. The listener is re-pointed to this fragment every
        // time the view is created, but the TCP connection is only set up when none exists yet.
        // Later visits reuse the old connection, and any changed ip or port preferences have no
        // effect on it.
        gpapTcpClient = GPAPTcpClient.getInstance();
        gpapTcpClient.setPayFragmentListener(this);
        if (gpapTcpClient.baseTCPClient == null) {
            if (gpapIp != null) {
                if (gpapPort != null) {
                    // gpap_port must hold digits, otherwise Integer.valueOf throws
                    // NumberFormatException. A missing ip or port only shows a toast and leaves
                    // the client unconnected.
                    gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
                } else {
                    Toast.makeText(dineActivity, dineActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(dineActivity, dineActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }

        nowTime = sdf1.format(new Date());
        ahrcuSignInTime = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        // The stored sign time is compared with equals against the current sdf1 string, so it must
        // be stored in exactly that format. Any mismatch, or a missing batch number, resets the
        // settings and triggers sign-in again.
        if (ahrcuSignInTime == null || !ahrcuSignInTime.equals(nowTime) || batchNo == null) {
            // 清空记录，重新签到
            sessionManager.putSessionInfoSettings("", "0");
            if (payTypes != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    // There is no break, so getAhrcuSignIn runs once for every pay type with
                    // tplpay_id 17, and duplicate entries sign in more than once. A null payTypes
                    // skips sign-in even though the settings were already reset above.
                    if (payTypes.get(i).tplpay_id == 17) {
                        getAhrcuSignIn();
                    }
                }
            }
        }

        // The stored setting must be a numeric string. Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, which aborts view creation.
        baseTraceNo = Integer.parseInt((String) sessionManager.getSettingsDetails().get(""));

        setButtonClickable(true);
        setTvLeftClickAble(true);

        initDialog();

        initWebView();

        // Taps on the background of the inner root layout also reach onClick.
        addClickListener(this.rootView);

        //set clicks
        CommonUtils.setWaterRippleForView(dineActivity, ll_set_money);
        CommonUtils.setWaterRippleForView(dineActivity, ll_member);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_order1);
        CommonUtils.setWaterRippleForView(dineActivity, tv_left);
        CommonUtils.setWaterRippleForView(dineActivity, tv_right);
        CommonUtils.setWaterRippleForView(dineActivity, tv_right_print);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_pay);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_order);
        CommonUtils.setWaterRippleForView(dineActivity, tv_create_no_pay);
        CommonUtils.setWaterRippleForView(dineActivity, tv_cancel_countdown);
        CommonUtils.setWaterRippleForView(dineActivity, tv_pay_complete);
        CommonUtils.setWaterRippleForView(dineActivity, tv_search_result);
        CommonUtils.setWaterRippleForView(dineActivity, tv_print);
        CommonUtils.setWaterRippleForView(dineActivity, ll_all);

        CommonUtils.setWaterRippleForView(dineActivity, btn_reTcpClient);
        CommonUtils.setWaterRippleForView(dineActivity, btn_reLocalClient);

        updateMemberCardMsg();

        return rootView;
    }

}
