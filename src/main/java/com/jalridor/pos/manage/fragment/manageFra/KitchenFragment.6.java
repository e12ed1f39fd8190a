package com.jalridor.pos.manage.fragment.manageFra;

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
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.KitchenAdapter;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpServer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Kitchen-side screen that stores incoming kitchen orders in the local ORMLite database and runs
 * print tests. Stored rows are always scoped to one printer through the order_printer_id column.
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener,MyPrinter.RelatePrintInterface, View.OnClickListener {

    private boolean isLoadMore = false;
    private long askTime = 0;
    boolean needBlank;
    ArrayList<KitchenBeanNew> localKitchenBeans;

    private Gson gson;
    public MyNewPrinter myNewPrinter;
    private String testStr;
    boolean isTcpTest, isPrintTest;
    private Switch switch_sec;
    private DataBaseHelper dataBaseHelper;
    private ManageActivity context;
    boolean splitSave;
    private MyPrinter myPrinter;


    /**
     * Entry point for orders received over TCP. A null item is ignored. The preferences are read
     * again on every call, so setting changes apply to the next order.
     */
    public void addTcpKitchenToList(KitchenBeanNew item, final String diningType,final String uniqueId,final String finalWait_num) {
        if (item != null) {
            // 新单, 取消之前失败的信息
            adapter.setPrintFailOrder(null);
            // Resetting is_printed to "0" makes the order visible to getLocalUnPrintKitchenBean,
            // which selects only rows with is_printed 0.
            item.is_printed = "0";
            item.printer_con_type = "tcp";
            // A pos with is_follow == 1 always turns the secondary switch off before saving.
            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                switch_sec.setChecked(false);
            } else {
                if (diningType != null && diningType.equals("fastfood")) {
                    switch_sec.isChecked();
                } else {
                    switch_sec.isChecked();
                }
            }

            splitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
            // The JSON snapshot is taken after is_printed and printer_con_type are set, so the
            // stored receive_app_json carries "0" and "tcp". Moving this line above them would
            // store the incoming values instead.
            item.receive_app_json = gson.toJson(item);
            needBlank = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
            // An order that does not belong to this kitchen is reported back to the client with
            // its wait number and is never stored. isLoadMore and askTime stay unchanged in that
            // case.
            if (!CommonUtils.hasKitchenBeanInThisKitchen(context, item, diningType)) {
                TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                return;
            }
            // There are three paths. Without split save, a print-job record is written and the
            // whole order is saved. With split save on a split-printer pos (is_printer == 1), the
            // split saver runs and no print-job record is written here. With split save but no
            // split printers, it behaves like the normal path.
            if (!splitSave) {//正常保存订单
                tcpInsertPrintjobsRecord(item,1);
                Log.e("PPP", "1");
                this.addKitchenBeanToDB(item, item.printer_con_type, diningType, uniqueId,finalWait_num);
            } else { //分单保存
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) { //分单并且分打印机
                    this.addKitchenBeanToDbWithSplitSave(item, item.printer_con_type, diningType, uniqueId, finalWait_num);
                } else { //分单但是不分打印机
                    tcpInsertPrintjobsRecord(item,1);
                    this.addKitchenBeanToDB(item, item.printer_con_type, diningType, uniqueId,finalWait_num);
                }
            }
            // After any stored order, paging restarts from the top and askTime records when this
            // happened.
            isLoadMore = false;
            askTime = System.currentTimeMillis();
        }
    }

    public void addTcpTest(String str) {
        testStr = str;
        if (CommonFileds.isPrintErr) {
            String err = context.getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, err);
            CommonFileds.isPrintErr = true;
        }
        isTcpTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }

    public void addPrinterTest(String str) {
        testStr = str;
        if (CommonFileds.isPrintErr) {
            String err = context.getString(R.string.printer_error);
            myPrinter.printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, err);
            CommonFileds.isPrintErr = true;
        }
        isPrintTest = true;
        myNewPrinter.connectUSBPrinter(false, null);
    }


    private String userId;
    private KitchenAdapter adapter;
    private String order_printer_id;

    ArrayList<KitchenBeanNew> alPrintedKitchenBeans;
    /**
     * Marks every bean from the last searchKitchenBeans_isPrintedToApi result with isPrintedToApi
     * = 1. That search must run first, because it fills alPrintedKitchenBeans. An empty list
     * returns without touching the database.
     */
    private void updatePrintedKitchenBean(){
        if(alPrintedKitchenBeans.size()<1) return;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            final Dao finalDao = kitchendao;
            // All updates run as one ORMLite batch. A failing row is caught on its own, so the
            // remaining rows are still updated.
            finalDao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (KitchenBeanNew kbn : alPrintedKitchenBeans) {
                        kbn.isPrintedToApi=1;
                        try {
                            finalDao.update(kbn);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces alPrintedKitchenBeans with the rows found, which updatePrintedKitchenBean later
     * marks. is_printed is compared as the string "1". Each entry carries print_pos_id as text and
     * the current userId.
     */
    private ArrayList<PrintedKitchen> searchKitchenBeans_isPrintedToApi(String pos_id,int printedToApi){
        ArrayList<PrintedKitchen> kitchenList=new ArrayList<>();
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("order_printer_id", pos_id).and().eq("isPrintedToApi",printedToApi).and().eq("is_printed","1");
            alPrintedKitchenBeans= (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn:alPrintedKitchenBeans){
                PrintedKitchen pk=new PrintedKitchen(kbn.print_pos_id+"",kbn.kitchen_id,this.userId);
                kitchenList.add(pk);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenList;
    }

    private int updateKitchenBean(KitchenBeanNew kitchenBeanNew) {
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        int id=0;
        try {
            id=kitchendao.update(kitchenBeanNew);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * True when at least one row for this parent order and printer exists. With isPrited == 1 the
     * row must also be printed. An SQL error yields false, the same answer as "not found".
     */
    private boolean searchPrintedKitchenBean_parent_order_sn(String order_sn,String pos_id, int isPrited) {
        int count = 0;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            if (isPrited == 1)
                builder.where().eq("parent_order_sn", order_sn).and().eq("order_printer_id", pos_id).and().eq("is_printed", "1");
            else builder.where().eq("parent_order_sn", order_sn).and().eq("order_printer_id", pos_id);
            count = builder.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Same check as the parent_order_sn variant, keyed by kitchen_id, which the QR-ordered beans
     * use.
     */
    private boolean searchQrPrintedKitchenBean_printjob_id(String kitchen_id,String pos_id, int isPrited) {
        int count = 0;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            if (isPrited == 1)
                builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", pos_id).and().eq("is_printed", "1");
            else builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", pos_id);
            count = builder.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return count > 0;
    }

    /**
     * Unlike the other lookups this one is not limited to a printer. It returns the first match
     * from any printer, or null.
     */
    public KitchenBeanNew searchKitchenBean_parent_order_sn(String parent_order_sn) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("parent_order_sn", parent_order_sn);

            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    private List<KitchenBeanNew> searchKitchenBean_table_flag_sn(String table_flag_sn,String order_printer_id) {
        List<KitchenBeanNew> kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("table_flag_sn", table_flag_sn).and().eq("order_printer_id",order_printer_id);

            kitchenBeanNew = builder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    private KitchenBeanNew searchKitchenBean_storeorder_id(String storeorder_id,String pos_id) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("storeorder_id", storeorder_id).and().eq("order_printer_id",pos_id);
            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }

    private KitchenBeanNew searchQrKitchenBean_kitchenId(String kitchen_id,String pos_id) {
        KitchenBeanNew kitchenBeanNew = null;
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchendao == null) {
            try {
                kitchendao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = kitchendao.queryBuilder();
            builder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id",pos_id);
            kitchenBeanNew = builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return kitchenBeanNew;
    }



    /**
     * Uses the order_printer_id field, which is only set by getLocalKitchBean or
     * getLocalKitchBeanUseLike. Only the first matching bean is deleted.
     */
    public int delKitchen_storeorder_id(String storeorder_id) {
        int del = 0;
        KitchenBeanNew delKitchen=searchKitchenBean_storeorder_id(storeorder_id,order_printer_id);
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        try {
            del=kitchendao.delete(delKitchen);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    public int delKitchen_parent_order_sn(String parent_order_sn) {
        int del = 0;
        KitchenBeanNew delKitchen=searchKitchenBean_parent_order_sn(parent_order_sn);
        Dao<KitchenBeanNew, Long> kitchendao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        try {
            del=kitchendao.delete(delKitchen);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * Deletes only the goods rows that belong to the current order_printer_id. Goods of the same
     * order for other printers are kept.
     */
    public int delKitchenGoods_storeorder_id(String storeorder_id) {
        int del = 0;
        ArrayList<KitchenGoodsNew> kitchenGoods=getLocalKitchenGoods(storeorder_id,order_printer_id);
        Dao<KitchenGoodsNew, Long> KitchenGoodsdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            del=KitchenGoodsdao.delete(kitchenGoods);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    private int delQrKitchenGoods_kitchenId(String kitchen_id) {
        int del = 0;
        ArrayList<KitchenGoodsNew> kitchenGoods=getQrLocalKitchenGoods(kitchen_id,order_printer_id);
        Dao<KitchenGoodsNew, Long> KitchenGoodsdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            del=KitchenGoodsdao.delete(kitchenGoods);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return del;
    }

    /**
     * Goods are removed before the bean. Both steps key on storeorder_id, so this is meant for
     * beans without kitchen_id.
     */
    private void delKitchenBean(KitchenBeanNew delKitchenBean) {
        delKitchenGoods_storeorder_id(delKitchenBean.storeorder_id);
        delKitchen_storeorder_id(delKitchenBean.storeorder_id);
    }

    /**
     * Returns only unprinted beans for one store and printer, never null. Goods are loaded by
     * storeorder_id when kitchen_id is null, otherwise by kitchen_id.
     */
    private ArrayList<KitchenBeanNew> getLocalUnPrintKitchenBean(final int store_id,final String pos_id,final String printer_con_type) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }

        ArrayList<KitchenBeanNew> kitchenBeanNews = null;
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            builder.where().eq("store_id", store_id).and().eq("order_printer_id", pos_id).and().eq("is_printed", 0);
            kitchenBeanNews = (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn : kitchenBeanNews) {
                if (kbn.kitchen_id == null)
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,pos_id);
                else {
                    kbn.list = getQrLocalKitchenGoods(kbn.kitchen_id,pos_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kitchenBeanNews == null ? new ArrayList<KitchenBeanNew>() : kitchenBeanNews;
    }

    /**
     * Overwrites order_printer_id and localKitchenBeans as a side effect. The filters are tried in
     * this order: wait_num with order_sn, wait_num, order_sn, table_flag_sn, then all rows.
     * order_sn is a substring match and table_flag_sn an exact match. Blank strings count as
     * absent.
     */
    public ArrayList<KitchenBeanNew> getLocalKitchBean(int store_id, String wait_num,String order_sn,String table_flag_sn,String kitchen_order) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }

        // currentKitchenPos is read without a null check here. getLocalKitchBeanUseLike falls back
        // to "" instead.
        order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
        try {
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            if (wait_num != null && wait_num.trim().length() > 0 &&(order_sn != null && order_sn.trim().length() > 0)){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (wait_num != null && wait_num.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            }else if (order_sn != null && order_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (table_flag_sn != null && table_flag_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("table_flag_sn", table_flag_sn);
            }else {
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            localKitchenBeans = (ArrayList<KitchenBeanNew>) builder.query();
            Iterator<KitchenBeanNew> iterator = localKitchenBeans.iterator();
            while (iterator.hasNext()) {
                KitchenBeanNew kbn = iterator.next();
                if (kbn.kitchen_id == null) {
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,""+order_printer_id);
                }
                else {
                    // A bean with a kitchen_id is always shown as eat-in, whatever diningType it
                    // was stored with.
                    kbn.diningType="eatin";
                    kbn.list = getQrLocalKitchenGoods(kbn.kitchen_id, "" + order_printer_id);
                }
                // beans without goods are removed from the database and the result
                if(kbn.list == null || kbn.list.size()==0){
                    KitchenBeanNewdao.delete(kbn);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return localKitchenBeans;
    }

    /**
     * Same filter chain as getLocalKitchBean, but table_flag_sn is a substring match and
     * kitchen_order is matched against transfer_kitchen_order. Beans without goods are kept here,
     * not deleted.
     */
    public ArrayList<KitchenBeanNew> getLocalKitchBeanUseLike(int store_id,
                                                              String wait_num,String order_sn,String table_flag_sn,String kitchen_order) {
        Dao<KitchenBeanNew, Long> KitchenBeanNewdao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (KitchenBeanNewdao == null) {
            try {
                KitchenBeanNewdao =dataBaseHelper.createDao(KitchenBeanNew.class,0L);
            }catch (Exception e){
            }
        }
        try {
            if (MyApplication.getInstance().currentKitchenPos != null) {
                order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            }else {
                // With no current pos, only rows stored with an empty order_printer_id can match.
                order_printer_id = "";
            }
            QueryBuilder<KitchenBeanNew, Long> builder = KitchenBeanNewdao.queryBuilder();

            if (wait_num != null && wait_num.trim().length() > 0 &&(order_sn != null && order_sn.trim().length() > 0)){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (wait_num != null && wait_num.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            }else if (order_sn != null && order_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            }else if (table_flag_sn != null && table_flag_sn.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("table_flag_sn", "%" + table_flag_sn + "%");
            }else if (kitchen_order != null && kitchen_order.trim().length() > 0){
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("transfer_kitchen_order", "%" + kitchen_order + "%");
            } else {
                builder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            localKitchenBeans = (ArrayList<KitchenBeanNew>) builder.query();
            for (KitchenBeanNew kbn : localKitchenBeans) {
                if (kbn.kitchen_id == null){
                    kbn.list = getLocalKitchenGoods(kbn.storeorder_id,""+order_printer_id);
                }else {
                    kbn.diningType="eatin";
                    kbn.list=getQrLocalKitchenGoods(kbn.kitchen_id,""+order_printer_id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return localKitchenBeans;
    }
    /**
     * Loads the goods of one store order for one printer and decodes the JSON columns into
     * son_list and itemattr. A null or empty JSON column leaves that field as loaded. The method
     * returns null when the query fails.
     */
    private ArrayList<KitchenGoodsNew> getLocalKitchenGoods(String storeorder_id, String order_printer_id) {
        Dao<KitchenGoodsNew, Long> KitchenGoodsNewdao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if(KitchenGoodsNewdao==null){
            try {
                KitchenGoodsNewdao=dataBaseHelper.createDao(KitchenGoodsNew.class,0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<KitchenGoodsNew> localKitchenGoods = null;
        try {
            QueryBuilder<KitchenGoodsNew, Long> builder = KitchenGoodsNewdao.queryBuilder();
            builder.where().eq("storeorder_id", storeorder_id).and().eq("order_printer_id", order_printer_id);
            localKitchenGoods = (ArrayList<KitchenGoodsNew>) builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (localKitchenGoods != null) {
            for (KitchenGoodsNew kgn : localKitchenGoods) {
                if (kgn.jsonInnerGoodsList != null && kgn.jsonInnerGoodsList.length() > 0) {
                    kgn.son_list = gson.fromJson(kgn.jsonInnerGoodsList, new TypeToken<List<InnerKitchenGoodsNew>>() {
                    }.getType());
                }
                if (kgn.jsonAttrList != null && kgn.jsonAttrList.length() > 0) {
                    kgn.itemattr = gson.fromJson(kgn.jsonAttrList, new TypeToken<List<GoodsAttrNew>>() {
                    }.getType());
                }
            }
        }

        return localKitchenGoods;
    }


}
