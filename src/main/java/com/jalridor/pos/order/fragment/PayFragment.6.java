package com.jalridor.pos.order.fragment;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.OrderMode;
import com.jalridor.pos.custom.dialog.PayFailDialog;
import com.jalridor.pos.custom.dialog.SetModeDialog;
import com.jalridor.pos.custom.dialog.ShowOrderStatusDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DBReserveUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.AskOrderStatus;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CreateOrderResponse;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GpapOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeRequest;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.ReserveOrderMsgBean;
import com.jalridor.pos.order.gpaptcpclient.GPAPTcpClient;
import com.jalridor.pos.order.inter.GPAPInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment screen: builds the order request from the cart, submits it online or stores it locally
 * in offline mode, and sends card-terminal sale messages over the GPAP TCP client.
 */
public class PayFragment extends BasePosFragment implements View.OnClickListener,GPAPInterface{
    private OrderActivity orderActivity;

    /**
     * Used as msgId, refNum, sku and ecrRef in terminal messages.
     */
    public String orderSn = null;

    /**
     * The amount sent to the terminal. The order request uses getShouldMoney() instead.
     */
    public double orderPrice = 0;


    public CustomerBean customerBean;//用于保存一些中间数据

    ArrayList<CreateOrderRequest.MyCardBean> myCardBeans;

    public PayType currentPayType;//当前的支付方式

    /**
     * Read only for pos_type 1 to fill the charge and change fields.
     */
    private double inputCash = 0;

    private WaitDialog waitDialog;

    private Handler handler;



    private GPAPTcpClient gpapTcpClient;

    private PayFailDialog payFailDialog;

    private ShowOrderStatusDialog showOrderStatusDialog;

    /**
     * Formats enterdate for locally stored orders.
     */
    private SimpleDateFormat sdf;

    private SetModeDialog setModeDialog;

