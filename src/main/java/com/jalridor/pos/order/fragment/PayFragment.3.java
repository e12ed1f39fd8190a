package com.jalridor.pos.order.fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.RecyclerItemClickListener;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.adapter.PayTypeAdapter;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    public View view_pay;
    private View view_print, view_print_change;
    private TextView tv_left, tv_msg, tv_right, tv_search_result, tv_tip, tv_member, tv_sec, tv_prompt;
    public TextView tv_LocalInfo;
    private TextView tv_right1, tv_right_print, tv_cancel_order, tv_create_no_pay, tv_test1, tv_test2;
    private LinearLayout ll1, ll2;
    private TextView tv_should_pay, tv_should_pay_str, tv_change_str, tv_change;
    private TextView tv_charge_cash, tv_charge_cash_str, tv_service_fee, tv_total;
    private TextView tv_print_charge_str, tv_print_change_str, tv_paid_amount_str;
    private TextView tv_print_charge,tv_print_change, tv_paid_amount;
    private TextView tv_product_f, tv_quantity_specification_f, tv_money_f;
    private TextView tv_print_average, tv_print_total, tv_total_f;
    private TextView tv_print, tv1, tv2,tv3;
    private TextView tv_all, btn_reTcpClient, btn_reLocalClient;
    private TextView tv_coupon;
    private TextView tv_zero;

	private RecyclerView rv_printers, rv_counter;
    private RelativeLayout rl_printers, re_service_charge;
    private ImageView iv_native_scan, iv, iv_member;
    private ListView listView, lv_print, lv_coupon;
    private LinearLayout ll_all, ll_zero, ll_coupon, ll_scrollview, ll_input, ll_member, ll_set_money;
    private ScrollView scrollview, sl_member_part,scrollView_print;

	private WebView webView;
    private PayTypeAdapter payTypeAdapter;
    private PrintAdapter printAdapter;
    private PrintCouponAdapter couponAdapter;
    private CounterAdapter counterAdapter;
    private PrintersAdapter printersAdapter;

	private SessionManager sessionManager;
    public String waitNum;
    private GPAPTcpClient gpapTcpClient;
    private String gpapIp;
    private String gpapPort;
    private String ahrcuSignInTime;
    private String n_print;
    private TextView tv_set_money;

    private String batchNo;
    private String nowTime;
    private int barCodeWidth;
    private int barCodeHeight;

	private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener;
    private ArrayList<PayType> payTypes;
    private ArrayList<CounterBean> counterBeans;
    private SimpleDateFormat sdf1;

    private OrderActivity orderActivity;

	/**
	 * Builds the payment screen. orderActivity, counterBeans, payTypes and sdf1 are read here and
	 * must already be set before the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay, container, false);
		sessionManager = SessionManager.getInstance(getActivity());
        n_print = (String) sessionManager.getSettingsDetails().get("n_print");

        //表格宽度设定 begin
        setWeight(view, R.id.listView, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);
        ll_input = view.findViewById(R.id.ll_input);
        ll_set_money = (LinearLayout) view.findViewById(R.id.ll_set_money);
        tv_set_money = (TextView) view.findViewById(R.id.tv_set_money);
        rv_counter = view.findViewById(R.id.rv_counter);
        // The counter grid's side is 42% of the screen height. A 1000 px screen gives 420 px,
        // which is also the width and height passed to rv_counter below.
        int heightMax = (int) (CommonFileds.screenHeight * 0.42f);
        int margin5 = CommonUtils.dp2px(orderActivity, 5);
        // This is half of the 5 dp margin and is used as the spacing between items. Integer
        // division truncates it: 15 px gives 7.
        int margin5_1 = margin5 / 2;
        // The counter grid is square: the column count is the integer square root of the item
        // count. For example, 9 or 10 items both give 3 columns. An empty counterBeans gives 0,
        // and the next line then divides by zero.
        int spanCount = (int) Math.sqrt(counterBeans.size());
        // Each cell gets an equal share of the square's side after the margins. For example,
        // heightMax 420 px, margin5 10 px and 3 columns give (420 - 30) / 3 = 130 px per item.
        int itemWidth = (heightMax - margin5 * spanCount) / spanCount;
        // The barcode is a fifth of the screen width, so 1080 px gives 216. Its height is 50 dp
        // scaled by 1.5.
        barCodeWidth = CommonFileds.screenWidth / 5;
        barCodeHeight = (int) (CommonUtils.dp2px(orderActivity, 50) * 1.5);
        setLinearLayoutParams(ll_set_money,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                margin5_1);
        ((LinearLayout.LayoutParams) ll_set_money.getLayoutParams()).setMargins(margin5_1, margin5_1, margin5_1, margin5_1);
        setLinearLayoutParams(rv_counter,
                heightMax,
                heightMax,
                margin5_1);

        rv_counter.setLayoutManager(new GridLayoutManager(orderActivity,  spanCount));
        counterAdapter = new CounterAdapter(orderActivity, rv_counter, counterBeans, itemWidth, margin5_1);
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);


        //会员控件
        iv_member = (ImageView) view.findViewById(R.id.iv_member);
        tv_member = (TextView) view.findViewById(R.id.tv_member);
        ll_member = (LinearLayout) view.findViewById(R.id.ll_member);
        // The member icon is 85% of a counter cell. A 130 px cell gives 110 px, because the cast
        // truncates 110.5.
        int memberDefaultWidth = (int) (itemWidth * 0.85f);
        setLinearLayoutParams(iv_member,
                memberDefaultWidth,
                memberDefaultWidth,
                0);
        // The member panel is sized from the same heightMax and itemWidth as the counter grid, so
        // both scale together.
        setLinearLayoutParams(ll_member,
                (int) ((heightMax) * 0.75),
                itemWidth,
                margin5_1);

        // The member view is refreshed first and then hidden, so it already holds current content
        // when it is shown later.
        updateShowMember();
        ll_member.setVisibility(View.GONE);

        //支付控件
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right1 = (TextView) view.findViewById(R.id.tv_right1);
        tv_right_print = (TextView) view.findViewById(R.id.tv_right_print);
        tv_cancel_order = (TextView) view.findViewById(R.id.tv_cancel_order);
        tv_create_no_pay = (TextView) view.findViewById(R.id.tv_create_no_pay);
        view_pay = (View) view.findViewById(R.id.view_pay);
        listView = (ListView) view.findViewById(R.id.listView);
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        tv_should_pay_str = (TextView) view.findViewById(R.id.tv_should_pay_str);
        tv_charge_cash_str = (TextView) view.findViewById(R.id.tv_charge_cash_str);
        tv_change_str = (TextView) view.findViewById(R.id.tv_change_str);
        tv_should_pay = (TextView) view.findViewById(R.id.tv_should_pay);
        tv_charge_cash = (TextView) view.findViewById(R.id.tv_charge_cash);
        tv_change = (TextView) view.findViewById(R.id.tv_change);
        tv_service_fee = (TextView) view.findViewById(R.id.tv_service_fee);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        ll_scrollview = (LinearLayout) view.findViewById(R.id.ll_scrollview);
        tv_search_result = (TextView) view.findViewById(R.id.tv_search_result);
        webView = (WebView) view.findViewById(R.id.webView);
        iv_native_scan = (ImageView) view.findViewById(R.id.iv_native_scan);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        view_print = (View) view.findViewById(R.id.view_print);
        tv_print = (TextView) view.findViewById(R.id.tv_print);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_sec = (TextView) view.findViewById(R.id.tv_sec);
        sl_member_part = (ScrollView) view.findViewById(R.id.sl_member_part);
        btn_reTcpClient = (TextView) view.findViewById(R.id.btn_reTcpClient);
        btn_reLocalClient = (TextView) view.findViewById(R.id.btn_reLocalPrinter);
        tv_LocalInfo = (TextView) view.findViewById(R.id.tv_LocalInfo);
        tv_test1 = (TextView) view.findViewById(R.id.tv_test1);
        tv_test2 = (TextView) view.findViewById(R.id.tv_test2);
        //打印条 控件
        scrollView_print = (ScrollView) view.findViewById(R.id.scrollView_print);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv_product_f = (TextView) view.findViewById(R.id.tv_product_f);
        tv_quantity_specification_f = (TextView) view.findViewById(R.id.tv_quantity_specification_f);
        tv_money_f = (TextView) view.findViewById(R.id.tv_money_f);
        lv_print = (ListView) view.findViewById(R.id.lv_print);
        tv_total_f = (TextView) view.findViewById(R.id.tv_total_f);
        tv_print_total = (TextView) view.findViewById(R.id.tv_print_total);
        tv_print_average = (TextView) view.findViewById(R.id.tv_print_average);
        ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
        lv_coupon = (ListView) view.findViewById(R.id.lv_coupon);
        ll_zero = (LinearLayout) view.findViewById(R.id.ll_zero);
        tv_zero = (TextView) view.findViewById(R.id.tv_zero);

        re_service_charge = (RelativeLayout) view.findViewById(R.id.re_service_charge);
        tv_print_charge_str = (TextView) view.findViewById(R.id.tv_print_charge_str);
        tv_print_change_str = (TextView) view.findViewById(R.id.tv_print_change_str);
        tv_paid_amount_str = (TextView) view.findViewById(R.id.tv_paid_amount_str);
        tv_print_charge = (TextView) view.findViewById(R.id.tv_print_charge);
        view_print_change = (View) view.findViewById(R.id.view_print_change);
        tv_print_change = (TextView) view.findViewById(R.id.tv_print_change);
        tv_paid_amount = (TextView) view.findViewById(R.id.tv_paid_amount);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        iv = (ImageView) view.findViewById(R.id.iv);

        sl_member_part.setVisibility(View.GONE);
        re_service_charge.setVisibility(View.GONE);
        tv_product_f.setVisibility(View.GONE);
        tv_quantity_specification_f.setVisibility(View.GONE);
        tv_money_f.setVisibility(View.GONE);
        tv_print_average.setVisibility(View.GONE);
        CommonUtils.setUpOverScroll(scrollView_print);
        // The receipt lists start empty so the ListViews have adapters before any receipt data
        // exists.
        printAdapter = new PrintAdapter(orderActivity, new ArrayList<>(), orderActivity.str_rmb_flag);
        couponAdapter = new PrintCouponAdapter(orderActivity, new ArrayList<>());
        lv_print.setAdapter(printAdapter);
        lv_coupon.setAdapter(couponAdapter);

        tv_left.setVisibility(View.VISIBLE);
        view_pay.setVisibility(View.VISIBLE);
        view_print.setVisibility(View.GONE);
        tv_cancel_order.setVisibility(View.GONE);
        tv_create_no_pay.setVisibility(View.GONE);
        payTypeAdapter = new PayTypeAdapter(orderActivity, this, payTypes);
        listView.setAdapter(payTypeAdapter);
        CommonUtils.setUpOverScroll(listView);

        addClickListener(ll_set_money);
        addClickListener(ll_member);
        addClickListener(tv_left);
        addClickListener(tv_right);
        addClickListener(tv_right1);
        addClickListener(tv_right_print);
        addClickListener(tv_cancel_order);
        addClickListener(tv_create_no_pay);
        addClickListener(tv_search_result);

        initRvPrinters(view);

        addClickListener(tv_print);
        addClickListener(ll_all);
        addClickListener(btn_reTcpClient);
        addClickListener(btn_reLocalClient);
        addClickListener(tv_test1);
        addClickListener(tv_test2);

        //长按复制提示内容
        tv_tip.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyMsg(tv_tip);
                // Returning false leaves the long press unconsumed, so the platform's default
                // long-press handling still runs after the copy.
                return false;
            }
        });

        tv_left.setText(orderActivity.str_back);
        tv_msg.setText(orderActivity.str_pay);
        tv_right.setText(orderActivity.str_sure_pay);
        tv_right_print.setText(orderActivity.str_sure_pay_print);
        tv_cancel_order.setText(orderActivity.str_cancel_order);
        tv_should_pay_str.setText(orderActivity.str_should_pay);
        tv_charge_cash_str.setText(orderActivity.str_charge_cash);
        tv_change_str.setText(orderActivity.str_change);
        tv_print.setText(orderActivity.str_print_receipt);
        tv_product_f.setText(orderActivity.str_product);
        tv_quantity_specification_f.setText(orderActivity.str_amount);
        tv_money_f.setText(orderActivity.str_money);
        tv_total_f.setText(orderActivity.str_total);
        tv_coupon.setText(orderActivity.str_cash_coupon);
        tv_print_charge_str.setText(orderActivity.str_charge);
        tv_print_change_str.setText(orderActivity.str_change);
        tv_paid_amount_str.setText(orderActivity.str_paid_amount);

        //GPAP 连接
        gpapIp = LocalPreference.getInstance(orderActivity).getString("gpap_ip");
        gpapPort = LocalPreference.getInstance(orderActivity).getString("gpap_port");

        gpapTcpClient = GPAPTcpClient.getInstance();
        // The listener is set on every view creation, so the singleton's callbacks go to the
        // current fragment.
        gpapTcpClient.setPayFragmentListener(this);
        // A connection is opened only when the shared client has none yet. Recreating the fragment
        // reuses an existing connection.
        if (gpapTcpClient.baseTCPClient == null) {

            // Both IP and port are needed. Either one missing shows the same prompt and opens no
            // connection.
            if (gpapIp != null) {
                if (gpapPort != null) {
                    // Integer.valueOf throws NumberFormatException if the stored port is not
                    // numeric.
                    gpapTcpClient.initTCP(gpapIp, Integer.valueOf(gpapPort));
                } else {
                    Toast.makeText(orderActivity, orderActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(orderActivity, orderActivity.getString(R.string.str_plz_input_sure_ip_port), Toast.LENGTH_SHORT).show();
            }
        }

        //当天未签到时重新签到
        nowTime = sdf1.format(new Date());
        this.ahrcuSignInTime = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_time");
        batchNo = (String) sessionManager.getSettingsDetails().get("ahrcu_sign_batchno");
        // Sign-in is skipped only when the stored sign time equals the current time formatted with
        // sdf1 and a batch number exists. Otherwise signing in happens again.
        if (ahrcuSignInTime != null && ahrcuSignInTime.equals(nowTime) && batchNo != null) {

        } else {
            sessionManager.putSessionInfoSettings("", "0");
            if (payTypes != null) {
                for (int i = 0; i < payTypes.size(); i++) {
                    // There is no break here, so each pay type with tplpay_id 17 triggers its own
                    // getAhrcuSignIn call.
                    if (payTypes.get(i).tplpay_id == 17) {
                        getAhrcuSignIn();
                    }
                }
            }
        }


        baseTraceNo = Integer.parseInt((String) sessionManager.getSettingsDetails().get(""));
        setButtonClickable(true);
        initDialog();
        initWebView();
        //按钮水波纹
        CommonUtils.setWaterRippleForView(orderActivity, ll_set_money);
        CommonUtils.setWaterRippleForView(orderActivity, ll_member);
        CommonUtils.setWaterRippleForView(orderActivity, tv_left);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right1);
        CommonUtils.setWaterRippleForView(orderActivity, tv_right_print);
        CommonUtils.setWaterRippleForView(orderActivity, tv_cancel_order);
        CommonUtils.setWaterRippleForView(orderActivity, tv_create_no_pay);
        CommonUtils.setWaterRippleForView(orderActivity, tv_search_result);
        CommonUtils.setWaterRippleForView(orderActivity, tv_print);
        CommonUtils.setWaterRippleForView(orderActivity, ll_all);
        CommonUtils.setWaterRippleForView(orderActivity, btn_reTcpClient);
        CommonUtils.setWaterRippleForView(orderActivity, btn_reLocalClient);
		return view;
	}

    /**
     * Sets up the printer list. The adapter and the tap handler both use alPrinterTransfer, so a
     * tapped position indexes the same entry the row shows.
     */
    private void initRvPrinters(View view) {
        rl_printers = view.findViewById(R.id.rl_printers);
        rv_printers = (RecyclerView) view.findViewById(R.id.rv_printers);
        rv_printers.setLayoutManager(new LinearLayoutManager(orderActivity, LinearLayoutManager.VERTICAL, false));
        printersAdapter = new PrintersAdapter(orderActivity, this, null, CommonFileds.manageActivity.alPrinterTransfer);
        // "fastfood" matches the last field of the messages sent on tap.
        printersAdapter.diningType = "fastfood";
        rv_printers.setAdapter(printersAdapter);
        rv_printers.addOnItemTouchListener(new RecyclerItemClickListener(orderActivity, rv_printers, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception here is only logged and the tap has no further effect. This
                // includes a position outside the list and an IP with no client in the map.
                try {
                    StoreBean.PrinterMsg printerMsg = CommonFileds.manageActivity.alPrinterTransfer.get(position);
                if (printerMsg.type != null) {
                    if (printerMsg.type.equals("printer")) {
                        // Clients are looked up by tcp_ip. If there is no client for that IP, this
                        // returns null and the next line throws into the catch below.
                        TcpPrinterClient tcpPrinterCLient = CommonFileds.hm_tcpPrinterClients.get(printerMsg.tcp_ip);
                        tcpPrinterCLient.connect();
                        // Fields are joined by "///" in this order: payload, printer name, client
                        // IP, wait number, type, "fastfood". Keep the printer and manager messages
                        // in the same order.
                        tcpPrinterCLient.send(tcpJson + "///" + printerMsg.printer_name + "///" + tcpPrinterCLient.ip + "///" + waitNum + "///" + printerMsg.type + "///" + "fastfood");


                    } else if (printerMsg.type.equals("manager")) {
                        TcpManagerClient tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(printerMsg.tcp_ip);
                        tcpManagerClient.connect();
                        tcpManagerClient.send(tcpJson + "///" + printerMsg.printer_name+  "///" + tcpManagerClient.ip +"///" + waitNum + "///" + printerMsg.type + "///" + "fastfood");
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    private int baseTraceNo;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    String tcpJson;

    /**
     * Resets the send status to one fresh TcpSendStatus per printer and refreshes each row.
     * hmTcpSendStatus must be created before this runs.
     */
    private void makeTcpSendStatusHash() {
        hmTcpSendStatus.clear();
        for (StoreBean.PrinterMsg info : CommonFileds.manageActivity.alPrinterTransfer) {
            TcpSendStatus tempStatus = new TcpSendStatus();
            // Entries are keyed by tcp_ip. Printers sharing an IP share one entry, and the last
            // one put wins.
            hmTcpSendStatus.put(info.tcp_ip, tempStatus);
            refreshPrintersAdapter(info.tcp_ip, info.connect_status, waitNum);
        }

    }

}
