package com.jalridor.pos.manage.fragment.manageFra;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.StoreOrderBean;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.mellaDor.TcpServer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {

    private TextView tv_checklist;
    private DataBaseHelper dataBaseHelper;

    public ArrayList<KitchenBeanNew> kitchenBeans;


    private ArrayList<PrintedKitchenId> al_got_kitchenId;
    private ArrayList<String> al_storeorder_id;
    private ArrayList<StoreOrderBean> al_storeorders;


    private Gson gson;

    ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<>();

    HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup = new HashMap<>();

    /**
     * 服务器过来的订单，计算分类后，数据库中添加信息
     *
     * @return true:订单已在本厨房，或最后一个商品已添加过
     */
    public synchronized boolean addKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type,
                                                   String diningType, String uniqueId, String finalWait_num) {

        tv_checklist.setText("保存订单表到本地");

        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
            kitchenBeanNew.isFollow = true;
        }

        // If the DAO cannot be created it stays null. The first create then throws, the outer
        // catch handles it, and the method returns false.
        Dao<KitchenBeanNew, Integer> kitchenBeanNewDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenBeanNewDao == null) {
            try {
                kitchenBeanNewDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }
        // Set only by cartIdAlreadyIn inside the loop, so the result reflects the last item
        // checked. An empty list, or an order that has a kitchen_id, returns false.
        boolean insertResult = false;


        try {

            /******1.订单（如果重复）处理，重复订单要按情况处理*******/

            ArrayList<KitchenGoodsNew> alMultipleAdd = new ArrayList<>();
            // Must be set before the duplicate searches, which filter by this printer id.
            kitchenBeanNew.order_printer_id = "" + MyApplication.getInstance().currentKitchenPos.pos_id;
            // Only orders without a kitchen_id are handled here. Orders with one go through
            // addQrKitchenBeanToDB.
            if (kitchenBeanNew.kitchen_id == null) {
                for (Iterator iterator = kitchenBeanNew.list.iterator(); iterator.hasNext(); ) {
                    KitchenGoodsNew item = (KitchenGoodsNew) iterator.next();
                    insertResult = cartIdAlreadyIn(item);
                    // existed is marked only in is_printer mode. It makes addKitchenGoodsToDB skip
                    // the insert.
                    if (insertResult && MyApplication.getInstance().currentKitchenPos.is_printer == 1) {
                        item.existed = true;
                    }
                    if (MyApplication.getInstance().currentKitchenPos.is_follow != 1) {
                        hanleMultiple(kitchenBeanNew, iterator, alMultipleAdd, item);
                    }
                }
                // Extra items are appended after the loop so the open iterator is not disturbed
                // while it is walking the list.
                kitchenBeanNew.list.addAll(alMultipleAdd);
                alI_KitchenBeanNew.clear();
                hmKitchenBeanNewGroup.clear();


                /******2.订单查重并保存******/

                boolean orderAlreadyIn = false;

                // With is_printer 1, duplicates are found by storeorder_id and rejected. With
                // is_follow 1, orders on the same table are all kept and counted. With neither
                // set, no order row is created, but its goods are still processed below.
                if (MyApplication.getInstance().currentKitchenPos.is_printer == 1) {

                    KitchenBeanNew simiKitchen = searchKitchenBean_storeorder_id(
                            kitchenBeanNew.storeorder_id, kitchenBeanNew.order_printer_id + "");

                    if (simiKitchen != null) {
                        TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        orderAlreadyIn = true;
                    } else {
                        // Incremented before the insert, so the stored row already counts this
                        // receipt.
                        if (printer_con_type.equals("tcp")) {
                            kitchenBeanNew.tcpGetNum++;
                        }

                        kitchenBeanNew.kitchenIsInThis = true;
                        // create_date is set only after the row exists and is then written by
                        // update. The bean is listed first (newest on top) only when both writes
                        // succeed.
                        int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                        if (insertCount > 0) {
                            kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                            insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                            if (insertCount > 0) {
                                TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                kitchenBeans.add(0, kitchenBeanNew);
                            }
                        }
                    }
                } else {

                    if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {

                        // This local shadows the kitchenBeans field, so this branch must write to
                        // this.kitchenBeans.
                        List kitchenBeans = searchKitchenBean_table_flag_sn(
                                kitchenBeanNew.table_flag_sn, kitchenBeanNew.order_printer_id + "");

                        if (kitchenBeans.size() == 0) {

                            if (printer_con_type.equals("tcp")) {
                                kitchenBeanNew.tcpGetNum++;
                            }

                            int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                            if (insertCount > 0) {
                                kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                                if (insertCount > 0) {
                                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                    this.kitchenBeans.add(0, kitchenBeanNew);
                                }
                            }
                        } else {
                            if (printer_con_type.equals("tcp")) {
                                kitchenBeanNew.tcpGetNum++;
                            }
                            // Number of earlier orders for the same table and printer. For
                            // example, the third order for a table stores 2.
                            kitchenBeanNew.tableFlagSnN = kitchenBeans.size();

                            int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                            if (insertCount > 0) {
                                kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                                // Only the follow-up order path reformats the price before saving
                                // it.
                                kitchenBeanNew.pos_order_price= CommonUtils.getFormatNumber(kitchenBeanNew.pos_order_price);
                                insertCount = kitchenBeanNewDao.update(kitchenBeanNew);
                                if (insertCount > 0) {
                                    TcpServer.tcpServer.sendDeliveryMsgToClient(finalWait_num, diningType, uniqueId);
                                    this.kitchenBeans.add(0, kitchenBeanNew);
                                }
                            }
                        }
                    }
                }

                // An order already held here is still recorded in al_storeorders and returns true
                // without adding any goods.
                if (orderAlreadyIn) {
                    refreshKitchenListNew();

                    al_storeorder_id.add(kitchenBeanNew.storeorder_id);
                    StoreOrderBean storeOrderBean = new StoreOrderBean();
                    storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
                    storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
                    storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
                    al_storeorders.add(storeOrderBean);
                    return true;
                }


                /******3.添加商品******/

                int count_added_num = 0;
                int count_existedOne = 0;
                int count_addFailed = 0;

                for (Iterator iterator = kitchenBeanNew.list.iterator(); iterator.hasNext(); ) {
                    KitchenGoodsNew item = (KitchenGoodsNew) iterator.next();
                    item.storeorder_id = kitchenBeanNew.storeorder_id;
                    item.order_printer_id = kitchenBeanNew.order_printer_id;
                    item.create_date = kitchenBeanNew.create_date;

                    boolean is_inserted = addKitchenGoodsToDB(kitchenBeanNew, item, diningType);

                    if (is_inserted) {
                        count_added_num++;
                    } else {
                        // existed separates goods that were already stored from goods that belong
                        // to another kitchen.
                        if (item.existed) {
                            count_existedOne++;
                        } else {
                            count_addFailed++;
                        }
                    }
                }

                /*******4.订单回复*******/

                if (count_added_num == 0) {
                    if (count_existedOne > 0) {

                        if (count_existedOne + count_addFailed == kitchenBeanNew.list.size()) {
                            TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        }
                    } else {

                        // A non-empty alI_KitchenBeanNew means some goods were split into separate
                        // tickets for this kitchen, so the order still counts as in this kitchen.
                        if (alI_KitchenBeanNew.size() > 0) {
                            kitchenBeanNew.kitchenIsInThis = true;
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 1, "本单中除独立厨房单商品 " +
                                    kitchenBeanNew.inThisStr + "外，" +
                                    kitchenBeanNew.notInThisStr + " 都不属于此厨房");
                        } else {
                            kitchenBeanNew.kitchenIsInThis = false;
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 1, "本单中商品都不属于此厨房");
                        }
                    }

                    // The order row is looked up again by parent_order_sn before deleting. The
                    // reassigned variable is what step 5 later records.
                    kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                    delKitchenBean(kitchenBeanNew);
                } else {
                    if (count_existedOne > 0) {

                        if (count_existedOne + count_addFailed == kitchenBeanNew.list.size()) {

                            kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                            delKitchenBean(kitchenBeanNew);

                            TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                        }
                    } else {

                        if (MyApplication.getInstance().currentKitchenPos != null) {
                            kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
                        }

                        if (kitchenBeanNew.kitchenIsInThis) {
                            if (count_added_num > 0) {
                                haveMustGoods(kitchenBeanNew);
                                addMustGoodsToKitchenBean(kitchenBeanNew);
                                tcpInsertPrintjobsRecord(kitchenBeanNew, 2);
                                Log.e("PPP","2");
                            }
                        } else {
                            kitchenBeanNew = searchKitchenBean_parent_order_sn(kitchenBeanNew.parent_order_sn);
                            delKitchenBean(kitchenBeanNew);
                            TcpServer.tcpServer.sendNotInThisMsgToClient(finalWait_num, diningType, uniqueId);
                            tcpDeletPrintJobsRecord(kitchenBeanNew, 3, "本单中商品都不属于此厨房");
                        }
                    }
                }

                //独立厨房
                for (Iterator<KitchenBeanNew> iterator = alI_KitchenBeanNew.iterator(); iterator.hasNext(); ) {

                    KitchenBeanNew item = iterator.next();

                    item.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

                    if (kitchenBeanNewDao.create(item) > 0) {
                        tcpInsertPrintjobsRecord(item, 2);
                        Log.e("PPP","3");
                        iterator.remove();
                    }
                }

                for (Iterator<String> iterator = hmKitchenBeanNewGroup.keySet().iterator(); iterator.hasNext(); ) {

                    String storeCurrentTime = iterator.next();
                    // Null and "@" keys are never stored as their own tickets and stay in the map
                    // until the next clear.
                    if (storeCurrentTime != null && !storeCurrentTime.equals("@")) {

                        KitchenBeanNew item = hmKitchenBeanNewGroup.get(storeCurrentTime);

                        item.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");

                        if (kitchenBeanNewDao.create(item) > 0) {
                            // Only grouped tickets get the must goods attached; separate tickets
                            // above do not.
                            addMustGoodsToKitchenBean(item);
                            tcpInsertPrintjobsRecord(item, 2);
                            Log.e("PPP","3");
                            iterator.remove();
                        }
                    }
                }

                refreshKitchenListNew();

                // Recorded whatever the outcome, including orders whose row was deleted in step 4.
                al_storeorder_id.add(kitchenBeanNew.storeorder_id);
                StoreOrderBean storeOrderBean = new StoreOrderBean();
                storeOrderBean.storeorder_id = kitchenBeanNew.storeorder_id;
                storeOrderBean.storeorder_json = kitchenBeanNew.create_json;
                storeOrderBean.app_json = gson.toJson(kitchenBeanNew);
                al_storeorders.add(storeOrderBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }

    /**
     * Handles only orders carrying a kitchen_id. Returns true only when the print history already
     * has this kitchen_id; otherwise returns false.
     */
    private boolean addQrKitchenBeanToDB(KitchenBeanNew kitchenBeanNew, String printer_con_type,
                                         String diningType, String uniqueId, String finalWait_num) {

        tv_checklist.setText("保存订单表到本地");

        Dao<KitchenBeanNew, Integer> kitchenBeanNewDao = dataBaseHelper.getLastDao(KitchenBeanNew.class);
        if (kitchenBeanNewDao == null) {
            try {
                kitchenBeanNewDao = dataBaseHelper.createDao(KitchenBeanNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }
        boolean insertResult = false;

        try {
            kitchenBeanNew.order_printer_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";

            if (kitchenBeanNew.kitchen_id != null) {

                // An order already in the print history is skipped entirely: nothing is stored and
                // no reply is sent.
                boolean sameOne = searchQrPrintedKitchenBean_printjob_id(kitchenBeanNew.kitchen_id, kitchenBeanNew.order_printer_id, 0);
                if (sameOne) return sameOne;

                KitchenBeanNew simiKitchen = searchQrKitchenBean_kitchenId(
                        kitchenBeanNew.kitchen_id, kitchenBeanNew.order_printer_id + "");

                if (simiKitchen != null) {
                    TcpServer.tcpServer.sendAlreadyInThisMsgToClient(finalWait_num, diningType, uniqueId);
                } else {
                    if (printer_con_type.equals("tcp")) {
                        kitchenBeanNew.tcpGetNum++;
                    }

                    try {
                        // Keeps the last four characters, e.g. "T0012345" gives "2345". A null or
                        // shorter value throws and falls back to "".
                        kitchenBeanNew.short_table_flag_sn = kitchenBeanNew.table_flag_sn.substring(kitchenBeanNew.table_flag_sn.length() - 4);
                    } catch (Exception e) {
                        kitchenBeanNew.short_table_flag_sn = "";
                    }

                    int insertCount = kitchenBeanNewDao.create(kitchenBeanNew);
                    if (insertCount > 0) {
                        kitchenBeanNew.create_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                        insertCount = kitchenBeanNewDao.update(kitchenBeanNew);

                    }
                    this.kitchenBeans.add(0, kitchenBeanNew);
                }

                // Goods are stored even when the order row already existed.
                for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {

                    kitchenGoodsNew.kitchen_id = kitchenBeanNew.kitchen_id;
                    kitchenGoodsNew.order_printer_id = kitchenBeanNew.order_printer_id;
                    kitchenGoodsNew.create_date = kitchenBeanNew.create_date;

                    // Uses the bean's own diningType, not the diningType parameter.
                    addKitchenGoodsToDB(kitchenBeanNew, kitchenGoodsNew, kitchenBeanNew.diningType);
                }

                if (kitchenBeanNew.kitchenIsInThis) {
                    playRing(true, kitchenBeanNew);
                }

                // Recorded for every QR order that reaches this point, including ones already held
                // here.
                al_got_kitchenId.add(new PrintedKitchenId(kitchenBeanNew.kitchen_id, kitchenBeanNew.table_flag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }

    /**
     * 添加菜单时，确认菜单的打印机，并按要求添加到数据库
     *
     * @param kitchenGoodsNew 需要添加到local的菜单
     * @return true 表示商品属于本厨房并已保存；处理出错时也返回 true
     */
    private boolean
    addKitchenGoodsToDB(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, String diningType) {

        Dao<KitchenGoodsNew, Integer> kitchenGoodsNewDao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        if (kitchenGoodsNewDao == null) {
            try {
                kitchenGoodsNewDao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            } catch (Exception ignoree) {
            }
        }

        // Starts true, so an exception before the final assignment makes this method report the
        // item as inserted, and step 3 then counts it as added.
        boolean insertResult = true;

        try {

            int pos_id = MyApplication.getInstance().currentKitchenPos.pos_id;

            //非独立单元菜，都分配到自己的厨房
            if (kitchenGoodsNew.print_pos_id_str == null)
                kitchenGoodsNew.print_pos_id_str = kitchenGoodsNew.printer_id + "";

            //根据printer_id来将订单和厨房绑定，只向厨房添加此厨房的单
            if (!CommonUtils.isPrintInThis(kitchenGoodsNew.print_pos_id_str, null,
                    pos_id + "")) {
                kitchenGoodsNew.printer_id = 0;
            } else {
                kitchenGoodsNew.printer_id = pos_id;
            }

            //是店内等单，或 参数设置为开启或开启分号，则不按设置的厨房分单类型进行分单
            if ((diningType == null || diningType.trim().length() == 0
                    || diningType.equals("fastfood")
                    || MyApplication.getInstance().currentKitchenPos.is_follow == 1)) {
                kitchenGoodsNew.printer_id = pos_id;
            }

            if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                kitchenGoodsNew.printer_id = pos_id;
            }

            // Attributes are serialized only when present. An empty list leaves jsonAttrList
            // unchanged.
            if (kitchenGoodsNew.itemattr != null) {
                if (kitchenGoodsNew.itemattr.size() > 0)
                    kitchenGoodsNew.jsonAttrList = gson.toJson(kitchenGoodsNew.itemattr);
            }

            boolean needInsert = false;

            //套餐子菜单处理
            if (!kitchenGoodsNew.existed) {
                if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {

                    int innerIset = 0;
                    int individualCount=0;
                    for (Iterator<InnerKitchenGoodsNew> iterator = kitchenGoodsNew.son_list.iterator(); iterator.hasNext(); ) {
                        InnerKitchenGoodsNew item = iterator.next();
                        if (item.print_pos_id_str == null)
                            item.print_pos_id_str = item.printer_id + "";

                        // The child check also receives the parent's printer_id, which is already
                        // 0 or pos_id at this point.
                        if (!CommonUtils.isPrintInThis(item.print_pos_id_str,
                                kitchenGoodsNew.printer_id + "",
                                pos_id + "")) {

                            item.printer_id = 0;
                        } else {
                            item.printer_id = pos_id;

                            // In follow mode a separate-page child stays on the main ticket.
                            // Otherwise it goes to the grouped tickets.
                            if(item.page_num!=null && !item.page_num.equals("0")){//确定是子商品单独一页

                                if(MyApplication.getInstance().currentKitchenPos.is_follow == 1){
                                    innerIset = 1;
                                }else {
                                    setToHashKitchenBeanNewGroup(hmKitchenBeanNewGroup,kitchenBeanNew,kitchenGoodsNew,kitchenGoodsNewDao,
                                            pos_id,iterator,item);
                                }
                            }else if(item.force_new_page!=0 && MyApplication.getInstance().currentKitchenPos.is_follow != 1){
                                // Numbers the separate tickets of this combo as 1, 2, 3 and so on.
                                individualCount++;
                                addToIndividualList( kitchenBeanNew, kitchenGoodsNew, kitchenGoodsNewDao,
                                         pos_id, iterator, item, individualCount);
                            }else {
                                innerIset = 1;
                            }
                        }

                        //是店内等单，或 参数设置为开启或开启分号，则不按设置的厨房分单类型进行分单
                        if ((diningType == null || diningType.trim().length() == 0
                                || diningType.equals("fastfood")
                                || MyApplication.getInstance().currentKitchenPos.is_follow == 1)) {
                            item.printer_id = pos_id;
                            innerIset = 1;
                        }

                        if (MyApplication.getInstance().currentKitchenPos.is_follow == 1) {
                            item.printer_id = pos_id;
                            innerIset = 1;
                        }
                    }

                    // Serialized after the loop so the updated child printer_id values are stored.
                    kitchenGoodsNew.jsonInnerGoodsList = gson.toJson(kitchenGoodsNew.son_list);

                    // A combo is stored when its parent belongs here or at least one child prints
                    // on the parent ticket (innerIset set to 1).
                    if (innerIset != 0 || kitchenGoodsNew.printer_id != 0) {
                        needInsert = true;
                    }

                } else {
                    if (kitchenGoodsNew.printer_id != 0) {
                        needInsert = true;
                    }
                }
            }

            insertResult = needInsert;
            if (needInsert) {
                kitchenGoodsNewDao.create(kitchenGoodsNew);
                kitchenBeanNew.kitchenIsInThis = true;
            }

            // Runs for stored and skipped goods alike.
            getInThisNotInThisStr(kitchenBeanNew, kitchenGoodsNew);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertResult;
    }

}