    /**
     * Returns null only when a wait number is required and no reserved order info exists locally.
     * In that case it has already closed the wait dialog and opened the reserve dialog, so callers
     * just re-enable buttons and return.
     */
    private CreateOrderRequest getCreateOrderRequest(boolean isNeedToSort) {
        // Cleared first so myCardBeans holds only the cards of the request being built now.
        myCardBeans.clear();
        CreateOrderRequest createOrderRequest = new CreateOrderRequest();

        createOrderRequest.currentMode = orderActivity.mode;

        createOrderRequest.pos_id = CommonFileds.currentPos.pos_id;
        createOrderRequest.pos_name = CommonFileds.currentPos.pos_name;
        createOrderRequest.pos_history_id = CommonFileds.currentPos.pos_history_id;

        createOrderRequest.stores_id = CommonFileds.currentStore.stores_id;
        createOrderRequest.pos_cashier_userid = CommonFileds.currentChecker.cashier_userid;
        createOrderRequest.cashier_username = CommonFileds.currentChecker.cashier_username;
        // A wait number is needed only when isNeedToSort is true and para_waitnum is non-zero.
        // Otherwise user_order_id, user_order_sn, storeorder_id and wait_num stay unset.
        if (isNeedToSort&&CommonFileds.currentPos.para_waitnum!=0) {
            ReserveOrderMsgBean reserveOrderMsgBean = DBReserveUtils.getReserveOrderMsg(orderActivity, createOrderRequest.stores_id, createOrderRequest.pos_history_id);
            if (reserveOrderMsgBean == null) {
                waitDialog.dismiss();
                MyToast.showToast(orderActivity, orderActivity.str_tips34, Gravity.BOTTOM);
                orderActivity.askReserveOrderDialog.showDialog(orderActivity.mAPIService);
                return null;
            }
            createOrderRequest.user_order_id = reserveOrderMsgBean.user_order_id;
            createOrderRequest.user_order_sn = reserveOrderMsgBean.user_order_sn;
            createOrderRequest.storeorder_id = reserveOrderMsgBean.storeorder_id;
            createOrderRequest.wait_num = reserveOrderMsgBean.wait_num;
        }
        createOrderRequest.is_print = customerBean.is_print;
        if (customerBean.memberBean != null) {
            createOrderRequest.buyer_id = customerBean.memberBean.userid;
            createOrderRequest.memappid = customerBean.memberBean.memappid;
            createOrderRequest.buyer_name = customerBean.memberBean.fullname;

            // pos_buyer_type 1 marks a member order. Without a member, the buyer fields are reset
            // to 0 or null and the type is 0.
            createOrderRequest.pos_buyer_type = 1;
        } else {
            createOrderRequest.buyer_id = 0;
            createOrderRequest.memappid = 0;
            createOrderRequest.buyer_name = null;

            createOrderRequest.pos_buyer_type = 0;
        }


        createOrderRequest.sessionid = orderActivity.sessionId;
        createOrderRequest.userid = orderActivity.userId;

        createOrderRequest.pay_id = currentPayType.tplpay_id;
        createOrderRequest.pay_pos_type = currentPayType.pos_type;

        createOrderRequest.pay_name = CommonUtils.getPayTypeName(currentPayType);


        // Tendered cash and change are sent only for pos_type 1. For example, 100 tendered against
        // 86.5 due gives change 13.5.
        if (currentPayType.pos_type == 1) {
            createOrderRequest.pos_charge = CommonUtils.getFormatNumber(inputCash);
            createOrderRequest.pos_give_change = CommonUtils.getFormatNumber(inputCash - getShouldMoney());
        }

        createOrderRequest.pos_order_price = CommonUtils.getFormatNumber(getShouldMoney());

        ArrayList<LocalCartBean> allCartListArr = new ArrayList<>();
        allCartListArr.addAll(customerBean.chooseFragment.choosedBeans);

        // Reverses the order of the cart lines. Set-meal children are reversed separately below
        // and then appended after their parent, so each parent always precedes its own children.
        if (isNeedToSort) {
            Collections.reverse(allCartListArr);
        }

        ArrayList<CreateOrderRequest.CartGoods> cartGoodsList = new ArrayList<>();
        for (LocalCartBean localCartBean : allCartListArr) {
            // Card lines go only to card_arr and myCardBeans, never to list. A cart holding only
            // cards yields an empty list, which the callers treat as nothing to submit.
            if (localCartBean.cardBean != null) {
                if (createOrderRequest.card_arr == null) {
                    createOrderRequest.card_arr = new ArrayList<>();
                }

                CreateOrderRequest.MyCardBean myCardBean = new CreateOrderRequest.MyCardBean();
                myCardBean.goods_name = localCartBean.cardBean.goods_name;
                myCardBean.user_voucher_id = localCartBean.cardBean.user_voucher_id;
                myCardBean.sn = localCartBean.cardBean.sn;
                myCardBean.left_price = localCartBean.cardBean.left_price;
                myCardBean.use_price = localCartBean.cardBean.deductMoney;
                myCardBean.discount = localCartBean.cardBean.discount;
                createOrderRequest.card_arr.add(myCardBean);

                myCardBeans.add(myCardBean);
            } else {
                // Lines whose is_set_meal is neither 0 nor 1 are not sent.
                if (localCartBean.is_set_meal == 0) {
                    CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();
                    cartGoods.is_set_meal = localCartBean.is_set_meal;
                    cartGoods.set_meal_rule_name = "";

                    cartGoods.goods_id = localCartBean.goods_id;
                    cartGoods.goods_itemid = localCartBean.goods_itemid;
                    cartGoods.goods_qty = localCartBean.goods_qty;
                    cartGoods.goods_sn = localCartBean.goods_sn;
                    cartGoods.goods_name = localCartBean.goods_name;
                    cartGoods.sale_unit_name = localCartBean.sale_unit_name;


                    cartGoods.base_price = CommonUtils.getCurrentPrice(customerBean, localCartBean.goods_price, localCartBean.rent_price, localCartBean.cuxiao_price);//商品单价
                    cartGoods.showPrice = cartGoods.base_price;


                    cartGoods.goods_type_id = localCartBean.goods_type_id;
                    cartGoods.goods_type_name = localCartBean.goods_type_name;

                    cartGoods.weightprc = localCartBean.weightprc;//磅秤商品价格
                    cartGoods.weightqty = localCartBean.weightqty;//磅秤商品重量

                    // Turns "remarks：" into "【remarks】". If str_goods_tags is null the exception
                    // is caught and the field stays unset.
                    try {
                        cartGoods.str_goods_tags = localCartBean.str_goods_tags.replace(orderActivity.str_remarks + "：", "【" + orderActivity.str_remarks + "】");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cartGoods.print_pos_id_str = localCartBean.print_pos_id_str;


                    cartGoodsList.add(cartGoods);
                } else if (localCartBean.is_set_meal == 1) {
                    CreateOrderRequest.CartGoods cartGoods = new CreateOrderRequest.CartGoods();

                    cartGoods.is_set_meal = localCartBean.is_set_meal;
                    cartGoods.goods_id = localCartBean.goods_id;
                    cartGoods.goods_itemid = localCartBean.goods_itemid;
                    cartGoods.goods_sn = localCartBean.goods_sn;
                    cartGoods.goods_name = localCartBean.goods_name;
                    cartGoods.goods_qty = localCartBean.goods_qty;
                    cartGoods.set_meal_rule_name = "";

                    cartGoods.set_meal_flag = localCartBean.set_meal_flag;
                    cartGoods.sale_unit_name = localCartBean.sale_unit_name;
                    cartGoods.base_price = CommonUtils.getCurrentPrice(customerBean, localCartBean.goods_price, localCartBean.rent_price, localCartBean.cuxiao_price);//商品单价
                    cartGoods.showPrice = cartGoods.base_price;

                    cartGoods.goods_type_id = localCartBean.goods_type_id;
                    cartGoods.goods_type_name = localCartBean.goods_type_name;

                    cartGoods.weightprc = localCartBean.weightprc;//磅秤商品价格
                    cartGoods.weightqty = localCartBean.weightqty;//磅秤商品重量
                    try {
                        cartGoods.str_goods_tags = localCartBean.str_goods_tags.replace(orderActivity.str_remarks + "：", "【" + orderActivity.str_remarks + "】");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cartGoods.print_pos_id_str = localCartBean.print_pos_id_str;

                    cartGoodsList.add(cartGoods);

                    ArrayList<CreateOrderRequest.CartGoods> secondGoodsList = new ArrayList<>();
                    for (DietTypeBean dietTypeBean : localCartBean.dietTypeBeans) {
                        for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                            CreateOrderRequest.CartGoods cartGoods1 = new CreateOrderRequest.CartGoods();
                            cartGoods1.is_set_meal = 0;
                            // A child's quantity scales with the set count. For example, 2 sets of
                            // a rule item with count 3 gives 6.
                            cartGoods1.goods_qty = localCartBean.goods_qty * foodTypeBean.count;

                            cartGoods1.set_meal_goods_itemid = localCartBean.goods_itemid;
                            cartGoods1.set_meal_flag = localCartBean.set_meal_flag;
                            cartGoods1.set_meal_rule_select_min = dietTypeBean.select_min;
                            cartGoods1.set_meal_rule_select_max = dietTypeBean.select_max;
                            cartGoods1.set_meal_rule_name = dietTypeBean.set_meal_rule_name;
                            cartGoods1.goods_id = foodTypeBean.goods_id;
                            cartGoods1.goods_itemid = foodTypeBean.goods_itemid;
                            cartGoods1.goods_sn = foodTypeBean.goods_sn;
                            cartGoods1.goods_name = foodTypeBean.goods_name;
                            cartGoods1.sale_unit_name = foodTypeBean.sale_unit_name;
                            // Children pass 0.0 as the promotion price, so only shop or rent price
                            // applies to them.
                            cartGoods1.showPrice = cartGoods1.base_price = CommonUtils.getCurrentPrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0.0);//商品单价

                            cartGoods1.set_meal_rule_itemid = foodTypeBean.set_meal_rule_itemid;
                            cartGoods1.set_meal_rule_id = foodTypeBean.set_meal_rule_id;
                            cartGoods1.set_meal_goods_id = foodTypeBean.set_meal_goods_id;
                            cartGoods1.print_pos_id_str = foodTypeBean.print_pos_id_str;
                            cartGoods1.rule_list_gather = foodTypeBean.rule_list_gather;
                            cartGoods1.str_specification = foodTypeBean.str_specification;

                            secondGoodsList.add(cartGoods1);
                        }
                    }

                    if (isNeedToSort) {
                        Collections.reverse(secondGoodsList);
                    }

                    cartGoodsList.addAll(secondGoodsList);
                }
            }

        }

        createOrderRequest.list = cartGoodsList;

        return createOrderRequest;
    }

