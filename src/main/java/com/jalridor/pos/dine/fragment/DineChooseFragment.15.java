package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.DrawableEditText;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private DrawableEditText et_flavor;
    public ArrayList<LocalCartBean> choosedBeans;
    public ArrayList<GetCardBySn.CardBean> cardBeans;
    public DineChoosedAdapter choosedAdapter;
    private LinearLayoutManager choosedLayoutManager;
    private DineActivity dineActivity;
    private KitchenBeanNew kitchenBeanNewAll;
    private String transfer_kitchen_order;
    private Context context;
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
    public HashMap<String, TcpSendStatus> hmTcpSendStatus;
    public TcpSendStatus tcpSendStatus;
    private boolean isNew;
    public boolean localKitchen;
    KitchenBeanNew printOrderBean;
    HashMap<String, Integer> hmCartId;
    String tcpJson;
    String tcpJsonAll;
    private Date date;
    private Gson gson;
    public List<TangShiTag> alTangshiTagAll;

    /**
     * 将商品作为新的一行插入到卡券行之前
     *
     * @param dietTypeBeans 套餐选择后的集合
     * @param goodsBean
     * @param goodsCount
     */
    public void insertGoods(ArrayList<DietTypeBean> dietTypeBeans, GoodsBean goodsBean, int goodsCount) {
        int firstVisible = choosedLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = choosedLayoutManager.findLastVisibleItemPosition();
        int insertPostion = 0;
        double kitchenCount = 0;

        LocalCartBean localcartBeanTmp = new LocalCartBean();
        localcartBeanTmp.update_time = goodsBean.update_time;
        localcartBeanTmp.goods_uuid = goodsBean.goods_uuid;
        localcartBeanTmp.cart_id = goodsBean.cart_id;
        localcartBeanTmp.goods_id = goodsBean.goods_id;
        localcartBeanTmp.goods_itemid = goodsBean.goods_itemid;
        localcartBeanTmp.goods_name = goodsBean.goods_name;
        localcartBeanTmp.base_price = goodsBean.shop_price;
        localcartBeanTmp.goods_price = goodsBean.shop_price;
        localcartBeanTmp.is_weigh = goodsBean.is_weigh;
        localcartBeanTmp.isuseattributes = goodsBean.isuseattributes;
        localcartBeanTmp.is_set_meal = goodsBean.is_set_meal;
        localcartBeanTmp.priceChange = goodsBean.priceChange;
        localcartBeanTmp.print_pos_id_str = goodsBean.print_pos_id_str;
        if(goodsBean.is_weigh==0) {

            localcartBeanTmp.goods_qty += (double) goodsCount;
            localcartBeanTmp.goods_qty = 1.0f;

        }else{
            localcartBeanTmp.goods_qty += (double) goodsCount;
            localcartBeanTmp.goods_qty=1.0f;
        }

        localcartBeanTmp.goods_price = goodsBean.shop_price;
        localcartBeanTmp.is_pos_change_price = goodsBean.is_pos_change_price;
        localcartBeanTmp.weightprc = goodsBean.weightprc;
        localcartBeanTmp.weightqty = goodsBean.weightqty;
        // A weighed item is priced as unit price times weight, for example 12.5 × 2 = 25. Rent and
        // promotion prices then take that same total. This only happens when both values are
        // positive; otherwise the shop, rent and promotion prices are copied from the goods.
        if (goodsBean.weightprc > 0 && goodsBean.weightqty > 0) {
            localcartBeanTmp.goods_price = CommonUtils.getFormatNumber(goodsBean.weightprc * goodsBean.weightqty);
            localcartBeanTmp.rent_price = localcartBeanTmp.goods_price;
            localcartBeanTmp.cuxiao_price = localcartBeanTmp.goods_price;
        } else {
            localcartBeanTmp.goods_price = goodsBean.shop_price;
            localcartBeanTmp.rent_price = goodsBean.rent_price;
            localcartBeanTmp.cuxiao_price = goodsBean.cuxiao_price;
        }
        // base_price is set again here so it matches the final goods_price from either branch.
        localcartBeanTmp.base_price = localcartBeanTmp.goods_price;
        localcartBeanTmp.unitname = goodsBean.sale_unit_name;
        localcartBeanTmp.sale_unit_name = goodsBean.sale_unit_name;
        date.setTime(System.currentTimeMillis());

        //修改tag
        localcartBeanTmp.json_tag_all = goodsBean.tangshi_tag_str;
        localcartBeanTmp.str_stores_tags = goodsBean.tangshi_stores_tag_str;
        // Gson returns null for null or empty JSON, so the fallback below makes sure the tag
        // helpers always get a list.
        alTangshiTagAll = gson.fromJson(localcartBeanTmp.json_tag_all, new TypeToken<List<com.jalridor.pos.order.bean.TangShiTag>>() {
        }.getType());
        if (alTangshiTagAll == null) {
            alTangshiTagAll = new ArrayList<>();
        }
        localcartBeanTmp.str_goods_tags = getStrGoodsTags(alTangshiTagAll);
        localcartBeanTmp.str_cart_goods_tags = getStrCartGoodsTags(alTangshiTagAll);

        //设置添加菜品的tag
        if (isNew) {
            String tag = et_flavor.getText().toString();

            if (tag != null && tag.length() > 0) {

                localcartBeanTmp.str_goods_tags = dineActivity.str_remarks + "：" + tag.trim();
                localcartBeanTmp.str_cart_goods_tags = tag.trim();

            }
        }
        // The flavour field is cleared every time, even when its text was not used.
        et_flavor.setText("");
        // Set-meal items take their cart ids from hmCartId, matched by goods_uuid, at both the
        // outer and the nested level.
        if (localcartBeanTmp.is_set_meal == 1) {
            setMealCartId(dietTypeBeans);
            localcartBeanTmp.dietTypeBeans = dietTypeBeans;
        }
        localcartBeanTmp.set_meal_flag = goodsBean.set_meal_flag;
        // selectedBean is set before the refresh so the new row is drawn as selected.
        choosedAdapter.selectedBean = localcartBeanTmp;
        // Goods rows come first and card rows stay at the end of choosedBeans, so the new row goes
        // just before the cards. For example, 5 rows with 2 cards gives index 3. The index is
        // clamped to 0 when there are more cards than rows.
        insertPostion = choosedBeans.size() - cardBeans.size();
        if (insertPostion < 0) {
            insertPostion = 0;
        }
        choosedBeans.add(insertPostion, localcartBeanTmp);
        choosedAdapter.notifyDataSetChanged();
        scrollToPosition(insertPostion);
        // kitchenCount is always 0 on this path.
        addGoods(false, false, localcartBeanTmp, kitchenCount);
    }

    private void setMealCartId(ArrayList<DietTypeBean> dietTypeBeans) {
        for (DietTypeBean dietTypeBean : dietTypeBeans) {
            if (dietTypeBean.sm_rule_list != null) {
                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                    // The try covers one outer item at a time. A failure skips the rest of that
                    // item's nested list, but the other items are still processed.
                    try {
                        foodTypeBean.cart_id = hmCartId.get(foodTypeBean.goods_uuid);
                        if (foodTypeBean.rule_list_gather != null) {
                            for (DietTypeBean dtb : foodTypeBean.rule_list_gather) {
                                if (dtb.set_meal_list_gather != null) {
                                    for (FoodTypeBean ftb : dtb.set_meal_list_gather) {
                                        ftb.cart_id = hmCartId.get(ftb.goods_uuid);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * This runs only when localKitchen is false. Clients with a blank ip are skipped. Clients are
     * also skipped when their status is missing, already delivered, marked isNotIn or marked
     * isAlreadyIn.
     */
    private void sendOrderToPrinter() {
        if (!localKitchen) {
            for (String myTmpKey : CommonFileds.hm_tcpPrinterClients.keySet()) {
                TcpPrinterClient tcpPrinterClient;
                try {
                    System.out.println("Item :" + myTmpKey + " Count:" + CommonFileds.hm_tcpPrinterClients.get(myTmpKey));
                    tcpPrinterClient = CommonFileds.hm_tcpPrinterClients.get(myTmpKey);
                    if (tcpPrinterClient.ip != null && tcpPrinterClient.ip.trim().length() > 0) {

                        TcpSendStatus sendStatus = hmTcpSendStatus.get(tcpPrinterClient.ip);
                        if (sendStatus == null || sendStatus.deliveryNum >= 1) {
                            continue;
                        } else if (sendStatus.isNotIn) {
                            continue;
                        } else if (sendStatus.isAlreadyIn) {
                            // 已打印过的不再传递
                            continue;
                        }
                        tcpPrinterClient.connect();
                        // "printer" clients get tcpJson and "follow" clients get tcpJsonAll. Each
                        // message joins the JSON, name, ip, transfer flag, type and "eatin" with
                        // "///". Other types connect but nothing is sent.
                        if (tcpPrinterClient.printerType.equals("printer")) {
                            tcpPrinterClient.send(tcpJson + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///"
                                    + transfer_kitchen_order + "///" + tcpPrinterClient.printerType + "///" + "eatin");
                        } else if (tcpPrinterClient.printerType.equals("follow")) {
                            tcpPrinterClient.send(tcpJsonAll + "///" + tcpPrinterClient.printerName + "///" + tcpPrinterClient.ip + "///"
                                    + transfer_kitchen_order + "///" + tcpPrinterClient.printerType + "///" + "eatin");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    boolean needCountDownTimerStart;

    /**
     * A printer_connect_type of "0" turns automatic printing off. A Wi-Fi error with type "1", or
     * any print error, also stops it. Otherwise only the first local kitchen is printed, marked as
     * eatin and local.
     */
    private void automaticPrint() {
       String newId= LocalPreference.getInstance(context).getString("printer_connect_type");
       if(newId.equals("0")){
           return;
       }else if(CommonFileds.isPrintWifiErr&&newId.equals("1")){
           context.getString(R.string.wifi_printer_connect_fail);
           CommonFileds.isPrintWifiErr=true;
           return;
       }else if(CommonFileds.isPrintErr){
           context.getString(R.string.printer_error);
           CommonFileds.isPrintErr=true;
           return;
       }
       if(needCountDownTimerStart) {
           if(alPrintLocalKitchens.size()>0) {
               printOrderBean = alPrintLocalKitchens.get(0);
               printOrderBean.diningType = "eatin";
               printOrderBean.printer_con_type = "local";
               dineActivity.myNewPrinter.connectUSBPrinter(false, printOrderBean);
           }
       }
    }

    private KitchenBeanNew kitchenBeanNew;
    /**
     * Each transfer printer gets its own copy, deserialized from JSON, so changing one printer's
     * bean does not change another's. "printer" entries copy kitchenBeanNew and "follow" entries
     * copy kitchenBeanNewAll.
     */
    private void setKitchenBeanNewToPrinters() {
        String tmpJson = gson.toJson(kitchenBeanNew);
        String tmpJsonAll = gson.toJson(kitchenBeanNewAll);
        KitchenBeanNew kbnTmp = null;
        for (StoreBean.PrinterMsg printerMsg : CommonFileds.manageActivity.alPrinterTransfer) {
            if (printerMsg.type.equals("printer")) {
                kbnTmp = gson.fromJson(tmpJson, KitchenBeanNew.class);
            } else if (printerMsg.type.equals("follow")) {
                kbnTmp = gson.fromJson(tmpJsonAll, KitchenBeanNew.class);
            }
            // The copy is attached only when the order has goods for that printer's kitchen.
            if (CommonUtils.hasKitchenBeanInThisKitchen(context, kbnTmp, "eatin", printerMsg)) {
                printerMsg.kitchenBeanNew = kbnTmp;
            }
        }
    }

    /**
     * Managers get tcpJson with the type field set to "manager".
     */
    private void sendOrderToManager() {
        for (String myTmpKey : CommonFileds.hm_tcpManagerClients.keySet()) {
            TcpManagerClient tcpManagerClient;
            try {
                System.out.println("Item :" + myTmpKey + " Count:" + CommonFileds.hm_tcpManagerClients.get(myTmpKey));
                tcpManagerClient = CommonFileds.hm_tcpManagerClients.get(myTmpKey);
                tcpSendStatus = hmTcpSendStatus.get(tcpManagerClient.ip);
                if (tcpSendStatus.deliveryNum > 0) {
                    return;
                }
                tcpManagerClient.connect();
                tcpManagerClient.send(tcpJson + "///" + tcpManagerClient.managerName + "///" + tcpManagerClient.ip + "///"
                        + transfer_kitchen_order + "///" + "manager" + "///" + "eatin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
