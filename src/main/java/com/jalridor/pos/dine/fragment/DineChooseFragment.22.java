package com.jalridor.pos.dine.fragment;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DeleteProduct;
import com.jalridor.pos.dine.dinebean.EditGoodsPrice;
import com.jalridor.pos.dine.dinebean.TableInfo;
import com.jalridor.pos.dine.dinebean.TransferKitchen;
import com.jalridor.pos.dine.dinebean.UpdateNum;
import com.jalridor.pos.manage.bean.GoodsPriceResponse;
import com.jalridor.pos.order.bean.LocalCartBean;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cart editing for a dine-in table. Every request method follows one pattern: no network shows a
 * toast and stops, ll_place_order's enabled state acts as the single in-flight lock, and the
 * caller's time must still equal askTime when the reply arrives or the reply is dropped.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    public View view_flavor;
    private LinearLayout ll_place_order;
    private PromptDialog promptDialog;
    private WaitDialog waitDialog;
    private Context context;
    private DineActivity dineActivity;
    /**
     * Token for the latest request. A callback whose time differs only re-enables ll_place_order
     * and returns without touching the cart or totals.
     */
    private long askTime;
    String stores_id;


    public Dialog transferKitchenDialog;
    String tcpJson;
    private Gson gson;

   ArrayList<String> alSelectCartId;

    private boolean notSendToKitchen;
    private String kitchen_transfer_mode;
    private String transfer_kitchen_order;




    public CustomerDineBean customerBean;
    public ArrayList<LocalCartBean> choosedBeans;
    public DineChoosedAdapter choosedAdapter;
    public boolean clickSwitch;




    /**
     * 编辑商品金额
     * @param cart_id   购物车ID
     * @param weightprc 商品原价
     * @param weightqty 商品数量
     * @param newPrice  编辑之后金额
     * @param oldPrice  修改之前价格
     */
    public void editGoodsPrice(final long time,int cart_id, final double weightprc, final double weightqty, final double newPrice, final double oldPrice) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        // All four request methods check and clear this same flag, so only one of them can be in
        // flight at once. Every callback path, including onFailure, sets it back to true; a path
        // that skips this leaves the button disabled.
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        EditGoodsPrice.EditGoodsPriceRequest request = new EditGoodsPrice.EditGoodsPriceRequest();
        request.cart_id = cart_id;
        request.userid = dineActivity.userId;
        // currentStore must be non-null here; delete_product is the only method that tolerates a
        // null store.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.weightqty = weightqty;
        request.weightprc = weightprc;
        request.new_price = newPrice;

        dineActivity.mAPIService.editGoodsPrice(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<GoodsPriceResponse>() {
            @Override
            public void onResponse(Call<GoodsPriceResponse> call, Response<GoodsPriceResponse> response) {
                waitDialog.dismiss();
                // Compares the time captured at call time with askTime now. A newer request or a
                // reset since then means this reply is stale, so none of its data is applied.
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                GoodsPriceResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                // -5 forces a new login. 1 and 2 both count as success: 1 shows msg as a toast, 2
                // shows the combined tip in a dialog instead. Any other status only re-enables the
                // button.
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);
                } else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);
                    if (response1.status == 1)
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    // selectedBean must still be the edited row when the reply arrives. Its fields
                    // come from the method arguments, not from the response, and goods_price and
                    // base_price both become newPrice.
                    choosedAdapter.selectedBean.weightprc = weightprc;
                    choosedAdapter.selectedBean.weightqty = weightqty;
                    choosedAdapter.selectedBean.goods_price = newPrice;
                    choosedAdapter.selectedBean.base_price = newPrice;

                    updateCart(choosedAdapter.selectedBean);

                    // oldPrice comes from the caller because goods_price was already overwritten
                    // above. The total moves by the price change times the quantity: old 10, new
                    // 12, quantity 3 adds 6.
                    customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total+(newPrice-oldPrice)*choosedAdapter.selectedBean.goods_qty);
                    setTotal();

                    // Refreshes only the edited row, found by identity in choosedBeans.
                    choosedAdapter.notifyItemChanged(choosedBeans.indexOf(choosedAdapter.selectedBean));
                    view_flavor.setVisibility(View.GONE);

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }


                }

                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<GoodsPriceResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });

    }




    /**
     * 订单商品删除
     */

    public void delete_product(final long time, final boolean fromMealView) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);


        DeleteProduct.DeleteProductRequest request = new DeleteProduct.DeleteProductRequest();
        // alSelectCartId holds the selected cart ids; transferKitchen sends the same list.
        request.cart_id_arr = alSelectCartId;
        request.userid = dineActivity.userId;
        // store, pos and table_flag are optional here and are left unset when missing; table_flag
        // is sent only when it is nonzero.
        if (CommonFileds.currentStore!=null)
        request.stores_id = CommonFileds.currentStore.stores_id;
        if (CommonFileds.currentPos!=null)
            request.pos_id = CommonFileds.currentPos.pos_id;
        if (customerBean!=null&& customerBean.currentRecord!=null &&customerBean.currentDineRecord!=null&&customerBean.currentDineRecord.table_flag!=0)
       request.table_flag =customerBean.currentDineRecord.table_flag;

        new Gson().toJson(request);
        dineActivity.mAPIService.deleteProduct(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<DeleteProduct.DeleteProductResponse>() {
            @Override
            public void onResponse(Call<DeleteProduct.DeleteProductResponse> call, Response<DeleteProduct.DeleteProductResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                DeleteProduct.DeleteProductResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                String msg = response1.msg;
                // Unlike the other methods, the -5 toast is shown only for a non-empty msg.
                if (response1.status == -5) {
                    if (msg != null && msg.length() > 0&&dineActivity!=null)
                        MyToast.showToastInCenter(dineActivity, response1.msg);
                    if (dineActivity!=null)
                    CommonUtils.reLogin(dineActivity);
                } else if (response1.status == -1) {

                    MyToast.showToastInCenter(dineActivity, response1.msg);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1&&msg != null && msg.length() > 0&&dineActivity!=null)
                        MyToast.showToastInCenter(dineActivity, msg);

                    // Which local list loses the items depends on where the delete started: the
                    // cart beans, or the meal view.
                    if (!fromMealView) {
                        resetCurrentMealBean();

                        deleteBeans();
                    } else {
                        deleteMealFromCart();

                    }

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }
                }

                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<DeleteProduct.DeleteProductResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);
            }
        });

    }

    /**
     * 修改商品数量
     */

    public void updateNum(final long time, final LocalCartBean goodsBean, final int newCount) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        UpdateNum.UpdateNumRequest request = new UpdateNum.UpdateNumRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        // customerBean.currentDineRecord must be non-null here.
        request.table_flag = customerBean.currentDineRecord.table_flag;
        ArrayList<UpdateNum.CartArr> list = new ArrayList<>();
        UpdateNum.CartArr arr = new UpdateNum.CartArr();
        arr.cart_id = goodsBean.cart_id;
        // The count sent is the new total, not a delta; cart_arr always holds this single item.
        arr.num = newCount;
        list.add(arr);
        request.cart_arr = list;


        gson.toJson(request);
        dineActivity.mAPIService.updateNum(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<UpdateNum.UpdateNumResponse>() {
            @Override
            public void onResponse(Call<UpdateNum.UpdateNumResponse> call, Response<UpdateNum.UpdateNumResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                UpdateNum.UpdateNumResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1)

                        MyToast.showToastInCenter(dineActivity, response1.msg);
                    // The local count changes only after the server accepts it.
                    changeCount(goodsBean, newCount);

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }

                }else
                    promptDialog.showDialog("" + response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<UpdateNum.UpdateNumResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });

    }


    /**
     * 修改商品数量
     */

    public void updateNum(final long time, LocalCartBean goodsBean, final boolean isAdd) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        waitDialog.showDialog(null,false);

        UpdateNum.UpdateNumRequest request = new UpdateNum.UpdateNumRequest();
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        ArrayList<UpdateNum.CartArr> list = new ArrayList<>();
        UpdateNum.CartArr arr = new UpdateNum.CartArr();
        arr.cart_id = goodsBean.cart_id;
        // goods_qty is truncated to int before stepping, so 2.5 sends 3 when adding and 1 when
        // subtracting. A quantity of 1 sends 0.
        if (isAdd)
        arr.num = (int) goodsBean.goods_qty + 1;
        else
            arr.num = (int) goodsBean.goods_qty - 1;

        list.add(arr);
        request.cart_arr = list;


        gson.toJson(request);
        dineActivity.mAPIService.updateNum(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<UpdateNum.UpdateNumResponse>() {
            @Override
            public void onResponse(Call<UpdateNum.UpdateNumResponse> call, Response<UpdateNum.UpdateNumResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                UpdateNum.UpdateNumResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response1.status == -5) {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                    CommonUtils.reLogin(dineActivity);

                }else if (response1.status == 1 || response1.status == 2) {
                    addCouponSuccess(response1.card_price_all,response1.card_arr);

                    if (response1.status == 1)
                        MyToast.showToastInCenter(dineActivity, response1.msg);


                    // The local bean is stepped by one, not set from the value sent.
                    if (isAdd) {
                        selectdBeanNumAdd();
                    } else {
                        selectedBeanSub();
                    }

                    if (response1.status == 2) {
                        String tip = getNationalTip(response1.msg, response1.msg1, response1.msg2, response1.msg3, response1.msg4);
                        if (tip != null)
                            promptDialog.showDialog(1, tip, CommonFileds.DialogType.TYPE_PROMPT);

                    }
                }else
                    promptDialog.showDialog("" + response1.msg, CommonFileds.DialogType.TYPE_PROMPT);
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<UpdateNum.UpdateNumResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });

    }





    /**
     * 转单上桌
     */
    public void transferKitchen(final boolean closeFraFlag, int cartstatus_type,final long time) {
        // Copied to the activity before the network check, so it is updated even when the method
        // returns early.
        dineActivity.currentDineRecord = customerBean.currentDineRecord;
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            return;
        }
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);

        } else {//请求进行中时忽略重复点击
            return;
        }
        if (customerBean == null || (customerBean != null && customerBean.currentDineRecord == null))
            return;

        waitDialog.showDialog(null,false);

        TableInfo info = new TableInfo();
        info.tableBean = customerBean.tableBean;
        info.tcpJson = tcpJson;
        // table_info bundles the table bean, tcpJson and the transfer printers into one JSON
        // string for the server.
        info.alPrinterTransfer = CommonUtils.getEasyPrinterMsg(CommonFileds.manageActivity.alPrinterTransfer);

        String table_info= new Gson().toJson(info);


        TransferKitchen.TransferKitchenRequest request = new TransferKitchen.TransferKitchenRequest();
        request.cart_id_arr = alSelectCartId;
        request.userid = dineActivity.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_flag = customerBean.currentDineRecord.table_flag;
        // Sends the kitchen id from the last successful transfer; it is replaced from the response
        // below, so the next transfer reuses it.
        request.kitchen_id = transfer_kitchen_order;
        request.cartstatus_type = cartstatus_type;
        request.table_info = table_info;

        // type rule: closeFraFlag always sends 1. Otherwise tcp mode sends 0 and any other mode
        // sends 1, and notSendToKitchen overrides both to 0. kitchen_transfer_mode must be
        // non-null when closeFraFlag is false.
        if (closeFraFlag) {
            request.type = 1;

        } else {
            if (kitchen_transfer_mode.equals("tcp")) {
                request.type = 0;

            } else {
                request.type = 1;

            }
            if (notSendToKitchen) {
                request.type = 0;
            }

        }

        new Gson().toJson(request);
        dineActivity.mAPIService.transferKitchen3(dineActivity.sessionId, request).enqueue(new retrofit2.Callback<TransferKitchen.TransferKitchenResponse>() {
            @Override
            public void onResponse(Call<TransferKitchen.TransferKitchenResponse> call, Response<TransferKitchen.TransferKitchenResponse> response) {
                waitDialog.dismiss();
                if (time!=askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                if (response == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                TransferKitchen.TransferKitchenResponse response1 = response.body();
                if (response1 == null) {
                    ll_place_order.setEnabled(true);
                    return;
                }
                new Gson().toJson(response1);

                // Only status 1 counts as success here; every other status just shows msg.
                if (response1.status == -5) {
                    CommonUtils.reLogin(dineActivity);
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                   }else if (response1.status == 1) {

                    MyToast.showToastInCenter(dineActivity, response1.msg);

                    String transfer_kitchen_time = response1.success_date;
                    transfer_kitchen_order = response1.kitchen_id;

                    // Marks the beans as sent (cartstatus 1) with the server time before any
                    // printing or closing runs.
                    updateBeansCartstatus(1, transfer_kitchen_time, 0);
                    // In auto mode printOrder decides whether to print and overwrites clickSwitch
                    // to match. In manual mode the user's clickSwitch decides. doneCartDetails1
                    // runs only in the manual no-print branch; the auto no-print branch only
                    // clears clickSwitch.
                    if (customerBean.currentDineRecord.isAuto) {//自动上桌模式
                        if (customerBean.currentDineRecord.printOrder) {//且自动上桌打印
                            clickSwitch = true;
                            printOrderAction();

                        } else {//自动上桌不打印
                            clickSwitch = false;
                        }
                    } else {
                        if (clickSwitch) {//且上桌打印
                            printOrderAction();

                        } else {//上桌不打印
                            doneCartDetails1();
                        }
                    }

                    // The dialog closes only on success, so it stays open for a retry after an
                    // error.
                    transferKitchenDialog.dismiss();
                    closeTip();

                } else {
                    MyToast.showToastInCenter(dineActivity, response1.msg);
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<TransferKitchen.TransferKitchenResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail+"\n" + t.getMessage());
                ll_place_order.setEnabled(true);


            }
        });


    }




}
