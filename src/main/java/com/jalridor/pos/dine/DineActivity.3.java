package com.jalridor.pos.dine;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.LeaveTableFlagList;
import com.jalridor.pos.order.bean.TangShiTag;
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
 * Main dining screen. It handles its own view clicks and is declared as a handler for uncaught
 * thread exceptions.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {


    public SessionManager sessionManager;
    public String sessionId;
    public String userId;
    private Context context;
    private View mContent;
    private ImageView iv_left_bar;
    private DrawerLayout drawerlayout;
    private RelativeLayout drawer_left;
    private LinearLayout ll_bar_scan, ll_bar_search, ll_bar_diningQR, ll_bar_transfer_kitchen_record,ll_bar_tcp_printer_test;
    private LinearLayout ll_bar_order_record, ll_bar_associated_member,ll_bar_printer_setup;
    private LinearLayout ll_bar_backstage, ll_bar_get_discounts, ll_bar_panel, ll_bar_update_data, ll_bar_setup, ll_bar_repair, ll_bar_close;
    private DataBaseHelper dataBaseHelper;
    private View view_dialog;
    private View listView;
    private View view_dialog_item;
    private InputMethodManager inputMethodManager;
    public FragmentManager fragmentManager;
    public String str_rmb_flag;
    public WaitDialog waitDialog;
    private View view_pos_title_pop;

    public ImageView iv_printer_header;
    public ImageView iv_printer_footer;

    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    private ArrayList<CounterBean> payCounterBeans;
    private ArrayList<CounterBean> scaleCounterBeans;
    public APIService mAPIService;
    private String printer_connect_type = "0";

    private NetworkBroadcastReceiver receiver;
    private ArrayList<String> myActions = new ArrayList<>();

    /**
     * Order matters here: the views and database helper are fetched first, and the drawer is wired
     * last. initDrawerLayout reads leftBarClickListener at that moment, so the listener must be
     * assigned before init() runs; a later assignment does not reach the menu rows.
     */
    private void init() {


        view_pos_title_pop = findViewById(R.id.view_pos_title_pop);
        view_dialog = (View) findViewById(R.id.view_dialog);
        listView = view_dialog.findViewById(R.id.listView);
        view_dialog_item = findViewById(R.id.view_dialog_item);
        dataBaseHelper = DataBaseHelper.getInstance(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        waitDialog = new WaitDialog(DineActivity.this);
        CommonUtils.getCurrentCheckerBean(dataBaseHelper);

        // Caps are 20 MiB (20,971,520 bytes) of memory cache and 100 MiB (104,857,600 bytes) of
        // disc cache.
        configuration = new ImageLoaderConfiguration.Builder(DineActivity.this)
                .memoryCacheSize(20 * 1024 * 1024).discCacheSize(100 * 1024 * 1024).build();

        // Images are cached on disk only. RGB_565 uses 2 bytes per pixel instead of 4, so a
        // 400x300 image takes 240,000 bytes rather than 480,000.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The loader is a process-wide singleton, so this configuration is shared with every other
        // screen that uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        context = this;
        fragmentManager = DineActivity.this.getSupportFragmentManager();
        if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null) {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            // both yen/yuan sign variants are shown as the full-width sign
            if ("\u00a5\uffe5".contains(str_rmb_flag)) {
                str_rmb_flag = "￥";
            }
        } else {
            // An empty sign keeps price text free of "null" when no store or currency is set.
            str_rmb_flag = "";
        }

        initValues();
        initGradientDrawable();
        initDialog();
        payCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_SIXTEEN);
        scaleCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE);
        setWeight(R.id.ll_title_left, R.id.ll_title_right, CommonFileds.DINE_ORDER_WEIGHT_LIST);
        iv_printer_header = (ImageView) DineActivity.this.findViewById(R.id.iv_printer_header);
        iv_printer_footer = (ImageView) DineActivity.this.findViewById(R.id.iv_printer_footer);
        // Header and footer images start hidden. With no current POS, null is passed as the image
        // source.
        iv_printer_header.setVisibility(View.INVISIBLE);
        iv_printer_footer.setVisibility(View.INVISIBLE);
        if (CommonFileds.currentPos == null) {
            loadImage(null, iv_printer_header);
            loadImage(null, iv_printer_footer);
        } else {
            loadImage(CommonFileds.currentPos.header_img, iv_printer_header);
            loadImage(CommonFileds.currentPos.footer_img, iv_printer_footer);
        }

        initDrawerLayout();
    }


    View.OnClickListener leftBarClickListener;

    public List<TangShiTag> dineactivity_alTangshiTagAll_store;

    /**
     * Requests the leave-table flag count in the background. CommonFileds.currentStore must be
     * non-null, and sessionId and userId must be set by initService first.
     */
    public void getLeaveTableFlagList() {
        LeaveTableFlagList.LeaveTableFlagListRequest request = new LeaveTableFlagList.LeaveTableFlagListRequest();
        request.stores_id=CommonFileds.currentStore.stores_id;
        request.userid=userId;
        Gson gson=new Gson();
        gson.toJson(request);
        mAPIService.getLeaveTableFlagList(sessionId, request).enqueue(new Callback<LeaveTableFlagList.LeaveTableFlagListResponse>() {
            @Override
            public void onResponse(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Response<LeaveTableFlagList.LeaveTableFlagListResponse> response) {
                if (response != null) {
                    LeaveTableFlagList.LeaveTableFlagListResponse response1=response.body();
                    if(response1 != null){
                        // Status -5 shows the server message and forces a new login. Status 1
                        // updates the count. Any other status, or an empty body, changes nothing.
                        if(response1.status == -5){
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        }else if(response1.status == 1){
                            refreshOffStageCount(response1.all_count);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LeaveTableFlagList.LeaveTableFlagListResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver listens only for actions already in myActions when the screen starts.
        // Actions added later take effect after the next onStart.
        IntentFilter filter = new IntentFilter();
        for (String action : myActions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registration and unregistration must stay paired with onStart. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag list must be non-null by the time the activity is destroyed.
        dineactivity_alTangshiTagAll_store.clear();
        if (iv_left_bar != null) {
            iv_left_bar.setVisibility(View.GONE);
        }
        // Clearing the static reference keeps the destroyed activity from being held after this
        // screen closes.
        CommonFileds.dineActivity = null;
    }

    /**
     * Only the connect timeout is raised, to 15 seconds. Read and write timeouts keep OkHttp's
     * defaults. Retrofit rejects a base URL that does not end in "/".
     */
    private void initService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        mAPIService = retrofit.create(APIService.class);
        sessionManager = SessionManager.getInstance(this);
        printer_connect_type = LocalPreference.getInstance(this).getString("printer_connect_type");
        // Session id and user id come from the stored login and are sent with each request.
        sessionId = (String) sessionManager.getUserDetails().get("session_id");
        userId = (String) sessionManager.getUserDetails().get("id_user");
    }

    private void initDrawerLayout() {
        iv_left_bar = (ImageView) findViewById(R.id.iv_left_bar);
        iv_left_bar.setVisibility(View.VISIBLE);
        iv_left_bar.setOnClickListener(this);

        drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawer_left = (RelativeLayout) findViewById(R.id.drawer_left);
        // In a DrawerLayout the first child is the main content. The drawer panel follows it.
        mContent = drawerlayout.getChildAt(0);

        CommonUtils.setUpOverScroll((ScrollView) findViewById(R.id.left_bar_scrollView), 0);

        ll_bar_scan = (LinearLayout) findViewById(R.id.ll_bar_scan);
        ll_bar_search = (LinearLayout) findViewById(R.id.ll_bar_search);
        ll_bar_diningQR = (LinearLayout) findViewById(R.id.ll_bar_diningQR);
        ll_bar_transfer_kitchen_record = (LinearLayout) findViewById(R.id.ll_bar_transfer_kitchen_record);
        ll_bar_order_record = (LinearLayout) findViewById(R.id.ll_bar_order_record);
        ll_bar_associated_member = (LinearLayout) findViewById(R.id.ll_bar_associated_member);
        ll_bar_backstage = (LinearLayout) findViewById(R.id.ll_bar_backstage);
        ll_bar_get_discounts = (LinearLayout) findViewById(R.id.ll_bar_get_discounts);
        ll_bar_panel = (LinearLayout) findViewById(R.id.ll_bar_panel);
        ll_bar_update_data = (LinearLayout) findViewById(R.id.ll_bar_update_data);
        ll_bar_tcp_printer_test = (LinearLayout) findViewById(R.id.ll_bar_tcp_printer_test);
        ll_bar_printer_setup = (LinearLayout) findViewById(R.id.ll_bar_printer_setup);
        ll_bar_setup = (LinearLayout) findViewById(R.id.ll_bar_setup);
        ll_bar_repair = (LinearLayout) findViewById(R.id.ll_bar_repair);
        ll_bar_close = (LinearLayout) findViewById(R.id.ll_bar_close);

        // Every menu row shares one listener, which tells rows apart by the clicked view.
        ll_bar_scan.setOnClickListener(leftBarClickListener);
        ll_bar_search.setOnClickListener(leftBarClickListener);
        ll_bar_diningQR.setOnClickListener(leftBarClickListener);
        ll_bar_transfer_kitchen_record.setOnClickListener(leftBarClickListener);
        ll_bar_order_record.setOnClickListener(leftBarClickListener);
        ll_bar_associated_member.setOnClickListener(leftBarClickListener);
        ll_bar_backstage.setOnClickListener(leftBarClickListener);
        ll_bar_get_discounts.setOnClickListener(leftBarClickListener);
        ll_bar_panel.setOnClickListener(leftBarClickListener);
        ll_bar_update_data.setOnClickListener(leftBarClickListener);
        ll_bar_tcp_printer_test.setOnClickListener(leftBarClickListener);
        ll_bar_printer_setup.setOnClickListener(leftBarClickListener);
        ll_bar_setup.setOnClickListener(leftBarClickListener);
        ll_bar_repair.setOnClickListener(leftBarClickListener);
        ll_bar_close.setOnClickListener(leftBarClickListener);
        // The order-record entry appears only on pads.
        if (CommonFileds.isPad) {
            ll_bar_order_record.setVisibility(View.VISIBLE);
        } else {
            ll_bar_order_record.setVisibility(View.GONE);
        }
    }

}
