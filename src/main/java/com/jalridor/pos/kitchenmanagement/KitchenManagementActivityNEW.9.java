package com.jalridor.pos.kitchenmanagement;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchenId;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpServer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Kitchen screen that stores incoming kitchen orders in the local ORMLite database. Beans with a
 * null kitchen_id are ordinary orders, and their goods are keyed by storeorder_id. Beans with a
 * kitchen_id come from the minimal (QR) flow, and their goods are keyed by kitchen_id.
 */
public class KitchenManagementActivityNEW extends BaseActivity implements View.OnClickListener, MyPrinter.RelatePrintInterface, MyNewPrinter.PrintListener {

    /**
     * New beans are inserted at index 0, so these lists hold the newest order first.
     */
    public ArrayList<KitchenBeanNew> kitchenBeans;
    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;//未完成的kitchenBeans

    private String order_printer_id;//当前的printer id
    private Gson gson;
    private DataBaseHelper dataBaseHelper;

    private ArrayList<String> al_storeorder_id;//app信息已录入数据库的storeorder_id
    private ArrayList<StoreOrderBean> al_storeorders;
    private ArrayList<KitchenBeanNew> localKitchenBeans;//从本地数据库中获得的kitchen集合

    //----------------------------------------------------------------数据库操作
    /**
     * 根据kitchengoods订单id，删除kitchengoods列表
     *
     * @param storeorder_id
     * @return
     */
    private int delKitchenGoods_storeorder_id(String storeorder_id) {
        // Filters by the order_printer_id field, not by a parameter. The field is only set once
        // getLocalKitchBean has run, so before that the match is against null.
        ArrayList<KitchenGoodsNew> kitchenGoodsList = getLocalKitchenGoods(storeorder_id, order_printer_id);
        int count = 0;
        Dao kitchengoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            count = kitchengoodsDao.delete(kitchenGoodsList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * 根据qr kitchengoods订单id，删除kitchengoods列表
     *
     * @param kitchen_id
     * @return
     */
    private int delQrKitchenGoods_printjob_id(String kitchen_id) {
        ArrayList<KitchenGoodsNew> kitchenGoodsList = getQrLocalKitchenGoods(kitchen_id, order_printer_id);
        int count = 0;
        Dao kitchengoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            count = kitchengoodsDao.delete(kitchenGoodsList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 从本地数据库中获得KitchenBean列表
     */
    private ArrayList<KitchenBeanNew> getLocalUnPrintKitchenBean(int store_id, String order_printer_id, String printer_con_type) {
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        // If createDao also fails, the error is swallowed and kitchenDao stays null. queryBuilder
        // then throws inside the try below, and the method returns an empty list.
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        ArrayList<KitchenBeanNew> ls_kb = null;
        try {
            QueryBuilder kitchenInnerbuilder = kitchenDao.queryBuilder();
            //第一步：查找kitchen的内容
            kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("is_printed", 0);


            ls_kb = (ArrayList<KitchenBeanNew>) kitchenInnerbuilder.query();
            for (KitchenBeanNew kbn : ls_kb) {

                // A null kitchen_id means the goods were stored under storeorder_id. Otherwise
                // they were stored under kitchen_id, so the lookup must use the matching key.
                if (kbn.kitchen_id == null) {//普通点餐产生的打印

                    ArrayList<KitchenGoodsNew> lsobjs = getLocalKitchenGoods(kbn.storeorder_id, order_printer_id);
                    kbn.list = lsobjs;
                } else {//极简打印
                    ArrayList<KitchenGoodsNew> lsobjs = getQrLocalKitchenGoods(kbn.kitchen_id, order_printer_id);
                    kbn.list = lsobjs;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers always get a list, never null, even when the query throws.
        if (ls_kb == null) {
            return new ArrayList<>();
        } else {
            return ls_kb;
        }
    }

    private ArrayList<KitchenBeanNew> getLocalKitchBean(int store_id, String wait_num, String order_sn) {

        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        // Side effect: this sets the order_printer_id field, which the delete helpers and later
        // queries rely on.
        order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;

        try {
            QueryBuilder kitchenInnerbuilder = kitchenDao.queryBuilder();
            //第一步：查找kitchen的内容
            if (wait_num != null && wait_num.trim().length() > 0 && order_sn != null && order_sn.trim().length() > 0) {
                // Blank or whitespace-only filters count as absent. order_sn is matched as a
                // substring, so a '%' or '_' inside it acts as a wildcard.
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num).and().like("parent_order_sn", "%" + order_sn + "%");
            } else if (wait_num != null && wait_num.trim().length() > 0) {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().eq("wait_num", wait_num);
            } else if (order_sn != null && order_sn.trim().length() > 0) {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id).and().like("parent_order_sn", "%" + order_sn + "%");
            } else {
                kitchenInnerbuilder.where().eq("store_id", store_id).and().eq("order_printer_id", order_printer_id);
            }

            // If the query throws, the method returns whatever localKitchenBeans held before,
            // which may be null or a stale result.
            localKitchenBeans = (ArrayList<KitchenBeanNew>) kitchenInnerbuilder.query();

            //取出所有的数据
            for (KitchenBeanNew kbn : localKitchenBeans) {

                if (kbn.kitchen_id == null) {//普通点餐产生的打印

                    ArrayList<KitchenGoodsNew> lsobjs = getLocalKitchenGoods(kbn.storeorder_id, "" + order_printer_id);
                    kbn.list = lsobjs;
                } else {//极简打印
                    // Beans from the minimal flow are always shown as eat-in, whatever they were
                    // stored with.
                    kbn.diningType = "eatin";
                    ArrayList<KitchenGoodsNew> lsobjs = getQrLocalKitchenGoods(kbn.kitchen_id, "" + order_printer_id);
                    kbn.list = lsobjs;
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localKitchenBeans;
    }

    /**
     * 根据storeorderId获取本地的kitchgenGoods列表
     */
    private ArrayList<KitchenGoodsNew> getLocalKitchenGoods(String storeorderId, String order_printer_id) {
        ArrayList<KitchenGoodsNew> ls_kitchengoods = null;

        Dao kitchenGoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsDao == null) {

            try {
                kitchenGoodsDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            QueryBuilder kitchenGoodsinnerbuilder = kitchenGoodsDao.queryBuilder();
            kitchenGoodsinnerbuilder.where().eq("storeorder_id", storeorderId).and().eq("order_printer_id", order_printer_id);

            ls_kitchengoods = (ArrayList<KitchenGoodsNew>) kitchenGoodsinnerbuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Returns null when the query throws, and that null ends up in kbn.list for callers.
        if (ls_kitchengoods != null) {
            for (KitchenGoodsNew kgn : ls_kitchengoods) {

                // The JSON columns are decoded into son_list and itemattr. A null or empty column
                // leaves the field untouched.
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

        return ls_kitchengoods;
    }

    /**
     * 根据kitchenId获取本地的kitchgenGoods列表
     */
    private ArrayList<KitchenGoodsNew> getQrLocalKitchenGoods(String kitchen_id, String order_printer_id) {
        ArrayList<KitchenGoodsNew> ls_kitchengoods = null;

        Dao kitchenGoodsDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsDao == null) {

            try {
                kitchenGoodsDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            QueryBuilder kitchenGoodsinnerbuilder = kitchenGoodsDao.queryBuilder();
            kitchenGoodsinnerbuilder.where().eq("kitchen_id", kitchen_id).and().eq("order_printer_id", order_printer_id);

            ls_kitchengoods = (ArrayList<KitchenGoodsNew>) kitchenGoodsinnerbuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (ls_kitchengoods != null) {
            for (KitchenGoodsNew kgn : ls_kitchengoods) {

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

        return ls_kitchengoods;
    }

    ArrayList<KitchenBeanNew> alI_KitchenBeanNew;
    private ArrayList<PrintedKitchenId> al_got_kitchenId;

    /**
     * 将KitchenBean 实体类保存到本地数据库中
     *
     * @param kitchenBeanNew
     * @return 最后一个商品是否已经在本机中
     */
    private synchronized boolean addKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type, String diningType, String uniqueId, String finalWait_num) {
        boolean som = false;
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {

            // Dereferences currentKitchenPos. If it is null, the catch below handles it and the
            // method returns false.
            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            // Minimal-flow beans are handled by addQrKitchenBeanToDB. They return here after being
            // stamped with the printer id and before any database write.
            if (kitchenBeanNew.kitchen_id != null) {
                return false;
            }

            int alreadyInCount = 0;
            if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                    // som is overwritten on each item, so the return value reflects only the last
                    // goods item, not the whole order.
                    som = cartIdAlreadyIn(kgn);
                    if (som) {
                        alreadyInCount++;
                        kgn.existed = true;
                    }
                }
                // With an empty list, 0 == 0, so the order is reported as already present. Nothing
                // is written and refreshKitchenListNew is skipped.
                if (alreadyInCount == kitchenBeanNew.list.size()) {//全部已经在

                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                    return true;
                }
            }


            int addKitchenBeanRes = 0;

            KitchenBeanNew hasKitchenBeanNew = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, "" + kitchenBeanNew.order_printer_id);
            if (hasKitchenBeanNew == null) {//能进来说明不存在
                // printer_con_type must be non-null. tcpGetNum counts how many times the order
                // arrived over TCP.
                if (printer_con_type.equals("tcp")) {
                    kitchenBeanNew.tcpGetNum++;
                }

                // The row is inserted first. create_date and is_printed are only written by the
                // update once the insert reports a row. If either step returns 0, the client is
                // not notified and the UI lists are left unchanged.
                addKitchenBeanRes = kitchenDao.create(kitchenBeanNew);
                if (addKitchenBeanRes > 0) {//添加成功后，返回的是1

                    kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    kitchenBeanNew.is_printed = "0";
                    addKitchenBeanRes = kitchenDao.update(kitchenBeanNew);
                    if (addKitchenBeanRes > 0) {
                        TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                        kitchenBeans.add(0, kitchenBeanNew);

                        kitchenBeans_uncomplete.add(0, kitchenBeanNew);
                    }
                }
            } else {//数据库中有这个数据

                // The client is told the order already exists, but the goods loop below still runs
                // for this order.
                TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
            }

            //-------------------------------------------------------------------------
            int existCartCount = 0, suss = 0, errorCount = 0;
            for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                //转化
                kgn.storeorder_id = kitchenBeanNew.storeorder_id;
                kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                kgn.create_date = kitchenBeanNew.create_date;

                // existed is only ever set when is_printer == 1, so on other terminals every
                // failed insert counts as an error.
                if (addKitchenGoodsToDB(kitchenBeanNew, kgn, diningType)) {
                    suss++;
                } else if (kgn.existed) {
                    existCartCount++;
                } else {
                    errorCount++;
                }
            }

            if (existCartCount > 0) {
                // Example: with 3 goods, 2 existing and 1 failing, the bean is removed. From here
                // on, kitchenBeanNew refers to the row found by parent_order_sn, and the
                // bookkeeping below records that row.
                if (existCartCount + errorCount == kitchenBeanNew.list.size()) {
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } else {

                if (MyApplication.getInstance().currentKitchenPos != null) {
                    kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                }
                if (kitchenBeanNew.kitchenIsInThis) {
                    // A print-job record is only written when at least one goods row was added.
                    if (suss > 0) {

                        tcpInsertPrintjobsRecord(kitchenBeanNew);

                    }//有单据打印


                    // Flushes queued beans, each with a fresh create_date. A bean leaves the queue
                    // only when its insert succeeds, so failed ones are retried on the next call.
                    // alI_KitchenBeanNew must be non-null here.
                    Iterator<KitchenBeanNew> iterator = alI_KitchenBeanNew.iterator();
                    while (iterator.hasNext()) {
                        KitchenBeanNew kbn = iterator.next();
                        kbn.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        addKitchenBeanRes = kitchenDao.create(kbn);
                        if (addKitchenBeanRes > 0) {
                            tcpInsertPrintjobsRecord(kbn);
                            iterator.remove();
                        }
                    }
                } else {

                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);

                    TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            }


            refreshKitchenListNew();


            // Runs on every path that reaches here, including the ones that deleted the bean.
            // Nothing removes duplicate ids from this list.
            al_storeorder_id.add(kitchenBeanNew.storeorder_id);
            StoreOrderBean storeOrderBean = new StoreOrderBean();
            storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
            storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
            storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
            al_storeorders.add(storeOrderBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return som;

    }

    /**
     * Unsynchronized variant used for manual handling. It also returns early when
     * searchPrintedKitchenBean_parent_order_sn reports the order as printed. Unlike
     * addKitchenBeanToDB, it never short-circuits when all goods are present and does not flush
     * alI_KitchenBeanNew.
     */
    private boolean addKitchenBeanToDB_click(KitchenBeanNew kitchenBeanNew, String printer_con_type, String diningType, String uniqueId, String finalWait_num) {
        boolean alreadyin = false;
        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {

            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            if (kitchenBeanNew.kitchen_id != null) {
                return alreadyin;
            }
            alreadyin = searchPrintedKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn, kitchenBeanNew.order_printer_id, 2);
            if (alreadyin) {
                return alreadyin;
            }

            if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                for (KitchenGoodsNew kgn : kitchenBeanNew.list) {
                    // Overwritten per item, so the value returned at the end is the result for the
                    // last goods item only.
                    alreadyin = cartIdAlreadyIn(kgn);
                    if (alreadyin) {
                        kgn.existed = true;
                    }
                }
            }


            int addKitchenBeanRes = 0;

            KitchenBeanNew hasKitchenBeanNew = searchKitchenBean_storeorder_id(kitchenBeanNew.storeorder_id, "" + kitchenBeanNew.order_printer_id);
            if (hasKitchenBeanNew == null) {//能进来说明不存在
                if (printer_con_type.equals("tcp")) {
                    kitchenBeanNew.tcpGetNum++;
                }

                addKitchenBeanRes = kitchenDao.create(kitchenBeanNew);
                if (addKitchenBeanRes > 0) {//添加成功后，返回的是1

                    kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                    kitchenBeanNew.is_printed = "0";
                    addKitchenBeanRes = kitchenDao.update(kitchenBeanNew);
                    if (addKitchenBeanRes > 0) {
                        TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                        kitchenBeans.add(0, kitchenBeanNew);
                        kitchenBeans_uncomplete.add(0, kitchenBeanNew);
                    }
                }
            } else {//数据库中有这个数据

                TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
            }

            //-------------------------------------------------------------------------
            int existCartCount = 0, errorCount = 0;
            for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                //转化
                kgn.storeorder_id = kitchenBeanNew.storeorder_id;
                kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                kgn.create_date = kitchenBeanNew.create_date;

                if (!addKitchenGoodsToDB(kitchenBeanNew, kgn, diningType)) {
                    if (kgn.existed) {
                        existCartCount++;
                    } else {
                        errorCount++;
                    }
                }
            }

            if (existCartCount > 0) {
                if (existCartCount + errorCount == kitchenBeanNew.list.size()) {
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            } else {

                if (MyApplication.getInstance().currentKitchenPos != null) {
                    kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                }
                if (kitchenBeanNew.kitchenIsInThis) {
                    // The print-job record is written regardless of how many goods rows were
                    // actually inserted.
                    tcpInsertPrintjobsRecord(kitchenBeanNew);
                } else {

                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);

                    kitchenDao.delete(kitchenBeanNew);

                    TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                }
            }


            refreshKitchenListNew();


            al_storeorder_id.add(kitchenBeanNew.storeorder_id);
            StoreOrderBean storeOrderBean = new StoreOrderBean();
            storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
            storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
            storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
            al_storeorders.add(storeOrderBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alreadyin;

    }
    //qr的点餐

    /**
     * 极简版新增QrKitchenBean
     *
     * @param kitchenBeanNew
     * @return
     */
    private boolean addQrKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type) {


        Dao kitchenDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenDao == null) {
            try {
                kitchenDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception e) {
            }
        }

        try {
                kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
                // Only minimal-flow beans are processed. This method always returns false.
                if (kitchenBeanNew.kitchen_id != null) {
                    KitchenBeanNew existKitchenBeanNew = searchQrKitchenBean_kitchenId(kitchenBeanNew.kitchen_id, "" + kitchenBeanNew.order_printer_id);
                    if (existKitchenBeanNew == null) {//不存在时
                        if (printer_con_type.equals("tcp")) {//网络
                            kitchenBeanNew.tcpGetNum++;
                        }

                        //截取table_flag_sn的后四位
                        try {
                            // Keeps the last four characters, e.g. "T0012345" gives "2345". A
                            // shorter or null value throws and falls back to "".
                            kitchenBeanNew.short_table_flag_sn = kitchenBeanNew.table_flag_sn.substring(kitchenBeanNew.table_flag_sn.length() - 4);
                        } catch (Exception e) {
                            kitchenBeanNew.short_table_flag_sn = "";
                        }
                        int res = kitchenDao.create(kitchenBeanNew);
                        if (res > 0) {
                            kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            kitchenDao.update(kitchenBeanNew);
                        }
                        // Added to kitchenBeans even when create returned 0. Minimal-flow beans
                        // are never added to kitchenBeans_uncomplete.
                        kitchenBeans.add(0, kitchenBeanNew);
                    } else {//存在时
                        //first删除数据中原数据
                        delQrKitchenGoods_printjob_id(existKitchenBeanNew.kitchen_id);

                        existKitchenBeanNew.is_complete = 0 + "";
                        if (printer_con_type.equals("tcp")) {//网络
                            existKitchenBeanNew.tcpGetNum++;
                        }
                        updateKitchenBean(existKitchenBeanNew);
                    }

                    for (KitchenGoodsNew kgn : kitchenBeanNew.list) {

                        //转化
                        kgn.kitchen_id = kitchenBeanNew.kitchen_id;
                        kgn.order_printer_id = kitchenBeanNew.order_printer_id;
                        // create_date is only refreshed in the new-bean branch. For an existing
                        // bean, the goods take whatever create_date the incoming bean carries.
                        kgn.create_date = kitchenBeanNew.create_date;
                        kgn.tempTime = System.currentTimeMillis() + "";
                        addKitchenGoodsToDB(kitchenBeanNew, kgn, kitchenBeanNew.diningType);
                    }
                    // Recorded for both new and existing kitchen ids, so repeated deliveries add
                    // repeated entries.
                    al_got_kitchenId.add(new PrintedKitchenId(kitchenBeanNew.kitchen_id, kitchenBeanNew.table_flag));
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
