package com.jalridor.pos.manage.fragment.manageFra;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.ClosePosRequestF;
import com.jalridor.pos.manage.bean.GetWaitnumResponse;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.SetTablesPrintjobsPrintRequest;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Kitchen screen that splits incoming orders into per-POS tickets, stores them, prints them and
 * reports finished prints to the server.
 */
public class KitchenFragment extends BasePosFragment implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {
    private String userId, sessionId;

    private TextView tv_checklist;
    private boolean isLoadMore = false;
    private long askTime = 0;                   //上次请求newOrders的时间
    public ArrayList<KitchenBeanNew> kitchenBeans;
    private Gson gson;

    private APIService mAPIService;
    private SessionManager sessionManager;
    private DataBaseHelper dataBaseHelper;
    private ManageActivity manageActivity;
    private Switch switch_order_ring;
    private boolean isQuickType;
    private ArrayList<KitchenBeanNew> needsPrintOrders;         //待打印的订单
    private ManageActivity context;


    /**
     * 获取分单后的inThisStr和notInThisStr
     * */
    private void getInThisNotInThisStr(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew) {
        // Sorts dish names into the text printed here and the text printed elsewhere by comparing
        // printer_id with the current kitchen POS, which must be set. For example, a set "S" with
        // children "A" and "B", all printed here, appends "  |  S  |  A  |  B  |  " to inThisStr.
        if (kitchenGoodsNew.son_list != null && kitchenGoodsNew.son_list.size() > 0) {
            if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            } else {
                kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            }
            for (InnerKitchenGoodsNew ikgn : kitchenGoodsNew.son_list) {
                if (ikgn.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                    kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + ikgn.goods_name + "  |  ";
                } else {
                    kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + ikgn.goods_name + "  |  ";
                }
            }
        } else {
            if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                kitchenBeanNew.inThisStr = kitchenBeanNew.inThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            } else {
                kitchenBeanNew.notInThisStr = kitchenBeanNew.notInThisStr + "  |  " + kitchenGoodsNew.goods_name + "  |  ";
            }
        }
    }

    /**
     * 此处是按分单存打印
     * */
    HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup;
    ArrayList<KitchenBeanNew> alI_KitchenBeanNew;
    boolean splitSave;

    /**
     * 此处按分单归类出需要在此pos机上打印的菜品
     * */
    private void setToHashKitchenBeanNewGroup(HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup
            , KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, Dao<KitchenGoodsNew, Integer> dao, int currentKitchenPosId
            , Iterator<InnerKitchenGoodsNew> iterator, InnerKitchenGoodsNew innerKitchenGoodsNew) throws SQLException {
        // The setting is read on every call. When it is true, the set meal name goes on the
        // ticket, taken from the child that first created the group. Otherwise it goes on each
        // line.
        splitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
        if (innerKitchenGoodsNew.page_num != null) {
            KitchenBeanNew kbn = hmKitchenBeanNewGroup.get(innerKitchenGoodsNew.page_num);
            if (kbn == null) {                      //不存在此分单订单，创建一个
                // The order is copied through a Gson round trip, so clearing the copy's list and
                // replacing its ids below leaves the source order and its goods untouched.
                String json = gson.toJson(kitchenBeanNew);
                kbn = gson.fromJson(json, KitchenBeanNew.class);
                // Each split ticket gets its own id: the source storeorder_id with
                // getRandomString(3) appended. The same id is reused as parent_order_sn and
                // transfer_kitchen_order, and every line created for the ticket carries it as
                // kitchen_id and storeorder_id.
                String newStoreorderId = kbn.storeorder_id + CommonUtils.getRandomString(3);
                kbn.storeorder_id = newStoreorderId;
                kbn.parent_order_sn = newStoreorderId;
                kbn.transfer_kitchen_order = newStoreorderId;
                kbn.list.clear();
                kbn.order_printer_id = currentKitchenPosId + "";
                kbn.page_num = innerKitchenGoodsNew.page_num;
                if (splitSave) {
                    kbn.taocan_name = innerKitchenGoodsNew.taocan_name;
                }
                // Tags come from the parent dish of whichever child first created this page_num
                // group. Later children in the group do not change them.
                kbn.str_goods_tags = kitchenGoodsNew.str_goods_tags;
                hmKitchenBeanNewGroup.put(innerKitchenGoodsNew.page_num, kbn);
            }
            KitchenGoodsNew kgn = new KitchenGoodsNew();
            kgn.kitchen_id = kgn.storeorder_id = kbn.storeorder_id;
            kgn.cart_id = innerKitchenGoodsNew.cart_id;
            kgn.goods_id = innerKitchenGoodsNew.goods_id;
            kgn.goods_price = innerKitchenGoodsNew.goods_price;
            kgn.goods_name = innerKitchenGoodsNew.goods_name;
            // The child quantity is scaled by the parent quantity, e.g. 2 set meals with 3 of this
            // item each give a line quantity of 6.
            kgn.goods_qty = kitchenGoodsNew.goods_qty * (innerKitchenGoodsNew.goods_qty);
            kgn.waitCall = innerKitchenGoodsNew.waitCall;
            kgn.printer_id = currentKitchenPosId;
            kgn.order_printer_id = currentKitchenPosId + "";
            kgn.itemattr = innerKitchenGoodsNew.itemattr;
            kgn.jsonAttrList = gson.toJson(kgn.itemattr);
            kgn.rule_list_gather = innerKitchenGoodsNew.rule_list_gather;
            kgn.str_specification = innerKitchenGoodsNew.str_specification;
            if (!splitSave) {
                kgn.taocan_name = innerKitchenGoodsNew.taocan_name;
            }
            getInThisNotInThisStr(kbn, kgn);
            // A cart_id already in the database is not stored again and not added to the ticket.
            // The child is still removed from the iterator below, so it is dropped in both cases.
            if (!cartIdAlreadyIn(kgn)) {
                // Lines in the "@" group go onto the ticket for printing but are never written to
                // the database.
                if (!innerKitchenGoodsNew.page_num.equals("@")) {
                    dao.create(kgn);
                }
                kbn.list.add(kgn);
            }
            // The caller's iterator must be over son_list and positioned on innerKitchenGoodsNew.
            // Children without a page_num are neither grouped nor removed.
            iterator.remove();
        }
    }

    private ArrayList<KitchenBeanNew> alPrintedAll;

    /**
     * 按每条明细存打印
     * */
    private void addToIndividualList(KitchenBeanNew kitchenBeanNew, KitchenGoodsNew kitchenGoodsNew, Dao<KitchenGoodsNew, Integer> dao, int currentKitchenPosId
            , Iterator<InnerKitchenGoodsNew> iterator, InnerKitchenGoodsNew innerKitchenGoodsNew, int sonGoodsPrintId) throws SQLException {
        String json = gson.toJson(kitchenBeanNew);
        KitchenBeanNew kbn = gson.fromJson(json, KitchenBeanNew.class);
        String newStoreorderId = kbn.storeorder_id + CommonUtils.getRandomString(3);
        kbn.storeorder_id = newStoreorderId;
        kbn.parent_order_sn = newStoreorderId;
        kbn.transfer_kitchen_order = newStoreorderId;
        kbn.list.clear();
        kbn.order_printer_id = currentKitchenPosId + "";

        KitchenGoodsNew kgn = new KitchenGoodsNew();
        kgn.kitchen_id = kgn.storeorder_id = kbn.storeorder_id;
        kgn.cart_id = innerKitchenGoodsNew.cart_id;
        kgn.goods_id = innerKitchenGoodsNew.goods_id;
        kgn.goods_price = innerKitchenGoodsNew.goods_price;
        kgn.goods_name = innerKitchenGoodsNew.goods_name;
        kgn.goods_qty = kitchenGoodsNew.goods_qty * (innerKitchenGoodsNew.goods_qty);
        kgn.waitCall = kitchenGoodsNew.waitCall;
        kgn.printer_id = currentKitchenPosId;
        kgn.order_printer_id = currentKitchenPosId + "";
        kgn.itemattr = innerKitchenGoodsNew.itemattr;
        kgn.jsonAttrList = gson.toJson(kgn.itemattr);
        kgn.rule_list_gather = innerKitchenGoodsNew.rule_list_gather;
        kgn.str_specification = innerKitchenGoodsNew.str_specification;

        getInThisNotInThisStr(kbn, kgn);
        if (!cartIdAlreadyIn(kgn)) {
            dao.create(kgn);
            kbn.list.add(kgn);
            alI_KitchenBeanNew.add(kbn);
        }
        iterator.remove();
    }

    /**
     * Checks by cart_id alone whether a line has already been stored. Any exception counts as not
     * found, so such a line is treated as new.
     */
    private boolean cartIdAlreadyIn(KitchenGoodsNew kitchenGoodsNew) {
        Dao dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            if (dao == null) {
                // With no cached DAO, one is created before querying.
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("cart_id", kitchenGoodsNew.cart_id);
            KitchenGoodsNew take = (KitchenGoodsNew) qb.queryForFirst();
            if (take != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private ArrayList<PrintedKitchen> al_printed_kitchen;

    /**
     * 新订单提醒（声音）
     * */
    private void playRing(boolean playNewWaitPrintOrderRing, KitchenBeanNew kitchenBeanNew) {
        // With the ring switch off, nothing is changed, not even printerName.
        if (!switch_order_ring.isChecked()) {
            return;
        }
        if (null != MyApplication.getInstance().currentKitchenPos) {
            kitchenBeanNew.printerName = MyApplication.getInstance().currentKitchenPos.pos_name;
        }
        // Fast food orders announce the wait number, other orders the short table number.
        // diningType must not be null.
        String playRingPara = kitchenBeanNew.diningType.equals("fastfood") ?
                kitchenBeanNew.printerName + "," + kitchenBeanNew.wait_num : kitchenBeanNew.printerName + "," + kitchenBeanNew.short_table_flag_sn;
        if (playNewWaitPrintOrderRing) {
            MyApplication.getInstance().playRing(context, "false", CommonFileds.RINGFLAG.NEW_WAIT_PRINT_ORDER, playRingPara);
        }
    }

    /**
     * 通知服务器该订单已打印
     * */
    private void setKitchenPrintRecord(Object object) {
        ArrayList<String> al_printed_kitchen = getLocalPrintMsg();
        if (object != null && object instanceof KitchenBeanNew) {
            KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) object;
            final String storeorder_id = kitchenBeanNew.storeorder_id;
            final String transfer_kitchen_order = kitchenBeanNew.transfer_kitchen_order;
            tv_checklist.setText("打印完成:" + kitchenBeanNew.wait_num);
            if (!al_printed_kitchen.contains(storeorder_id)) {
                al_printed_kitchen.add(storeorder_id);
            }
            ArrayList<String> recorded_printed_kitchen_orders = getLocalPrintMsg();
            recorded_printed_kitchen_orders.removeAll(al_printed_kitchen);
            recordPrintMsgToLocal(kitchenBeanNew, recorded_printed_kitchen_orders);        //更新本地打印记录并标记已打印
            // Fast food and tcp orders are only recorded locally. A tcp order also sends the peer
            // a "///"-joined message with its wait number and dining type.
            if (isQuickType || kitchenBeanNew.printer_con_type.equals("tcp")) {         //快餐类型不需通知服务器，直接显示已打印
                if (manageActivity != null && kitchenBeanNew.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBeanNew.serverIp + "///" + kitchenBeanNew.wait_num + "///12///" + kitchenBeanNew.diningType, kitchenBeanNew.uniqueId);
                }
                return;
            }
            // Without a network the server is not notified, and this method never retries later.
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }
            ClosePosRequestF closePosRequestF = new ClosePosRequestF();
            closePosRequestF.stores_id = CommonFileds.currentStore.stores_id + "";
            closePosRequestF.pos_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            closePosRequestF.storeorder_id = storeorder_id;
            closePosRequestF.transfer_kitchen_order = transfer_kitchen_order;
            closePosRequestF.userid = userId;

            String json = gson.toJson(closePosRequestF);
            tv_checklist.setText("请求 set_printjobs");
            mAPIService.setKitchenPrintRecord(sessionId, closePosRequestF).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null) {
                        tv_checklist.setText("请求 set_printjobs 成功");
                        BaseResponse baseResponse = response.body();
                        // Status -5 shows the server message and forces a new login.
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(context, baseResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (baseResponse.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    tv_checklist.setText("请求 set_printjobs 失败");
                }
            });
        }
    }

    /**
     * Same flow as setKitchenPrintRecord, but keyed by kitchen_id and reported through the dine-in
     * print job call with the table flag.
     */
    private void setQrKitchenPrintRecord(Object object) {
        ArrayList<String> localPrintMsg = getLocalPrintMsg();
        if (object != null && object instanceof KitchenBeanNew) {
            KitchenBeanNew kitchenBeanNew = (KitchenBeanNew) object;
            final String kitchen_id = kitchenBeanNew.kitchen_id;
            tv_checklist.setText("打印完成:" + kitchenBeanNew.kitchen_id);
            if (!localPrintMsg.contains(kitchen_id)) {
                localPrintMsg.add(kitchen_id);
            }
            ArrayList<String> recorded_printed_kitchen_orders = getLocalPrintMsg();
            recorded_printed_kitchen_orders.removeAll(localPrintMsg);
            recordPrintMsgToLocal(kitchenBeanNew, recorded_printed_kitchen_orders);        //更新本地打印记录并标记已打印
            if (isQuickType || kitchenBeanNew.printer_con_type.equals("tcp")) {         //快餐类型不需通知服务器，直接显示已打印
                if (manageActivity != null && kitchenBeanNew.printer_con_type.equals("tcp")) {
                    manageActivity.sendMsgToClient(kitchenBeanNew.serverIp + "///" + kitchenBeanNew.wait_num + "///12///" + kitchenBeanNew.diningType, kitchenBeanNew.uniqueId);
                }
                return;
            }
            if (!CommonUtils.isNetworkConnected(context)) {
                return;
            }
            SetTablesPrintjobsPrintRequest request = new SetTablesPrintjobsPrintRequest();
            request.stores_id = CommonFileds.currentStore.stores_id + "";
            request.print_pos_id = MyApplication.getInstance().currentKitchenPos.pos_id + "";
            request.kitchen_id = kitchenBeanNew.kitchen_id;
            request.table_flag = kitchenBeanNew.table_flag;

            // The printed record is added to the list before the request is sent, so it is kept
            // even if the request fails.
            PrintedKitchen printedKitchen = new PrintedKitchen(request.print_pos_id, kitchenBeanNew.kitchen_id, userId);
            al_printed_kitchen.add(printedKitchen);

            request.userid = userId;

            String json = gson.toJson(request);
            tv_checklist.setText("请求 set_printjobs");
            mAPIService.tangshiSetTablesPrintjobsPrint(sessionId, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (response.body() != null) {
                        tv_checklist.setText("请求 set_printjobs 成功");
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.status == -5) {
                            MyToast.showToastInCenter(context, baseResponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (baseResponse.status == 1) {
                            getLocalPrintMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    tv_checklist.setText("请求 set_printjobs 失败");
                }
            });
        }
    }

    private void getWaitnumByStoreorderid(final KitchenBeanNew kitchenBeanNew, final boolean isLocalPrinter) {
        ClosePosRequestF requestF = new ClosePosRequestF();
        requestF.stores_id = kitchenBeanNew.store_id;
        requestF.userid = userId;
        requestF.storeorder_id = kitchenBeanNew.storeorder_id;
        tv_checklist.setText("请求 get_waitnum_by_storeorderid");
        String json = gson.toJson(requestF);
        mAPIService.getWaitnumByStoreorderid(sessionId, requestF).enqueue(new Callback<GetWaitnumResponse>() {
            @Override
            public void onResponse(Call<GetWaitnumResponse> call, Response<GetWaitnumResponse> response) {
                GetWaitnumResponse getWaitnumResponse = response.body();
                tv_checklist.setText("请求 get_waitnum_by_storeorderid 成功");
                if (getWaitnumResponse == null) {
                    return;
                }
                if (getWaitnumResponse.status == -5) {
                    MyToast.showToastInCenter(context, getWaitnumResponse.msg);
                    CommonUtils.reLogin(context);
                } else if (getWaitnumResponse.status == 1) {
                    // The order is queued for printing only after a wait number arrives with
                    // status 1. A null body, another status or a failure leaves it unqueued.
                    kitchenBeanNew.wait_num = getWaitnumResponse.wait_num;
                    needsPrintOrders.add(kitchenBeanNew);                        //取到等待号后加入待打印队列
                }
            }

            @Override
            public void onFailure(Call<GetWaitnumResponse> call, Throwable t) {
                tv_checklist.setText("请求 get_waitnum_by_storeorderid 失败");
            }
        });
    }

    /**
     * 打印成功后，将打印记录保存到SP中，并更新订单的打印状态
     * */
    private int recordPrintMsgToLocal(KitchenBeanNew kitchenBeanNew, ArrayList<String> recorded_printed_kitchen_orders) {
        sessionManager.putSessionInfo("record_kitchen_order_id", gson.toJson(recorded_printed_kitchen_orders));
        KitchenBeanNew kitchenBeanNew1;
        boolean printOver;
        int i = 0;
        // When a print order bean is attached, it is the one updated, and it counts as finished
        // only once cur reaches max. For example, cur 1 of max 3 keeps it pending, and this method
        // then returns 0.
        if (null != kitchenBeanNew.printOrderBean) {
            if (kitchenBeanNew.cur < kitchenBeanNew.max) {
                printOver = false;
            } else {
                printOver = true;
            }
            kitchenBeanNew1 = kitchenBeanNew.printOrderBean;
        } else {
            kitchenBeanNew.printOrderBean = null;
            printOver = true;
            kitchenBeanNew1 = kitchenBeanNew;
        }
        alPrintedAll.add(kitchenBeanNew1);
        // The print count goes up on every call, even when printing is not finished yet.
        kitchenBeanNew1.print_count = kitchenBeanNew1.print_count + 1;
        for (KitchenBeanNew kitchenBeanNew2 : kitchenBeans) {
            // printe_date is set only when the order is still in kitchenBeans, and it is set on
            // the printed bean, not on the list entry.
            if (kitchenBeanNew2.storeorder_id.equals(kitchenBeanNew1.storeorder_id)) {
                kitchenBeanNew1.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }
        if (printOver) {
            kitchenBeanNew1.is_printed = "1";                //只将printOrderBean修改标志位为1
            kitchenBeanNew1.isPrintNow = false;
            i = updateKitchenBean(kitchenBeanNew1);
            isLoadMore = false;
            // Resets the polling time so the next new-order request is measured from this print.
            askTime = System.currentTimeMillis();
            // The list is refreshed and the order leaves the print queue only when the database
            // row was actually updated.
            if (i > 0) {                     //数据库更新成功后刷新列表
                refreshKitchenListNew();
                if (needsPrintOrders.contains(kitchenBeanNew1)) {
                    needsPrintOrders.remove(kitchenBeanNew1);
                }
            }
        }
        return i;
    }

    /**
     * 打印成功后，更新扫码订单的打印状态
     * */
    private void recordQrPrintMsgToLocal(KitchenBeanNew qrKitchenBeanNew, ArrayList<String> recorded_printed_kitchen_orders) {
        // Unlike recordPrintMsgToLocal, a QR order is always marked printed and the list is
        // refreshed whatever the database update returns.
        alPrintedAll.add(qrKitchenBeanNew);
        qrKitchenBeanNew.print_count = qrKitchenBeanNew.print_count + 1;
        for (KitchenBeanNew kitchenBeanNew : kitchenBeans) {
            if (kitchenBeanNew.kitchen_id.equals(qrKitchenBeanNew.kitchen_id)) {
                qrKitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
        }
        if (needsPrintOrders.contains(qrKitchenBeanNew)) {
            needsPrintOrders.remove(qrKitchenBeanNew);
        }
        qrKitchenBeanNew.is_printed = "1";
        qrKitchenBeanNew.isPrintNow = false;
        updateKitchenBean(qrKitchenBeanNew);
        isLoadMore = false;
        askTime = System.currentTimeMillis();
        refreshKitchenListNew();
    }

    /**
     * Returns a new list on every call. A missing or unparsable stored value gives an empty list.
     */
    private ArrayList<String> getLocalPrintMsg() {
        ArrayList<String> arrayList = null;
        try {
            arrayList = gson.fromJson(sessionManager.getValue("record_kitchen_order_id"), ArrayList.class);
        } catch (Exception e) {

        }
        if (null == arrayList) {
            arrayList = new ArrayList<String>();
        }
        return arrayList;
    }

}
