package com.jalridor.pos.dine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.TempDialog;
import com.jalridor.pos.custom.dialog.WifiSetDialog;
import com.jalridor.pos.custom.popup.MemberPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

    public String str_tips9;

    private OnScanListener onScanListener;

    private Context context;

    private DataBaseHelper dataBaseHelper;

    public SessionManager sessionManager;

    public Object printKitchenFragment;

    /**
     * Order screens cached by table_flag.
     */
    public HashMap<Integer, RecordBean> hmRecords;

    private MemberPopupWindow memberPopupWindow;

    private String kitchen_n_print;

    private ArrayList<CounterBean> payCounterBeans;

    public enum OrderType {
        ORDER_TAGNSHI, ORDER_WAIMAI, ORDER_WAIMAI_MANAGE, ORDER_OFF_STAGE
    }

    public OrderType order_type;

    //===========================  Print  ==================
    private String printer_connect_type = "0"; // "1" 表示局域网打印
    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;
    public WifiSetDialog wifiSetDialog;

    int printerErrorNum;

    public void initPrinter() {
        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);

        kitchen_n_print = (String) sessionManager.getSettingsDetails().get("kitchen_n_print");

        myPrinter = MyPrinter.getInstance(context);

        myNewPrinter.setPrintListener(new MyNewPrinter.PrintListener() {

            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {

                // The transfer flag is one-shot. It is cleared before printing so the next
                // callback takes the normal branch. A transfer never prints on the local printer.
                if (dineFragment.isPrintTransferKitchenRecord) {
                    dineFragment.isPrintTransferKitchenRecord = false;
                    if (!isLocalPrinter) {
                        DineActivity.this.toPrint(false, printOrderBean);
                    }
                } else {
                    if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {

                        if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            DinePayFragment lastFragment = (DinePayFragment) dineFragment.currentDineBean.lastFragment;
                            if (isLocalPrinter) {
                                lastFragment.printlocal();
                            } else {
                                // Kitchen tickets flagged for local printing go through the
                                // activity's own print path. printKitchenFragment records the
                                // choose fragment as their source.
                                if (printOrderBean != null && printOrderBean.printKitchenToLocal) {
                                    DineActivity.this.toPrint(false, printOrderBean);
                                    printKitchenFragment = CommonFileds.dineChooseFragment;
                                } else {
                                    lastFragment.print();
                                }
                            }
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            DineChooseFragment lastFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                            if (!isLocalPrinter) {
                                lastFragment.print();
                            }
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                            DineFragment lastFragment = (DineFragment) dineFragment.currentDineBean.lastFragment;
                            if (!isLocalPrinter) {
                                DineActivity.this.toPrint(false, printOrderBean);
                            }
                        }
                    }
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG status, Object data) {
                try {
                    MyToast.showToastInCenter(context, data.toString() + "(" + myPrinter.strIp + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String wifiInfo = "";
                // Statuses are matched against localized strings, so data must equal one of these
                // texts. Any other value leaves wifiInfo empty and the dialog flag unchanged.
                if (data.equals(getString(R.string.printer_error))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.printer_error);
                } else if (data.equals(getString(R.string.printer_hot))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.printer_hot);
                } else if (data.equals(getString(R.string.connect))) {
                    CommonFileds.isPrintStatusDialogShow = false;
                    wifiInfo = getString(R.string.connect);
                    // In LAN mode a plain "connect" status is reported as a wifi printer
                    // connection.
                    if (printer_connect_type != null && printer_connect_type.equals("1")) {
                        CommonFileds.isPrintStatusDialogShow = false;
                        wifiInfo = getString(R.string.wifi_printer_connected);
                    }
                } else if (data.equals(getString(R.string.wifi_printer_connect_fail))) {
                    CommonFileds.isPrintStatusDialogShow = true;
                    wifiInfo = getString(R.string.wifi_printer_connect_fail);
                } else if (data.equals(getString(R.string.wifi_printer_connected))) {
                    CommonFileds.isPrintStatusDialogShow = false;
                    wifiInfo = getString(R.string.wifi_printer_connected);
                }
                Log.e("psk", wifiInfo);

                String info = getString(R.string.str_local_printer_info)
                        + "\n\n";

                // IP and port are listed only in LAN mode. They are read fresh from settings on
                // every status.
                if (printer_connect_type != null && printer_connect_type.equals("1")) {
                    info += "IP     : "
                            + (String) sessionManager.getSettingsDetails().get("front_ip")
                            + "\n\n";

                    info += "Port : "
                            + (String) sessionManager.getSettingsDetails().get("front_port")
                            + "\n\n";
                }

                final String finalInfo = info + wifiInfo;

                // The dialog mirrors the shared flag. Each error or overheat status received adds
                // one to printerErrorNum.
                wifiSetDialog.isPrinterError = CommonFileds.isPrintStatusDialogShow;
                if (wifiSetDialog.isPrinterError) {
                    printerErrorNum++;
                }

                // An open dialog is refreshed while the printer is in error and closed as soon as
                // a good status arrives.
                if (wifiSetDialog.isShowing()) {
                    if (CommonFileds.isPrintStatusDialogShow) {
                        wifiSetDialog.reFreshWifiStatusView(data);
                    } else {
                        wifiSetDialog.dismiss();
                    }
                } else {
                    if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment != null) {

                        if (dineFragment.currentDineBean.lastFragment instanceof DineFragment) {
                            // This local shadows the dineFragment field. Only the null check
                            // inside run uses it.
                            final DineFragment dineFragment = (DineFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            // The dialog is shown on the UI thread. The flag is read again when
                            // run executes, so a good status arriving in between stops the dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dineFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                            final DineChooseFragment dineChooseFragment = (DineChooseFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dineChooseFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        } else if (dineFragment.currentDineBean.lastFragment instanceof DinePayFragment) {
                            final DinePayFragment dinePayFragment = (DinePayFragment) DineActivity.this.dineFragment.currentDineBean.lastFragment;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dinePayFragment != null && CommonFileds.isPrintStatusDialogShow) {
                                        // Only the pay screen also shows the printer info text
                                        // before the dialog.
                                        dinePayFragment.tv_LocalInfo.setVisibility(View.VISIBLE);
                                        dinePayFragment.tv_LocalInfo.setText(finalInfo);
                                        wifiSetDialog.showDialog();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });


        myNewPrinter.setPrintQRListener(new MyNewPrinter.PrintQRListener() {


            @Override
            public void toPrint(boolean isLocalPrinter, KitchenBeanNew printOrderBean) {
                // In takeout-management mode, QR printing is routed to the takeout screen instead
                // of the dine screen.
                if (order_type == OrderType.ORDER_WAIMAI_MANAGE) {

                    if (takeoutFragment != null) {
                        wifiSetDialog.needShow = true;
                        if (isLocalPrinter) {
                            takeoutFragment.printQR_local_1();
                        } else {
                            takeoutFragment.printQR_other_1();
                        }
                    }
                } else {
                    if (dineFragment != null) {
                        // With no QR activity open, the user-chosen QR print runs and the dialog
                        // may be shown. Otherwise the saved auto-print type decides, and it
                        // defaults to "table" when unset.
                        if (dineFragment.dinningQrActivity == null) {
                            wifiSetDialog.needShow = true;
                            if (isLocalPrinter) {
                                dineFragment.printQR_local_1();
                            } else {
                                dineFragment.printQR_other_1();
                            }
                        } else {
                            String pringQrType = LocalPreference.getInstance(DineActivity.this).getString("auto_print_qr_type");
                            if (pringQrType == null) {
                                pringQrType = "table";
                            }

                            if (pringQrType.equals("table")) {
                                dineFragment.printTableQr();
                            } else {
                                dineFragment.printQR_other_1();
                            }
                        }
                    }
                }
            }

            @Override
            public void callBackPrintStatus(CommonFileds.OPERFLAG status, Object data) {
            }

        });
    }

    public MyPrinter myPrinter;

    public void resetLocalWifiPrinter() {
        printer_connect_type = (String) sessionManager.getSettingsDetails().get("printer_connect_type");
        String ip = (String) sessionManager.getSettingsDetails().get("front_ip");
        String port = (String) sessionManager.getSettingsDetails().get("front_port");
        if ("1".equals(printer_connect_type)) {
            // LAN printing uses connection slot 0 only. An open connection is closed first so the
            // reconnect uses the current IP and port.
            DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
            }
            // If IP or port is missing, nothing reconnects, even though the old connection may
            // already be closed.
            if (ip != null && port != null) {
                MyPrinter.getInstance(DineActivity.this).wifiConn(ip, port);
            }
        }
    }

    //===========================   UI  ==================

    public FragmentManager fragmentManager;
    public DineFragment dineFragment;
    private DineChooseFragment dineChooseFragment;
    private FragmentTransaction transaction;

    private ImageView iv_title_flag;
    private ImageView iv_dine_search;

    public OffStageFragment offStageFragment;
    public TakeoutFragment takeoutFragment;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    //========================== Scan ===================
    public StringBuffer buffer;
    private TempDialog tempDialog;

    public boolean is_callback;

    private void initScanGun() {
        // Registers this activity as the default handler for uncaught exceptions on every thread
        // of the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        buffer = new StringBuffer();
        initKeyMap();
        tempDialog = new TempDialog(this);

        setOnScanListener(onScanListener);
    }

    /**
     * Drops any partly scanned input and rebuilds the key map.
     */
    private void resetKeyMap() {
        buffer = new StringBuffer();
        initKeyMap();
    }

    // SN searchByID
    private void searchGoodsBySn(String goods_sn) {
        // A blank serial shows the not-found tip without querying.
        if (goods_sn == null || goods_sn.trim().length() == 0) {
            MyToast.showToastInCenter(context, str_tips9);
            return;
        }
        GoodsBean foodGoods;
        try {
            final QueryBuilder<GoodsBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(GoodsBean.class)
                    .queryBuilder();
            queryBuilder.where().eq("goods_sn", goods_sn);
            List<GoodsBean> result = queryBuilder.query();
            if (result == null || result.size() == 0) {
                MyToast.showToastInCenter(context, str_tips9);
            } else {
                // If several goods share a serial, only the first row returned is used.
                foodGoods = result.get(0);
                dineFragment.onItemClick(foodGoods);
            }
        } catch (Exception e) {
            // Any database error shows the same not-found tip.
            MyToast.showToastInCenter(context, str_tips9);
        }
    }

    /**
     * Returns null when no row matches or the query fails. A failure also shows the not-found tip.
     */
    public GoodsBean searchGoodsById(int goods_id) {
        GoodsBean foodGoods = null;
        try {
            final QueryBuilder<GoodsBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(GoodsBean.class)
                    .queryBuilder();
            queryBuilder.where().eq("goods_id", goods_id);
            foodGoods = queryBuilder.queryForFirst();
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_tips9);
        }
        return foodGoods;
    }

    /**
     * The first argument filters on set_meal_goods_id. The second is matched against each row's
     * goods_id. Returns the first match, or null if none matches or the query fails.
     */
    public FoodTypeBean searchFoodTypeById(int goods_id, int foodtype_id) {
        FoodTypeBean foodTypeBean = null;
        try {
            final QueryBuilder<FoodTypeBean, Integer> queryBuilder = dataBaseHelper
                    .getLastDao(FoodTypeBean.class)
                    .queryBuilder();
            queryBuilder.where().eq("set_meal_goods_id", goods_id);
            ArrayList<FoodTypeBean> listResult = (ArrayList<FoodTypeBean>) queryBuilder.query();
            Iterator<FoodTypeBean> iterator = listResult.iterator();
            while (iterator.hasNext()) {
                FoodTypeBean nextItem = iterator.next();
                if (nextItem.goods_id == foodtype_id) {
                    foodTypeBean = nextItem;
                    break;
                }
            }
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_tips9);
        }
        return foodTypeBean;
    }

    // FlagSN searchByID
    public void searchOrderByFlagSn(boolean ifFromShopping, String table_flag_sn) {
        // A null serial is ignored silently. Other invalid input still shows a toast.
        if (table_flag_sn == null) {
            return;
        }
        // The whole input is upper-cased here, so the serial passed on is upper-case as well as
        // the key.
        table_flag_sn = table_flag_sn.toUpperCase().trim();
        // the text is upper-cased above, so the key is matched in upper case
        if (table_flag_sn.contains("TABLE_FLAG_SN=")) {
            // The key is 14 characters long, so adding 14 to its last index keeps only the text
            // after the final "TABLE_FLAG_SN=". For example, "...?TABLE_FLAG_SN=ABCDEFGH123456"
            // leaves "ABCDEFGH123456".
            table_flag_sn = table_flag_sn.substring(table_flag_sn.lastIndexOf("TABLE_FLAG_SN=") + 14);
        }
        MyToast.showToastInCenter(context, table_flag_sn);
        // Only a 14-character serial starts a search. Any other length is shown in the toast above
        // and then dropped.
        if (table_flag_sn.trim().length() == 14) {
            int type = 1;
            // Search type is 1 when the current category type is 0 and 2 for any other category
            // type.
            if (dineFragment.currentCate.type != 0) {
                type = 2;
            }
            dineFragment.searchOrderBySn(ifFromShopping, table_flag_sn, type);
        }
    }

    public void changeFragment(Fragment fragment, CustomerDineBean currentBean) {
        try {
            // Leaving the choose screen clears its meal selection and closes the meal and flavor
            // panels, so they are not still open on return.
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                DineChooseFragment lastFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                lastFragment.currentMealBean = null;
                lastFragment.view_meal.setVisibility(View.GONE);
                lastFragment.view_flavor.setVisibility(View.GONE);
            }

            transaction = fragmentManager.beginTransaction();
            // currentBean.lastFragment must be non-null here. Any exception is printed, and the
            // transaction is then not committed.
            transaction.hide(currentBean.lastFragment);
            currentBean.lastFragment = fragment;
            transaction.show(currentBean.lastFragment);
            CommonUtils.updateDisplay(currentBean.lastFragment, true);
            transaction.commit();

            // List screens reload their data each time they are shown.
            if (fragment instanceof TakeoutFragment) {
                takeoutFragment.askData();
            } else if (fragment instanceof OffStageFragment) {
                offStageFragment.askData();
            } else if (fragment instanceof DineFragment) {
                dineFragment.reGetTableFlagList(10);
            }
            // Keeps the dine fragment's current bean in step even when currentBean is a different
            // object.
            dineFragment.currentDineBean.lastFragment = fragment;

            // Title views are visible only on the list screens and hidden on order screens.
            if (fragment instanceof DineFragment || fragment instanceof TakeoutFragment || fragment instanceof OffStageFragment) {
                viewDoSomething(View.VISIBLE);
            } else {
                viewDoSomething(View.GONE);
            }
            showSearchIcon();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createFragment() {
        //========================   dine  ========================================
        try {
            dineFragment = new DineFragment(this);
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_fragment, dineFragment);
            transaction.show(dineFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSearchIcon();
    }

    private void showSearchIcon() {
        iv_title_flag.setVisibility(View.GONE);
        // The search icon appears only on pads. On other devices it keeps whatever visibility it
        // already had.
        if (CommonFileds.isPad) {
            iv_dine_search.setVisibility(View.VISIBLE);
        }
    }

    public void showStoreIcon() {
        iv_title_flag.setVisibility(View.VISIBLE);
        iv_dine_search.setVisibility(View.GONE);
    }

    public void createOrderFragment(DineRecord dineRecord, boolean is_callback) {
        this.is_callback = is_callback;

        //========================   find  ========================================
        RecordBean recordBean = new RecordBean();

        dineFragment.currentDineBean.currentRecord = recordBean;
        dineFragment.currentDineBean.currentDineRecord = dineRecord;

        int type = 1;
        // Record types 0, 1, 3 and 6 map to table type 0. Every other record type maps to 1.
        if (dineRecord.type == 0 || dineRecord.type == 1 || dineRecord.type ==
                3 || dineRecord.type == 6) {
            type = 0;
        }
        dineFragment.currentDineBean.tableBean.type = type;

        recordBean.chooseFragment = new DineChooseFragment(this, dineFragment.currentDineBean);
        recordBean.payFragment = new DinePayFragment(this, dineFragment.currentDineBean, payCounterBeans);

        // With a null serial the two fragments are built but never added, shown or cached.
        if (dineRecord.table_flag_sn != null) {
            dineFragment.currentDineBean.currentDineRecord.table_flag_sn = dineRecord.table_flag_sn;
            // The short serial is the last 4 characters, e.g. "ABCDEFGH1234" gives "1234". A
            // serial shorter than 4 characters throws here, and this method has no catch.
            dineFragment.currentDineBean.currentDineRecord.short_table_flag_sn =
                    dineRecord.table_flag_sn.substring(dineRecord.table_flag_sn.length() - 4);
            showOrderFragment(recordBean);
            if (dineRecord.table_flag == dineFragment.currentDineBean.currentDineRecord.table_flag) {
                // Records are cached by table_flag, so a later record for the same flag replaces
                // the earlier one.
                hmRecords.put(dineRecord.table_flag, recordBean);
            }
        }
    }

    public void showOrderFragment(RecordBean recordBean) {
        try {
            transaction = fragmentManager.beginTransaction();
            // Both order screens are added together. The choose screen is shown first, and the pay
            // screen stays hidden until changeFragment switches to it.
            transaction.add(R.id.main_fragment, recordBean.chooseFragment);
            transaction.add(R.id.main_fragment, recordBean.payFragment);
            dineFragment.currentDineBean.lastFragment = recordBean.chooseFragment;

            transaction.hide(dineFragment);
            transaction.hide(recordBean.payFragment);
            transaction.show(dineFragment.currentDineBean.lastFragment);
            CommonUtils.updateDisplay(dineFragment.currentDineBean.lastFragment, true);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showStoreIcon();
    }

    /**
     * A null or blank URI leaves the ImageView unchanged.
     */
    public void loadImage(String uri, ImageView iv) {
        if (uri != null && uri.trim().length() != 0) {
            imageLoader.displayImage(uri, iv, options, null, null);
        }
    }

    /**
     * A blank URI shows the fallback resource instead of leaving the old image.
     */
    public void loadImage(String uri, ImageView iv, int def) {
        if (uri != null && uri.trim().length() != 0) {
            imageLoader.displayImage(uri, iv, options, null, null);
        } else {
            iv.setImageResource(def);
        }
    }

    public void loadImageGlide(String uri, ImageView iv) {
        if (uri != null && uri.trim().length() != 0) {
            Glide.with(context).load(uri).into(iv);
        }
    }

    public void goToSetMember(View view, boolean show) {
        memberPopupWindow.showPopupWindow(view, show);
    }

}
