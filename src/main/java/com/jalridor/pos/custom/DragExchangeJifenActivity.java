/*
 * Shows a draggable popup window where a member's points (jifen) are exchanged for store vouchers.
 * On creation it sizes the window, reads the member and store from the Intent, builds the Retrofit
 * service and loads the voucher list into a selection panel. The adapters call back into
 * showHideGive and setNeedJifen as the points needed change. The "next" button swaps to a confirm
 * panel, and confirming sends the chosen goods ids to buyUserVoucher. Dragging the title bar moves
 * the window through the LayoutParams captured in onAttachedToWindow.
 */
package com.jalridor.pos.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.StoreVoucherExchangeAdapter;
import com.jalridor.pos.manage.adapter.StoreVoucherExchangeGiveAdapter;
import com.jalridor.pos.manage.bean.GetStoreVoucherListRequest;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.GiveUserVoucher;
import com.jalridor.pos.manage.bean.StoreVoucher;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Both buttons on the select and give panels and the close button route to onClick here, so each
 * clickable id must have a case in its switch.
 */
public class DragExchangeJifenActivity extends BaseActivity implements View.OnClickListener {

    public ManageActivity context;

    /*设置窗口宽度*/
    int mActivityWindowWidth = 600;
    /*设置窗口高度*/
    int mActivityWindowHeight = 500;
    /*获得当前窗体对象*/
    private WindowManager.LayoutParams lp;
    /**
     * Screen size in pixels, filled in onAttachedToWindow and used to turn the window size into a
     * position offset.
     */
    int width = 0;
    int height = 0;
    private View view;
    private LinearLayout titleDrag = null;
    /**
     * Raw screen coordinates of the latest touch on the title bar.
     */
    private float x;
    private float y;
    /**
     * Touch offset inside the title bar at ACTION_DOWN, subtracted so the window does not jump by
     * the grab point.
     */
    private float startX;
    private float startY;
    private TextView tv_jifen;
    private TextView tv_back;
    private TextView tv_noEnough;
    private TextView tv_next;
    private TextView tv_give;
    private LinearLayout ll_select;
    private LinearLayout ll_give;
    private TextView tv_title;
    private TextView tv_tip;
    private TextView tv_needJifen;
    private TextView tv_use_something2;
    private TextView tv_need_jifen_tip;
    public ImageButton btn_close;
    private RecyclerView recyclerView;
    public StoreVoucherExchangeAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<StoreVoucher> alStoreVoucher = new ArrayList<>();
    private RecyclerView recyclerViewGive;
    public StoreVoucherExchangeGiveAdapter adapterGive;

    public APIService mAPIService;
    private Gson gson;
    private SessionManager sessionManager;
    public WaitDialog waitDialog;
    private ImageView iv_progress;
    private String TAG = DragExchangeJifenActivity.class.getName();

    public String userIcon;
    public String sessionId;
    private String membername;
    private String memappid;
    private String userId;
    private String stores_id;
    private String table_flag;
    private String type;
    private Intent intent;

    private String str_ask_fail;
    private String str_bad_net;
    private String str_no_data;

    private CheckBox cb_affirm_use;

