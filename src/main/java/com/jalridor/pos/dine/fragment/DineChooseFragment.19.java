package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.SetGoodsCountDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.view.recycleview.view.XRefreshView;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for the dine cart: it keeps choosedBeans (goods rows, card-deduction rows and stamp
 * rows) in step with choosedAdapter and with the totals in customerBean.currentRecord.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private DineActivity dineActivity;
    private Context context;
    private Gson gson;
    private WaitDialog waitDialog;
    //storesid
    String stores_id;

    public CustomerDineBean customerBean;
    private TextView tv_cart_count, tv_total, tv_goods_count;
    private ImageView iv_home;
    public ArrayList<GetCardBySn.CardBean> cardBeans;
    public ArrayList<LocalCartBean> choosedBeans;
    private LinearLayout ll_place_order;
    public DineChoosedAdapter choosedAdapter;
    private SetGoodsCountDialog goodsCountDialog;
    public ArrayList<String> insideGoodsList;
    /**
     * Stamp of the latest cart request. A reply whose own askTime differs from this field is
     * dropped, so only the newest request updates the screen.
     */
    private long askTime;
    private TextView view_total_line;
    private CartDetails4.LockInfo lock_info;
    private CartDetails.IndexInfo index_info;
    /**
     * When true, the next successful cart reply may open the receipt view (status 6). resetAll
     * sets it to true, and every successful reply sets it to false.
     */
    private boolean isFirstAskcartDetails;

    public HashMap<String, TcpSendStatus> hmTcpSendStatus;

    private boolean notSendToKitchen;

    private Handler printerHandler;
    private LinearLayoutManager choosedLayoutManager;
    View transView;

    private XRefreshView goodsRefreshView;

    /**
     * Rebuilds the card-deduction rows from cardBeans. deductMoney is zeroed first and then
     * re-summed from the cards, so calling this twice never counts a card twice.
     */
    private void updateCardBeans() {
        if (customerBean != null) {
            if (customerBean.currentRecord != null) {
                customerBean.currentRecord.deductMoney = 0;
            }
        }
        ArrayList<LocalCartBean> hisBeans = new ArrayList<>();
        ArrayList<LocalCartBean> stampaBeans = new ArrayList<>();
        if (choosedBeans != null) {
            if (choosedBeans.size() > 0) {
                // Card rows and stamp rows are collected and removed, and only plain goods rows
                // stay. Stamp rows are added back after the card rows, so they always end up last.
                for (int i = choosedBeans.size() - 1; i >= 0; i--) {
                    LocalCartBean localCartBean = choosedBeans.get(i);
                    if (localCartBean.cardBean != null) {
                        hisBeans.add(localCartBean);
                    } else if (localCartBean.stampaGroupBean != null) {
                        stampaBeans.add(localCartBean);
                    }
                }
                choosedBeans.removeAll(hisBeans);
                choosedBeans.removeAll(stampaBeans);
            }
        }

        if (cardBeans != null) {
            if (cardBeans.size() > 0) {
                for (GetCardBySn.CardBean cardBean : cardBeans) {
                    // A card with deductMoney 0 gets no row and adds nothing to the total
                    // deduction.
                    if (cardBean.deductMoney > 0) {
                        customerBean.currentRecord.deductMoney += cardBean.deductMoney;
                        LocalCartBean localCartBean = new LocalCartBean();
                        localCartBean.cardBean = cardBean;
                        choosedBeans.add(localCartBean);
                    }
                }
            }
        }
        if (stampaBeans.size() > 0) {
            choosedBeans.addAll(stampaBeans);
        }
        choosedAdapter.notifyDataSetChanged();
    }

    //更新套餐：dietTypeBeans A1换B1的CART_ID
    private void updateMeal(ArrayList<DietTypeBean> dietTypeBeans, double luwei_change_price, long luwei_cart_id, int changeCartId, int originCartId, double bgmprc1, double bgmprc2) {

        double originGoodsPrice = 0;
        double originGoodsPrc = 0;
        double upLuweiPrice = 0;
        for (int i = 0; i < choosedBeans.size(); i++) {
            LocalCartBean cartBean = choosedBeans.get(i);
            if (cartBean.cart_id == changeCartId) {
                originGoodsPrice = CommonUtils.getCurrentDinePrice(customerBean, choosedAdapter.selectedBean.goods_price, choosedAdapter.selectedBean.rent_price, choosedAdapter.selectedBean.cuxiao_price);
                choosedAdapter.selectedBean.weightqty = bgmprc1;
                choosedAdapter.selectedBean.weightprc = bgmprc2;

                // A weighed item is priced as quantity times unit price. For example, 0.5 × 30 =
                // 15 replaces goods, rent and promotion price. If either value is 0 or less, the
                // old current price is kept.
                if (bgmprc2 > 0 && bgmprc1 > 0) {
                    double changeGoodsPrice = CommonUtils.getFormatNumber(bgmprc1 * bgmprc2);
                    choosedAdapter.selectedBean.goods_price = changeGoodsPrice;
                    choosedAdapter.selectedBean.rent_price = changeGoodsPrice;
                    choosedAdapter.selectedBean.cuxiao_price = changeGoodsPrice;
                    originGoodsPrc = changeGoodsPrice;
                } else {
                    originGoodsPrc = originGoodsPrice;
                }

                choosedAdapter.selectedBean.base_price = originGoodsPrc;

                // The row's surcharge is saved before it is overwritten, so the total can be moved
                // by the difference instead of by the whole new amount.
                upLuweiPrice = cartBean.priceChange;
                choosedAdapter.selectedBean.dietTypeBeans = dietTypeBeans;
                choosedAdapter.selectedBean.priceChange = cartBean.priceChange;
                cartBean.priceChange = luwei_change_price - upLuweiPrice + choosedAdapter.selectedBean.priceChange;
                double cur_qty = cartBean.goods_qty;
                // updateCart is called before this row's cart_id, set_meal_flag and dietTypeBeans
                // are replaced with the new meal's values.
                updateCart(choosedAdapter.selectedBean);
                cartBean.cart_id = originCartId;
                cartBean.set_meal_flag = luwei_cart_id;
                cartBean.dietTypeBeans = dietTypeBeans;
                setMealCartId(cartBean.dietTypeBeans);
                choosedAdapter.notifyItemChanged(i);
                break;
            }
        }

        // The total changes by (new base − old price + surcharge change) × quantity. For example,
        // old price 20, new 15, unchanged surcharge, quantity 2 gives total − 10.
        customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total + (originGoodsPrc - originGoodsPrice + choosedAdapter.selectedBean.priceChange - upLuweiPrice) * choosedAdapter.selectedBean.goods_qty);
        setTotal();
    }


    /**
     * Adds this card's share to currentRecord.deductMoney. The card pays the lesser of its
     * left_price and the amount still unpaid. For example, total 100, service fee 0.1, 30 already
     * deducted: 110 > 30, so 70 is left, and a card with 50 left deducts 50, making deductMoney
     * 80.
     */
    private void calculateDeductMoney(GetCardBySn.CardBean cardBean) {
        double dineSendFee = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        // The check includes the service charge, but leftMoney below is taken from total alone.
        if (customerBean.currentRecord.total * (1 + dineSendFee) > customerBean.currentRecord.deductMoney) {

            //还剩余的可支付金额
            double leftMoney = customerBean.currentRecord.total - customerBean.currentRecord.deductMoney;
            if (cardBean.left_price >= leftMoney) {
                cardBean.deductMoney = leftMoney;
            } else {
                cardBean.deductMoney = cardBean.left_price;
            }
        } else {
            // Once the deductions cover the total with service charge, further cards deduct 0.
            cardBean.deductMoney = 0;
        }
        customerBean.currentRecord.deductMoney += cardBean.deductMoney;
    }

    /**
     * 数字键盘输入
     */
    private void inputDigit(final int num) {
        if (choosedAdapter.selectedBean == null) {
            return;
        }
        // A selected row outside the visible range is scrolled into view first, so the count
        // dialog opens over a row the user can see.
        int selectIndex = choosedBeans.indexOf(choosedAdapter.selectedBean);
        if (selectIndex < choosedLayoutManager.findFirstVisibleItemPosition() || selectIndex > choosedLayoutManager.findLastVisibleItemPosition()) {
            scrollToPosition(selectIndex);
        }
        goodsCountDialog.showDialog(choosedAdapter.selectedBean);
    }

    /**
     * Puts the fragment back to an empty order. Counts, money, cards, rows, selection and current
     * meal are cleared, and the view goes back to the home tab.
     */
    public void resetAll() {
        if (customerBean != null) {
            if (customerBean != null) {
                customerBean.currentRecord.count = 0;
                customerBean.currentRecord.deductMoney = 0;
                customerBean.currentRecord.total = 0;
            }
        }
        isFirstAskcartDetails = true;
        insideGoodsList.clear();
        updateShowMember();
        cardBeans.clear();
        choosedBeans.clear();
        choosedAdapter.selectedBean = null;
        resetCurrentMealBean();
        choosedAdapter.notifyDataSetChanged();
        iv_home.performClick();
        tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + "0.00");
        tv_goods_count.setText("");
        tv_cart_count.setVisibility(View.GONE);
        // Copies tv_total, so it must run after tv_total has been set to zero.
        view_total_line.setText(tv_total.getText());

        notSendToKitchen = false;
        dineActivity.forbidBack = false;
        dineActivity.forbit_btnsure = false;
        // Pending messages 1 and 2 are removed so that print work queued for the previous order
        // does not run after the reset.
        if (null != printerHandler) {
            printerHandler.removeMessages(1);
            printerHandler.removeMessages(2);
        }
        CommonFileds.manageActivity.alPrinterTransfer.clear();
        hmTcpSendStatus.clear();
    }

    /**
     * 从购物车获取点餐信息
     */
    public void cartDetails(final long askTime) {
        // Without a network the pull-to-refresh is stopped here, since no callback will come to
        // stop it.
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        //如果当前按钮可点，则执行
        if (ll_place_order.isEnabled()) {
            ll_place_order.setEnabled(false);
            waitDialog.showDialog(null, false);
            CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
            try {
                req.userid = dineActivity.userId;
                req.stores_id = CommonFileds.currentStore.stores_id;
                req.table_flag = customerBean.currentDineRecord.table_flag;
                req.pos_id = CommonFileds.currentPos.pos_id;
            } catch (Exception e) {
                return;
            }

            gson.toJson(req);
            dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
                @Override
                public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                    waitDialog.dismiss();
                    goodsRefreshView.stopRefresh();
                    // A newer request has been issued since this one, so this reply is ignored.
                    // The button is still re-enabled so the newer request is not blocked.
                    if (askTime != DineChooseFragment.this.askTime) {
                        ll_place_order.setEnabled(true);
                        return;
                    }

                    if (null != response) {
                        CartDetails4.CartDetailsResponse myResponse = response.body();
                        if (null != myResponse) {
                            // Status −5 sends the user back to login. No cart data is applied.
                            if (myResponse.status == -5) {
                                MyToast.showToastInCenter(dineActivity, myResponse.msg);
                                CommonUtils.reLogin(dineActivity);
                            } else {
                                MyToast.showToastInCenter(dineActivity, myResponse.msg);
                                if (myResponse.status == 1) {
                                    setTable(myResponse, req);
                                    setDineInfo(myResponse.index_info);
                                    // Stays 0 when the reply has no index_info, and that 0 is what
                                    // initMember and handleCartGoods then receive.
                                    int inviteMemAppId = 0;
                                    if (null != myResponse.index_info) {
                                        index_info = myResponse.index_info;
                                        inviteMemAppId = myResponse.index_info.memappid;
                                        setPeopMsg(myResponse);
                                        if (null != transView) {
                                            showTransferPepopleMsgGone();
                                            setPeopMsgValue();
                                        }
                                    }
                                    if (null != myResponse.lock_info) {
                                        refreshLockMsg(myResponse.lock_info);
                                    } else {
                                        // With no lock_info in the reply, any lock kept from an
                                        // earlier reply is cleared.
                                        lock_info = null;
                                    }
                                    if (null != myResponse.memberapp_info) {
                                        dineActivity.memberBean = myResponse.memberapp_info;
                                        dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                        //更新会员显示
                                        updateShowMember();
                                    } else {
                                        // With no member in the reply, the member is set up from
                                        // the invite id taken from index_info.
                                        initMember(inviteMemAppId);
                                    }

                                    handleCartGoods(myResponse.list, inviteMemAppId, myResponse);

                                    try {
                                        // The receipt opens by itself only on the first successful
                                        // load after a reset, and only when the dine record has
                                        // status 6. An exception from a missing field on this path
                                        // is swallowed, so the load still completes.
                                        if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                            dineActivity.tv_receipt_img.performClick();
                                        }
                                    } catch (Exception e) {
                                    }
                                    isFirstAskcartDetails = false;
                                }
                            }
                        }
                    }
                    ll_place_order.setEnabled(true);
                }

                @Override
                public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                    waitDialog.dismiss();
                    goodsRefreshView.stopRefresh();
                    MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                    ll_place_order.setEnabled(true);
                    // A failed request also clears the lock state, so no lock from an earlier
                    // reply stays in effect.
                    lock_info = null;
                }
            });
        }
    }

    /**
     * 从购物车获取点餐信息
     */
    public void cartDetails1(final long askTime) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        waitDialog.showDialog(null, false);
        CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
        req.userid = dineActivity.userId;
        req.stores_id = CommonFileds.currentStore.stores_id;
        req.table_flag = customerBean.currentDineRecord.table_flag;
        req.pos_id = CommonFileds.currentPos.pos_id;

        gson.toJson(req);
        dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                if (askTime != DineChooseFragment.this.askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }

                if (null != response) {
                    CartDetails4.CartDetailsResponse myResponse = response.body();
                    if (null != myResponse) {
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            if (myResponse.status == 1) {
                                setTable(myResponse, req);
                                setDineInfo(myResponse.index_info);
                                int inviteMemAppId = 0;
                                if (null != myResponse.index_info) {
                                    index_info = myResponse.index_info;
                                    inviteMemAppId = myResponse.index_info.memappid;
                                    setPeopMsg(myResponse);
                                    if (null != transView) {
                                        showTransferPepopleMsgGone();
                                        setPeopMsgValue();
                                    }
                                }
                                if (null != myResponse.lock_info) {
                                    refreshLockMsg(myResponse.lock_info);
                                } else {
                                    lock_info = null;
                                }
                                if (null != myResponse.memberapp_info) {
                                    dineActivity.memberBean = myResponse.memberapp_info;
                                    dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                    //更新会员显示
                                    updateShowMember();
                                } else {
                                    initMember(inviteMemAppId);
                                }
                                handleCartGoods(myResponse.list, inviteMemAppId, myResponse);
                                try {
                                    if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                        dineActivity.tv_receipt_img.performClick();
                                    }
                                } catch (Exception e) {
                                }
                                isFirstAskcartDetails = false;
                            }
                        }
                    }
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                ll_place_order.setEnabled(true);
                lock_info = null;
            }
        });
    }

    /**
     * 从购物车获取点餐信息
     */
    public void printOrderMenuAfterCartDetails(final long askTime) {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, dineActivity.str_bad_net);
            goodsRefreshView.stopRefresh();
            return;
        }
        waitDialog.showDialog(null, false);
        CartDetails4.CartDetailsRequest req = new CartDetails4.CartDetailsRequest();
        req.userid = dineActivity.userId;
        req.stores_id = CommonFileds.currentStore.stores_id;
        req.table_flag = customerBean.currentDineRecord.table_flag;
        req.pos_id = CommonFileds.currentPos.pos_id;
        req.source = 1;

        gson.toJson(req);
        dineActivity.mAPIService.cartDetails4(dineActivity.sessionId, req).enqueue(new retrofit2.Callback<CartDetails4.CartDetailsResponse>() {
            @Override
            public void onResponse(Call<CartDetails4.CartDetailsResponse> call, Response<CartDetails4.CartDetailsResponse> response) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                if (askTime != DineChooseFragment.this.askTime) {
                    ll_place_order.setEnabled(true);
                    return;
                }

                if (null != response) {
                    CartDetails4.CartDetailsResponse myResponse = response.body();
                    if (null != myResponse) {
                        if (myResponse.status == -5) {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        } else {
                            MyToast.showToastInCenter(dineActivity, myResponse.msg);
                            if (myResponse.status == 1) {
                                setTable(myResponse, req);
                                setDineInfo(myResponse.index_info);
                                int inviteMemAppId = 0;
                                if (null != myResponse.index_info) {
                                    index_info = myResponse.index_info;
                                    inviteMemAppId = myResponse.index_info.memappid;
                                    setPeopMsg(myResponse);
                                    if (null != transView) {
                                        showTransferPepopleMsgGone();
                                        setPeopMsgValue();
                                    }
                                }
                                if (null != myResponse.lock_info) {
                                    refreshLockMsg(myResponse.lock_info);
                                } else {
                                    lock_info = null;
                                }
                                if (null != myResponse.memberapp_info) {
                                    dineActivity.memberBean = myResponse.memberapp_info;
                                    dineActivity.dineFragment.currentDineBean.currentRecord.memberBean = myResponse.memberapp_info;
                                    //更新会员显示
                                    updateShowMember();
                                } else {
                                    initMember(inviteMemAppId);
                                }

                                handleCartGoods(myResponse.list, inviteMemAppId, myResponse);

                                try {
                                    if (isFirstAskcartDetails && dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 6) {
                                        dineActivity.tv_receipt_img.performClick();
                                    }
                                } catch (Exception e) {
                                }
                                isFirstAskcartDetails = false;
                            }
                        }
                    }
                }
                ll_place_order.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CartDetails4.CartDetailsResponse> call, Throwable t) {
                waitDialog.dismiss();
                goodsRefreshView.stopRefresh();
                MyToast.showToastInCenter(context, dineActivity.str_ask_fail + "\n" + t.getMessage());
                ll_place_order.setEnabled(true);
                lock_info = null;
            }
        });
    }
}
