package com.jalridor.pos.manage.fragment.manageFra;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.RandomUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpServer;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KitchenFragment extends BasePosFragment implements  MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    private DataBaseHelper dataBaseHelper;
    private TextView tv_checklist;


    private Gson gson;
    private Switch switch_multiple;

    ArrayList<KitchenBeanNew> alI_KitchenBeanNew;
    HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup;
    private ArrayList<KitchenBeanNew> alPrintedAll;
    private ArrayList<StoreOrderBean> al_storeorders;
    private ArrayList<String> al_storeorder_id;


private ArrayList<KitchenGoodsNew> getQrLocalKitchenGoods(String kitchen_id, String order_printer_id){
    Dao<KitchenGoodsNew, ?> tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
    if (tableDao == null) {
        try {
            tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // The method returns null when the query throws, and an empty list when no rows match.
    ArrayList<KitchenGoodsNew> va = null;
    try {
        QueryBuilder<KitchenGoodsNew, ?> GroupQueryBuilder = tableDao.queryBuilder();
        GroupQueryBuilder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", order_printer_id);
        va = (ArrayList<KitchenGoodsNew>) GroupQueryBuilder.query();
    } catch (SQLException e) {
        e.printStackTrace();
    }
    if(va != null){
        for(KitchenGoodsNew kgn: va){
            // Lists are parsed back from their JSON columns only when the text is non-empty.
            // Otherwise son_list and itemattr keep whatever the loaded row holds.
            if(kgn.jsonInnerGoodsList != null && kgn.jsonInnerGoodsList.length() >0){
                kgn.son_list = gson.fromJson(kgn.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {}.getType());
            }
            if(kgn.jsonAttrList != null && kgn.jsonAttrList.length() > 0){
                kgn.itemattr = gson.fromJson(kgn.jsonAttrList, new TypeToken<List<GoodsAttrNew>>() {}.getType());
            }
        }
    }
    return va;
}


    private void saveToCrashInfo(final StringBuffer sf, final String tableName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                // Only these three table names produce a file. Any other name writes nothing.
                if(tableName.equals("KitchenBeanNew")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenBeanNew.txt");
                }else if(tableName.equals("KitchenGoodsNew")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenGoodsNew.txt");
                }else if(tableName.equals("KitchenAll")){
                    FileUtils.writeTxtToFile(sf.toString(), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenAll.txt");
                }
            }
        }).run();
    }

    private void saveToCrashInfoAll(final Object obj){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
                if(obj instanceof KitchenBeanNew) {
                    KitchenBeanNew kbn = (KitchenBeanNew)obj;
                    FileUtils.writeTxtToFile(gson.toJson(kbn), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenBeanNew.txt");
                }else if(obj instanceof KitchenGoodsNew){
                    KitchenGoodsNew kbn = (KitchenGoodsNew)obj;
                    FileUtils.writeTxtToFile(gson.toJson(kbn), CommonFileds.crashInfoLogPath+File.separator, pos_name + "_KitchenGoodsNew.txt");
                }
            }
        }).run();
    }

    private void exprotKitchenTables(){
        String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
        // Old exports are deleted first. This way, when alPrintedAll is empty and no KitchenAll
        // file is written, no stale file from an earlier export is left behind.
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenBeanNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenGoodsNew.txt");
        FileUtils.delFile(CommonFileds.crashInfoLogPath+File.separator + pos_name + "_KitchenAll.txt");
        exportKitchenBeanNewTable();
        exportKitchenGoodsNewTable();
        exportKitchenAllTable();
    }


    private void exportKitchenAllTable(){
        // An empty printed list writes nothing.
        if(alPrintedAll.size() > 0){
            saveToCrashInfo(new StringBuffer().append(gson.toJson(alPrintedAll)), "KitchenAll");
        }
    }

    private void exportKitchenBeanNewTable() {
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (tableDao == null) {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }
            QueryBuilder<KitchenBeanNew, ?> QueryBuilder = tableDao.queryBuilder();
            List<KitchenBeanNew> CC = QueryBuilder.query();
            saveToCrashInfo(sf.append(gson.toJson(CC)), "KitchenBeanNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void exportKitchenGoodsNewTable() {
        Dao<KitchenGoodsNew, ?> tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        StringBuffer sf = new StringBuffer();
        try {
            if (tableDao == null) {
                tableDao = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
            }
            QueryBuilder<KitchenGoodsNew, ?> QueryBuilder = tableDao.queryBuilder();
            List<KitchenGoodsNew> CC = QueryBuilder.query();
            saveToCrashInfo(sf.append(gson.toJson(CC)), "KitchenGoodsNew");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The method is synchronized because each call clears and refills the shared fields
     * alI_KitchenBeanNew and hmKitchenBeanNewGroup and appends to al_storeorders.
     */
    public synchronized boolean addKitchenBeanToDbWithSplitSave(KitchenBeanNew kitchenBeanNew,
                                                                String printer_con_type,
                                                                String diningType,
                                                                String uniqueId,
                                                                String finalWait_num) {
        // This touches a view, so the method must be called on the main thread.
        tv_checklist.setText("保存订单表到本地");
        boolean needPrint = false;
        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            kitchenBeanNew.isFollow = true;
        }
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (tableDao == null) {
            try {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }catch (Exception e){}
        }
        boolean sendMsg = false;
        Iterator<KitchenGoodsNew> iteratorSplit = null;
        try {
            ArrayList<KitchenGoodsNew> alMultipleAdd = new ArrayList<>();

            // The printer id is the current POS id. getQrLocalKitchenGoods filters on this value
            // together with kitchen_id.
            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            // kitchen_id不为空时只刷新列表并记录订单
            if(kitchenBeanNew.kitchen_id == null){
                sendMsg = true;
                Iterator<KitchenGoodsNew> iteratorMultiple = kitchenBeanNew.list.iterator();
                while (iteratorMultiple.hasNext()) {
                    KitchenGoodsNew kitchenGoodsNew = iteratorMultiple.next();
                    // Already-stored items are flagged only in printer mode. The flag later
                    // separates existed items from items not added.
                    if (cartIdAlreadyIn(kitchenGoodsNew) && (MyApplication.getInstance().currentKitchenPos.is_printer == 1)) {
                        kitchenGoodsNew.existed = true;
                    }
                    // In follow mode, quantities are never split into single units.
                    if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                        hanleMultiple(kitchenBeanNew, iteratorMultiple, alMultipleAdd, kitchenGoodsNew);
                    }
                }
                kitchenBeanNew.list.addAll(alMultipleAdd);
                // The queue is reset for every incoming order, so beans from an earlier order are
                // not written again.
                alI_KitchenBeanNew.clear();
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                    iteratorSplit = kitchenBeanNew.list.iterator();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before any split row is written returns false with nothing saved.
            return false;
        }
        if (iteratorSplit != null) {
            try {
                while (iteratorSplit.hasNext()) {
                    KitchenGoodsNew kitchenGoodsNew = iteratorSplit.next();
                    // The group map is cleared for every split item, so groups built for one item
                    // are never saved under the next one.
                    hmKitchenBeanNewGroup.clear();
                    //引入Gson进行值copy
                    String jsonI = gson.toJson(kitchenBeanNew);
                    KitchenBeanNew kitchenBeanNewTmp = gson.fromJson(jsonI, KitchenBeanNew.class);

                    kitchenBeanNewTmp.parent_storeorder_id = kitchenBeanNew.storeorder_id; //parent id
                    // Each split order id is the parent id plus three random characters.
                    // parent_order_sn and transfer_kitchen_order both take this new id, and later
                    // lookups by parent_order_sn depend on that.
                    kitchenBeanNewTmp.storeorder_id = kitchenBeanNew.storeorder_id + CommonUtils.getRandomString(3); //storeorder_id
                    kitchenBeanNewTmp.parent_order_sn = kitchenBeanNewTmp.storeorder_id; //parent_order_sn
                    kitchenBeanNewTmp.transfer_kitchen_order = kitchenBeanNewTmp.storeorder_id; //transfer_kitchen_order

                    kitchenGoodsNew.storeorder_id = kitchenBeanNewTmp.storeorder_id;
                    ArrayList<KitchenGoodsNew> alseleced = new ArrayList<>();
                    alseleced.add(kitchenGoodsNew);
                    kitchenBeanNewTmp.list = alseleced;

                    // The split row and its type 1 print job record are written before the
                    // duplicate check. If the item is already stored, the row is deleted again in
                    // the else branch.
                    tableDao.create(kitchenBeanNewTmp);
                    tcpInsertPrintjobsRecord(kitchenBeanNewTmp, 1);

                    if (!cartIdAlreadyIn(kitchenGoodsNew)) {

                        int addedCount = 0;
                        int existedCount = 0;
                        int notAddCount = 0;
                        Iterator<KitchenGoodsNew> iterator = kitchenBeanNewTmp.list.iterator();
                        while (iterator.hasNext()) {
                            KitchenGoodsNew kitchenGoodsNew2 = iterator.next();
                            kitchenGoodsNew2.storeorder_id = kitchenBeanNewTmp.storeorder_id;
                            kitchenGoodsNew2.order_printer_id = kitchenBeanNewTmp.order_printer_id;
                            kitchenGoodsNew2.create_date = kitchenBeanNewTmp.create_date;

                            boolean bOK = addKitchenGoodsToDB(kitchenBeanNewTmp, kitchenGoodsNew2, diningType);
                            if(!bOK){
                                if(kitchenGoodsNew2.existed){
                                    existedCount++;
                                }else {
                                    notAddCount++;
                                }
                            }else {
                                addedCount++;
                            }
//有效单号存在，但出单商品均不属于本厨房
                            if(addedCount == 0){
                                if(existedCount <= 0){
                                    if(alI_KitchenBeanNew.size() > 0){
                                        kitchenBeanNewTmp.kitchenIsInThis = true;
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 1, "本单中除独立厨房单商品 " + kitchenBeanNewTmp.inThisStr
                                                + "外，" + kitchenBeanNewTmp.notInThisStr + " 都不属于此厨房");
                                    }else{
                                        kitchenBeanNewTmp.kitchenIsInThis = false;
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 1, "本单中商品都不属于此厨房");
                                    }
                                }
                                // The stored row is reloaded by parent_order_sn before deleting,
                                // because that column holds the split id the row was created with.
                                kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                delKitchenBean(kitchenBeanNewTmp);
                            }else {

                                if(existedCount > 0){
//有效单号，但出单商品存在本厨房
                                    if((existedCount + notAddCount) == kitchenBeanNewTmp.list.size()){
                                        kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                        delKitchenBean(kitchenBeanNewTmp);
                                    }

                                }else {
//有效单号，既有本厨房商品，也有独立厨房属于其它厨房的商品
                                    if(MyApplication.getInstance().currentKitchenPos != null){
                                        kitchenBeanNewTmp.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                                    }
                                    if (kitchenBeanNewTmp.kitchenIsInThis) {
                                        if(addedCount > 0) {
                                            haveMustGoods(kitchenBeanNewTmp);
                                            addMustGoodsToKitchenBean(kitchenBeanNewTmp);
                                            tcpInsertPrintjobsRecord(kitchenBeanNewTmp, 2);
                                            needPrint = true;
                                        }
                                    }else {
                                        kitchenBeanNewTmp = searchKitchenBean_parent_order_sn(kitchenBeanNewTmp.parent_order_sn);
                                        delKitchenBean(kitchenBeanNewTmp);
                                        tcpDeletPrintJobsRecord(kitchenBeanNewTmp, 3, "本单中商品都不属于此厨房");
                                    }
                                }
                            }
//针对多个分组的单，直接写入
                            Iterator<KitchenBeanNew> iteratorAPPK = alI_KitchenBeanNew.iterator();
                            while (iteratorAPPK.hasNext()) {
                                KitchenBeanNew tempKitchenBeanNew = iteratorAPPK.next();
                                tempKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                long num = tableDao.create(tempKitchenBeanNew);
                                if (num > 0) {
                                    tcpInsertPrintjobsRecord(tempKitchenBeanNew, 2);
                                    iteratorAPPK.remove();
                                    needPrint = true;
                                }
                            }
                            Iterator<String> group_keys = hmKitchenBeanNewGroup.keySet().iterator();
                            while (group_keys.hasNext()) {
                                String key = group_keys.next();
                                // The "@" group holds must-have goods. It is never saved on its
                                // own; instead it is merged into a printed order by haveMustGoods
                                // and addMustGoodsToKitchenBean.
                                if(key == null || key.equals("@")){
                                    continue;
                                }
                                KitchenBeanNew tempKitchenBeanNew = hmKitchenBeanNewGroup.get(key);
                                tempKitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                long num = tableDao.create(tempKitchenBeanNew);
                                if (num > 0) {
                                    addMustGoodsToKitchenBean(tempKitchenBeanNew);
                                    tcpInsertPrintjobsRecord(tempKitchenBeanNew, 2);
                                    Log.e("PPP", "3");
                                    group_keys.remove();
                                }
                            }
                        }
                    } else {
//单个kitchenGoods表中已保存，并不打印
                        tableDao.delete(kitchenBeanNewTmp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception here returns whatever needPrint was at that point. Rows and print
                // records already written stay in place, and no client message is sent.
                return needPrint;
            }
        }
        // A client message is sent only for orders that arrived without a kitchen_id. It is a
        // delivery message if anything was queued for printing, otherwise an already-in message.
        if (sendMsg) {
            try {
                if(needPrint) {
                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                }else {
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return needPrint;
            }
        }
        try {
            refreshKitchenListNew();
            // The order is recorded in the in-memory lists even when nothing was printed.
            al_storeorder_id.add(kitchenBeanNew.storeorder_id);

            StoreOrderBean deeBean = new StoreOrderBean();
            deeBean.storeorder_id = kitchenBeanNew.storeorder_id;
            deeBean.storeorder_json = kitchenBeanNew.create_json;
            deeBean.app_json = gson.toJson(kitchenBeanNew);
            al_storeorders.add(deeBean);
        }catch (Exception e){
            e.printStackTrace();
        }
        return needPrint;
    }

    private void hanleMultiple(KitchenBeanNew kitchenBeanNew, Iterator iteratorMultiple, ArrayList<KitchenGoodsNew> alMultipleAdd,
                               KitchenGoodsNew kitchenGoodsNew){
        int kitchen_goods_quality_num = kitchenGoodsNew.goods_qty;
        int orginal_cart_id = kitchenGoodsNew.cart_id;
        if(switch_multiple.isChecked()){
            // Only a quantity above 1 is expanded, and only while the multiple switch is on. A
            // quantity of 0 or 1 leaves the item untouched.
            if(kitchen_goods_quality_num > 1) {
                for (int m = 0; m < kitchen_goods_quality_num; m++) {
                    //引入Gson进行值copy
                    String jsonI = gson.toJson(kitchenGoodsNew);
                    KitchenGoodsNew klgTmp = gson.fromJson(jsonI, KitchenGoodsNew.class);
                    if (m > 0) {
                        // Split copies get an id built by string concatenation, not addition:
                        // cart_id 57 gives 57 for m = 0, then 571 and 572 for m = 1 and 2. If the
                        // joined digits exceed the int range, parseInt throws
                        // NumberFormatException, which ends up in the catch around the first loop
                        // and makes the save return false.
                        klgTmp.cart_id = Integer.parseInt("" + orginal_cart_id + m);
                    } else {
                        klgTmp.cart_id = klgTmp.cart_id;
                    }
                    klgTmp.goods_qty = 1;
                    if (klgTmp.son_list != null && klgTmp.son_list.size() > 0) {
                        for (InnerKitchenGoodsNew iKitchenGoodsNew : klgTmp.son_list) {
                            if (m > 0) {
                                // Child items follow the same rule as their parent, so a child
                                // with cart_id 8 in copy m = 2 becomes 82.
                                iKitchenGoodsNew.cart_id = Integer.parseInt("" + iKitchenGoodsNew.cart_id + m);
                            } else {
                                iKitchenGoodsNew.cart_id = iKitchenGoodsNew.cart_id;
                            }
                        }
                        // The JSON copy is rewritten because getQrLocalKitchenGoods rebuilds
                        // son_list from jsonInnerGoodsList. Without this, the renumbered child ids
                        // would be lost when the row is read back.
                        klgTmp.jsonInnerGoodsList = gson.toJson(klgTmp.son_list);
                    }
                    alMultipleAdd.add(klgTmp);
                }
                // The original item is removed once it has been expanded. Its one-per-unit copies
                // sit in alMultipleAdd and are appended after the iteration ends, so the list is
                // never grown while it is being iterated.
                iteratorMultiple.remove();
            }
        }
    }

    private boolean haveMustGoods(KitchenBeanNew kitchenBeanNew){
        Dao<KitchenBeanNew, ?> tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (tableDao == null) {
            try {
                tableDao = (Dao<KitchenBeanNew, ?>) dataBaseHelper.createDao(KitchenBeanNew.class, (long) 0);
            }catch (Exception e){}
        }
        KitchenBeanNew kitchenBeanNewTmp = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, kitchenBeanNew.order_printer_id);
        KitchenBeanNew kitchenBeanMust = hmKitchenBeanNewGroup.get("@");
        // The method returns false and changes nothing when there is no "@" group or it is empty.
        if(kitchenBeanMust == null || kitchenBeanMust.list.size() <= 0){
            return false;
        }
        // The stored row is updated before the in-memory bean, so the bean is marked "@" only if
        // the database update succeeded.
        kitchenBeanNewTmp.page_num = "@";
        kitchenBeanNewTmp.str_goods_tags = kitchenBeanMust.str_goods_tags;
        try {
            tableDao.update(kitchenBeanNewTmp);
            kitchenBeanNew.page_num = "@";
            kitchenBeanNew.str_goods_tags = kitchenBeanMust.str_goods_tags;
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    private void addMustGoodsToKitchenBean(KitchenBeanNew kitchenBeanNew){
        Dao<KitchenGoodsNew, ?> tableDao2 = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (tableDao2 == null) {
            try {
                tableDao2 = (Dao<KitchenGoodsNew, ?>) dataBaseHelper.createDao(KitchenGoodsNew.class, (long) 0);
            } catch (Exception e) {
            }
        }
        KitchenBeanNew kitchenBeanTmp = hmKitchenBeanNewGroup.get("@");
        if(kitchenBeanTmp != null && kitchenBeanTmp.list.size() > 0){
            for(KitchenGoodsNew kitchenGoodsNew: kitchenBeanTmp.list){
                kitchenGoodsNew.storeorder_id = kitchenBeanNew.storeorder_id;
                // Each must-have item gets a random offset from RandomUtils.getNum(1, 5000) added
                // to its cart_id, so it can pass the duplicate check again. This changes the
                // shared "@" group's items in place, so repeated calls add further offsets to the
                // same objects.
                int rand = RandomUtils.getNum(1,5000);
                kitchenGoodsNew.cart_id += rand;
                if(!cartIdAlreadyIn(kitchenGoodsNew)){
                    try {
                        tableDao2.create(kitchenGoodsNew);
                        kitchenBeanNew.list.add(kitchenGoodsNew);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