    /**
     * Stores the order locally as JSON for later upload and reports it as a successful
     * NETWORK_OFFLINE order.
     */
    private void saveLocalModeOrder(CreateOrderRequest currentRequestOrder) {
        // pos_type 3 cannot be completed offline, so the order is cancelled and nothing is stored.
        if (currentPayType.pos_type == 3) {
            waitDialog.dismiss();
            realCancelOrder();
            MyToast.showToastInCenter(orderActivity, orderActivity.str_tips25);
            return;
        }
        Dao sqlDao = DataBaseHelper.getInstance(orderActivity).getLastDao(LocalModeOrderBean.class);
        try {
            if (sqlDao == null) {
                // The DAO is created on first use with the current time as its key.
                sqlDao = DataBaseHelper.getInstance(orderActivity).createDao(LocalModeOrderBean.class,System.currentTimeMillis());
            }

            currentRequestOrder.enterdate = sdf.format(new Date());
            // Offline orders are always marked for printing, whatever the customer chose.
            currentRequestOrder.is_print = 1;

            LocalModeOrderBean localModeOrderBean = new LocalModeOrderBean();
            localModeOrderBean.userid = currentRequestOrder.userid;
            localModeOrderBean.sessionid = currentRequestOrder.sessionid;
            localModeOrderBean.stores_id = CommonFileds.currentStore.stores_id;
            localModeOrderBean.pos_id = currentRequestOrder.pos_id;
            localModeOrderBean.pos_history_id = currentRequestOrder.pos_history_id;
            localModeOrderBean.wait_num = currentRequestOrder.wait_num;
            localModeOrderBean.createTime = customerBean.createTime;

            localModeOrderBean.orderJson = new Gson().toJson(currentRequestOrder);

            sqlDao.create(localModeOrderBean);

            // The reserved number is released only after the row is stored, so a failed insert
            // leaves it available.
            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);

            // Offline totals are accumulated locally. The online path replaces cash_sum with the
            // server value instead.
            CommonFileds.currentPos.cash_sum += currentRequestOrder.pos_order_price;

            AskOrderStatus.AskOrderStatusResponse askOrderStatusResponse = new AskOrderStatus.AskOrderStatusResponse();
            askOrderStatusResponse.wait_num = currentRequestOrder.wait_num;
            askOrderStatusResponse.wait_num_status = 1;
            askOrderStatusResponse.enterdate = currentRequestOrder.enterdate;
            askOrderStatusResponse.user_order_id = currentRequestOrder.user_order_id;
            askOrderStatusResponse.user_order_sn = currentRequestOrder.user_order_sn;
            askOrderStatusResponse.storeorder_id = currentRequestOrder.storeorder_id;

            askOrderStatusResponse.orderMode = OrderMode.NETWORK_OFFLINE.toString();
            orderActivity.updateWeakModeLocalOrderCount();

            success(askOrderStatusResponse);
        } catch (Exception e) {
        }

