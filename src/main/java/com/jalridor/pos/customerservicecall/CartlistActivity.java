/*
 * Shows one cart page per unpaid order of a table in a ViewPager, starts a customer-service video
 * call when space or enter is released, and runs an auto-advancing play list in a second
 * ViewPager. onCreate must load strings, then build the Retrofit service and session values, then
 * read the intent extras, and only then bind views and build the cart pages, because each step
 * uses fields set by the ones before it. Unless the dform id extra equals "0", it fetches a mute
 * flag and then the play list. The play-list callback and the page listener share one
 * CountDownTimer field, so each slide change cancels and replaces the pending timer.
 */
package com.jalridor.pos.customerservicecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aliyun.apsaravideo.sophon.utils.AliRtcCommonField;
import com.aliyun.apsaravideo.sophon.videocall.HMRTCActivity;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.customerservicecall.adapter.CartlistPageAdapter;
import com.jalridor.pos.customerservicecall.bean.CartlistBean;
import com.jalridor.pos.customerservicecall.bean.MeetingAdd;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.UnPayOrderCustomer;
import com.jalridor.pos.vendingmachine.VendingMachineActivity;
import com.jalridor.pos.vendingmachine.adapter.StartPlayListPagerAdapter;
import com.jalridor.pos.vendingmachine.bean.DformGetRequest;
import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.bean.DformPlayListGetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the table, the unpaid-order list and the current cart page that CartlistFragment instances
 * work with through the activity reference passed to them.
 */
public class CartlistActivity extends BaseActivity {
    private Context ctx;
    private Intent intent = null;
    private String store_id;

    private LinearLayout ll_left;
    private LinearLayout ll_right;

    public APIService mAPIService;
    public SessionManager sessionManager;
    public String sessionId;
    public String userId;
    public String userName;

    private ViewPager viewPager;

    //string   //
    public String str_bad_net;
    public String str_no_data;
    public String str_ask_fail;
    public String str_name;
    public String str_phone;
    public String str_addr;
    public String str_email;
    public String str_commission;
    public String str_pick_up_time;
    public String str_remarks;
    public String str_total;
    public String str_exchange_rate;
    public String str_specification;
    public String str_unit;
    public String str_rmb_flag;
    public String str_deduction_amount;
    public String str_service_charge;
    public String str_total_commodity_price;
    public String str_pay_money2;
    public String str_handling_rate;
    public String str_zero;

    /**
     * One fragment per unpaid order, in the order of the tableFlags extra, so a pager index is
     * also an index into this list.
     */
    private ArrayList<CartlistFragment> fragments = new ArrayList<>();
    /**
     * Starts as the first page and is kept in step with the cart pager by its page listener.
     */
    public CartlistFragment currentCartlistFragment;

