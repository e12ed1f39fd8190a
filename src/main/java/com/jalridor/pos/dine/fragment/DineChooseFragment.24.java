package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.TransferToKitchenBean;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangshiCancelRequest;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener{

    public ArrayList<CartDetails.MyStampaBean> stampaBeans;//总的
    public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans;//冒泡后的

    public ArrayList<LocalCartBean> choosedBeans;
    public ArrayList<GetCardBySn.CardBean> cardBeans;
    private Gson gson;


    private XRefreshView goodsRefreshView;
    public DineChoosedAdapter choosedAdapter;
    private LinearLayout ll_place_order;
    private WaitDialog waitDialog;
    /**
     * Request token: callbacks whose time differs from this are treated as stale.
     */
    private long askTime;

    private PrintersAdapter printersAdapter;
    private LinearLayout ll_none_food;

    public boolean printOrderFlag;

    ArrayList<LocalCartBean> alSelectBean;
    ArrayList<String> alSelectCartId;
    private ArrayList<LocalCartBean> transferdBeans;
    /*单线程池*/
    ExecutorService singleThreadPool;

    String tcpJson,  tcpJsonAll;

    private KitchenBeanNew kitchenBeanNew, kitchenBeanNewAll;
    private HashMap<String, String> hash, hashAll;

    private String transfer_kitchen_order;

    private StringBuffer sb;
    private CartDetails.IndexInfo index_info;

    /**
     * 0 means no follow-up, 1 means checkout, and 2 means print order, acted on by
     * handlePrintOrder.
     */
    private int printOrderMenuAfterCartDetailsFlag;//结账和打印订单菜单

    String stores_id;

    private DineActivity dineActivity;
    public CustomerDineBean customerBean;
    private Context context;
    private PromptDialog promptDialog;


    private void setTcpJson(TransferToKitchenBean transferToKitchenBean){
        if(customerBean != null
                && customerBean.currentRecord != null
                && customerBean.currentRecord.memberBean != null){
            transferToKitchenBean.isMember = true;
        }

        // The JSON round trip gives tempAllBean its own copy, including its own list object.
        // isMember is set before the copy so both beans carry it.
        String tempJson = gson.toJson(transferToKitchenBean);
        TransferToKitchenBean tempAllBean = gson.fromJson(tempJson, TransferToKitchenBean.class);

        transferToKitchenBean.list = alSelectBean;

        if(tempAllBean.list == null){
            tempAllBean.list = new ArrayList<>();
        }
        // The "all" payload lists already-transferred items first, then the newly selected ones.
        // tcpJson carries only the selected ones.
        tempAllBean.list.clear();
        tempAllBean.list.addAll(transferdBeans);
        tempAllBean.list.addAll(alSelectBean);

        kitchenBeanNew = getKitchenBeanNew(transferToKitchenBean);
        hash = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNew);
        kitchenBeanNewAll = getKitchenBeanNew(tempAllBean);
        hashAll = CommonUtils.getKitchenBeanPrinterHash(kitchenBeanNewAll);


        tcpJson = gson.toJson(transferToKitchenBean);
        tcpJsonAll = gson.toJson(tempAllBean);

        printersAdapter.tcpJson = tcpJson;
        printersAdapter.tcpJsonAll = tcpJsonAll;
    }

    public void getInformTcpJson(InformTCPDialog informTCPDialog, String transfer_kitchen_time, String transfer_kitchen_order){

        // The bean below takes the transfer_kitchen_order parameter. This clock-based field is
        // what goes to wait_num.
        this.transfer_kitchen_order = System.currentTimeMillis() + "";
        TransferToKitchenBean transferToKitchenBean = new TransferToKitchenBean();
        transferToKitchenBean.transfer_kitchen_order = transfer_kitchen_order;
        transferToKitchenBean.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenBean.table_id = customerBean.tableBean.table_id;
        transferToKitchenBean.table_flag = customerBean.currentDineRecord.table_flag;
        transferToKitchenBean.userid = dineActivity.userId;
        transferToKitchenBean.order_mark = customerBean.currentDineRecord.remark;
        transferToKitchenBean.user_name = customerBean.currentDineRecord.user_name;
        transferToKitchenBean.phone = customerBean.currentDineRecord.phone;
        transferToKitchenBean.address = customerBean.currentDineRecord.address;
        transferToKitchenBean.eamil = customerBean.currentDineRecord.eamil;
        transferToKitchenBean.meal_pick_up_time = customerBean.currentDineRecord.meal_pick_up_time;
        transferToKitchenBean.enterdate = transfer_kitchen_time;
        transferToKitchenBean.pos_id = CommonFileds.currentPos.pos_id+"";
        transferToKitchenBean.pos_name = CommonFileds.currentPos.pos_name;
        transferToKitchenBean.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        transferToKitchenBean.cashier_username = CommonFileds.currentChecker.cashier_username;

        try {
            // Keeps the last 4 characters, so "A0012345" becomes "2345". A shorter or null value
            // throws, which leaves it empty.
            transferToKitchenBean.short_table_flag_sn = customerBean.currentDineRecord.table_flag_sn.substring(customerBean.currentDineRecord.table_flag_sn.length() - 4);
        } catch(Exception e){
            transferToKitchenBean.short_table_flag_sn = "";
        }
        // Format is "category - table（sn）", with full-width parentheses.
        transferToKitchenBean.location = customerBean.currentDineRecord.category_name+" - "+customerBean.currentDineRecord.table_name+"（"+ transferToKitchenBean.short_table_flag_sn +"）";

        transferToKitchenBean.list = transferdBeans;
        tcpJson = gson.toJson(transferToKitchenBean);

        informTCPDialog.tcpJson = tcpJson;
        informTCPDialog.printersAdapter.wait_num = this.transfer_kitchen_order;
    }

    public void delOrder(final long time){
        if(!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return ;
        }
        waitDialog.showDialog(null,false);
        TangshiCancelRequest transferToKitchenRequest = new TangshiCancelRequest();
        transferToKitchenRequest.userid = dineActivity.userId;
        transferToKitchenRequest.stores_id = CommonFileds.currentStore.stores_id;
        transferToKitchenRequest.table_flag = customerBean.currentDineRecord.table_flag;

        new Gson().toJson(transferToKitchenRequest);
        dineActivity.mAPIService.delOrder(dineActivity.sessionId, transferToKitchenRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                waitDialog.dismiss();
                // Answers from an older request are ignored once askTime has moved on. The wait
                // dialog is still dismissed first.
                if(time != askTime) return ;
                if(response != null ){
                    BaseResponse orderResponse = response.body();
                    if(orderResponse == null){

                    }else if(orderResponse.status == -5){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                    }else if(orderResponse.status == -1){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                    }else if(orderResponse.status == 1 || orderResponse.status == 2){
                        getCataOrderNum();
                        MyToast.showToastInCenter(dineActivity, dineActivity.str_delete_success);
                        backLastPage();

                        if (!CommonFileds.isPad) {
                            dineActivity.dineFragment.mobileVerticalBack();
                        }

                        if(orderResponse.status == 1){

                        }else if(orderResponse.status == 2){
                            String msg = orderResponse.msg ;
                            if(msg != null){
                                dineActivity.promptDialog.showDialog(10, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n"+ t.getMessage());
            }
        });
    }



    public void dineCancel(final long time){
        // The network check returns before the button is disabled, so it stays usable.
        if(!CommonUtils.isNetworkConnected(context)){
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return ;
        }
        // The disabled button blocks a second cancel while one is in flight. Every callback path
        // enables it again, including stale and failed ones.
        if(!ll_place_order.isEnabled()) {
            return ;
        }
        ll_place_order.setEnabled(false);

        waitDialog.showDialog(null,false);
        TangshiCancelRequest dineTCancelRequest = new TangshiCancelRequest();
        dineTCancelRequest.userid = dineActivity.userId;
        dineTCancelRequest.stores_id = CommonFileds.currentStore.stores_id;
        dineTCancelRequest.table_flag = customerBean.currentDineRecord.table_flag;

        dineActivity.mAPIService.dineCancel(dineActivity.sessionId, dineTCancelRequest).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                waitDialog.dismiss();
                if(time != askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if(response != null ){
                    BaseResponse orderResponse = response.body();
                    if(orderResponse == null){

                    }else if(orderResponse.status == -5){
                        MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                    }else if(orderResponse.status == 1 || orderResponse.status == 2){
                        if(orderResponse.status == 1){
                            MyToast.showToastInCenter(dineActivity, orderResponse.msg);
                        }
                        dineActivity.dineFragment.setTable(0);
                        // The member is detached before the record is dropped, then the fragment
                        // state is reset before leaving the page.
                        if(customerBean.currentRecord != null){
                            customerBean.currentRecord.memberBean = null;
                        }
                        customerBean.currentRecord = null;
                        resetAll();
                        if(orderResponse.status == 2){
                            // Status 2 shows a localized message built from msg to msg4.
                            String msg = getNationalTip(orderResponse.msg, orderResponse.msg1, orderResponse.msg2, orderResponse.msg3, orderResponse.msg4);
                            if(msg != null) {
                                promptDialog.showDialog(1, msg, CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                        dineActivity.back();
                    }
                }
                ll_place_order.setEnabled(true);
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n"+t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });
    }


    private void handleCartGoods(final ArrayList<LocalCartBean> beans, final int memappid, final CartDetails4.CartDetailsResponse myResponse){
        // Totals are zeroed before the per-line tasks add to them, so a reload never
        // double-counts.
        customerBean.currentRecord.total = 0;
        customerBean.currentRecord.deductMoney = 0;
        customerBean.currentRecord.count = 0;
        // An empty cart still refreshes coupons and stamps from the response, then shows the empty
        // view without running any task.
        if(beans == null || beans.size() == 0){
            choosedBeans.clear();
            if(myResponse.index_info != null){
                addCouponSuccess(myResponse.index_info.card_price_all, myResponse.index_info.card_arr);
            }else{
                addCouponSuccess(0, null);
            }
            if(myResponse.printing_arr != null){
                addStampaToCartDetail(myResponse.printing_arr);
            }else{
                addStampaToCartDetail(null);
            }
            choosedAdapter.notifyDataSetChanged();
            showNoFoodView();
            return ;
        }
        showFoodView();
        final StringBuffer sb = new StringBuffer();
        // The counter restarts for this batch. Each task increments it, and the one reaching
        // beans.size() finishes the batch.
        handleCartGoodsN = 0;

        for(final LocalCartBean cartBean: beans) {

            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    threadDone(memappid, sb, cartBean, beans, myResponse);
                }
            });

        }
    }

    /**
     * On pad layouts the visibility is left unchanged.
     */
    private void showFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.VISIBLE);
            ll_none_food.setVisibility(View.GONE);
        }
    }

    private void showNoFoodView() {
        if (!CommonFileds.isPad) {
            goodsRefreshView.setVisibility(View.GONE);
            ll_none_food.setVisibility(View.VISIBLE);
        }
    }

    int handleCartGoodsN;
    Handler handleCartGoodsNHandler;

    /**
     * Runs once per cart line on singleThreadPool and adds that line's price and quantity to
     * currentRecord. The call that brings handleCartGoodsN up to beans.size() hands myResponse to
     * the handler.
     */
    private void threadDone(int memappid, StringBuffer sb, LocalCartBean cartBean, ArrayList<LocalCartBean> beans, CartDetails4.CartDetailsResponse myResponse){
        cartBean.priceChange = 0;
        cartBean.sale_unit_name = cartBean.unitname;

        cartBean.pos_history_id = CommonFileds.currentPos.pos_history_id;
        GoodsBean goodsBean = dineActivity.searchGoodsById(cartBean.goods_id);


        if(goodsBean != null){
            cartBean.base_price = cartBean.base_price;
            cartBean.rent_price = goodsBean.rent_price;
            cartBean.cuxiao_price = goodsBean.cuxiao_price;
        }

        handleCartGoodsN ++;

        double base_price = cartBean.base_price;
        // Falls back to base_price when pay_type is 1 and status is not 1, when there is no member
        // (memappid <= 0), or when there is no rent price. Otherwise the member rent_price
        // applies.
        if((customerBean.currentDineRecord.pay_type == 1 && customerBean.currentDineRecord.status != 1)
                || memappid <= 0 || cartBean.rent_price <= 0){
            cartBean.goods_price = base_price;
        }else {
            cartBean.goods_price = cartBean.rent_price;
        }
        if(cartBean.is_set_meal == 1){
                            /*套餐*/
            if (cartBean.rule_list != null && cartBean.rule_list.size() > 0) {
                for (DietTypeBean dietTypeBean11 : cartBean.rule_list) {
                    dietTypeBean11.priceSelected = 0;
                    dietTypeBean11.selectCount = 0;
                    dietTypeBean11.select_min = dietTypeBean11.set_meal_rule_select_min;
                    dietTypeBean11.select_max = dietTypeBean11.set_meal_rule_select_max;
                    if (dietTypeBean11.item_list != null && dietTypeBean11.item_list.size() > 0) {
                        // sb is shared by every task of one handleCartGoods call and is reset for
                        // each rule before use.
                        sb.setLength(0);
                        for (FoodTypeBean foodTypeBean : dietTypeBean11.item_list) {

                            foodTypeBean.set_meal_rule_id = dietTypeBean11.set_meal_rule_id;
                            foodTypeBean.set_meal_goods_id = cartBean.goods_id;
                            foodTypeBean.sale_unit_name = foodTypeBean.unitname;
                            // Per-set count is the item total divided by the number of sets,
                            // truncated to int. For example, 6 items over 3 sets gives 2, and 5
                            // over 3 gives 1.
                            foodTypeBean.count = (int) (foodTypeBean.goods_qty / cartBean.goods_qty);

                            dietTypeBean11.selectCount += foodTypeBean.count;
                            foodTypeBean.shop_price = foodTypeBean.base_price;

                            doGatherData(foodTypeBean, memappid, cartBean.goods_id);

                            FoodTypeBean typeBean = dineActivity.searchFoodTypeById(cartBean.goods_id, foodTypeBean.goods_id);
                            if(typeBean != null){
                                foodTypeBean.base_price = foodTypeBean.base_price;
                                foodTypeBean.rent_price = typeBean.rent_price;
                            }
                            base_price = foodTypeBean.base_price;
                            if(memappid > 0 && foodTypeBean.rent_price > 0){
                                base_price = foodTypeBean.rent_price;
                            }
                            // The rule price is each item's unit price times its per-set count,
                            // plus its own option price times the same count.
                            dietTypeBean11.priceSelected += CommonUtils.getFormatNumber(base_price * foodTypeBean.count);
                            dietTypeBean11.priceSelected += CommonUtils.getFormatNumber(foodTypeBean.priceSelected * foodTypeBean.count);
                            sb.append(foodTypeBean.goods_name);
                            CommonUtils.setMealMsg(foodTypeBean, sb, customerBean, dineActivity.str_specification, dineActivity.str_rmb_flag);
                            sb.append("<br/>");
                        }
                        // Drops the trailing separator, 5 characters, so the last item has no
                        // empty line after it.
                        if (sb.toString().endsWith("<br/>")) {
                            sb.setLength(sb.length() - 5);
                        }
                        dietTypeBean11.strSelected = sb.toString();
                        dietTypeBean11.sm_rule_list = dietTypeBean11.item_list;
                    }
                    cartBean.priceChange += CommonUtils.getFormatNumber(dietTypeBean11.priceSelected);
                }
            }
        }
        cartBean.dietTypeBeans = cartBean.rule_list;
        customerBean.currentRecord.count += cartBean.goods_qty;

        // Line total is (unit price + set-meal surcharge) × quantity. For example, (20 + 5) × 2
        // adds 50.
        customerBean.currentRecord.total += (cartBean.goods_price + cartBean.priceChange) * cartBean.goods_qty;


        setTangshiTag(cartBean);

        if(handleCartGoodsN == beans.size()){
            Message message = Message.obtain();
            message.obj = myResponse;
            handleCartGoodsNHandler.sendMessage(message);

        }
    }

    /**
     * Fills the nested gather rules of one set-meal item. Counts are relative to that item's
     * quantity, and each rule's total is added to its priceSelected.
     */
    private void doGatherData(FoodTypeBean foodTypeBean, int memappid, int set_meal_goods_id){
        /*汇总数据*/
        if(foodTypeBean.rule_list_gather != null && foodTypeBean.rule_list_gather.size() != 0){
            for(DietTypeBean dietTypeBean: foodTypeBean.rule_list_gather){
                dietTypeBean.priceSelected = 0;
                dietTypeBean.selectCount = 0;
                dietTypeBean.select_min = dietTypeBean.set_meal_rule_select_min;
                dietTypeBean.select_max = dietTypeBean.set_meal_rule_select_max;

                if(dietTypeBean.set_meal_list_gather != null && dietTypeBean.set_meal_list_gather.size() > 0){
                    for(FoodTypeBean foodTypeBean1: dietTypeBean.set_meal_list_gather){

                        foodTypeBean1.set_meal_rule_id = dietTypeBean.set_meal_rule_id;
                        foodTypeBean1.set_meal_goods_id = set_meal_goods_id;
                        foodTypeBean1.sale_unit_name = foodTypeBean1.unitname;

                        // For example, 4 gathered units under an item of quantity 2 gives a count
                        // of 2.
                        foodTypeBean1.count = (int) (foodTypeBean1.goods_qty / foodTypeBean.goods_qty);
                        dietTypeBean.selectCount += foodTypeBean1.count;
                        foodTypeBean1.shop_price = foodTypeBean1.base_price;

                        double base_price1 = foodTypeBean1.base_price;
                        if(memappid > 0 && foodTypeBean1.rent_price > 0){
                            base_price1 = foodTypeBean1.rent_price;
                        }

                        dietTypeBean.priceSelected += CommonUtils.getFormatNumber(base_price1 * foodTypeBean1.count);
                    }
                }
                foodTypeBean.priceSelected += CommonUtils.getFormatNumber(dietTypeBean.priceSelected);
            }
        }
    }

    /**
     * Collects cart ids only for gathered items with cartstatus_id 0, with no de-duplication.
     */
    private void addGatherDataCartId(List<DietTypeBean> dietTypeBeanList){
        if(dietTypeBeanList == null || dietTypeBeanList.size() == 0){
            return ;
        }
        for(DietTypeBean dietTypeBean: dietTypeBeanList){
            if(dietTypeBean.set_meal_list_gather == null || dietTypeBean.set_meal_list_gather.size() <= 0){
                continue;
            }
            for(FoodTypeBean foodTypeBean1: dietTypeBean.set_meal_list_gather){
                if(foodTypeBean1.cartstatus_id == 0){
                    alSelectCartId.add(foodTypeBean1.cart_id+"");
                }
            }
        }

    }

    /**
     * Clears both stamp collections together so the bubbled map never outlives the full list.
     */
    private void clearStampaBeans() {
        stampaBeans.clear();
        hmStampaBeans.clear();
    }

    /**
     * Flag 1 is checkout and prints unconditionally. Flag 2 is print order and needs at least one
     * transferred item.
     */
    private void handlePrintOrder() {
        /*结账前处理*/
        if (printOrderMenuAfterCartDetailsFlag == 1){
            getTransferChoosedBeansNoAdapter();
            printOrderFlag = true;
            printOrderMenu();
        }else if (printOrderMenuAfterCartDetailsFlag == 2){
            /*打印订单*/
            getTransferChoosedBeansNoAdapter();
            if(transferdBeans.size() == 0){
                MyToast.showToastInCenter(dineActivity, dineActivity.str_no_transferd);
                // This return leaves the flag at 2.
                return ;
            }
            printOrderFlag = true;
            // With flag 104 the open prompt turns into a button-less wait message. printOrderMenu
            // runs only when promptDialog exists.
            if(promptDialog != null) {
                if(promptDialog.getFlag() == 104){
                    promptDialog.ll_cancel.setVisibility(View.GONE);
                    promptDialog.ll_confirm.setVisibility(View.GONE);
                    promptDialog.tv_msg.setText(dineActivity.str_print_now_wait);
                }
                printOrderMenu();
            }
        }
        // The flag is reset so the next cart-details load does not print again.
        printOrderMenuAfterCartDetailsFlag = 0;
    }

    /**
     * Null means no cards. The existing list instance is reused, so anything holding it sees the
     * new contents.
     */
    public void setCardBeans(ArrayList<GetCardBySn.CardBean> cardBeans) {
        if(cardBeans == null){
            cardBeans = new ArrayList<>();
        }

        if(this.cardBeans == null){
            this.cardBeans = new ArrayList<>();
        }
        this.cardBeans.clear();
        this.cardBeans.addAll(cardBeans);
    }

    /**
     * Needs a selected bean; cartstatus_id 1 is the only value that returns true.
     */
    public boolean isCurrentAlreadyToKitchen(){
        return choosedAdapter.selectedBean.cartstatus_id == 1;
    }

}