    /**
     * Points the current selection costs; it is public and not assigned in this class, so callers
     * set it before calling setNeedJifen or showHideGive.
     */
    public int needJifen;
    /**
     * Points the member holds, taken from the "jifen" extra and defaulting to 0 when absent.
     */
    public int jifen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_exchangejifen);
        gson = new Gson();
        // The window size must be set before onAttachedToWindow runs, which copies these values
        // into the LayoutParams. On a pad with a 1280x800 screen the window is 1024x760. On other
        // devices width comes from screenHeight and height from screenWidth.
        if (CommonFileds.isPad) {
            mActivityWindowWidth = (int) (CommonFileds.screenWidth * 0.8);
            mActivityWindowHeight = (int) (CommonFileds.screenHeight * 0.95);
        } else {
            mActivityWindowWidth = CommonFileds.screenHeight * 1;
            mActivityWindowHeight = CommonFileds.screenWidth * 1;
        }

        str_bad_net = getString(R.string.str_bad_net);
        str_ask_fail = getString(R.string.str_ask_fail);
        str_no_data = getString(R.string.str_no_data);
        // Order matters: initIntent supplies membername and jifen for the labels in initView, and
        // initService creates mAPIService and userId before getStoreVoucherList sends its request.
        initIntent();
        initService();
        initView();
        getStoreVoucherList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the window, by close button or after a successful purchase, asks the member
        // screen to reload its vouchers and, when a dine fragment is registered, to refresh the
        // cart.
        CommonFileds.selectMemberActity.getVoucherList();
        if (null != CommonFileds.dineChooseFragment) {
            CommonFileds.dineChooseFragment.doneCartDetails();
        }
    }

    private void initIntent() {
        intent = getIntent();
        // stores_id and memappid are kept as strings here and parsed to int only when a purchase
        // is sent.
        jifen = intent.getIntExtra("jifen", 0);
        membername = intent.getStringExtra("membername");
        memappid = intent.getStringExtra("memappid");
        stores_id = intent.getStringExtra("stores_id");
        table_flag = intent.getStringExtra("table_flag");
        type = intent.getStringExtra("type");
    }

    private void initService() {
        // Each activity builds its own Retrofit instance against CommonFileds.baseUrl with a Gson
        // converter.
        mAPIService = new Retrofit.Builder().baseUrl(CommonFileds.baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        sessionManager = SessionManager
                .getInstance(this);
        //获取sessionID，其实就是token
        sessionId = sessionManager.getUserDetails().get(
                "session_id");
        // The session id is passed as the first argument of every API call in this class, and
        // userId fills the userid field of both requests.
        userId = sessionManager.getUserDetails().get(
                "id_user");
    }

    private void initView() {
        waitDialog = new WaitDialog(this);

        //动态移动对话框编写
        titleDrag = (LinearLayout) findViewById(R.id.ll_title);
        //注册拖动事件
        titleDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Raw coordinates are read on every event so updatePosition always uses the
                // current finger position; returning true keeps the title bar receiving the whole
                // gesture.
                x = event.getRawX();
                y = event.getRawY();
                Log.d(TAG, "------X: " + x + "------Y:" + y);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatePosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        updatePosition();
                        // Resetting the grab offset after release means the next drag starts from
                        // a fresh ACTION_DOWN value.
                        startX = startY = 0;
                        break;
                }
                return true;
            }
        });
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        ll_give = (LinearLayout) findViewById(R.id.ll_give);
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText(getString(R.string.str_stamp_tips0, membername));
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        tv_jifen.setText(getString(R.string.str_jifen, jifen));
        tv_needJifen = (TextView) findViewById(R.id.tv_needJifen);
        tv_needJifen.setText(getString(R.string.str_need_jifen, 0));
        tv_noEnough = (TextView) findViewById(R.id.tv_noEnough);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_give = (TextView) findViewById(R.id.tv_give);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_need_jifen_tip = (TextView) findViewById(R.id.tv_need_jifen_tip);
        tv_use_something2 = (TextView) findViewById(R.id.tv_use_something2);
        cb_affirm_use = (CheckBox) findViewById(R.id.cb_affirm_use);

        btn_close.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_give.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        recyclerView = (RecyclerView) findViewById(R.id.rv_storeVoucher);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoreVoucherExchangeAdapter(this, alStoreVoucher);
        recyclerView.setAdapter(adapter);

        recyclerViewGive = (RecyclerView) findViewById(R.id.rv_storeVoucher_give);
        LinearLayoutManager layoutManagerGive = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewGive.setLayoutManager(layoutManagerGive);
        // The give list is bound to the first adapter's giveItems, so both lists share that
        // collection.
        adapterGive = new StoreVoucherExchangeGiveAdapter(this, adapter.giveItems);
        recyclerViewGive.setAdapter(adapterGive);
    }

    private void updatePosition() {
        // moveX is the window's shift from the centred start. For example a press 50 px into the
        // bar followed by a raw x of 700 gives 650, added to the centring offset below.
        int moveX = (int) (x - startX);
        int moveY = (int) (y - startY);
        Log.i(TAG, "计算位置:" + moveX + " " + moveY);

        // lp and view are only set in onAttachedToWindow, so this must not run before the window
        // is attached; touch events can only arrive after that.
        lp.x = mActivityWindowWidth / 2 - width / 2 + moveX;
        lp.y = mActivityWindowHeight / 2 - height / 2 + moveY;
        getWindowManager().updateViewLayout(view, lp);
    }

    @Override
    public void onAttachedToWindow() {
        //获取屏幕信息，从而动态设置弹窗的大小
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The screen size is read before super so the centring below uses current values.
        width = wm.getDefaultDisplay().getWidth();//获取屏幕的宽度
        height = wm.getDefaultDisplay().getHeight();//获取屏幕的高度
        super.onAttachedToWindow();
        view = getWindow().getDecorView();
        lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = mActivityWindowWidth;
        lp.height = mActivityWindowHeight;
        // The offset is half the window minus half the screen. With a 600 px window on a 1280 px
        // screen x is 300 - 640 = -340, and y is derived the same way from the heights.
        lp.x = mActivityWindowWidth / 2 - width / 2;
        lp.y = mActivityWindowHeight / 2 - height / 2;
        getWindowManager().updateViewLayout(view, lp);
    }

    public void showHideGive(int selectNum) {
        // Next is shown only when points cover the cost and at least one voucher is selected. With
        // jifen 100 and needJifen 120 the difference is -20, so Next is hidden and the shortage
        // message shows the 100 held.
        if (jifen - needJifen < 0 || selectNum == 0) {
            tv_next.setVisibility(View.GONE);
        } else {
            tv_next.setVisibility(View.VISIBLE);
        }

        if (jifen - needJifen < 0) {
            tv_noEnough.setVisibility(View.VISIBLE);
            tv_noEnough.setText(getString(R.string.str_no_enough_jifen1, jifen));
        } else {
            tv_noEnough.setVisibility(View.GONE);
        }
    }


    public void getStoreVoucherList() {
        GetStoreVoucherListRequest request = new GetStoreVoucherListRequest();
        request.userid = userId;
        // The list is requested for CommonFileds.currentStore with flag "buy", while the purchase
        // uses the stores_id extra from the Intent.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.flag = "buy";
        gson.toJson(request);
        Call<GetStoreVoucherListResponse> call = mAPIService.getStoreVoucherList(sessionId, request);
        call.enqueue(new Callback<GetStoreVoucherListResponse>() {
            @Override
            public void onResponse(Call<GetStoreVoucherListResponse> call, Response<GetStoreVoucherListResponse> response) {
                if (response.isSuccessful()) {
                    GetStoreVoucherListResponse body = response.body();
                    if (body != null) {
                        // Statuses -5 and -1 only show the server message. Other statuses, an
                        // empty body or a failed HTTP code leave the list unchanged without
                        // feedback.
                        if (body.status == -5 || body.status == -1) {
                            MyToast.showToastInCenter(DragExchangeJifenActivity.this, body.msg);
                        } else if (body.status == 1) {
                            // The list is replaced rather than appended so a reload does not
                            // duplicate vouchers. The adapter is then asked to recompute the
                            // selected points after the new data is bound.
                            alStoreVoucher.clear();
                            alStoreVoucher.addAll(CommonUtils.getStoreVouchersItems(DragExchangeJifenActivity.this, body));
                            adapter.notifyDataSetChanged();
                            adapter.getSelectVouchersJifen();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetStoreVoucherListResponse> call, Throwable t) {
                MyToast.showToastInCenter(DragExchangeJifenActivity.this, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    private void buyUserVoucher(ArrayList<String> alGoodsIdArr) {
        // Without a connection the request is never built, so nothing is sent and the window stays
        // open.
        if (!CommonUtils.isNetworkConnected(this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        GiveUserVoucher.GiveUserVoucherRequest request = new GiveUserVoucher.GiveUserVoucherRequest();
        request.userid = userId;
        // parseInt throws NumberFormatException if the stores_id or memappid extra is missing or
        // not numeric, so the Intent must carry both as digit strings.
        request.stores_id = Integer.parseInt(stores_id);
        request.memappid = Integer.parseInt(memappid);
        request.goods_id_arr = alGoodsIdArr;
        Call<GiveUserVoucher.GiveUserVoucherResponse> call = mAPIService.buyUserVoucher(sessionId, request);
        call.enqueue(new Callback<GiveUserVoucher.GiveUserVoucherResponse>() {

            @Override
            public void onResponse(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Response<GiveUserVoucher.GiveUserVoucherResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GiveUserVoucher.GiveUserVoucherResponse giveUserCouponResponse = response.body();
                    // -5 sends the user to log in again. 1 shows the server message and closes the
                    // window, which triggers the refresh in onDestroy. Any other status keeps the
                    // window open with the message.
                    if (giveUserCouponResponse.status == -5) {
                        CommonUtils.reLogin(DragExchangeJifenActivity.this);
                    } else if (giveUserCouponResponse.status == 1) {
                        MyToast.showToastInCenter(DragExchangeJifenActivity.this, giveUserCouponResponse.msg);
                        finish();
                    } else {
                        MyToast.showToastInCenter(DragExchangeJifenActivity.this, str_ask_fail + "\n" + giveUserCouponResponse.msg);
                    }
                } else {
                    // A 404 is reported through a helper that receives the call, while other HTTP
                    // errors show the response message.
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(DragExchangeJifenActivity.this, call);
                    } else {
                        MyToast.showToastInCenter(DragExchangeJifenActivity.this, str_ask_fail + "\n" + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GiveUserVoucher.GiveUserVoucherResponse> call, Throwable t) {
                MyToast.showToastInCenter(DragExchangeJifenActivity.this, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    public void doBuyUserVoucher(ArrayList<String> alGoodsIdArr) {
        // An empty or null selection is ignored silently, so buyUserVoucher only runs with at
        // least one goods id.
        if (alGoodsIdArr != null && alGoodsIdArr.size() > 0) {
            buyUserVoucher(alGoodsIdArr);
        }
    }

    public void setNeedJifen() {
        tv_needJifen.setText(getString(R.string.str_need_jifen, needJifen));
        tv_need_jifen_tip.setText(getString(R.string.str_need_jifen_tip, needJifen));
        // The third label is formatted with the number as a string, so its resource placeholder
        // takes text rather than an integer.
        tv_use_something2.setText(getString(R.string.str_use_something2, needJifen + ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.tv_back:
                // Back only swaps panels and keeps the adapter's selection, so returning to Next
                // shows the same choice.
                ll_select.setVisibility(View.VISIBLE);
                ll_give.setVisibility(View.GONE);
                break;
            case R.id.tv_give:
                // The confirm checkbox must be ticked before a purchase is sent. Otherwise only a
                // tip is shown.
                if (!cb_affirm_use.isChecked()) {
                    MyToast.showToastInCenter(this, getString(R.string.str_affirm_use_tip));
                } else {
                    doBuyUserVoucher(adapter.alGoodsIdArr);
                }
                break;
            case R.id.tv_next:
                // The adapter's check decides whether the selection is affordable. If it returns
                // false the member stays on the select panel with a shortage toast.
                if (!adapter.getSelectVouchersJifen()) {
                    MyToast.showToastInCenter(this, getString(R.string.str_no_enough_jifen));
                } else {
                    ll_select.setVisibility(View.GONE);
                    ll_give.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
