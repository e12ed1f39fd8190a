package com.jalridor.pos.dine;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.myzxing.CaptureActivity;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.custom.dialog.TransferKitchenRecordDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.SetGoodsPrice;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.settings.SettingsActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
    private DrawerLayout drawerlayout;
    private LinearLayout ll_bar_setup, ll_bar_tcp_printer_test, ll_bar_order_record, ll_bar_update_data
            , ll_bar_associated_member, ll_bar_get_discounts, ll_bar_search, ll_bar_scan, ll_bar_backstage, ll_bar_panel
            , ll_bar_diningQR, ll_bar_close, ll_bar_printer_setup, ll_bar_repair, ll_bar_transfer_kitchen_record;

    public String userId, sessionId;
    public TestTCPDialog testTCPDialog;
    public WaitDialog waitDialog;
    public WifiSetDialog wifiSetDialog;
    private TextView tv_test_tcp;
    public HashMap<String, Integer> hmTcpPrintersStatus;
    private Context context;

    private Gson gson;
    public APIService mAPIService;

    public DineFragment dineFragment;
    public TakeoutFragment takeoutFragment;

    /**
     * Field initializers run before this body, so myActions is already a list here. These
     * broadcast actions are registered alongside whatever the base class adds.
     */
    public DineActivity() {
        myActions.add("android.net.wifi.RSSI_CHANGED");
        myActions.add("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        LocalPreference.getInstance(this).remove("vending_machine");

        gson = new Gson();

        LocalPreference.getInstance(this).putBoolean("flag_is_one_click_repair", false);

        // The vending-machine key is removed and the repair flag is reset before this check, so
        // both happen even when a restart cuts onCreate short. After an early return, none of the
        // fields below are set.
        if (CommonUtils.isNeedRestart(this)) {
            return;
        }

        // This marks the current mode as dine-in POS. goToManagerActivity clears it when leaving
        // for the back office.
        LocalPreference.getInstance(this).putString("flag_is_need_to_type", "tangshi_pos");

        // Other screens reach this activity through this static reference, and the search bar item
        // does as well.
        CommonFileds.dineActivity = this;
        context = this;

        // Customer service mode asks for every permission, and otherwise only the write permission
        // is requested. Both requests use request code 9.
        isCustomerService = getIntent().getBooleanExtra("customerService", false);
        if (isCustomerService) {
            CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_all, 9);
        } else {
            CommonUtils.isPermissionsAllGranted(this, PermissionConstants.permArray_write, 9);
        }

        getString();
        initService();
        init();
        initTitle();
        initScanGun();
        initPrinter();

        createFragment();

        // CommonFileds.manageActivity is dereferenced without a null check here and in the printer
        // setup item, so ManageActivity must already exist when this screen opens.
        CommonFileds.manageActivity.startTcpClient();

        hmTcpPrintersStatus = new HashMap<>();

        wifiSetDialog = CommonFileds.manageActivity.getWifiSetDialog(DineActivity.this);

        //获取数据
        getUnConfirmedOrders();

        getWaimaiManageMent();

        //获取所有空闲桌子
        getLeaveTableFlagList();

        try {
            // When opened from the order list, the wait dialog is shown and the record is loaded
            // 1.5 s later on the main thread. Any exception while reading the extra is ignored,
            // and the screen opens normally.
            final OrderHistoryResponse.OrderBean orderBean = (OrderHistoryResponse.OrderBean) getIntent().getSerializableExtra("orderBean");
            if (orderBean != null) {
                waitDialog.showDialog(null, true);
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        getDineRecordFromOrderList(orderBean);
                    }
                }.sendEmptyMessageDelayed(1, 1500);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTvTime();
    }

    private ArrayList<String> myActions = new ArrayList<>();

    View.OnClickListener leftBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {

                case R.id.ll_bar_order_record:
                    tv_test_tcp.setText(R.string.str_order_list);
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ORDER_LIST);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_setup:
                    intent = new Intent(DineActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_bar_printer_setup:
                    // needShow is set before the dialog is requested, because showWifiSetDialog is
                    // expected to check it.
                    if (CommonFileds.manageActivity.wifiSetDialog != null) {
                        CommonFileds.manageActivity.wifiSetDialog.needShow = true;
                    }
                    CommonFileds.manageActivity.showWifiSetDialog();
                    break;
                case R.id.ll_bar_update_data:
                    //更新数据
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_close:
                    back();
                    break;
                case R.id.ll_bar_get_discounts:
                    //优惠券
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_GET_DISCOUNTS);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_associated_member:
                    //关联会员
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_ASSOCIATE_MEMBER);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_search:
                    //搜索
                    if (CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null) {
                        CommonFileds.dineActivity.dineFragment.showSearchDialog();
                    }
                    break;
                case R.id.ll_bar_scan:
                    //扫描二维码
                    intent = new Intent(DineActivity.this, CaptureActivity.class);
                    // Request code 102 identifies the QR scan result in onActivityResult.
                    startActivityForResult(intent, 102);
                    break;
                case R.id.ll_bar_backstage:
                    //进入后台
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_diningQR://扫码点餐
                    intent = new Intent(context, DinningQrActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.ll_bar_panel:
                    // 仪表盘
                    if (CommonFileds.manageActivity != null) {
                        CommonFileds.manageActivity.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_LIST);
                    }
                    goToManagerActivity();
                    break;
                case R.id.ll_bar_tcp_printer_test:
                    //TCP打印机测试
                    tv_test_tcp.setText("TCP");
                    testTCPDialog.showDialog();
                    break;
                case R.id.ll_bar_repair://一键修复
                    // The repair flag is set first, then this activity finishes at once. Re-login
                    // runs on ManageActivity 500 ms later, after this screen has been finished.
                    LocalPreference.getInstance(context).putBoolean("flag_is_one_click_repair", true);
                    if (CommonFileds.manageActivity != null) {
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                CommonUtils.reLogin(CommonFileds.manageActivity, false);
                            }
                        }.sendEmptyMessageDelayed(1, 500);
                    }

                    finish();
                    break;
                case R.id.ll_bar_transfer_kitchen_record:
                    //传厨记录
                    tv_test_tcp.setText("传厨记录");
                    transferKitchenRecordDialog.showDialog();
                    break;
            }

            // Every item closes the drawer, including items that have already called finish.
            drawerlayout.closeDrawer(Gravity.LEFT);
        }

        /**
         * 跳转后台
         */
        private void goToManagerActivity() {
            // Open dine-in records are dropped before switching to the back office. The
            // local-order refresh is best effort, and its exceptions are ignored.
            hmRecords.clear();
            CommonFileds.activities.remove(this);
            if (CommonFileds.manageActivity != null) {
                try {
                    CommonFileds.manageActivity.manageFragment.fragmentPos.getLocalModeOrders(CommonFileds.currentPos);
                } catch (Exception e) {
                }
                CommonFileds.manageActivity.refreshPosList();
            }

            startActivity(new Intent(DineActivity.this, ManageActivity.class));
            // The mode key is cleared after starting ManageActivity, and this screen then finishes
            // so it is not left on the back stack.
            LocalPreference.getInstance(DineActivity.this).putString("flag_is_need_to_type", null);
            finish();
        }
    };

    private int table_flag_current = 0;
    private int new_table_flag_current = 0;
    private int cart_id_current = 0;

    public void getWaimaiManageMent() {
        TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;

        mAPIService.getWaimaiManageMent(sessionId, request).enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {

            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse response1 = response.body();
                    if (response1 != null) {
                        // Status -5 shows the server message and forces a re-login, while status 1
                        // refreshes the takeout count. Any other status, a null body or a network
                        // failure is ignored.
                        if (response1.status == -5) {
                            MyToast.showToastInCenter(context, response1.msg);
                            CommonUtils.reLogin(DineActivity.this);
                        } else if (response1.status == 1) {
                            refreshWaimaiCount(response1.waimai_order_count);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Dine-in is the default order type until a fragment switches it.
     */
    public OrderType order_type = OrderType.ORDER_TAGNSHI;
    public Boolean isFristIn = true;
    public boolean isCustomerService = false;

    public enum OrderType {// 堂食、外卖、外卖管理、场外
        ORDER_TAGNSHI, ORDER_WAIMAI, ORDER_WAIMAI_MANAGE, ORDER_OFF_STAGE
    }

    long askTime = 0;

    int printerErrorNum = 0;

    public int flag_order_type = 0;

    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Created when the activity is constructed on the main thread, so its messages run on the UI
     * thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter arrives in msg.obj, and a failed cast or refresh is only printed.
                case 100:// 拉取到打印机列表后，刷新列表
                    try {
                        PrintersAdapter adapter = (PrintersAdapter) msg.obj;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
                        if (dineFragment.currentDineBean.currentRecord.chooseFragment.rl_printers.getVisibility() != View.VISIBLE) {
                        }
                    } else if (dineFragment.currentDineBean.currentRecord.payFragment.isVisible()) {
                        if (dineFragment.currentDineBean.currentRecord.payFragment.rl_printers.getVisibility() != View.VISIBLE) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public StringBuffer buffer;
    private final int MESSAGE_DELAY = 500;

    private BaseActivity.OnScanListener onScanListener = new BaseActivity.OnScanListener() {

        @Override
        public boolean onScanListener(int keyCode, KeyEvent event) {
            return analysisKeyEvent(event);
        }
    };

    // 扫码枪输入结束后解析扫到的内容
    Runnable mScanningFishedRunnable = new Runnable() {

        @Override
        public void run() {
            // The scan is lowercased for the voucher URL match, and the buffer is cleared before
            // dispatching so the next scan starts empty even if a branch returns early.
            String s = buffer.toString().trim();
            if (s != null) {
                s = s.toLowerCase();
            }
            buffer.setLength(0);
            // Scans are routed by the visible screen: takeout first, then off-stage, then the
            // dine-in record's last fragment.
            if (takeoutFragment != null && takeoutFragment.isVisible()) {
                if (s != null) {
                    if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                        if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                        } else {
                            MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                        }
                    } else {
                        // Only the order search needs the server, so the network check comes after
                        // the voucher branch.
                        if (!CommonUtils.isNetworkConnected(DineActivity.this)) {
                            MyToast.showToastInCenter(DineActivity.this, str_bad_net);
                            return;
                        }
                        String s1 = s.toUpperCase().trim();
                        if (s1.contains("TABLE_FLAG_SN=")) {
                            s1 = s1.substring(s1.lastIndexOf("TABLE_FLAG_SN=") + 14);
                        }
                        MyToast.showToastInCenter(context, s1);
                        // Every scanned value is toasted, but a search runs only when exactly 14
                        // characters remain after extracting the serial.
                        if (s1.trim().length() == 14) {
                            takeoutFragment.searchOrderBySn(s1);
                        }
                    }
                }
            } else if (offStageFragment != null && offStageFragment.isVisible()) {
                if (s != null) {
                    if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                        if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                        } else {
                            MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                        }
                    } else {
                        if (!CommonUtils.isNetworkConnected(DineActivity.this)) {
                            MyToast.showToastInCenter(DineActivity.this, str_bad_net);
                            return;
                        }
                        String s1 = s.toUpperCase().trim();
                        if (s1.contains("TABLE_FLAG_SN=")) {
                            s1 = s1.substring(s1.lastIndexOf("TABLE_FLAG_SN=") + 14);
                        }
                        MyToast.showToastInCenter(context, s1);
                        if (s1.trim().length() == 14) {
                            offStageFragment.searchOrderBySn(s1);
                        }
                    }
                }
            } else if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {
                if (s.contains("/vouchernologin/show_paper_sn?sn=")) {
                    if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                        ((DineChooseFragment) dineFragment.currentDineBean.lastFragment).doOpenSelectMember(s);
                    } else {
                        MyToast.showToastInCenter(DineActivity.this, str_stampa_only_dinechoose);
                    }
                } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                    searchOrderByFlagSn(true, "table_flag_sn=" + s);
                } else if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                    searchOrderByFlagSn(false, s);
                }
            }
        }
    };

    Handler scanerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public String str_stampa_only_dinechoose;

    public String str_bad_net;

    Handler printKitchenHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLAG_PRINT_SUCCESS:// 打印成功，记录传厨数据

                    // Only beans whose kitchen_id is null or blank are recorded, and beans that
                    // already carry one are skipped.
                    if (msg.obj != null && msg.obj instanceof KitchenBeanNew) {
                        final KitchenBeanNew beanPrintSucess = (KitchenBeanNew) msg.obj;
                        if (beanPrintSucess.kitchen_id == null || beanPrintSucess.kitchen_id.trim().length() == 0) {
                            setKitchenPrintRecord(beanPrintSucess);
                        }
                    }
                    break;
                case FLAG_PRINT_FAILED:// 打印失败

                    if (msg.obj.equals(context.getString(R.string.printer_error))) {

                    } else if (msg.obj.equals(context.getString(R.string.wifi_printer_connect_fail))) {

                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * These are the message codes sent to printKitchenHandler. They are separate from the codes
     * 100 and 1 that handler receives.
     */
    private final int FLAG_PRINT_SUCCESS = 2;
    private final int FLAG_PRINT_FAILED = 3;
    private String oldPrintMsg = "";
    private String newPrintMsg = "";
    public OffStageFragment offStageFragment;

    private long clickTime = 0;

    // 商铺内的用户拥有的代金券的集合、抵用券及赠送券
    public ArrayList<UserVoucher> alUserStampa = new ArrayList<UserVoucher>();
    public ArrayList<UserVoucher> alUserTickets = new ArrayList<UserVoucher>();
    public ArrayList<UserVoucher> alUserCoupon = new ArrayList<UserVoucher>();

    public ArrayList<UserVoucher> alUserCard = new ArrayList<UserVoucher>();

    /**
     * Open records are kept by integer key and emptied whenever the screen hands off to the back
     * office.
     */
    public HashMap<Integer, RecordBean> hmRecords = new HashMap<Integer, RecordBean>();
    public ArrayList<String> alTableFlags = new ArrayList<String>();

    public ArrayList<SetGoodsPrice.CartGoodsPrice> alCartGoodsPrice = new ArrayList<SetGoodsPrice.CartGoodsPrice>();

    public int num_type = 0;

    private final int RESULT_NAME = 1;

    public List<TangShiTag> dineactivity_alTangshiTagAll_store = new ArrayList<TangShiTag>();
    public TransferKitchenRecordDialog transferKitchenRecordDialog;

    public boolean is_callback = true;
}
