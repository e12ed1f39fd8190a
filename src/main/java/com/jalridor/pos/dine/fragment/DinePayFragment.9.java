package com.jalridor.pos.dine.fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.TableInfo;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pay screen for a dine-in table. It builds the dine order request from the chosen cart items and
 * sends it, then restores the buttons according to the server's answer.
 */
public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {

    /**
     * Cash amount entered by the cashier. It is used as the charge and for change when pos_type is
     * 1.
     */
    private double inputCash = 0;
    private boolean isCreateOrderSuccess = false;
    private boolean orderSuccess;
    private boolean isUseMemberCard = false;
    private int storeorder_id;
    private String tcpJson;
    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private LinearLayout ll_left, ll_right_step;
    private TextView tv_left, tv_cancel_order, tv_create_no_pay, tv_cancel_pay, tv_cancel_countdown, tv_pay_complete, tv_msg;
    public PayType currentPayType;
    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;
    ArrayList<CartDetails.StampaGroupBean> myStampaGroupBeans;
    public View view_pay;
    private WaitDialog waitDialog;
    private PromptDialog promptDialog;






    private CreateDineOrder.CreateDineOrderRequest getCreateDineOrderRequest(boolean isNeedGoodsList) {
        // myCardBeans is refilled from scratch on every build, so it only ever holds the cards of
        // the request being built now.
        myCardBeans.clear();
        CreateDineOrder.CreateDineOrderRequest createDineOrderRequest = new CreateDineOrder.CreateDineOrderRequest();
        createDineOrderRequest.table_id = customerBean.currentDineRecord.table_id;
        createDineOrderRequest.table_flag = customerBean.currentDineRecord.table_flag;
        createDineOrderRequest.pos_id = CommonFileds.currentPos.pos_id;
        createDineOrderRequest.pos_history_id = CommonFileds.currentPos.pos_history_id;
        createDineOrderRequest.stores_id = CommonFileds.currentStore.stores_id;
        createDineOrderRequest.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        createDineOrderRequest.storeorder_id = storeorder_id;
        createDineOrderRequest.table_name = customerBean.currentDineRecord.table_name;
        createDineOrderRequest.table_category_name = customerBean.currentDineRecord.category_name;
        try {
            String tablesn = customerBean.currentDineRecord.table_flag_sn;
            // Keeps only the last four characters of the table flag serial, so "T00123" becomes
            // "0123". A null or shorter serial throws here, and the catch falls back to the
            // record's own short_table_flag_sn.
            tablesn = tablesn.substring(tablesn.length() - 4);
            createDineOrderRequest.short_table_flag_sn = tablesn;
        } catch (Exception e) {
            e.printStackTrace();
            createDineOrderRequest.short_table_flag_sn = customerBean.currentDineRecord.short_table_flag_sn;
        }

        // Builds the display location as "category - table（short sn）", e.g. "Hall - A3（0123）",
        // with full-width parentheses around the short serial.
        createDineOrderRequest.location = customerBean.currentDineRecord.category_name + " - " +
                customerBean.currentDineRecord.table_name +
                "（" + createDineOrderRequest.short_table_flag_sn + "）";
        if (customerBean.currentDineRecord.rmkname_arr != null)
            createDineOrderRequest.rmkname_arr = customerBean.currentDineRecord.rmkname_arr;
        createDineOrderRequest.is_print = customerBean.currentRecord.is_print;

        if (customerBean.currentRecord.memberBean != null) {
            createDineOrderRequest.memberBean = customerBean.currentRecord.memberBean;
            createDineOrderRequest.buyer_id = customerBean.currentRecord.memberBean.userid;
            createDineOrderRequest.memappid = customerBean.currentRecord.memberBean.memappid;
            createDineOrderRequest.buyer_name = customerBean.currentRecord.memberBean.fullname;
            if (isUseMemberCard)
                createDineOrderRequest.is_member_use_card = 1;
            else
                createDineOrderRequest.is_member_use_card = 0;
        } else {
            createDineOrderRequest.buyer_id = 0;
            createDineOrderRequest.memappid = 0;
            createDineOrderRequest.buyer_name = null;
            createDineOrderRequest.is_member_use_card = 0;
        }
        createDineOrderRequest.sessionid = dineActivity.sessionId;
        createDineOrderRequest.userid = dineActivity.userId;
        createDineOrderRequest.pay_id = currentPayType.tplpay_id;
        // For a separate payment, the amount charged equals the amount due and no change is given.
        if (CommonUtils.isSeperatePay(currentPayType)) {
            createDineOrderRequest.pos_charge = CommonUtils.getFormatNumber(getShouldMoney());
            createDineOrderRequest.pos_give_change = 0;
        } else {
            // When pos_type is 1, the cash entered is charged and the difference is returned as
            // change. For example, 100 entered against 85.5 due gives 14.5 change. For any other
            // pos_type, charge and change are left unset.
            if (currentPayType.pos_type == 1) {
                createDineOrderRequest.pos_charge = CommonUtils.getFormatNumber(inputCash);
                createDineOrderRequest.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
            }
        }
        createDineOrderRequest.pos_tangshi_service_charge = CommonFileds.currentStore.pos_tangshi_service_charge;
        createDineOrderRequest.pos_waimai_service_charge = CommonFileds.currentStore.pos_waimai_service_charge;
        // The service charge rate is looked up from the dine fragment's current record type, not
        // from customerBean. The amount is the cart total times the rate, so a total of 200 at 0.1
        // gives 20.
        double percent = CommonUtils.getServiceCharge(CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);
        createDineOrderRequest.service_charge_price = CommonUtils.getFormatNumber(customerBean.currentRecord.total * percent);
        createDineOrderRequest.pos_order_price = CommonUtils.getFormatNumber(getShouldMoney());
        createDineOrderRequest.round_price = CommonUtils.getFormatNumber(customerBean.currentRecord.round_price);

        // Iterates over a copy of the chosen items, so the loop does not walk the fragment's own
        // list directly.
        ArrayList<LocalCartBean> temps = new ArrayList<>();
        temps.addAll(customerBean.currentRecord.chooseFragment.choosedBeans);


        ArrayList<CreateOrderRequest.CartGoods> allGoods = new ArrayList<>();
        ArrayList<CreateOrderRequest.CartGoods> sendGoods = new ArrayList<>();
        allGoods.clear();
        sendGoods.clear();
        // Card and stamp entries are collected whether or not isNeedGoodsList is set. Only
        // ordinary goods and set meals are skipped when it is false.
        for (LocalCartBean bean : temps) {
            if (bean.cardBean != null) {
                if (createDineOrderRequest.card_arr == null) {
                    createDineOrderRequest.card_arr = new ArrayList<>();
                }
                CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                myCardBean.goods_name = bean.cardBean.goods_name;
                myCardBean.user_voucher_id = bean.cardBean.user_voucher_id;
                myCardBean.sn = bean.cardBean.sn;
                myCardBean.left_price = bean.cardBean.left_price;
                myCardBean.use_price = bean.cardBean.deductMoney;
                myCardBean.discount = bean.cardBean.discount;
                createDineOrderRequest.card_arr.add(myCardBean);
                myCardBeans.add(myCardBean);
                continue;
            }
            if (bean.stampaGroupBean != null) {
                if (createDineOrderRequest.stampa_arr == null) {
                    createDineOrderRequest.stampa_arr = new ArrayList<>();
                }
                for (CartDetails.MyStampaBean stampaBean : bean.stampaGroupBean.item) {
                    CartDetails.MyStampaBean newStampaBean = new CartDetails.MyStampaBean();
                    newStampaBean.goods_name = stampaBean.goods_name;
                    newStampaBean.user_voucher_id = stampaBean.user_voucher_id;
                    newStampaBean.sn = stampaBean.sn;
                    createDineOrderRequest.stampa_arr.add(newStampaBean);
                }
                myStampaGroupBeans.add(bean.stampaGroupBean);
                continue;
            }

            // With isNeedGoodsList false, both list and noTransferKitchenList end up empty.
            if (!isNeedGoodsList)
                continue;

            if (bean.is_set_meal == 0) {
                CreateOrderRequest.CartGoods goods = new CreateOrderRequest.CartGoods();
                goods.is_set_meal = bean.is_set_meal;
                // Plain goods carry an empty rule name, because they belong to no set-meal rule.
                goods.set_meal_rule_name = "";
                goods.cart_id = bean.cart_id;
                goods.goods_id = bean.goods_id;
                goods.goods_itemid = bean.goods_itemid;
                goods.base_price = bean.goods_price;
                goods.goods_qty = bean.goods_qty;
                goods.goods_sn = bean.goods_sn;
                goods.goods_name = bean.goods_name;
                goods.sale_unit_name = bean.sale_unit_name;
                // base_price ends up as the dine price chosen by getCurrentDinePrice from the
                // normal, rent and promotion prices. showPrice mirrors it.
                goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                goods.showPrice = goods.base_price;
                goods.goods_type_id = bean.goods_type_id;
                goods.goods_type_name = bean.goods_type_name;
                goods.weightprc = bean.weightprc;
                goods.weightqty = bean.weightqty;

                try {
                    // Turns the "remarks：" prefix into "【remarks】" for printing. If str_goods_tags
                    // is null, the exception is caught and str_goods_tags stays unset.
                    goods.str_goods_tags = bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goods.print_pos_id_str = bean.print_pos_id_str;
                goods.cartstatus_id = bean.cartstatus_id;
                //已下单但还未打印小票的，一起发送到后台打印小票
                if (goods.cartstatus_id == 0) {
                    sendGoods.add(goods);
                }

                allGoods.add(goods);
            }
            else if (bean.is_set_meal == 1) {
                boolean sendTheSelMealItem = false;
                CreateOrderRequest.CartGoods goods = new CreateOrderRequest.CartGoods();
                goods.is_set_meal = bean.is_set_meal;
                goods.cart_id = bean.cart_id;
                goods.goods_id = bean.goods_id;
                goods.goods_itemid = bean.goods_itemid;
                goods.goods_sn = bean.goods_sn;
                goods.goods_name = bean.goods_name;
                goods.base_price = bean.goods_price;
                goods.goods_qty = bean.goods_qty;
                goods.set_meal_rule_name = "";
                goods.set_meal_flag = bean.set_meal_flag;
                goods.sale_unit_name = bean.sale_unit_name;
                goods.base_price = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                goods.showPrice = goods.base_price;
                goods.goods_type_id = bean.goods_type_id;
                goods.goods_type_name = bean.goods_type_name;
                goods.weightprc = bean.weightprc;
                goods.weightqty = bean.weightqty;

                try {
                    goods.str_goods_tags = bean.str_goods_tags.replace(dineActivity.str_remarks + "：", "【" + dineActivity.str_remarks + "】");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goods.print_pos_id_str = bean.print_pos_id_str;
                goods.cartstatus_id = bean.cartstatus_id;
                //【将套餐放入list中】
                allGoods.add(goods);

                //【将套餐里面选择的菜放入list中】
                ArrayList<CreateOrderRequest.CartGoods> inSetMeal = new ArrayList<>();
                // A set meal without dietTypeBeans is sent as the set meal line alone, with no
                // item lines.
                if (bean.dietTypeBeans != null) {
                    for (DietTypeBean dietTypeBean : bean.dietTypeBeans) {
                        for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                            CreateOrderRequest.CartGoods setMealGoods = new CreateOrderRequest.CartGoods();

                            setMealGoods.is_set_meal = 0;
                            // Item quantity scales with the set meal quantity. Two sets with an
                            // item picked three times per set gives 6.
                            setMealGoods.goods_qty = bean.goods_qty * foodTypeBean.count;
                            // Each item points back to its set meal through the set meal's
                            // goods_itemid and set_meal_flag.
                            setMealGoods.set_meal_goods_itemid = bean.goods_itemid;
                            setMealGoods.set_meal_flag = bean.set_meal_flag;
                            setMealGoods.set_meal_rule_select_min = dietTypeBean.select_min;
                            setMealGoods.set_meal_rule_select_max = dietTypeBean.select_max;
                            setMealGoods.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                            setMealGoods.cart_id = foodTypeBean.cart_id;
                            setMealGoods.goods_id = foodTypeBean.goods_id;
                            setMealGoods.goods_itemid = foodTypeBean.goods_itemid;
                            setMealGoods.base_price = foodTypeBean.shop_price;
                            setMealGoods.goods_sn = foodTypeBean.goods_sn;
                            setMealGoods.goods_name = foodTypeBean.goods_name;
                            setMealGoods.sale_unit_name = foodTypeBean.sale_unit_name;
                            // Set meal items are priced without a promotion price, so 0 is passed
                            // in its place.
                            setMealGoods.base_price = CommonUtils.getCurrentDinePrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
                            setMealGoods.showPrice = setMealGoods.base_price;
                            setMealGoods.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                            setMealGoods.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                            setMealGoods.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                            setMealGoods.print_pos_id_str = foodTypeBean.print_pos_id_str;
                            setMealGoods.rule_list_gather = foodTypeBean.rule_list_gather;
                            setMealGoods.str_specification = foodTypeBean.str_specification;

                            setMealGoods.page_num = dietTypeBean.page_num;
                            setMealGoods.force_new_page = dietTypeBean.force_new_page;

                            setMealGoods.cartstatus_id = foodTypeBean.cartstatus_id;
                            //套餐下的菜：只要有一个需要打印小票的菜品，那套餐也需要发送
                            if (setMealGoods.cartstatus_id == 0) {
                                sendGoods.add(setMealGoods);
                                sendTheSelMealItem = true;
                            }

                            inSetMeal.add(setMealGoods);
                        }
                    }
                }


                // The set meal line is sent when any of its items still needs printing, or when
                // its own cartstatus_id is 0. In sendGoods it comes after its items, while in
                // allGoods it comes before them.
                if (sendTheSelMealItem) {
                    sendGoods.add(goods);
                } else if (goods.cartstatus_id == 0)
                    sendGoods.add(goods);

                // Items are appended after their set meal, so in list every set meal is directly
                // followed by its chosen items.
                allGoods.addAll(inSetMeal);

            }

        }
        // list carries every ordered line. noTransferKitchenList carries only the lines whose
        // receipts have not yet been printed.
        createDineOrderRequest.list = allGoods;
        createDineOrderRequest.noTransferKitchenList = sendGoods;
        return createDineOrderRequest;
    }

    /**
     * Sends the order to the kitchen for printing. Without a network connection, only a toast is
     * shown and no request is made.
     */
    private void transferKitchenWaimai(CreateDineOrder.CreateDineOrderResponse response, int cartstatus_type) {
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            MyToast.showToastInCenter(dineActivity, dineActivity.str_bad_net);
            return;
        }
        final TransferKitchen.TransferKitchenWaimaiRequest request = new TransferKitchen.TransferKitchenWaimaiRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.storeorder_id = response.storeorder_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        request.cartstatus_type = cartstatus_type;

        TableInfo tableInfo = new TableInfo();
        tableInfo.tableBean = customerBean.tableBean;
        // tcpJson is passed through unchanged inside table_info.
        tableInfo.tcpJson = tcpJson;
        tableInfo.alPrinterTransfer = CommonUtils.getEasyPrinterMsg(CommonFileds.manageActivity.alPrinterTransfer);
        // table_info travels as a JSON string holding the table, the TCP payload and the transfer
        // printers.
        request.table_info = new Gson().toJson(tableInfo);
        new Gson().toJson(request);
        dineActivity.mAPIService.transferKitchenWaimai(dineActivity.sessionId, request)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response != null) {
                            BaseResponse model = response.body();
                            if (model != null) {
                                MyToast.showToastInCenter(dineActivity, model.msg);
                                // Status -5 forces a new login. Status 1 or 2 reopens the pay view
                                // and returns to the first sub-fragment.
                                if(model.status ==-5) {
                                    CommonUtils.reLogin(dineActivity);
                                }
                                else if(model.status == 1||model.status == 2){
                                    view_pay.setVisibility(View.VISIBLE);
                                    dineActivity.subFragment1();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + t.getMessage());
                    }
                });
    }




    /**
     * Restores the action buttons after a failed or cancelled order. isPaiedOrder true shows the
     * step panel and hides the "create without paying" button, and false does the reverse.
     */
    private void dosomething(boolean isPaiedOrder) {
        ll_left.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        if (isPaiedOrder) {
            ll_right_step.setVisibility(View.VISIBLE);
            tv_create_no_pay.setVisibility(View.GONE);
        } else {
            ll_right_step.setVisibility(View.GONE);
            tv_create_no_pay.setVisibility(View.VISIBLE);
        }
        tv_cancel_pay.setVisibility(View.GONE);
        tv_cancel_countdown.setVisibility(View.GONE);
        tv_pay_complete.setVisibility(View.GONE);
    }

    /**
     * Creates the dine order without the goods list, then strips the card and stamp arrays before
     * sending. The cards still collected into myCardBeans stay available locally.
     */
    private void createOrder2() {
        myCardBeans.clear();
        // Without a network connection, the UI is restored and the method returns before any
        // dialog or request.
        if (!CommonUtils.isNetworkConnected(dineActivity)) {
            waitDialog.dismiss();
            dosomething(true);
            setButtonClickable(true);
            MyToast.showToast(dineActivity, dineActivity.str_bad_net, Gravity.BOTTOM);
            return;
        }
        // Shows the wait dialog only if it is not already up, so a second dialog is never stacked.
        if (!waitDialog.isShowing()) {
            waitDialog.showDialog(null, true);
        }
        // Buttons stay disabled while the request is in flight. Every response and failure path
        // re-enables them.
        setButtonClickable(false);
        CreateDineOrder.CreateDineOrderRequest createOrderRequest = getCreateDineOrderRequest(false);
        if (createOrderRequest == null) {
            waitDialog.dismiss();
            dosomething(true);
            setButtonClickable(true);
            return;
        }
        createOrderRequest.card_arr = null;
        createOrderRequest.stampa_arr = null;
        dineActivity.mAPIService.createDineOrder2(dineActivity.sessionId, createOrderRequest)
                .enqueue(new Callback<CreateDineOrder.CreateDineOrderResponse>() {
                    @Override
                    public void onResponse(Call<CreateDineOrder.CreateDineOrderResponse> call, Response<CreateDineOrder.CreateDineOrderResponse> response) {
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        if (response != null) {
                            CreateDineOrder.CreateDineOrderResponse model = response.body();
                            if (model != null) {
                                if (model.status == -5) {
                                    MyToast.showToastInCenter(dineActivity, model.msg);
                                    CommonUtils.reLogin(dineActivity);
                                } else if (model.status == 1) {
                                    orderSuccess = true;
                                    isCreateOrderSuccess = true;
                                    CommonFileds.currentPos.cash_sum = model.cash_sum;
                                    updateMemberCardMsg();
                                    success(model);

                                    if (dineActivity != null && dineActivity.dineFragment != null)
                                        dineActivity.dineFragment.getCataOrderCount();
                                } else if (model.status == -2) {
                                    dosomething(true);
                                    CommonFileds.currentStore.pos_tangshi_service_charge = model.pos_tangshi_service_charge;
                                    CommonFileds.currentStore.pos_waimai_service_charge = model.pos_waimai_service_charge;
                                    DBPosUtils.updateStoreServiceCharge(dineActivity, CommonFileds.currentStore.stores_id, model.pos_tangshi_service_charge, model.pos_waimai_service_charge);
                                    promptDialog.showDialog(3, model.msg, CommonFileds.DialogType.TYPE_PROMPT);
                                } else {
                                    dosomething(true);
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + model.msg);
                                }
                            } else {
                                dosomething(true);
                                // A body-less 404 gets the dedicated "API not found" message.
                                // Other empty bodies show the HTTP message.
                                if(response.code() == 404){
                                    CommonUtils.toastNotFountApiMsg(dineActivity,call);
                                }else {
                                    MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail + "\n" + response.message());
                                }
                            }
                        } else {
                            dosomething(true);
                            MyToast.showToastInCenter(dineActivity, dineActivity.str_ask_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateDineOrder.CreateDineOrderResponse> call, Throwable t) {
                        MyToast.showToast(dineActivity, t.getMessage(), Gravity.BOTTOM);
                        waitDialog.dismiss();
                        setButtonClickable(true);
                        dosomething(true);
                    }
                });
    }

}