        // Reached even when saving throws, so the wait dialog always closes.
        waitDialog.dismiss();
    }

    /**
     * Order of checks: offline mode with wait numbers stores locally without any network call.
     * Without a network, storing locally is possible only when wait numbers are on. Otherwise the
     * order goes to the server.
     */
    private void createOrder() {
        if (CommonFileds.currentPos.para_waitnum != 0 && orderActivity.mode==OrderMode.NETWORK_OFFLINE) {//需要排号时
                setButtonClickable(false);
                CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
                if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
                    setButtonClickable(true);
                    return;
                }

                saveLocalModeOrder(currentRequestOrder);

                setButtonClickable(true);
                return;
        }

        if (!CommonUtils.isNetworkConnected(orderActivity)) {//无网络
            if (CommonFileds.currentPos.para_waitnum != 0) {
                if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                    setButtonClickable(false);
                    CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
                    if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
                        setButtonClickable(true);
                        return;
                    }

                    saveLocalModeOrder(currentRequestOrder);

                    setButtonClickable(true);
                } else {
                    // Online mode with no network: the user is asked to switch to offline mode
                    // instead of the order being stored silently.
                    setModeDialog.showDialog();//切换到离线模式进行支付
                }
            } else {
                // Without wait numbers there is no offline path, so the order cannot be placed.
                MyToast.showToast(orderActivity, orderActivity.str_bad_net, Gravity.BOTTOM);
            }
            return;
        }


        waitDialog.showDialog(null,true);
        setButtonClickable(false);
        final CreateOrderRequest currentRequestOrder = getCreateOrderRequest(true);
        if (currentRequestOrder == null||currentRequestOrder.list==null||currentRequestOrder.list.size()==0) {
            waitDialog.dismiss();
            setButtonClickable(true);
            return;
        }

        Call<CreateOrderResponse> call = orderActivity.mAPIService.createOrder(orderActivity.sessionId,currentRequestOrder);
        call.enqueue(new Callback<CreateOrderResponse>() {
            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response) {
                waitDialog.dismiss();
                setButtonClickable(true);

                if (response != null) {
                    CreateOrderResponse answerObj = response.body();
                    if (answerObj != null) {
                        // -5 means the session is rejected, and the user is sent back to login.
                        if (answerObj.status == -5) {
                            MyToast.showToastInCenter(orderActivity, answerObj.msg);
                            CommonUtils.reLogin(orderActivity);
                        } else if (answerObj.status == 1) {
                            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);

                            CommonFileds.currentPos.cash_sum = answerObj.cash_sum;

                            success(answerObj);
                        } else if (answerObj.status == -2) {
                            DBReserveUtils.deleteReserveOrderMsg(orderActivity, currentRequestOrder.pos_history_id, currentRequestOrder.user_order_id);
                            success(answerObj);
                        } else {
                            MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + answerObj.msg);
                        }
                    } else {
                        MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail + "\n" + response.message());
                    }
                } else {
                    MyToast.showToastInCenter(orderActivity, orderActivity.str_ask_fail);
                }

            }

            @Override
            public void onFailure(Call<CreateOrderResponse> call, Throwable t) {
                // A failed request falls back to local storage only in offline mode. In online
                // mode the user is offered a mode switch.
                if (CommonFileds.currentPos.para_waitnum != 0) {
                    if (orderActivity.mode == OrderMode.NETWORK_OFFLINE) {
                        saveLocalModeOrder(currentRequestOrder);
                    } else if (orderActivity.mode != OrderMode.NETWORK_OFFLINE) {//联网模式下请求失败
                        MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);

                        setModeDialog.showDialog();
                    }
                } else {
                    MyToast.showToast(orderActivity, t.getMessage(), Gravity.BOTTOM);
                }

                waitDialog.dismiss();
                setButtonClickable(true);
            }
        });

    }


    private void gotoGpapPay() {
        Gson gson = new Gson();
        String sendMsgStr = null;
        if (currentPayType.tplpay_id == 19) {//PayMe支付
            GpapPayMeRequest gpapPayMeRequest = new GpapPayMeRequest();
            gpapPayMeRequest.dataType = "PME_Sale";
            GpapPayMeRequest.PayMeData payMeData = new GpapPayMeRequest.PayMeData();
            payMeData.msgId = orderSn;
            payMeData.refNum = orderSn;
            payMeData.transCurrency = "HKD";
            payMeData.attach = orderSn;
            payMeData.busicd = "PAUT";
            payMeData.merTransTime = CommonUtils.getCurrentTime("yyyyMMddHHmmss") + "+0800";
            payMeData.orderDescription = "POS_ORDER";
            payMeData.paymentBrand = "PME";
            payMeData.storeId = LocalPreference.getInstance(orderActivity).getString("gpap_store_id");
            payMeData.termId = LocalPreference.getInstance(orderActivity).getString("gpap_id");
            // The amount is sent as an integer times 100, zero-padded to twelve digits by %012d.
            // For example, 12.5 gives 1250, which is sent as 000000001250. shoppingCart.price
            // below must use the same formula.
            payMeData.transAmt = String.format("%012d", Integer.parseInt(CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100)));
            payMeData.transMode = "Integrated";


            payMeData.shoppingCart = new ArrayList<>();
            GpapPayMeRequest.ShoppingCart shoppingCart = new GpapPayMeRequest.ShoppingCart();
            shoppingCart.sku = orderSn;
            shoppingCart.quantity = 1;
            shoppingCart.name = "POS_ORDER";
            shoppingCart.price = String.format("%012d", Integer.parseInt(CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100)));
            shoppingCart.currencyCode = "HKD";
            shoppingCart.category1 = "category1";
            shoppingCart.category2 = "category2";
            shoppingCart.category3 = "category3";
            payMeData.shoppingCart.add(shoppingCart);

            // The checksum is a SHA-256 of the JSON of payMeData alone, computed before it is
            // attached. Any field set on payMeData after this line would no longer match the
            // checksum.
            gpapPayMeRequest.checksum = CommonUtils.getSHA256(gson.toJson(payMeData));
            gpapPayMeRequest.data = payMeData;

            sendMsgStr = gson.toJson(gpapPayMeRequest);
        } else {
            GpapOrderMessage gpapOrderMessage = new GpapOrderMessage();
            if (currentPayType.tplpay_id == 18) {
                gpapOrderMessage.dataType = "OCTOPUS_Sale";
            } else {
                gpapOrderMessage.dataType = "sale";
            }
            GpapOrderMessage.CoreData coreData = new GpapOrderMessage.CoreData();
            // Unpadded here, unlike transAmt. 12.5 gives 1250.
            coreData.amt = CommonUtils.roundOff2(CommonUtils.getFormatNumber(orderPrice) * 100);
            coreData.detail = "Y";
            if (currentPayType.type != null) {
                if (currentPayType.type.equals("alipay")) {
                    coreData.qr = "Y";
                }
            }
            coreData.ecrRef = orderSn;

            // Same rule as the tplpay_id 19 branch: the checksum covers only coreData's JSON, so
            // every coreData field must be set before this line.
            gpapOrderMessage.checksum = CommonUtils.getSHA256(gson.toJson(coreData));
            gpapOrderMessage.data = coreData;

            sendMsgStr = gson.toJson(gpapOrderMessage);
        }


        if (currentPayType.tplpay_id == 18) {//八达通卡支付
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "OCTOPUS_LOG.txt");
        } else if (currentPayType.tplpay_id == 19) {//PayMe支付
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "PAYME_LOG.txt");
        } else {
            FileUtils.writeTxtToFile(sendMsgStr, CommonFileds.logPath, "GPAP_LOG.txt");
            // Only the generic branch schedules message 2, five minutes (300 * 1000 ms) ahead.
            // Both connection-failure paths below remove it so it cannot fire after the fail
            // dialog is shown.
            handler.sendEmptyMessageDelayed(2, 300 * 1000);
        }


        showOrderStatusDialog.showDialog(CommonUtils.getPayTypeName(currentPayType), currentPayType.tplpay_id);


        // Connect once if a client exists but is not connected, then wait 200 ms so the status
        // check below can see the new connection. The sleep blocks the calling thread.
        if (gpapTcpClient.baseTCPClient != null && !gpapTcpClient.getTcpConnceStatus()) {
            gpapTcpClient.connect();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null baseTCPClient is reported to the user as a missing or invalid IP and port, so no
        // connect is attempted.
        if (gpapTcpClient.baseTCPClient != null) {
            if (gpapTcpClient.getTcpConnceStatus()) {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_success));
                gpapTcpClient.sendMsgToServer(sendMsgStr);
            } else {
                showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_tcp_line_fail));

                handler.removeMessages(2);
                showOrderStatusDialog.dismiss();

                payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.getString(R.string.str_tcp_line_fail));//支付时连接服务器失败
            }
        } else {
            showOrderStatusDialog.updateMsg(orderActivity.getString(R.string.str_plz_input_sure_ip_port));

            handler.removeMessages(2);
            showOrderStatusDialog.dismiss();

            payFailDialog.showPayFailDialog(6, orderActivity.getString(R.string.str_reason) + "：" + orderActivity.getString(R.string.str_plz_input_sure_ip_port));//未配置有效的GPAP参数，请配置
        }
    }
}