    private CartlistPageAdapter pageAdapter;
    public TableBean tableBean;
    private Intent intent_cart;
    private List<UnPayOrderCustomer.UnPayOrderId> alUnPayOrderId;
    public int num_type;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartlist);
        // Registered in a static field so other screens can reach this activity; onDestroy sets it
        // back to null.
        CommonFileds.cartlistActivity = this;
        ctx = this;
        initValue();
        initService();
        getIntentValue();
        initView();
        initViewPager();
        // A missing extra gives null, and null is not equal to "0", so the requests run in that
        // case too.
        if (!"0".equals(dform_id)) {
            dformGet_for_mute();
        }
    }

    private String dform_id;

    /**
     * Only ACTION_UP of space or enter starts a call, so one key press fires once; the key-down
     * events and all other keys still go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE && event.getAction() == KeyEvent.ACTION_UP) {
            MyToast.showToastInCenter(ctx, "空格键");
            call();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            MyToast.showToastInCenter(ctx, "回车键");
            call();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * A call is requested only outside the three-second window and only while AliRtcCommonField
     * records no video call activity.
     */
    private void  call(){
        //防止频繁点击，重复点击之前的，必须间隔三秒种
        if (CommonUtils.isFastClick(3000)) {
            MyToast.showToastInCenter(ctx, "不要頻繁點擊，請間隔至少3秒");
        } else {
            if (AliRtcCommonField.videoCallActivity == null){
                meetingAddBigBtn();
            }
            else {
                MyToast.showToastInCenter(ctx,"視頻正在通話中,請通話結束后再點擊按鈕");
            }
        }
    }

    /**
     * Seconds the current slide stays up before the play list advances.
     */
    private int start_time;//轮播图

    /**
     * Needs a network connection and a tableBean taken from the "table" extra. It posts the store,
     * table category and table ids with the session id. On success it keeps the returned room id
     * in channel and opens HMRTCActivity as the initiator.
     */
    public void meetingAddBigBtn() {
        //检测网络环境
        if (!CommonUtils.isNetworkConnected(ctx)) {
            MyToast.showToastInCenter(ctx, str_bad_net);
            return;
        }

        MeetingAdd.Request request = new MeetingAdd.Request();
        request.store_id = store_id;
        request.table_cate_id = tableBean.table_cate_id + "";
        request.table_id = tableBean.table_id + "";
        Gson gson = new Gson();
        gson.toJson(request);
        mAPIService.meetingAdd(sessionId, request).enqueue(new Callback<MeetingAdd.Response>() {
            @Override
            public void onResponse(Call<MeetingAdd.Response> call, Response<MeetingAdd.Response> response) {

                // A null body gives no message; a body with isSuccess false shows the server
                // message.
                if (response != null) {
                    MeetingAdd.Response meetingAddRes = response.body();
                    if (meetingAddRes != null) {
                        if (meetingAddRes.isSuccess) {
                            MeetingAdd.MeetingAddItem item = meetingAddRes.item;
                            channel = item.roomid;
                            // Checked again because a call may have started while the request was
                            // in flight.
                            if (AliRtcCommonField.videoCallActivity == null) {
                                // The customer service call screen, if present, is collapsed
                                // before the video screen opens.
                                if (CommonFileds.customerServiceCallActivity != null) {
                                    CommonFileds.customerServiceCallActivity.clickArrowSmall();
                                }//点击小箭头
                                Intent intent = new Intent(ctx, HMRTCActivity.class);
                                intent.putExtra("closevideo", "close");
                                intent.putExtra("from", "ElderlyServices");
                                intent.putExtra("roomid", channel);
                                // project_id and store_id both carry the store id.
                                intent.putExtra("project_id", store_id);
                                intent.putExtra("store_id", store_id);
                                intent.putExtra("viewUserName", userName);
                                intent.putExtra("Initiator", "Initiator");
                                intent.putExtra("bigbtn", "bigbtn");
                                startActivity(intent);
                            } else {
                                Toast.makeText(ctx, "设备正在通话中", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyToast.showToastInCenter(ctx, meetingAddRes.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MeetingAdd.Response> call, Throwable t) {
                // The failure text is the localized prefix followed by the throwable's message.
                MyToast.showToastInCenter(ctx, str_ask_fail + t.getMessage());
            }
        });
    }

    /**
     * Asks for dform type 2 and copies its mutestatus into VendingMachineActivity's static field.
     * The play list is requested only after a body with a non-null item arrives, so the mute flag
     * is always set first.
     */
    private void dformGet_for_mute() {
        DformGetRequest request = new DformGetRequest();
        request.typeid = 2;
        request.dform_id = dform_id;
        mAPIService.getDform(sessionId, request).enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse dformGetResponse = response.body();
                if (dformGetResponse != null) {
                    if (dformGetResponse.item != null) {
                        VendingMachineActivity.mutestatus = dformGetResponse.item.mutestatus;
                        //去请求数据
                        getdformPlayList();
                    }
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Shared with the play-list adapter and its page listener; both map page indexes onto this
     * list.
     */
    public List<DformGetResponse.Item> items = new ArrayList<>();

    /**
     * Replaces items with the server list, rebuilds the adapter, and starts the first slide's
     * timer. A null or empty playduration gives 30 seconds; otherwise the parsed value plus one is
     * used, so "10" gives 11 seconds, or 11000 ms. A non-numeric playduration makes
     * Integer.parseInt throw.
     */
    private void getdformPlayList() {
        DformPlayListGetRequest getRequest = new DformPlayListGetRequest();
        getRequest.dform_id = dform_id;
        mAPIService.getdformPlayList(sessionId, getRequest).enqueue(new Callback<DformGetResponse>() {
            @Override
            public void onResponse(Call<DformGetResponse> call, Response<DformGetResponse> response) {
                DformGetResponse dformGetResponse = response.body();
                if (dformGetResponse == null) {
                    Toast.makeText(CartlistActivity.this, CartlistActivity.this.getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dformGetResponse.isSuccess) {
                    if (dformGetResponse.items != null && !dformGetResponse.items.isEmpty()) {
                        items.clear();
                        items.addAll(dformGetResponse.items);
                        setAdapter2();
                        // Stops the timer left from an earlier list so it cannot advance the new
                        // adapter.
                        if (cd != null) {
                            cd.cancel();
                        }
                        if (items.get(0).playduration == null || "".equals(items.get(0).playduration)) {
                            start_time = 30;
                        } else {
                            start_time = Integer.parseInt(items.get(0).playduration) + 1;
                        }
                        setCountDown(start_time * 1000, 0);
                        // cd was just assigned by setCountDown, so it is not null here.
                        cd.start();
                    } else {
                        Toast.makeText(CartlistActivity.this, "暫無數據", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CartlistActivity.this, dformGetResponse.message + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DformGetResponse> call, Throwable t) {
                Toast.makeText(CartlistActivity.this, CartlistActivity.this.getString(R.string.str_ask_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private StartPlayListPagerAdapter startPlayListPagerAdapter;
    private ViewPager vp;

    /**
     * Sets a new adapter on vp, moves to the first page, and adds a listener that gives each
     * selected slide its own duration.
     */
    private void setAdapter2() {
        // the play list adapter is always rebuilt
        startPlayListPagerAdapter = null;
        startPlayListPagerAdapter = new StartPlayListPagerAdapter(getSupportFragmentManager(), this, items);
        vp.setAdapter(startPlayListPagerAdapter);
        vp.setCurrentItem(0);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The modulo maps any page index onto an item; with 3 items, page 4 uses item 1.
                if (items.get(i % items.size()).playduration == null || "".equals(items.get(i % items.size()).playduration)) {
                    start_time = 30;
                } else {
                    start_time = Integer.parseInt(items.get(i % items.size()).playduration) + 1;
                }
                // Cancelling first keeps only one advance pending at a time.
                cd.cancel();
                // Passing the selected index makes the new timer move to the following page.
                setCountDown((start_time * 1000), i);
                cd.start();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private CountDownTimer cd;

    /**
     * Builds the timer without starting it; callers start it. Ticks every second do nothing.
     * onFinish selects page i + 1, which fires onPageSelected and schedules the next slide, so the
     * slides advance in a chain. For durations "5" then "", page 0 stays 6 seconds and page 1
     * stays 30.
     */
    private void setCountDown(long time, final int i) {
        cd = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // i is the page this timer was created for, not the pager's current item.
                vp.setCurrentItem(i + 1);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so other code does not reach a destroyed activity.
        CommonFileds.cartlistActivity = null;
        // Cancelling stops a pending onFinish from changing vp after the activity is gone.
        if (cd != null) {
            cd.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads store_id, dform_id2, the serializable "table" and the "tableFlags" list. tableFlags
     * comes through the extras bundle and is cast to a list of unpaid order ids.
     */
    private void getIntentValue() {
        intent = getIntent();
        store_id = intent.getStringExtra("store_id");
        dform_id = intent.getStringExtra("dform_id2");
        Bundle bundle = getIntent().getExtras();//获取数据
        tableBean = (TableBean) getIntent().getSerializableExtra("table");
        alUnPayOrderId = (List<UnPayOrderCustomer.UnPayOrderId>) bundle.getSerializable("tableFlags");
    }

    /**
     * Every request uses this client with a 15-second connect timeout and Gson conversion, against
     * CommonFileds.baseUrl.
     */
    private void initService() {
        //增加超时设置
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS);

        //创建实例
        Retrofit retrofit = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        mAPIService = retrofit.create(APIService.class);

        sessionManager = SessionManager.getInstance(this);
        // get user data from session
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        userName = sessionManager.getUserDetails().get("username");

    }

    /**
     * viewPager holds the cart pages and vp holds the play-list slides.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        vp = (ViewPager) findViewById(R.id.vp_img);

    }

    /**
     * Each unpaid order becomes a CartlistBean with no member, pay_type 2, type 1 and status 1.
     * table_flag is parsed to an int. The short serial is the last four characters, so "A0012345"
     * gives "2345". The list needs at least one order, and each serial needs at least four
     * characters.
     */
    private void initViewPager() {
        for (UnPayOrderCustomer.UnPayOrderId unPayOrderId : alUnPayOrderId) {
            CartlistBean cartlistBean = new CartlistBean();
            cartlistBean.member = null;
            cartlistBean.table_flag = Integer.parseInt(unPayOrderId.table_flag);
            cartlistBean.table_flag_sn = unPayOrderId.table_flag_sn;
            cartlistBean.short_table_flag_sn = cartlistBean.table_flag_sn.substring(cartlistBean.table_flag_sn.length() - 4);
            cartlistBean.pay_type = 2;
            cartlistBean.type = 1;
            cartlistBean.status = 1;
            CartlistFragment cartlistFragment = new CartlistFragment(this, cartlistBean);
            fragments.add(cartlistFragment);
        }
        // fragments.get(0) needs at least one order in the list.
        currentCartlistFragment = fragments.get(0);
        pageAdapter = new CartlistPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        // setOnPageChangeListener keeps a single listener and replaces any earlier one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentCartlistFragment = fragments.get(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Loads the localized labels the cart fragments read through this activity. Some labels get a
     * full-width colon appended.
     */
    public void initValue() {
        //详细错误代码
        str_bad_net = getString(R.string.str_bad_net);
        str_no_data = getString(R.string.str_no_data);
        str_ask_fail = getString(R.string.str_ask_fail);

        str_name = getString(R.string.str_name);
        str_phone = getString(R.string.str_phone);
        str_addr = getString(R.string.str_addr);
        str_email = getString(R.string.str_email);
        str_pick_up_time = getString(R.string.str_pick_up_time);
        str_remarks = getString(R.string.str_remarks);
        str_total = getString(R.string.str_total);
        // The currency symbol is the store's currency1 trimmed, or "" when no store or currency is
        // set.
        if (CommonFileds.currentStore == null || CommonFileds.currentStore.currency1 == null) {
            str_rmb_flag = "";
        } else {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
        }
        str_specification = getString(R.string.str_specification);
        str_unit = getString(R.string.str_unit);
        str_exchange_rate = getString(R.string.str_exchange_rate) + "：";
        str_commission = getString(R.string.str_commission) + "：";
        str_pay_money2 = getString(R.string.str_pay_money2) + "：";
        str_handling_rate = getString(R.string.str_handling_rate) + "：";

        str_total_commodity_price = getString(R.string.str_total_commodity_price);
        str_deduction_amount = getString(R.string.str_deduction_amount);
        str_service_charge = getString(R.string.str_service_charge);
        str_zero = getString(R.string.str_zero);
    }

}
