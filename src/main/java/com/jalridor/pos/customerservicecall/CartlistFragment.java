/*
 * Shows the cart of one table order by fetching it from the server, pricing each line on a single
 * background thread, and then rebuilding the list, totals and customer panel through a Handler.
 * doneCartDetails stamps each request with askTime, and the response callback drops any answer
 * whose stamp is no longer current. currentResponse does the same job for the queued pricing tasks
 * and for the Handler. Pricing tasks add into the shared total and count. The Handler then places
 * the goods in choosedBeans, appends coupon and stamp-group rows, and lets setTotal derive the
 * displayed total. The detail label opens a popup that breaks that total down.
 */
package com.jalridor.pos.customerservicecall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.popup.ShowMsgPopupWindow;
import com.jalridor.pos.customerservicecall.bean.CartlistBean;
import com.jalridor.pos.dine.adapter.DineCartlistChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.view.recycleview.view.RecycleViewScrollHelper;
import com.view.recycleview.view.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener, and only the price-detail label is registered with it.
 */
public class CartlistFragment extends Fragment implements View.OnClickListener {
    private CartlistActivity cartlistActivity;
    private View parentView;
    private LinearLayout ll_dine;
    private LinearLayout ll_take;
    private LinearLayout ll_people_msg;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_order_name;
    private TextView tv_email;
    private TextView tv_pick_up_time;
    private LinearLayout ll_cart_order;
    private RecyclerView swipeRecyclerView;

    private LinearLayout ll_location;
    private LinearLayout ll_food_location;
    private TextView tv_location;
    private TextView tv_food_location;
    private LinearLayout ll_table_flag;
    private TextView tv_table_flag_status;
    private TextView tv_flag_last_four;
    private TextView tv_order_msg3;
    private LinearLayout ll_remark_more;
    private LinearLayout ll_none_food;
    private XRefreshView goodsRefreshView;
    private TextView tv_person_count;
    private TextView tv_create_time;
    private TextView view_total_line;
    private TextView tv_goods_count;
    private TextView tv_total;
    private TextView tv_detailed;
    private TextView tv_share;
    private TextView tv_last_four;
    private TextView tv_food_location_last_four;
    /**
     * Order this fragment shows. Its table_flag selects the cart on the server, and its pay_type,
     * status, type and member fields feed pricing, service charge and set-meal text.
     */
    public CartlistBean cartlistBean;
    private WaitDialog waitDialog;
    private TextView tv_remark;
    private LinearLayout ll_remark;
    private double totalPrice;
    /**
     * Start time of the newest cart request. A response carrying any other value is ignored, so an
     * older reply arriving late cannot overwrite a newer one.
     */
    private long askTime = 0;
    private boolean isFirstAskcartDetails = true;
    /**
     * Copy of the remark-name list from the last response, refilled only when that list is
     * non-empty.
     */
    private List<RmkBean> list_rmkName = new ArrayList<>();
    /**
     * Rows for the adapter, in this order: priced goods first, then one row per coupon with a
     * positive deduction, then one row per stamp group.
     */
    public ArrayList<LocalCartBean> choosedBeans = new ArrayList<>();
    private LinearLayoutManager choosedLayoutManager;
    /**
     * Coupons from the last response. Stays null until setCardBeans first runs; after that the
     * same list object is cleared and refilled.
     */
    public ArrayList<GetCardBySn.CardBean> cardBeans;
    /**
     * Flat list of every stamp item across all groups, rebuilt on each addStampaToCartDetail call.
     */
    public ArrayList<CartDetails.MyStampaBean> stampaBeans = new ArrayList<>();
    public DineCartlistChoosedAdapter choosedAdapter;
    private ShowMsgPopupWindow showMsgPopupWindow;
    private XRefreshView xRefreshView;
    private Gson gson;
    private TextView tv_memo;

    public CartlistFragment() {
    }

    /**
     * The activity and order passed here are read by every view setup step and request, so the
     * fragment must be built through this constructor before it is shown. The lint suppression is
     * needed because fragments normally use only the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public CartlistFragment(CartlistActivity cartlistActivity, CartlistBean cartlistBean) {
        gson = new Gson();
        this.cartlistActivity = cartlistActivity;
        this.cartlistBean = cartlistBean;
    }

    /**
     * All views are bound before the first request is sent, because the response callback writes
     * straight into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.dine_cartlist, container, false);
        initView(parentView);
        doneCartDetails();
        return parentView;
    }

    /**
     * shutdownNow drops pricing tasks still queued; handleCartGoods checks isShutdown, so
     * responses arriving after this point queue nothing new.
     */
    @Override
    public void onDestroy() {
        singleThreadPool.shutdownNow();
        super.onDestroy();
    }

