package com.jalridor.pos.kitchenmanagement;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.HelpDialog;
import com.jalridor.pos.custom.dialog.KmSettingDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.settings.SettingsActivity;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class KitchenManagementActivityNEW extends BaseActivity implements View.OnClickListener, MyPrinter.RelatePrintInterface,
        MyNewPrinter.PrintListener {
    private DataBaseHelper dataBaseHelper;
    private ArrayList<KitchenBeanNew> needsPrintOrders;
    private Gson gson;
    private Handler handler;

    /**
     * Folder of the crash info log files
     */
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;

    /**
     * Process an order. If the goods belong to the current kitchen display (or
     * the dining type requires it), a row is created in the KitchenGoodsNew table.
     */
    private boolean addKitchenGoodsToDB(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, String diningType) {

        Dao<KitchenGoodsNew, Integer> dbKbn = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (dbKbn == null) {
            try {
                dbKbn = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {

            }
        }
        try {
            int kitchenPosId = MyApplication.getInstance().currentKitchenPos.pos_id;
            // With no id list, the single printer_id is used as a one-item list, e.g. printer_id 5
            // becomes "5", so isPrintInThis always gets a value.
            if (kitchenGoodsNew.print_pos_id_str == null) {
                kitchenGoodsNew.print_pos_id_str = kitchenGoodsNew.printer_id + "";
            }
            if (CommonUtils.isPrintInThis(kitchenGoodsNew.print_pos_id_str, null, kitchenPosId + "")) {
                kitchenGoodsNew.printer_id = kitchenPosId;
            } else {
                kitchenGoodsNew.printer_id = 0;
            }

            //Without a dining type, or for fastfood, the goods are always printed here
            if (diningType != null && diningType.trim().length() != 0 && !diningType.equals("fastfood")) {
                if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                    //Not a follow-up kitchen pos: keep the printer_id decided above
                } else {
                    kitchenGoodsNew.printer_id = kitchenPosId;
                }
            } else {
                kitchenGoodsNew.printer_id = kitchenPosId;
            }

            //Serialize the attribute data of the goods
            if (kitchenGoodsNew.itemattr != null) {
                // An empty attribute list leaves jsonAttrList as it was.
                if (kitchenGoodsNew.itemattr.size() > 0)
                    kitchenGoodsNew.jsonAttrList = gson.toJson(kitchenGoodsNew.itemattr);
            }

            //Whether the goods are stored for this kitchen pos
            boolean isInGoods = false;
            //Counts the inner goods split into their own kitchen orders
            int existInner = 0;
            //Judge and process the goods of the combination
            if (!kitchenGoodsNew.existed) {
                if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {
                    Iterator<InnerKitchenGoodsNew> it = kitchenGoodsNew.son_list.iterator();
                    while (it.hasNext()) {
                        InnerKitchenGoodsNew inner = it.next();

                        if (inner.print_pos_id_str == null) {
                            inner.print_pos_id_str = inner.printer_id + "";
                        }
                        // The parent's printer_id is passed in here, so the parent decision above
                        // must run first; inner goods see the parent's final value, not the
                        // incoming one.
                        if (CommonUtils.isPrintInThis(inner.print_pos_id_str, kitchenGoodsNew.printer_id + "", kitchenPosId + "")) {
                            inner.printer_id = kitchenPosId;
                            // Splitting onto a new page only happens on a non-follow pos; a follow
                            // pos keeps every inner goods inside the parent.
                            if (inner.force_new_page != 0 && MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                                //Inner goods that force a new page get their own kitchen order
                                existInner++;
                                // The helper removes this inner goods through the iterator, so it
                                // is gone from son_list before the list is serialized below;
                                // removing it from the list directly inside this loop would break
                                // the iteration.
                                addToIndividualList(kitchenBeanNew, dbKbn, kitchenPosId, it, inner, existInner);
                            } else {
                                isInGoods = true;
                            }
                        } else {
                            inner.printer_id = 0;
                        }

                        //Check if you need to print (there is no dining type) or whether you need to print the following order.
                        if (diningType != null && diningType.trim().length() != 0 && !diningType.equals("fastfood")) {
                            if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                                //Not a follow-up kitchen pos: keep the printer_id decided above
                            } else {
                                inner.printer_id = kitchenPosId;
                                isInGoods = true;
                            }
                        } else {//No dining type, or fastfood: must be printed
                            inner.printer_id = kitchenPosId;
                            isInGoods = true;
                        }

                        //A follow-up kitchen pos prints every inner goods
                        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                            inner.printer_id = kitchenPosId;
                            isInGoods = true;
                        }
                    }

                    // Serialized only after the loop so the stored JSON holds the updated
                    // printer_id values and lacks the goods split into their own orders.
                    kitchenGoodsNew.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);
                    //No inner goods for this kitchen pos: store the parent only if it prints here
                    if (!isInGoods && kitchenGoodsNew.printer_id != 0) {
                        isInGoods = true;
                    } else if (!isInGoods && kitchenGoodsNew.printer_id == 0) {
                        isInGoods = false;
                    }
                } else {
                    // Without inner goods, the goods are stored only when printer_id resolved to
                    // this pos.
                    isInGoods = kitchenGoodsNew.printer_id != 0;
                }
            }
            // Goods flagged existed skip the block above and keep isInGoods false, so they are
            // never stored again and the method returns false.
            if (isInGoods) {//Add to database
                dbKbn.create(kitchenGoodsNew);
                kitchenBeanNew.kitchenIsInThis = true;
            }
            return isInGoods;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step above throws, the method still reports true, even when no row was created
        // for these goods.
        return true;
    }

    private void addToIndividualList(KitchenBeanNew kitchenBeanNew, Dao<KitchenGoodsNew, Integer> dbKbn, int kitchenPosId, Iterator<InnerKitchenGoodsNew> it, InnerKitchenGoodsNew inner, int existOrderIds) throws SQLException {
        //If it needs to be printed separately, create a new kitchen list
        //Clone this kitchenBeanNew
        String copyStr = gson.toJson(kitchenBeanNew);
        KitchenBeanNew copyKbn = gson.fromJson(copyStr, KitchenBeanNew.class);
        // Three random characters make a distinct order id; parent_order_sn and
        // transfer_kitchen_order follow it, so the copy is handled as its own order, including the
        // repeat check in getPrintOrderBean.
        copyKbn.storeorder_id = copyKbn.storeorder_id + CommonUtils.getRandomString(3);
        copyKbn.parent_order_sn = copyKbn.storeorder_id;
        copyKbn.transfer_kitchen_order = copyKbn.storeorder_id;
        copyKbn.list.clear();
        copyKbn.order_printer_id = kitchenPosId + "";
        KitchenGoodsNew kgnNew = new KitchenGoodsNew();
        // Both ids point to the copied order so this goods row belongs to it.
        kgnNew.kitchen_id = kgnNew.storeorder_id = copyKbn.storeorder_id;
        kgnNew.cart_id = inner.cart_id;
        kgnNew.goods_id = inner.goods_id;
        kgnNew.goods_price = inner.goods_price;
        kgnNew.goods_name = inner.goods_name;
        kgnNew.goods_qty = inner.goods_qty;
        kgnNew.printer_id = kitchenPosId;
        kgnNew.order_printer_id = kitchenPosId + "";
        kgnNew.itemattr = inner.itemattr;
        kgnNew.jsonAttrList = gson.toJson(kgnNew.itemattr);
        kgnNew.rule_list_gather = inner.rule_list_gather;
        kgnNew.str_specification = inner.str_specification;
        // When this check fails, nothing is stored or queued, yet the inner goods is still removed
        // below.
        if (!cartIdAlreadyIn(kgnNew)) {
            dbKbn.create(kgnNew);
            copyKbn.list.add(kgnNew);
            // alI_KitchenBeanNew must already be created before any order is processed.
            alI_KitchenBeanNew.add(copyKbn);
        }

        it.remove();
    }

    ArrayList<KitchenBeanNew> alI_KitchenBeanNew;
    private ArrayList<KitchenBeanNew> alPrintedAll;

    private void saveToCrashInfo(final StringBuffer sf, final String tableName) {
        new Thread(new Runnable() {
            public void run() {
                String fileName = MyApplication.getInstance().currentKitchenPos.pos_name;
                // Only these three table names write a file, named after the pos with a table
                // suffix; any other name writes nothing.
                if (tableName.equals("KitchenBeanNew")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenBeanNew.txt");
                } else if (tableName.equals("KitchenGoodsNew")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenGoodsNew.txt");
                } else if (tableName.equals("KitchenAll")) {
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath + File.separator, fileName + "_KitchenAll.txt");
                }
            }
        }).run();
    }

    private void exprotKitchenTables() {
        String fileName = MyApplication.getInstance().currentKitchenPos.pos_name;
        // Earlier export files for this pos are removed before the three tables are written again.
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenBeanNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenGoodsNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath + File.separator + fileName + "_KitchenAll.txt");
        exportKitchenBeanNewTable();
        exportKitchenGoodsNewTable();
        exportKitchenAllTable();
    }

    private void exportKitchenAllTable() {
        // An empty list writes nothing, so after the deletions in exprotKitchenTables no
        // KitchenAll file is left for this pos.
        if (alPrintedAll.size() > 0) {
            StringBuffer sf = new StringBuffer();
            String jsonList = gson.toJson(alPrintedAll);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenAll");
        }
    }

    private void exportKitchenBeanNewTable() {
        Dao<KitchenBeanNew, Integer> dbKbn = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (dbKbn == null) {
                dbKbn = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            }
            List<KitchenBeanNew> allBeans = dbKbn.queryBuilder().query();
            String jsonList = gson.toJson(allBeans);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenBeanNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void exportKitchenGoodsNewTable() {
        Dao<KitchenGoodsNew, Integer> dbKbnGoods = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (dbKbnGoods == null) {
                dbKbnGoods = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            List<KitchenGoodsNew> allGoods = dbKbnGoods.queryBuilder().query();
            String jsonList = gson.toJson(allGoods);
            sf.append(jsonList);
            saveToCrashInfo(sf, "KitchenGoodsNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts orders by create date
     */
    public class OrderDateComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            KitchenBeanNew map1 = (KitchenBeanNew) o1;
            KitchenBeanNew map2 = (KitchenBeanNew) o2;
            // A missing date on either side counts as equal, so such orders are not moved relative
            // to each other by the sort.
            if (map2.create_date != null
                    && map1.create_date != null) {
                return map1.create_date.compareTo(map2.create_date);
            } else {
                return 0;
            }

        }
    }

    private KmKitchenAdapterNEW adapter_uncomplete_new;
    private KmKitchenAdapterNEW adapter_complete_new;
    public HelpDialog helpDialog;
    private SessionManager sessionManager;
    boolean isOpenDebug;

    public void setLeftBarCount() {
        int uncomplete_count = adapter_uncomplete_new.getItemCount();
        int complete_count = adapter_complete_new.getItemCount();
        if (uncomplete_count > 0) {
            tv_inline_count.setText(uncomplete_count + "");
            tv_inline_count.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // zero.
            tv_inline_count.setVisibility(View.INVISIBLE);
        }
        if (complete_count > 0) {
            tv_complete_count.setText(complete_count + "");
            tv_complete_count.setVisibility(View.VISIBLE);
        } else {
            tv_complete_count.setVisibility(View.INVISIBLE);
        }
    }

    private TextView tv_inline, tv_complete;
    private TextView tv_inline_count, tv_complete_count;
    private RecyclerView rv_kitchen_uncomplete;
    private RecyclerView rv_kitchen_complete;
    private ImageView iv_inline, iv_complete;
    private MyPrinter myPrinter;
    public KitchenBeanNew printOrderBean;
    public KitchenBeanNew oldPrintOrderBean;
    private PromptDialog promptDialog;
    private String front_printpaper;
    boolean isPrintTest;
    boolean isTcpTest;
    private String testStr;
    public String str_kitchen_order;

    private void printTestNow(boolean isLocalPrinter) {
        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
        // The printer is reset only when front_printpaper is "80".
        if (front_printpaper.equals("80")) {
            myPrinter.printerReset();
        }
        printTest(testStr);
    }

    private void printPrinterTestNow(boolean isLocalPrinter) {
        if (!isLocalPrinter) {
            front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
            if (front_printpaper.equals("80")) {
                myPrinter.printerReset();
            }
            printTest(testStr);
        }
        // The flags and test text are cleared on both paths, though only a non-local printer gets
        // the test page.
        isPrintTest = false;
        isTcpTest = false;
        testStr = "";
    }

    private void printTest(String testStr) {
        try {
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(testStr);
            esc.addText("\n\n"); //Add blank rows
            // Feeds six lines so the text clears the cutter before the cut.
            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();
            myPrinter.print(esc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failed print does not leave the test flags set.
            isPrintTest = false;
            isTcpTest = false;
        }
    }

    /**
     * Automatic printing
     */
    private void automaticPrint() {
        // Empties the list and drops any pending message 12, so a query already scheduled does not
        // run alongside this one.
        clearAutomaticPrint();
        LocalPreference lp = LocalPreference.getInstance(this);
        String printer_con_type = lp.getString("printer_connect_type");
        // Without a current kitchen pos the list emptied above is kept and nothing is printed.
        if (MyApplication.getInstance().currentKitchenPos != null) {
            needsPrintOrders = getLocalUnPrintKitchenBean(MyApplication.getInstance().currentKitchenPos.stores_id, MyApplication.getInstance().currentKitchenPos.pos_id + "", null);
        }
        MyToast.showToastInCenter(this, needsPrintOrders.size() + "\n" + "\n" + gson.toJson(needsPrintOrders));
        if (isOpenDebug) {
            FileUtils.writeTxtToFile("needsPrintOrders:" + needsPrintOrders.size(), FILEPATH, "needsPrintOrders-" + System.currentTimeMillis() + ".txt");
        }
        if (needsPrintOrders.size() > 0) {

            // Ascending by date and then reversed, so the newest order is at index 0, which
            // getPrintOrderBean picks.
            Collections.sort(needsPrintOrders, new OrderDateComparator());
            Collections.reverse(needsPrintOrders);
            printOrderBean = getPrintOrderBean();

            //Check if the IP is OK
            String ip = (String) sessionManager.getSettingsDetails().get("front_ip");
            // An empty front_ip is replaced by a fixed value and written back to the settings map
            // before the check.
            if (ip == null || ip.trim().length() == 0) {
                ip = "1000.0.0.0";
                sessionManager.getSettingsDetails().put("front_ip", ip);
            }
            // Connection type "1" checks the IP first and passes the order along; any other type
            // prints directly.
            if (printer_con_type.equals("1")) {
                CommonUtils.getIpAvailable(ip, KitchenManagementActivityNEW.this, printOrderBean);
            } else {
                decidePrint(true, printOrderBean);
            }
        }
    }

    /**
     * Returns null when there is nothing to print. Picking the same parent_order_sn twice in a row
     * shows a toast, sets the timeout flag and marks a printer error.
     */
    private KitchenBeanNew getPrintOrderBean() {
        KitchenBeanNew printOrderBeanTemp = null;
        try {
            //Detect the same order being picked for printing again
            if (needsPrintOrders != null && needsPrintOrders.size() > 0 ) {
                printOrderBeanTemp = needsPrintOrders.get(0);
                if (printOrderBeanTemp != null) {
                    if (oldPrintOrderBean != null) {
                        if (oldPrintOrderBean.parent_order_sn.equals(printOrderBeanTemp.parent_order_sn)) {
                            MyToast.showToastInCenter(this, str_kitchen_order + printOrderBeanTemp.parent_order_sn);
                            promptDialog.isTimeOut = true;
                            CommonFileds.isPrintErr = true;//Mark a printer error
                        } else {
                            promptDialog.isTimeOut = false;
                        }
                    } else {
                        promptDialog.isTimeOut = false;
                    }
                    // Remembered even when repeated, so each following pick is compared with the
                    // latest one.
                    oldPrintOrderBean = printOrderBeanTemp;
                } else {
                    promptDialog.isTimeOut = false;
                }
            } else {
                promptDialog.isTimeOut = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printOrderBeanTemp;
    }

    /**
     * Clear the task to query unprinted orders
     */
    private void clearAutomaticPrint() {
        if (needsPrintOrders != null) {
            needsPrintOrders.clear();
        }
        handler.removeMessages(12);
    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_test_print://Print a test page
                // The test page holds the current time and pos name, so it is sent only when a
                // kitchen pos is set.
                if (MyApplication.getInstance().currentKitchenPos != null) {
                    addPrinterTest(CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss") + "\n" + MyApplication.getInstance().currentKitchenPos.pos_name);
                }
                break;
            // Falls through, so both ids open the settings screen.
            case R.id.tv_printer_con_type://Setting
            case R.id.tv_setting://Setting
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_restartapp://Restart
                CommonUtils.restartApp(this);
                break;
            case R.id.tv_export://Export the kitchen tables
                exprotKitchenTables();
                break;
            case R.id.iv_help:
                helpDialog.showDialog(CommonFileds.URL_ORDER_ONLINE);
                break;
            case R.id.ll_inline://pending

                // This and the completed case mirror each other: one pane is shown with dark icon
                // and text, the other is hidden and greyed.
                iv_inline.setImageResource(R.drawable.inline);
                iv_complete.setImageResource(R.drawable.complete_gray);
                tv_inline.setTextColor(Color.parseColor("#000000"));
                tv_complete.setTextColor(Color.parseColor("#c4c4c4"));
                rv_kitchen_uncomplete.setVisibility(RecyclerView.VISIBLE);
                rv_kitchen_complete.setVisibility(RecyclerView.GONE);
                break;
            case R.id.ll_complete://completed
                iv_complete.setImageResource(R.drawable.complete);
                iv_inline.setImageResource(R.drawable.inline_gray);
                tv_inline.setTextColor(Color.parseColor("#c4c4c4"));
                tv_complete.setTextColor(Color.parseColor("#000000"));
                rv_kitchen_complete.setVisibility(RecyclerView.VISIBLE);
                rv_kitchen_uncomplete.setVisibility(RecyclerView.GONE);
                break;
            case R.id.iv_setting://Setting
                KmSettingDialog kmSettingDialog = new KmSettingDialog(this, sessionManager);
                kmSettingDialog.show();
                break;
        }
    }

}
