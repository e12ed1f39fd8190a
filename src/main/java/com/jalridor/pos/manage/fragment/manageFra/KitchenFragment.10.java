package com.jalridor.pos.manage.fragment.manageFra;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.TcpSetPrintJobRequest;
import com.jalridor.pos.manage.dialog.KitchenDelayPrintDialog;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.DeviceConnFactoryManager;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class KitchenFragment extends BasePosFragment implements MyPrinter.RelatePrintInterface, View.OnClickListener, MyNewPrinter.PrintListener {

    private ManageActivity context;
    private SessionManager sessionManager;
    private String str_kitchen_order;
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    private boolean isOpenDebug = false;

    private String front_printpaper;
    private Gson gson;
    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;
    private DataBaseHelper dataBaseHelper;
    private PromptDialog promptDialog;

    //当前使用的判断打印逻辑的为：确定有未打印的单才开始进行打印
    private ArrayList<KitchenBeanNew> needsPrintOrders;
    public KitchenBeanNew printOrderBean;
    public KitchenBeanNew oldPrintOrderBean;

    ArrayList<KitchenBeanNew> alDelayPrinteKitchen;
    private KitchenDelayPrintDialog delayPrintDialog;
    ArrayList<TcpSetPrintJobRequest> alTcpSetPrintJobRequest;
    private boolean localDelayPrint;
    private boolean tcpDelayPrint;
    private Switch switch_auto_print;

    public class OrderDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            KitchenBeanNew item1 = (KitchenBeanNew) o1;
            KitchenBeanNew item2 = (KitchenBeanNew) o2;
            if (item1.transfer_kitchen_time != null && item2.transfer_kitchen_time != null) {
                return item2.transfer_kitchen_time.compareTo(item1.transfer_kitchen_time);
            } else {
                return 0;
            }
        }
    }

    /**
     * Loads this kitchen printer's unprinted orders, fills in their goods and recomputes canPrint.
     * Orders without goods are deleted from the database. The field and the return value end up
     * holding only orders that are still queued.
     */
    private ArrayList<KitchenBeanNew> searchKitchenBeans_isDelayPrint() {
        Dao<KitchenBeanNew, Long> daoKitchenBeanNew = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (daoKitchenBeanNew == null) {
            try {
                daoKitchenBeanNew = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {

            }
        }

        String kitchen_printer_id;

        try {
            // The previous list object is emptied before the field is replaced by the query
            // result, so anything still holding the old reference sees it empty.
            alDelayPrinteKitchen.clear();
            kitchen_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";

            QueryBuilder<KitchenBeanNew, Long> builder = daoKitchenBeanNew.queryBuilder();
            // order_printer_id == kitchen_printer_id && is_printed == 0
            builder.where().eq("order_printer_id", kitchen_printer_id).and().eq("is_printed", 0);

            alDelayPrinteKitchen = (ArrayList<KitchenBeanNew>) builder.query();
            if (alDelayPrinteKitchen != null && alDelayPrinteKitchen.size() > 0) {
                Iterator<KitchenBeanNew> iterator = alDelayPrinteKitchen.iterator();
                Log.e("WQ", "JSON == " + gson.toJson(alDelayPrinteKitchen));
                KitchenBeanNew kitchenBeanNew = null;
                boolean isRemove = false;
                while (iterator.hasNext()) {
                    kitchenBeanNew = iterator.next();
                    if (kitchenBeanNew != null) {
                        // A null kitchen_id marks a local order, whose goods are found by
                        // storeorder_id. Any other order is looked up by kitchen_id and always
                        // treated as eatin.
                        if (kitchenBeanNew.kitchen_id == null) {
                            kitchenBeanNew.list = getLocalKitchenGoods(kitchenBeanNew.storeorder_id, kitchen_printer_id + "");
                        } else {
                            kitchenBeanNew.diningType = "eatin";
                            kitchenBeanNew.list = getQrLocalKitchenGoods(kitchenBeanNew.kitchen_id, kitchen_printer_id + "");
                        }

                        isRemove = false;

                        // Only orders not yet marked "1" are re-evaluated here. An order already
                        // marked "1" is never reset to queued.
                        if (kitchenBeanNew.canPrint == null || !kitchenBeanNew.canPrint.equals("1")) {//非null && 1的都认为是待排队状态，当== 0 时表示现在在排队中，1 = 可以打印
                            kitchenBeanNew.canPrint = "1";

                            if (localDelayPrint) {
                                // In local delay mode, an order keeps waiting while its table has
                                // a waiting-call record.
                                if (searchWaitCallLocalTable(kitchenBeanNew.table_id) == null) {
                                    kitchenBeanNew.canPrint = "1";//可以打印
                                } else {
                                    kitchenBeanNew.canPrint = "0";//继续排
                                }

                                if (kitchenBeanNew.list == null || kitchenBeanNew.list.size() == 0) {
                                    daoKitchenBeanNew.delete(kitchenBeanNew);
                                    isRemove = true;
                                }
                            } else if (tcpDelayPrint) {
                                if (kitchenBeanNew.list != null && kitchenBeanNew.list.size() != 0) {
                                    for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
                                        // In TCP delay mode, a single item or inner item with
                                        // waitCall "1" holds the whole order. Items after the
                                        // first held one are not checked.
                                        if (kitchenGoodsNew.waitCall.equals("1")) {
                                            kitchenBeanNew.canPrint = "0";
                                            break;
                                        }
                                        // son_list is rebuilt from the stored JSON before the
                                        // inner items are checked.
                                        kitchenGoodsNew.son_list = gson.fromJson(kitchenGoodsNew.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {
                                        }.getType());
                                        if (kitchenGoodsNew.son_list != null) {
                                            for (InnerKitchenGoodsNew innerKitchenGoods : kitchenGoodsNew.son_list) {
                                                if (innerKitchenGoods.waitCall.equals("1")) {
                                                    kitchenBeanNew.canPrint = "0";//进入排队状态
                                                    break;
                                                }
                                            }
                                        }
                                        // Once the order is held there is no reason to scan the
                                        // remaining items.
                                        if (kitchenBeanNew.canPrint.equals("0")) {
                                            break;
                                        }
                                    }
                                } else {
                                    daoKitchenBeanNew.delete(kitchenBeanNew);
                                    isRemove = true;
                                }
                            }
                        }

                        // canPrint is written back in both delay modes. Orders that became
                        // printable leave the list, so the dialog only shows queued orders.
                        if (tcpDelayPrint || localDelayPrint) {
                            updateKitchenBean(kitchenBeanNew);
                            // 只保留仍在排队中的单
                            if (kitchenBeanNew.canPrint.equals("1")) {
                                isRemove = true;
                            }
                        }

                        if (isRemove) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (SQLException exception) {
            Log.e("WQ", "SQLException == " + exception.getMessage());
            exception.printStackTrace();
        }
        return alDelayPrinteKitchen;
    }


    // 自动打印：取出未打印的厨房单进行打印
    private void automaticPrint() {
        String printType;

        printType = LocalPreference.getInstance(context).getString("printer_connect_type");

        if (printType.equals("0")) {//没有打印机时不打印
            return;
        }

        System.out.println("1    " + alDelayPrinteKitchen.size());

        // Pending TCP print-job records are sent before clearAutomaticPrint empties the lists.
        if (alTcpSetPrintJobRequest != null && alTcpSetPrintJobRequest.size() > 0) {
            for (TcpSetPrintJobRequest tcpSetPrintJobRequest : alTcpSetPrintJobRequest) {
                tcpUpdatePrintjobsRecord(tcpSetPrintJobRequest);
            }
        }

        // Empties both order lists and drops any queued message 12, so every run starts from a
        // fresh query.
        clearAutomaticPrint();

        String kitchen_printer_id = null;
        // The connection type is read again after clearing, and printing stops if it is now "0".
        printType = LocalPreference.getInstance(context).getString("printer_connect_type");
        if (printType.equals("0")) {
            return;
        }

        // The print list is refilled only when a kitchen pos is selected.
        if (MyApplication.getInstance().currentKitchenPos != null) {
            kitchen_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            needsPrintOrders = getLocalUnPrintKitchenBean(MyApplication.getInstance().currentKitchenPos.stores_id, kitchen_printer_id, null);
        }

        MyToast.showToastInCenter(context, needsPrintOrders.size() + "\n\n" + gson.toJson(needsPrintOrders));
        if (isOpenDebug) {
            FileUtils.writeTxtToFile("needsPrintOrders:" + needsPrintOrders.size(), FILEPATH, "needsPrintOrders-" + System.currentTimeMillis() + ".txt");
        }

        // 需要打印的取出第一个进行打印
        if (needsPrintOrders.size() > 0) {
            // The comparator sorts newest first and the reverse turns that into oldest first.
            // Orders with a null transfer_kitchen_time compare equal to every other order.
            OrderDateComparator comparator = new OrderDateComparator();
            Collections.sort(needsPrintOrders, comparator);
            Collections.reverse(needsPrintOrders);//颠倒上面的排序

            // Only the head of the list, the oldest order, is printed on each run.
            printOrderBean = getPrintOrderBean();
            String _ip = (String) sessionManager.getSettingsDetails().get("front_ip");

            // A blank front_ip is replaced by a fixed address, which is also stored in the
            // settings map, so the availability check always gets a non-empty address.
            if (_ip == null || _ip.trim().length() == 0) {
                _ip = "1000.0.0.0";
                sessionManager.getSettingsDetails().put("front_ip", "1000.0.0.0");
            }

            // For type "1" the reachability check calls back into decidePrint with its result.
            // Every other type goes straight to decidePrint as available.
            if (printType.equals("1")) { // wifi打印机
                CommonUtils.getIpAvailable(_ip, this, printOrderBean);
            } else {
                // usb打印机
                decidePrint(true, printOrderBean);
            }
        }
    }

    public void setCurrentTime() {
        if (delayPrintDialog != null) {
            delayPrintDialog.setTvTime();
        }
    }

    /**
     * Re-runs the queue search, then either opens the dialog or adds the orders to the one already
     * showing.
     */
    private void doDelayPrintDialog() {
        searchKitchenBeans_isDelayPrint();

        if (tcpDelayPrint || localDelayPrint) {
            if (alDelayPrinteKitchen != null && alDelayPrinteKitchen.size() > 0) {
                Log.e("PPP", alDelayPrinteKitchen.size() + "");
                if (delayPrintDialog != null) {
                    if (!delayPrintDialog.isShowing()) {
                        delayPrintDialog.showDialog(context, alDelayPrinteKitchen);
                    } else {
                        delayPrintDialog.addToKitchenDelayGroup(alDelayPrinteKitchen);
                        delayPrintDialog.adapter_kitchen_group.notifyDataSetChanged();
                        delayPrintDialog.adapter_kitchen_group_sn.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * 取出第一张待打印的单，如与上一张相同则标记为打印超时
     *
     * @return
     */
    private KitchenBeanNew getPrintOrderBean() {
        KitchenBeanNew printOrderBean = null;
        // 判断是否连续打印的订单出错
        try {
            // isBacklog is cleared on every call and set again only on a repeat.
            promptDialog.isBacklog = false;
            if (needsPrintOrders != null && needsPrintOrders.size() > 0) {
                printOrderBean = needsPrintOrders.get(0);
                if (printOrderBean != null) {
                    if (oldPrintOrderBean != null) {
                        if (oldPrintOrderBean.parent_order_sn.equals(printOrderBean.parent_order_sn)) {
                            MyToast.showToastInCenter(context, str_kitchen_order + printOrderBean.parent_order_sn);
                            promptDialog.isTimeOut = true;
                            promptDialog.isBacklog = true;
                            CommonFileds.isPrintErr = true;
                        } else {
                            promptDialog.isTimeOut = false;
                        }
                    } else {
                        promptDialog.isTimeOut = false;
                    }
                    // The order is remembered so the next call can detect a repeat.
                    oldPrintOrderBean = printOrderBean;
                } else {
                    // A null head resets the tracking, so the next order is never counted as a
                    // repeat.
                    oldPrintOrderBean = null;
                    promptDialog.isTimeOut = false;
                }
            } else {
                promptDialog.isTimeOut = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return printOrderBean;
    }

    private Handler handler;

    /**
     * 判断打印
     */
    @Override
    public void decidePrint(boolean isAvailable, KitchenBeanNew printOrderBean) {
        if (isAvailable) {// ip地址可用
            if (isCanPrint()) {
                myNewPrinter.connectUSBPrinter(false, printOrderBean);
            }
        } else {
            sendFlagPrintFailed(context.getString(R.string.wifi_printer_connect_fail));
        }
    }

    private void clearAutomaticPrint() {
        if (needsPrintOrders != null)
            needsPrintOrders.clear();
        if (alDelayPrinteKitchen != null)
            alDelayPrinteKitchen.clear();
        // Message 12 is cancelled here so a pending one cannot act on the lists that were just
        // emptied.
        handler.removeMessages(12);
    }

    // 只有是自动打印的情况才能打印
    public boolean isCanPrint() {
        return switch_auto_print.isChecked() && needsPrintOrders.size() > 0;
    }

    /**
     * Manual printing is allowed only while auto print is off, so the two modes never run
     * together.
     */
    public boolean isCanPrintWithClick() {
        return !switch_auto_print.isChecked();
    }

    private void initPrinter() {
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    //重新连接
    public void resetLocalWifiPrinter() {
        String printer_connect_type = (String) sessionManager.getSettingsDetails().get("printer_connect_type");
        String front_ip = (String) sessionManager.getSettingsDetails().get("front_ip");
        String front_port = (String) sessionManager.getSettingsDetails().get("front_port");
        //先断开已有连接
        if (printer_connect_type.equals("1")) {
            DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
            if (manager != null && manager.getConnState()) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].closePort(0);
                MyToast.showToastInCenter(context, getString(R.string.str_disconnect_success));
            }

            if (front_ip == null || front_port == null)
                return;
            MyPrinter.getInstance(context).wifiConn(front_ip, front_port);

        }
    }

    /**
     * 发送打印失败的消息
     *
     * @param result 返回信息
     */
    public void sendFlagPrintFailed(String result) {
        // The handler receives what = 3 with the failure text in obj.
        Message message = Message.obtain();
        message.obj = result;
        message.what = 3;
        handler.sendMessage(message);
    }


    /**
     * Joins attributes as "name：value" separated by " / ", for example "Size：L / Spice：Mild". An
     * empty or null list gives "".
     */
    private String getAttrStr(ArrayList<GoodsAttrNew> attrBeanList) {
        StringBuffer stringBuffer = new StringBuffer();
        if (attrBeanList != null && attrBeanList.size() > 0) {
            for (GoodsAttrNew goodsAttrBean : attrBeanList) {
                stringBuffer.append(goodsAttrBean.sub_attrname + "：" + goodsAttrBean.attr_value);
                if (!goodsAttrBean.equals(attrBeanList.get(attrBeanList.size() - 1))) {
                    stringBuffer.append(" / ");
                }
            }
        }
        return stringBuffer.toString();
    }

    // 打印菜品列表
    public void appendGoodsLocal(StringBuffer printString, ArrayList<KitchenGoodsNew> goodsList, PrinterAPI mPrinter) throws Exception {
        // Both switches default to true when they have never been set.
        boolean isOpenKitchenSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        boolean isPrintRelatives = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String dividerStr = PrintUtils.getDividerStr(context);
        String dividerStr2 = PrintUtils.getDividerStr2(context);
        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
        mPrinter.printString("\n\n");
        mPrinter.printString(dividerStr2);
        mPrinter.printString("\n");
        String printerStr = "";
        for (KitchenGoodsNew orderGoods : goodsList) { // 菜品信息
            // A divider goes before every item except the first. With kitchen_space on, the
            // divider sits on its own line.
            if (!orderGoods.equals(goodsList.get(0))) {//如果不是第一个
                if (isOpenKitchenSpace) {//是否开启间隔打印
                    mPrinter.printString("\n");
                    mPrinter.printString(dividerStr);
                    mPrinter.printString("\n");
                } else {
                    mPrinter.printString(dividerStr);
                }
            }
            mPrinter.printString("\n");
            getAttrStr(orderGoods.itemattr);
            String goodsTypeName = orderGoods.goods_type_name;
            if (goodsTypeName == null || goodsTypeName.trim().length() == 0) {
                goodsTypeName = "";
            } else {
                goodsTypeName = "(" + goodsTypeName + ")";
            }
            int printerId = 0;
            // The main line of a set meal is always printed, even when it belongs to another
            // kitchen. It is enlarged only when it belongs to this kitchen.
            if (orderGoods.is_set_meal == 1) { // 套餐打印
                int k = orderGoods.goods_qty;
                try {
                    printerId = orderGoods.printer_id;
                    //主item
                    if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {//属于当前厨房打印机的放大字体
                        mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                        printerStr = PrintUtils.printTwoDataK(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ", true);
                    } else {
                        //非当前厨房
                        mPrinter.setCharSize(0, 0);
                        printerStr = PrintUtils.printTwoData(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mPrinter.printString(printerStr);
                // The size is reset after each goods line, so the spacing lines print at normal
                // size.
                mPrinter.setCharSize(0, 0);
                printString.setLength(0);
                printString.append("\n\n");
                mPrinter.printString(printString.toString());

                if (orderGoods.son_list != null) {
                    for (InnerKitchenGoodsNew innerOrderGoods : orderGoods.son_list) {//从item
                        int q = innerOrderGoods.goods_qty;
                        try {
                            printerId = innerOrderGoods.printer_id;
                            if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                //是当前的，那就是大字体
                                mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                                printerStr = PrintUtils.printTwoDataK(context, " * " + innerOrderGoods.goods_name, " × " + innerOrderGoods.goods_qty + " ", true);
                            } else {
                                if (isPrintRelatives) { // 开启kitchen_relate时，非当前厨房的菜不打印
                                    continue;
                                }
                                mPrinter.setCharSize(0, 0);
                                printerStr = PrintUtils.printTwoData(context, " * " + innerOrderGoods.goods_name, " × " + innerOrderGoods.goods_qty + " ");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPrinter.printString(printerStr);
                        mPrinter.setCharSize(0, 0);
                        printString.setLength(0);//清空
                        // The last inner item ends with one newline and the others with two, so
                        // the set-meal block closes tightly.
                        if (innerOrderGoods.equals(orderGoods.son_list.get(orderGoods.son_list.size() - 1))) {//如果是从菜最后一个了
                            printString.append("\n");
                        } else {
                            printString.append("\n\n");
                        }
                        mPrinter.printString(printString.toString());
                    }
                }
            } else {
                int k = orderGoods.goods_qty;
                try {
                    printerId = orderGoods.printer_id;
                    if (printerId == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        mPrinter.setCharSize(1, 1);//动态命令：区别是否当前的kitchen可以打印，如果打印就放大
                        printerStr = PrintUtils.printTwoDataK(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ", true);
                    } else {
                        //非当前厨房
                        if (isPrintRelatives) { // 开启kitchen_relate时，非当前厨房的菜不打印
                            // Skipping the item here also skips its spacing line, so nothing is
                            // left behind for the omitted item.
                            continue;
                        }
                        mPrinter.setCharSize(0, 0);
                        printerStr = PrintUtils.printTwoData(context, orderGoods.goods_name + goodsTypeName, " × " + orderGoods.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPrinter.printString(printerStr);

                mPrinter.setCharSize(0, 0);
                printString.setLength(0);
                printString.append("\n");
                mPrinter.printString(printString.toString());
            }
        }
        // Leaves the printer at normal size for whatever is printed after the goods list.
        mPrinter.setCharSize(0, 0);
    }
}