    private void initView(View parentView) {
        waitDialog = new WaitDialog(cartlistActivity);
        ll_dine = (LinearLayout) parentView.findViewById(R.id.ll_dine);
        ll_take = (LinearLayout) parentView.findViewById(R.id.ll_take);
        ll_location = (LinearLayout) parentView.findViewById(R.id.ll_location);
        ll_table_flag = (LinearLayout) parentView.findViewById(R.id.ll_table_flag);

        ll_remark = (LinearLayout) parentView.findViewById(R.id.ll_remark);
        tv_remark = (TextView) parentView.findViewById(R.id.tv_remark);

        tv_memo = (TextView) parentView.findViewById(R.id.tv_memo);
        ll_remark_more = (LinearLayout) parentView.findViewById(R.id.ll_remark_more);
        ll_none_food = (LinearLayout) parentView.findViewById(R.id.ll_none_food);
        ll_cart_order = (LinearLayout) parentView.findViewById(R.id.ll_cart_order);
        goodsRefreshView = (XRefreshView) parentView.findViewById(R.id.goodsRefreshView);
        view_total_line = (TextView) parentView.findViewById(R.id.view_total_line);
        tv_goods_count = (TextView) parentView.findViewById(R.id.tv_goods_count);
        tv_total = (TextView) parentView.findViewById(R.id.tv_total);
        // The total starts at a zero amount, and view_total_line mirrors whatever tv_total shows,
        // both here and in setTotal.
        tv_total.setText(cartlistActivity.str_total + "：" + cartlistActivity.str_rmb_flag + "0.00");
        tv_detailed = (TextView) parentView.findViewById(R.id.tv_detailed);

        tv_share = (TextView) parentView.findViewById(R.id.tv_share);
        tv_location = (TextView) parentView.findViewById(R.id.tv_location);
        tv_last_four = (TextView) parentView.findViewById(R.id.tv_last_four);
        tv_person_count = (TextView) parentView.findViewById(R.id.tv_person_count);
        tv_create_time = (TextView) parentView.findViewById(R.id.tv_create_time);
        view_total_line.setText(tv_total.getText());
        tv_goods_count.setText("");

        tv_detailed.setOnClickListener(this);

        // initIndexInfoView must run before initRecyclerView, because the scroll helper added
        // there hides ll_people_msg, which is bound here.
        initIndexInfoView(parentView);
        initgoodsRefreshView();
        initRecyclerView(parentView);
        initDialog();
    }

    private void initDialog() {
        showMsgPopupWindow = new ShowMsgPopupWindow(cartlistActivity);
    }

    private void initRecyclerView(View parentView) {
        LinearLayoutManager manager = new LinearLayoutManager(cartlistActivity, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView = (RecyclerView) parentView.findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.setBackgroundResource(R.color.color_9B9B9B);
        swipeRecyclerView.setLayoutManager(manager);
        CommonUtils.setUpOverScroll(swipeRecyclerView);
        DividerItemDecoration decoration = new DividerItemDecoration(cartlistActivity, LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(cartlistActivity, R.drawable.bg_divider));
        swipeRecyclerView.addItemDecoration(decoration);

        addRecycleViewScrollHelper();

        // choosedBeans is handed to the adapter here, and every later change to that list in this
        // class is followed by notifyDataSetChanged.
        choosedAdapter = new DineCartlistChoosedAdapter(CommonFileds.dineActivity,cartlistActivity, choosedBeans);
        swipeRecyclerView.setAdapter(choosedAdapter);
    }


    /**
     * Pull-down runs doneCartDetails through simpleGoodsRefreshListener. Pull-up loading stays
     * disabled, so onLoadMore has nothing to do.
     */
    private void initgoodsRefreshView() {
        goodsRefreshView.setMoveForHorizontal(true);
        //         设置是否可以上拉加载
        goodsRefreshView.setPullLoadEnable(false);
        goodsRefreshView.enableReleaseToLoadMore(false);
        goodsRefreshView.enableRecyclerViewPullUp(true);
        goodsRefreshView.enablePullUpWhenLoadCompleted(true);
        goodsRefreshView.setPreLoadCount(0);

        goodsRefreshView.setXRefreshViewListener(simpleGoodsRefreshListener);
    }


    private void initIndexInfoView(View parentView) {
        tv_mobile = (TextView) parentView.findViewById(R.id.tv_mobile);
        tv_address = (TextView) parentView.findViewById(R.id.tv_address);
        tv_order_name = (TextView) parentView.findViewById(R.id.tv_order_name);
        tv_email = (TextView) parentView.findViewById(R.id.tv_email);
        tv_pick_up_time = (TextView) parentView.findViewById(R.id.tv_pick_up_time);
        ll_people_msg = (LinearLayout) parentView.findViewById(R.id.ll_people_msg);

        // Every customer row starts hidden. setPopeleMsgValue only ever switches rows on, so this
        // call sets their starting state.
        showPepopleMsgGone();
    }

    private void showPepopleMsgGone() {
        tv_mobile.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        tv_order_name.setVisibility(View.GONE);
        tv_email.setVisibility(View.GONE);
        tv_pick_up_time.setVisibility(View.GONE);
    }

    /**
     * Reaching the top of the list re-evaluates whether the customer panel has anything to show.
     * Any position between top and bottom hides the panel.
     */
    private void addRecycleViewScrollHelper() {
        RecycleViewScrollHelper helper = new RecycleViewScrollHelper(new RecycleViewScrollHelper.OnScrollPositionChangedListener() {
            @Override
            public void onScrollToTop() {
                Log.e("PPP","TOP");
                setPeopleMsg();
            }

            @Override
            public void onScrollToBottom() {
                Log.e("PPP","BOTTOM");

            }

            @Override
            public void onScrollToUnknown(boolean isTopViewVisible, boolean isBottomViewVisible) {
                ll_people_msg.setVisibility(View.GONE);
            }
        });
        helper.setCheckIfItemViewFullRecycleViewForTop(true);
        helper.setCheckScrollToTopBottomTogether(true);
        swipeRecyclerView.addOnScrollListener(helper);
    }

    /**
     * Shows the panel when any text field is non-blank or when the remark-name list has entries.
     * Before the first response index_info is null; the resulting exception is caught and the
     * panel stays hidden.
     */
    private void setPeopleMsg() {
        try {
            String user_name = index_info.user_name;
            String phone = index_info.phone;
            String address = index_info.address;
            String eamil = index_info.eamil;
            String meal_pick_up_time = index_info.meal_pick_up_time;
            String remark = index_info.remark;
            ArrayList<RmkBean> rmkname_arr = index_info.rmkname_arr;
            if (remark != null && remark.length() > 0) {
                remark = remark.trim();
            }
            if ((user_name != null && user_name.trim().length() > 0)
                    || (phone != null && phone.trim().length() > 0)
                    || (address != null && address.trim().length() > 0)
                    || (eamil != null && eamil.trim().length() > 0)
                    || (meal_pick_up_time != null && meal_pick_up_time.trim().length() > 0)
                    || (remark != null && remark.trim().length() > 0)
                    ) {
                ll_people_msg.setVisibility(View.VISIBLE);
            } else if (rmkname_arr.size() > 0) {
                ll_people_msg.setVisibility(View.VISIBLE);
            } else {
                ll_people_msg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ll_people_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the table header: the background colour follows tableBean.is_one (red for 0, orange
     * otherwise), followed by the table name, the short table flag, the meal time and the memo.
     */
    public void setDineInfo(CartDetails.IndexInfo indexInfo) {
        if (cartlistActivity.tableBean.is_one==0) {
            ll_location.setBackgroundResource(R.drawable.ttt_red);
            ll_table_flag.setBackgroundResource(R.drawable.ttt_red);
        } else {
            ll_location.setBackgroundResource(R.drawable.ttt_orange);
            ll_table_flag.setBackgroundResource(R.drawable.ttt_orange);
        }

        ll_dine.setVisibility(View.VISIBLE);
        ll_take.setVisibility(View.GONE);
        tv_location.setText(" " + cartlistActivity.tableBean.table_name);

        tv_last_four.setText(" - " + cartlistBean.short_table_flag_sn);

        // Today's date in yyyy-MM-dd form. If meal_time contains it, only HH:mm is shown; for
        // example, a meal time of today at 12:30 shows 12:30, while yesterday's shows month-day
        // plus time.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");//设置时间格式
        String s = simpleDate.format(new Date());

        if (indexInfo.meal_time != null) {
            if (indexInfo.meal_time.contains(s)) {
                tv_create_time.setText(CommonUtils.getPatternTime(indexInfo.meal_time, "HH:mm"));
            } else {
                tv_create_time.setText(CommonUtils.getPatternTime(indexInfo.meal_time, "MM-dd HH:mm"));
            }
        }

        // The memo is shown only for a non-blank remark and is hidden otherwise, so an old memo
        // does not linger after a refresh.
        if (indexInfo.remark != null && indexInfo.remark.trim().length() > 0) {
            String specBlankStr = CommonUtils.getSpecBlankStr(indexInfo.remark);
            tv_memo.setText(cartlistActivity.str_remarks + "：" + specBlankStr);
            tv_memo.setVisibility(View.VISIBLE);
        } else {
            tv_memo.setVisibility(View.GONE);
        }
    }

    /**
     * Customer info from the last accepted response. It is null until one arrives, and
     * setPeopleMsg and onClick both allow for that.
     */
    CartDetails.IndexInfo index_info;

    /**
     * Stores index_info for later scroll and click handling, fills the table header, then passes
     * the trimmed remark and the customer fields to the panel.
     */
    private void setPeopMsg(final CartDetails4.CartDetailsResponse myResponse) {
        index_info = myResponse.index_info;
        String user_name = myResponse.index_info.user_name;
        String phone = myResponse.index_info.phone;
        String address = myResponse.index_info.address;
        String eamil = myResponse.index_info.eamil;
        String meal_pick_up_time = myResponse.index_info.meal_pick_up_time;
        String remark = myResponse.index_info.remark;
        ArrayList<RmkBean> rmkname_arr = myResponse.index_info.rmkname_arr;
        if (remark != null && remark.length() > 0) {
            remark = remark.trim();
        }
        setDineInfo(index_info);
        setPopeleMsgValue(user_name, phone, address, eamil, meal_pick_up_time, remark, rmkname_arr);
    }

    private void setPopeleMsgValue(String user_name, String phone, String address, String eamil, String meal_pick_up_time, String remark, ArrayList<RmkBean> rmkname_arr) {
        if (user_name != null && user_name.length() > 0) {
            tv_order_name.setVisibility(View.VISIBLE);
            tv_order_name.setText(cartlistActivity.str_name + "：" + user_name);
        }
        if (phone != null && phone.length() > 0) {
            tv_mobile.setVisibility(View.VISIBLE);
            tv_mobile.setText(cartlistActivity.str_phone + "：" + phone);
        }
        if (address != null && address.length() > 0) {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(cartlistActivity.str_addr + "：" + address);
        }
        if (eamil != null && eamil.length() > 0) {
            tv_email.setVisibility(View.VISIBLE);
            tv_email.setText(cartlistActivity.str_email + "：" + eamil);
        }
        // Pick-up times containing 0000 are treated as unset and not shown.
        if (meal_pick_up_time != null && meal_pick_up_time.length() > 0 && !meal_pick_up_time.contains("0000")) {
            tv_pick_up_time.setVisibility(View.VISIBLE);
            tv_pick_up_time.setText(cartlistActivity.str_pick_up_time + "：" + CommonUtils.getIsTodayTime(meal_pick_up_time));
        }
        // Panel visibility uses the raw strings, so a value of only spaces still counts as present
        // here. setPeopleMsg trims before checking.
        if ((user_name != null && !"".equals(user_name))
                || (phone != null && !"".equals(phone))
                || (address != null && !"".equals(address))
                || (eamil != null && !"".equals(eamil))
                || (remark != null && !"".equals(remark))
                || ((meal_pick_up_time != null && !"".equals(meal_pick_up_time)) && !"0000-00-00 00:00:00".equals(meal_pick_up_time))) {
            ll_people_msg.setVisibility(View.VISIBLE);
        } else {
            ll_people_msg.setVisibility(View.GONE);
        }
        // A non-empty remark-name list forces the panel visible even when every text field is
        // empty.
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            ll_people_msg.setVisibility(View.VISIBLE);
            ll_remark_more.setVisibility(View.VISIBLE);
        } else {
            ll_remark_more.setVisibility(View.GONE);
        }
    }

    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            doneCartDetails();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };

    /**
     * Loads the current store and POS into CommonFileds, which cartDetails reads for the request
     * ids. It then stamps a new askTime, so any reply still in flight becomes stale.
     */
    public void doneCartDetails() {
        CommonUtils.getCurrentStoreBean(cartlistActivity);
        CommonUtils.getCurrentPosBean(cartlistActivity);
        askTime = System.currentTimeMillis();
        cartDetails(askTime);
    }

    // 请求购物车列表接口
    public void cartDetails(final long time) {
        // With no network the request is skipped, and the refresh spinner is stopped so it does
        // not keep spinning.
        if (!CommonUtils.isNetworkConnected(cartlistActivity)) {
            MyToast.showToastInCenter(cartlistActivity,cartlistActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }

        CartDetails4.CartDetailsRequest cartDetailsRequest = new CartDetails4.CartDetailsRequest();
        cartDetailsRequest.userid = cartlistActivity.userId;
        cartDetailsRequest.stores_id = CommonFileds.currentStore.stores_id;
        cartDetailsRequest.table_flag = cartlistBean.table_flag;
        cartDetailsRequest.pos_id = CommonFileds.currentPos.pos_id;
        gson.toJson(cartDetailsRequest);

        // Retrofit runs this callback on the main thread. The dialog and spinner are stopped
        // before the staleness check, so even a stale reply ends the loading state.
        cartlistActivity.mAPIService.cartDetails4(cartlistActivity.sessionId, cartDetailsRequest).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {

            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                if (time != askTime) {
                    return;
                }
                if (response == null) {
                    return;
                }
                CartDetails4.CartDetailsResponse myResponse = response.body();
                if (myResponse == null) {
                    return;
                }
                // Status -5 forces a new login, status 1 carries the cart, and any other status
                // just shows the server message.
                if (myResponse.status == -5) {
                    MyToast.showToastInCenter(cartlistActivity,myResponse.msg);
                    CommonUtils.reLogin(cartlistActivity);
                } else if (myResponse.status == 1) {
                    CartDetails.IndexInfo index_info = null;
                    int memappid = 0;
                    // memappid stays 0 when there is no customer info, and that value turns off
                    // member pricing in threadDone and doGatherData.
                    if (myResponse.index_info != null) {//会员
                        index_info = myResponse.index_info;
                        memappid = myResponse.index_info.memappid;
                        setPeopMsg(myResponse);
                    }

                    handleCartGoods(myResponse.list, memappid, myResponse);
                    isFirstAskcartDetails = false;
                } else {
                    MyToast.showToastInCenter(cartlistActivity,myResponse.msg);
                }
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                MyToast.showToastInCenter(cartlistActivity,cartlistActivity.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Single worker thread, so the reset task and the per-bean pricing tasks run one at a time in
     * the order they were queued, and share total, count and the StringBuffer without
     * interleaving.
     */
    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * deductMoney is zeroed here. total and count are zeroed by a task queued on the pricing
     * thread ahead of the pricing tasks. Every threadDone call then adds its bean to them.
     */
    private void handleCartGoods(final ArrayList<LocalCartBean> list, final int memappid, final CartDetails4.CartDetailsResponse myResponse) {
        // A destroyed fragment has a shut-down pool, and queuing onto it would throw.
        if (singleThreadPool.isShutdown()) {
            return;
        }
        // Marks this response as the newest, so tasks and the Handler still working on an older
        // one stop when they compare against it.
        currentResponse = myResponse;
        deductMoney = 0;
        // An empty cart skips the pricing thread: totals are zeroed, coupon and stamp rows are
        // rebuilt, and the empty view is shown, all on the calling thread.
        if (list == null || list.size() == 0) {
            total = 0;
            count = 0;
            choosedBeans.clear();
            if (myResponse.index_info != null) {
                addCouponSuccess(myResponse.index_info.card_price_all, myResponse.index_info.card_arr);
            } else {
                addCouponSuccess(0, null);
            }
            if (myResponse.printing_arr != null) {
                addStampaToCartDetail(myResponse.printing_arr);
            } else {
                addStampaToCartDetail(null);
            }
            choosedAdapter.notifyDataSetChanged();
            showNoFoodView();
            return;
        }
        showFoodView();
        // One buffer shared by every task in this batch. threadDone clears it before each set-meal
        // rule, and the single worker keeps the tasks from interleaving.
        final StringBuffer sb = new StringBuffer();
        // Queued ahead of the pricing tasks, so totals and the completion counter are zeroed
        // before the first bean of this batch is added.
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                total = 0;
                count = 0;
                handleCartGoodsN = 0;
            }
        });
        for (final LocalCartBean cartBean : list) {
            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    threadDone(memappid, sb, cartBean, list, myResponse);
                }
            });
        }

    }

    /**
     * Number of beans priced in the current batch. The queued reset task zeroes it, and threadDone
     * compares it with the list size to detect the last bean.
     */
    int handleCartGoodsN = 0;
    /**
     * Volatile, so the pricing thread sees the newest response set on the calling thread.
     */
    private volatile CartDetails4.CartDetailsResponse currentResponse;
    /**
     * Bound to the Looper of the thread that builds the fragment. The list and view updates
     * therefore run there rather than on the pricing thread.
     */
    Handler handleCartGoodsNHandler = new Handler() {
        public void handleMessage(Message msg) {
            CartDetails4.CartDetailsResponse myResponse = (CartDetails4.CartDetailsResponse) msg.obj;
            // A newer request may have started while this batch was priced; its results are
            // dropped here.
            if (myResponse != currentResponse) {
                return;
            }
            // The response list was priced in place by threadDone, so its beans already carry
            // goods_price, priceChange and tag data.
            choosedBeans.clear();
            if (myResponse.list != null) {
                choosedBeans.addAll(myResponse.list);
            }
            // A message is only sent for a non-empty list, because empty lists return early in
            // handleCartGoods, so index 0 exists.
            choosedAdapter.selectedBean = choosedBeans.get(0);
            // addCouponSuccess ends in setTotal. Coupon rows therefore land right after the goods,
            // and stamp rows are added after them.
            if (myResponse.index_info != null) {
                addCouponSuccess(myResponse.index_info.card_price_all, myResponse.index_info.card_arr);
            } else {
                addCouponSuccess(0, null);
            }
            if (myResponse.printing_arr != null) {
                addStampaToCartDetail(myResponse.printing_arr);
            }
            choosedAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Prices one cart bean on the pricing thread and adds it to count and total. The bean that
     * brings the counter up to the list size posts the response to the Handler.
     */
    private void threadDone(int memappid, StringBuffer sb, LocalCartBean cartBean, ArrayList<LocalCartBean> list, CartDetails4.CartDetailsResponse myResponse) {
        if (myResponse != currentResponse) {
            return;
        }
        cartBean.priceChange = 0;
        cartBean.sale_unit_name = cartBean.unitname;
        cartBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
        // Catalogue prices come from the dine screen's goods data; a goods id missing there leaves
        // the bean's own rent and promotion prices unchanged.
        GoodsBean bean=CommonFileds.dineActivity.searchGoodsById(cartBean.goods_id);
        if(bean != null) {
            cartBean.base_price=cartBean.base_price;
            cartBean.rent_price = bean.rent_price;
            cartBean.cuxiao_price = bean.cuxiao_price;
        }
        handleCartGoodsN++;
        double go_price = cartBean.base_price;
        // Member price applies when a member id is present, and either the order's pay_type is not
        // 1 or its status is 1. For example, base 20, rent 18, member 5, pay_type 2 gives 18. A
        // rent_price of 0 keeps the base price.
        if ((cartlistBean.pay_type != 1 || cartlistBean.status == 1) && memappid > 0) {
            if (cartBean.rent_price > 0) {
                go_price = cartBean.rent_price;
            }
        }
        cartBean.goods_price = go_price;

        // Set meals add the price of their chosen items to priceChange. The per-rule counters are
        // reset first, so repricing the same bean does not double them.
        if (cartBean.is_set_meal == 1 && cartBean.rule_list != null && cartBean.rule_list.size() > 0) {
            for (DietTypeBean dietTypeBean : cartBean.rule_list) {
                dietTypeBean.priceSelected = 0;
                dietTypeBean.selectCount = 0;
                dietTypeBean.select_min = dietTypeBean.set_meal_rule_select_min;
                dietTypeBean.select_max = dietTypeBean.set_meal_rule_select_max;
                if (dietTypeBean.item_list != null && dietTypeBean.item_list.size() > 0) {
                    // Cleared per rule, so each rule's text lists only its own items.
                    sb.setLength(0);
                    for (FoodTypeBean f : dietTypeBean.item_list) {
                        f.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                        f.set_meal_goods_id = cartBean.goods_id;
                        f.sale_unit_name = f.unitname;
                        // Item quantities come from the server for the whole line, so dividing by
                        // the line quantity gives the count per set. For example, 6 items on a
                        // line of 2 sets gives 3; the int cast drops any remainder.
                        f.count = (int) (f.goods_qty / cartBean.goods_qty);
                        dietTypeBean.selectCount += f.count;
                        f.shop_price=f.base_price;
                        doGatherData(f, memappid, cartBean.goods_id);//处理汇总点餐数据
                        FoodTypeBean foodTypeBean=CommonFileds.dineActivity.searchFoodTypeById(cartBean.goods_id,f.goods_id);
                        if(foodTypeBean != null) {
                            f.base_price=f.base_price;
                            f.rent_price = foodTypeBean.rent_price;
                        }
                        double set_meal_price = f.base_price;
                        if (memappid > 0) {
                            if (f.rent_price > 0) {
                                set_meal_price = f.rent_price;
                            }
                        }
                        // Each item adds its own price times its count, plus its nested choices
                        // (filled by doGatherData) times its count. Both parts are rounded through
                        // getFormatNumber before being added.
                        dietTypeBean.priceSelected += CommonUtils.getFormatNumber(set_meal_price * f.count);
                        dietTypeBean.priceSelected += CommonUtils.getFormatNumber(f.priceSelected * f.count);
                        sb.append(f.goods_name);
                        CommonUtils.setMealMsg1(f,sb,cartlistBean.member,cartlistActivity.str_specification,cartlistActivity.str_rmb_flag);
                        sb.append("<br/>");
                    }
                    // Removes the separator after the last item; "<br/>" is five characters long.
                    if (sb.toString().endsWith("<br/>")) {
                        sb.setLength(sb.length() - 5);
                    }
                    dietTypeBean.strSelected = sb.toString();
                    dietTypeBean.sm_rule_list = dietTypeBean.item_list;
                }
                cartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
            }
        }
        cartBean.dietTypeBeans = cartBean.rule_list;
        // For example, goods_price 18, priceChange 4 and goods_qty 2 add 2 to count and 44 to
        // total.
        count += cartBean.goods_qty;
        total += (cartBean.goods_price + cartBean.priceChange) * cartBean.goods_qty;

        setTangshiTag(cartBean);

        // The reset task zeroed the counter first and tasks run in order, so equality is reached
        // only on this batch's last bean.
        if (handleCartGoodsN == list.size()) {
            Message message = Message.obtain();
            message.obj = myResponse;
            handleCartGoodsNHandler.sendMessage(message);
        }
    }

    /**
     * Scratch tag lists reused for each bean. They are written only on the pricing thread, except
     * alTangshiTagAll, which is only cleared.
     */
    private List<TangShiTag> alTangshiTag = new ArrayList<>();
    public List<TangShiTag> alTangshiTagAll = new ArrayList<>();
    private HashMap<String, TangShiTag> hmTangshiTag = new HashMap<>();
    /**
     * Turns the bean's system tag names into unselected TangShiTag objects, indexed by caption so
     * getTangShiTagListAll can find them.
     */
    private void setTangshiTag(LocalCartBean localCartBean) {
        hmTangshiTag.clear();
        alTangshiTag.clear();
        if (localCartBean != null && localCartBean.goods_tags_select != null && localCartBean.goods_tags_select.size() > 0) {
            TangShiTag tangShiTag;
            for(String s : localCartBean.goods_tags_select){
                tangShiTag = new TangShiTag();
                tangShiTag.isSelect = false;
                tangShiTag.tagcaption=s;
                tangShiTag.sys=true;
                alTangshiTag.add(tangShiTag);
                hmTangshiTag.put(tangShiTag.tagcaption,tangShiTag);
            }
        }
        getTangShiTagListAll(localCartBean);
    }

    /**
     * Rebuilds the bean's tag strings and goods_tags_all from scratch, then stores goods_tags_all
     * as JSON in json_tag_all.
     */
    private void getTangShiTagListAll(LocalCartBean localCartBean) {
        if (localCartBean == null) { return; }
        localCartBean.goods_tags_all.clear();
        localCartBean.str_goods_tags = "";
        localCartBean.str_cart_goods_tags = "";
        alTangshiTagAll.clear();
        TangShiTag tangShiTag;
        if (localCartBean.goods_tags != null) {
            localCartBean.str_goods_tags=cartlistActivity.str_remarks +"："+ CommonUtils.listToString(localCartBean.goods_tags, '、');
            localCartBean.str_cart_goods_tags=CommonUtils.listToString(localCartBean.goods_tags, '、');
            for(String s : localCartBean.goods_tags){
                // A tag found in the map is the same object held in alTangshiTag, so marking it
                // selected changes the entry copied into goods_tags_all below.
                tangShiTag = hmTangshiTag.get(s);
                if (tangShiTag == null) {
                    tangShiTag = new TangShiTag();
                    tangShiTag.isSelect = true;
                    tangShiTag.sys = false;
                    tangShiTag.tagcaption = s;
                } else {
                    tangShiTag.isSelect = true;
                    tangShiTag.sys = true;
                    tangShiTag.tagcaption = s;
                }
            }
        }
        if (alTangshiTag != null) {
            localCartBean.goods_tags_all.addAll(alTangshiTag);
        }
        localCartBean.json_tag_all = gson.toJson(localCartBean.goods_tags_all);
    }

    /**
     * Prices the nested choices of one set-meal item the same way threadDone prices set-meal
     * items. The result is added onto f.priceSelected, which threadDone then multiplies by the
     * item count.
     */
    private void doGatherData(FoodTypeBean f, int memappid, int set_meal_goods_id) {
        if (f.rule_list_gather == null || f.rule_list_gather.size() == 0) {
            return;
        }
        for (DietTypeBean dietTypeBean : f.rule_list_gather) {
            dietTypeBean.priceSelected = 0;
            dietTypeBean.selectCount = 0;
            dietTypeBean.select_min = dietTypeBean.set_meal_rule_select_min;
            dietTypeBean.select_max = dietTypeBean.set_meal_rule_select_max;
            if (dietTypeBean.set_meal_list_gather != null && dietTypeBean.set_meal_list_gather.size() > 0) {
                for (FoodTypeBean foodType : dietTypeBean.set_meal_list_gather) {
                    foodType.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                    foodType.set_meal_goods_id = set_meal_goods_id;
                    foodType.sale_unit_name = foodType.unitname;
                    // Same per-set division as in threadDone. For example, nested quantity 4 under
                    // an item quantity of 2 gives 2.
                    foodType.count = (int) (foodType.goods_qty / f.goods_qty);
                    dietTypeBean.selectCount += foodType.count;
                    foodType.shop_price = foodType.base_price;//商品单价
                    double set_meal_price = foodType.base_price;

                    if (memappid > 0) {
                        if (foodType.rent_price > 0) {
                            set_meal_price = foodType.rent_price;
                        }
                    }
                    dietTypeBean.priceSelected += CommonUtils.getFormatNumber(set_meal_price * foodType.count);

                }
            }
            f.priceSelected += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
        }
    }

    /**
     * Phone layouts swap between the list and the empty placeholder; pad layouts leave both views
     * as they are.
     */
    private void showNoFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.GONE);
            ll_none_food.setVisibility(View.VISIBLE);
        }
    }

    private void showFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.VISIBLE);
            ll_none_food.setVisibility(View.GONE);
        }
    }

    private double total;
    private int count;
    private double deductMoney;

    /**
     * Converts the server's coupon records into the card beans that the rows and the deduction
     * use. setTotal then recomputes deductMoney from these beans, replacing card_price_all.
     */
    public void addCouponSuccess(double card_price_all, ArrayList<CartDetails.MyCardBean> card_arr) {
        ArrayList<GetCardBySn.CardBean> beans = new ArrayList<>();
        if (card_arr != null) {
            deductMoney = card_price_all;
            for (CartDetails.MyCardBean bean : card_arr) {
                GetCardBySn.CardBean cardBean = new GetCardBySn.CardBean();
                cardBean.ordercharge_id = bean.ordercharge_id;
                cardBean.user_voucher_id = bean.user_voucher_id;
                cardBean.sn = bean.sn;
                cardBean.goods_name = bean.goods_name;
                cardBean.total_price = bean.total_price;
                cardBean.left_price = bean.left_price;
                cardBean.valid_end_date = bean.valid_end_date;
                cardBean.discount = bean.discount;
                // The server's use_price may be signed, so its absolute value is taken. For
                // example, -3.5 becomes a deduction of 3.5.
                cardBean.deductMoney = Math.abs(bean.use_price);
                beans.add(cardBean);
            }
        }
        setCardBeans(beans);
        setTotal();
    }

    /**
     * Adds one wrapper row per stamp group to choosedBeans without clearing that list first, so
     * callers clear it beforehand. stampaBeans is cleared and collects every item.
     */
    public void addStampaToCartDetail(ArrayList<CartDetails.StampaGroupBean> printing_arr) {
        stampaBeans.clear();
        if (printing_arr != null && printing_arr.size() > 0) {
            LocalCartBean bean;
            for (CartDetails.StampaGroupBean stampaGroupBean : printing_arr) {
                bean = new LocalCartBean();
                bean.stampaGroupBean = stampaGroupBean;
                for (CartDetails.MyStampaBean myStampaBean : stampaGroupBean.item) {
                    stampaBeans.add(myStampaBean);
                }
                choosedBeans.add(bean);
            }
        }
    }

    /**
     * Reuses one list instance. A null argument clears the coupons.
     */
    public void setCardBeans(ArrayList<GetCardBySn.CardBean> beans) {
        if (beans == null) {
            beans = new ArrayList<>();
        }
        if (cardBeans == null) {
            cardBeans = new ArrayList<>();
        }
        cardBeans.clear();
        cardBeans.addAll(beans);
    }

    /**
     * Shown total = total × (1 + service charge) − deduction, rounded by getSS according to
     * num_type. For example, total 100, rate 0.1 and deduction 5 gives 105 before rounding.
     */
    private void setTotal() {
        updateCardBeans();
        double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, cartlistBean.type);
        double newTotal = total;
        if (serviceCharge > 0) {
            newTotal = total * (1 + serviceCharge);//带着服务费的总价
        }
        newTotal -= deductMoney;
        tv_total.setText(cartlistActivity.str_total + "：" + (cartlistActivity.str_rmb_flag + CommonUtils.doubleToString(CommonUtils.getSS(cartlistActivity.num_type, newTotal))));
        view_total_line.setText(tv_total.getText());

        // The item count is shown only while the list has rows.
        if (choosedBeans != null && choosedBeans.size() > 0) {
            tv_goods_count.setText(count + cartlistActivity.str_unit);
        } else {
            tv_goods_count.setText("");
        }
    }

    /**
     * Replaces the coupon rows at the end of choosedBeans with fresh ones and sums their
     * deductions into deductMoney. Coupons with a zero deduction get no row and add nothing.
     */
    private void updateCardBeans() {
        deductMoney = 0;
        ArrayList<LocalCartBean> arrayList = new ArrayList<>();
        if (choosedBeans != null && choosedBeans.size() > 0) {
            // Scans backward and stops at the first non-coupon row, so only the trailing block of
            // coupon rows is removed.
            for (int i = choosedBeans.size() - 1; i >= 0; i--) {
                LocalCartBean bean = choosedBeans.get(i);
                // 优惠券数据位于列表末尾，遇到第一条非优惠券数据即停止
                if (bean.cardBean == null) {
                    break;
                }
                arrayList.add(bean);
            }
            choosedBeans.removeAll(arrayList);
        }

        if (cardBeans != null && cardBeans.size() > 0) {
            for (GetCardBySn.CardBean cardBean : cardBeans) {
                if (cardBean.deductMoney > 0) {
                    deductMoney += cardBean.deductMoney;
                    LocalCartBean localCartBean = new LocalCartBean();
                    localCartBean.cardBean = cardBean;
                    choosedBeans.add(localCartBean);
                }
            }
        }
        choosedAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the price breakdown from total, service charge and deductMoney. It uses the same
     * formula as setTotal, so the popup's final line matches the displayed total.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detailed:
                double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, cartlistBean.type);

                ShowMsgPopupWindow.MyObject myObject_1 = null;
                myObject_1 = new ShowMsgPopupWindow.MyObject();
                myObject_1.key = cartlistActivity.str_total_commodity_price + "：";
                myObject_1.value = CommonUtils.doubleToString(total);
                ShowMsgPopupWindow.MyObject myObject_2 = null;
                myObject_2 = new ShowMsgPopupWindow.MyObject();
                myObject_2.key = cartlistActivity.str_service_charge + "：";
                // The service charge is total times the store rate. For example, 100 at 0.1 gives
                // 10.
                myObject_2.value = CommonUtils.doubleToString((total) * serviceCharge);

                ShowMsgPopupWindow.MyObject myObject_3 = null;
                myObject_3 = new ShowMsgPopupWindow.MyObject();
                myObject_3.key = cartlistActivity.str_deduction_amount + "：";
                myObject_3.value = CommonUtils.doubleToString(-deductMoney);

                // Subtotal before rounding. For example, 100 × 1.1 − 5 = 105.
                double xiaoji = (total) * (1 + serviceCharge) - deductMoney;

                double ss = CommonUtils.getSS(cartlistActivity.num_type, xiaoji);

                ShowMsgPopupWindow.MyObject myObject_4 = null;
                myObject_4 = new ShowMsgPopupWindow.MyObject();
                myObject_4.key = cartlistActivity.str_zero + "：";
                // Rounding line is the amount getSS added or removed. If getSS returns the
                // subtotal unchanged, this shows zero.
                myObject_4.value = CommonUtils.doubleToString(ss - xiaoji);

                ShowMsgPopupWindow.MyObject myObject_5 = null;
                myObject_5 = new ShowMsgPopupWindow.MyObject();
                myObject_5.key = cartlistActivity.str_total + "：";
                myObject_5.value = CommonUtils.doubleToString(ss);

                // Without customer info these default to 0, which skips the payment rows below.
                int status = index_info != null ? index_info.status : 0;
                int pay_id = index_info != null ? index_info.pay_id : 0;
                double org_price = index_info != null ? index_info.org_price : 0;
                // Payment rows are added only for these status and pay_id combinations, and only
                // when a positive org_price was recorded.
                if (((status == 1 && (pay_id == 3 || pay_id == 12))
                        || status == 2 || status == 4 || status == 5) && org_price > 0) {
                    ShowMsgPopupWindow.MyObject myObject_11 = null;
                    double xrate = index_info.xrate;
                    // An exchange-rate row appears only when the rate is not 1. Each optional row
                    // that is not built is passed as null.
                    if (xrate != 1) {
                        myObject_11 = new ShowMsgPopupWindow.MyObject();
                        myObject_11.key = cartlistActivity.str_exchange_rate;
                        myObject_11.value = CommonUtils.doubleToString3(xrate);
                    }
                    ShowMsgPopupWindow.MyObject myObject_6 = null;
                    String pay_service_charge = index_info.pay_service_charge;
                    if (pay_service_charge != null && pay_service_charge.length() > 0) {
                        myObject_6 = new ShowMsgPopupWindow.MyObject();
                        myObject_6.key = cartlistActivity.str_handling_rate;
                        myObject_6.value = pay_service_charge;
                    }
                    ShowMsgPopupWindow.MyObject myObject_7 = null;
                    double paytransactionfee = index_info.paytransactionfee;
                    if (paytransactionfee > 0) {
                        myObject_7 = new ShowMsgPopupWindow.MyObject();
                        myObject_7.key = cartlistActivity.str_commission;
                        myObject_7.value = index_info.org_curr + CommonUtils.doubleToString(paytransactionfee);
                    }
                    ShowMsgPopupWindow.MyObject myObject_8 = null;
                    myObject_8 = new ShowMsgPopupWindow.MyObject();
                    myObject_8.key = cartlistActivity.str_pay_money2;
                    myObject_8.value = index_info.org_curr + CommonUtils.doubleToString(index_info.org_price);
                    // Nine entries are always passed: five price rows followed by exchange rate,
                    // handling rate, commission and paid amount.
                    showMsgPopupWindow.showPopupWindow(tv_detailed, myObject_1, myObject_2, myObject_3
                            , myObject_4, myObject_5,myObject_11, myObject_6, myObject_7, myObject_8);
                } else {
                    showMsgPopupWindow.showPopupWindow(tv_detailed, myObject_1, myObject_2, myObject_3
                            , myObject_4, myObject_5,null, null, null, null);
                }
                break;
        }
    }
}
