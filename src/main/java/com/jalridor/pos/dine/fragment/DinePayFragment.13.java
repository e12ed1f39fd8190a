package com.jalridor.pos.dine.fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.adapter.MsgAdapter;
import com.jalridor.pos.manage.adapter.SeperatePaymentAdapter;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.order.adapter.PrintAdapter;
import com.jalridor.pos.order.adapter.PrintCouponAdapter;
import com.jalridor.pos.order.adapter.PrintStampaGroupAdapter;
import com.jalridor.pos.order.bean.CreateDineOrder;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.inter.GPAPInterface;
import com.jalridor.pos.print.BarcodeCreater;
import com.view.MyListView;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DinePayFragment extends BasePosFragment implements View.OnClickListener, GPAPInterface {
    private TextView tv1, tv2;
    private ImageView iv;
    private TextView tv3, tv_zero;
    /**
     * Shared buffer. Each builder clears it with setLength(0) first, so its text must be turned
     * into a String before the next builder runs.
     */
    private StringBuffer sb;
    private int barCodeHeight;
    private int barCodeWidth;
    private PrintAdapter printAdapter;
    private PrintStampaGroupAdapter stampaGroupAdapter;
    private PrintCouponAdapter couponAdapter;
    /**
     * Cash entered by the cashier. It is used for the charge and change lines only when paying in
     * cash without a separate payment.
     */
    private double inputCash = 0;
    private SimpleDateFormat sdf;
    private int user_order_id;
    private DineActivity dineActivity;

    private LinearLayout ll_property;
    private ImageView iv_property_status;
    private MyListView lv_property;

    // 操作员或会员等显示信息部分
    private ScrollView sl_member_part;
    private LinearLayout ll_member_bt;
    private LinearLayout ll_member_msg;
    private MsgAdapter msgAdapter_member;
    private LinearLayout ll_customer_msg;
    private MsgAdapter msgAdapter_customer;

    // 赠送礼品券情况说明栏
    private LinearLayout ll_give_vouchers;
    public LinearLayout ll_give_voucher_count;
    public TextView tv_give_voucher_count;

    // 优惠抵用情况说明栏
    private LinearLayout ll_coupon;
    private LinearLayout ll_stampa;

    // 四舍五入抵减的部分
    private LinearLayout ll_zero;

    private ArrayList<StoreVoucher> orderVouchers;  // 礼品券

    public CustomerDineBean customerBean;
    public PayType currentPayType;

    // 找零部分
    private View view_print_change;
    private TextView tv_print_change;
    private TextView tv_print_charge;
    private TextView tv_print_total;  // 合计
    private TextView tv_print_average; // 人均
    private TextView tv_paid_amount; // 实收金额
    private LinearLayout ll_seperate_pay;
    private TextView tv_service_charge;  // 服务费

    private SeperatePaymentAdapter seperateAdapter;

    public String waitNum;
    /**
     * Used for the separate-payment list on the receipt only when the current pay type counts as a
     * separate payment.
     */
    private ArrayList<PaymentBean.PaymentBean1> seperatePayTypes; // 分开支付的支付方式数组


    /**
     * Fills the member and customer panels and decides which parts of the member area and the gift
     * voucher bar are visible.
     */
    private void setOperateMsg() {
        ll_property.setVisibility(View.GONE);
        lv_property.setVisibility(View.VISIBLE);
        setPropertyStatus(iv_property_status);

        MemberResponse.MemberBean memberBean = null;
        if (customerBean.currentRecord != null && customerBean.currentRecord.memberBean != null) {
            memberBean = customerBean.currentRecord.memberBean;
            // The user's vouchers are requested only when a member is attached to the current
            // record.
            getUserVoucherList(memberBean, 0);
        }

        ArrayList list = new ArrayList<>();
        if (memberBean != null) {
            CommonUtils.addMsgBean(list, dineActivity.str_member_name + "：", memberBean.fullname, true);
            CommonUtils.addMsgBean(list, dineActivity.str_phone1, memberBean.mobilenum, true);
            CommonUtils.addMsgBean(list, dineActivity.str_addr1, memberBean.belongings_selfkeep, true);
            CommonUtils.addMsgBean(list, dineActivity.str_email1, memberBean.mail, true);
        }
        msgAdapter_member.updateData(list);
        if (list.size() == 0) {
            ll_member_msg.setVisibility(View.GONE);
        } else {
            ll_member_msg.setVisibility(View.VISIBLE);
        }
        // The same list is reused here. From this point it holds only the customer rows, which the
        // no-member branch below tests to decide whether the member area shows at all.
        list.clear();

        if (customerBean != null && customerBean.currentRecord != null) {
            CommonUtils.addMsgBean(list, dineActivity.str_customer_name + "：",
                    customerBean.currentDineRecord.user_name, true);
            CommonUtils.addMsgBean(list, dineActivity.str_phone1,
                    customerBean.currentDineRecord.phone, true);
            CommonUtils.addMsgBean(list, dineActivity.str_addr1,
                    customerBean.currentDineRecord.address, true);
            CommonUtils.addMsgBean(list, dineActivity.str_email1,
                    customerBean.currentDineRecord.eamil, true);
        }
        msgAdapter_customer.updateData(list);
        if (list.size() == 0) {
            ll_customer_msg.setVisibility(View.GONE);
        } else {
            ll_customer_msg.setVisibility(View.VISIBLE);
        }

        if (memberBean != null) {
            sl_member_part.setVisibility(View.VISIBLE);
            ll_member_bt.setVisibility(View.GONE);

            ll_give_vouchers.setVisibility(View.VISIBLE);
            // The voucher count is shown only when orderVouchers has entries. Otherwise it is made
            // INVISIBLE rather than GONE, so it keeps its space in the layout.
            if (orderVouchers != null && orderVouchers.size() > 0) {
                ll_give_voucher_count.setVisibility(View.VISIBLE);
                tv_give_voucher_count.setText("" + orderVouchers.size());
            } else {
                ll_give_voucher_count.setVisibility(View.INVISIBLE);
            }
        } else {
            if (list.size() > 0) {
                sl_member_part.setVisibility(View.VISIBLE);
                ll_member_bt.setVisibility(View.VISIBLE);
            } else {
                sl_member_part.setVisibility(View.GONE);
            }

            ll_give_vouchers.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the on-screen receipt for the order returned in the response. user_order_id is stored
     * before setOperateMsg runs. setNeedLength comes last because it reads the goods that
     * printAdapter receives in step 3.
     */
    private void updatePrint(CreateDineOrder.CreateDineOrderResponse response) {
        // 1. 描述状态栏
        user_order_id = response.user_order_id;
        setOperateMsg();

        double serviceRate = CommonUtils.getServiceCharge(
                CommonFileds.currentStore, dineActivity.dineFragment.currentDineBean.currentDineRecord.type);

        // 2. 订单基本信息
        sb.setLength(0);
        sb.append(dineActivity.str_location + ": ");
        sb.append(customerBean.currentDineRecord.category_name + " - " +
                customerBean.currentDineRecord.table_name);
        sb.append("\n");
        // Type 2 records print the wait number and keep it in waitNum. Every other type prints the
        // last four characters of table_flag_sn, so "A0012345" gives "2345".
        if (dineActivity.dineFragment.currentDineBean.currentDineRecord.type == 2) {
            sb.append(dineActivity.str_wait_num + ": ");
            sb.append(customerBean.currentDineRecord.wait_num);
            waitNum = customerBean.currentDineRecord.wait_num;
        } else {
            sb.append(dineActivity.str_meal_number + ": ");
            String s = customerBean.currentDineRecord.table_flag_sn.substring(
                    customerBean.currentDineRecord.table_flag_sn.length() - 4);
            sb.append(s);
        }
        sb.append("\n\n");
        sb.append(CommonUtils.getPrintStoreName());
        tv1.setText(sb.toString());

        sb.setLength(0);
        if (CommonFileds.currentStore.stores_tel != null && CommonFileds.currentStore.stores_tel.trim().length() > 0) {
            sb.append(dineActivity.str_phone + "：");
            sb.append(CommonFileds.currentStore.stores_tel.trim());
        }
        if (CommonFileds.currentStore.geoloc_address != null && CommonFileds.currentStore.geoloc_address.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_addr + "：");
            sb.append(CommonFileds.currentStore.geoloc_address.trim());
        }
        if (CommonFileds.currentChecker.cashier_username != null && CommonFileds.currentChecker.cashier_username.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_cashier + "：");
            sb.append(CommonFileds.currentChecker.cashier_username.trim());
        }
        if (CommonFileds.currentPos.pos_name != null && CommonFileds.currentPos.pos_name.trim().length() > 0) {
            sb.append("\n");
            sb.append(dineActivity.str_pos + "：");
            sb.append(CommonFileds.currentPos.pos_name.trim());
        }
        tv2.setText(sb.toString());

        // 3. 商品清单
        CreateDineOrder.CreateDineOrderRequest createDineOrderRequest = getCreateDineOrderRequest(true);
        if (CommonUtils.isTangShi(customerBean.currentDineRecord.type)) {
            createDineOrderRequest.isTangshi = "1";
        } else {
            createDineOrderRequest.isTangshi = "0";
        }

        // 4. 订单其他信息
        createDineOrderRequest.user_order_sn = response.user_order_sn;
        createDineOrderRequest.storeorder_id = response.storeorder_id;
        createDineOrderRequest.cashier_username = CommonFileds.currentChecker.cashier_username;
        createDineOrderRequest.pos_name = CommonFileds.currentPos.pos_name;
        createDineOrderRequest.table_flag = customerBean.currentDineRecord.table_flag;
        createDineOrderRequest.table_flag_sn = customerBean.currentDineRecord.table_flag_sn;
        createDineOrderRequest.wait_num = customerBean.currentDineRecord.wait_num;
        try {
            // substring throws when table_flag_sn is null or shorter than four characters. In that
            // case the short form falls back to an empty string.
            createDineOrderRequest.short_table_flag_sn = createDineOrderRequest.table_flag_sn.substring(
                    createDineOrderRequest.table_flag_sn.length() - 4);
        } catch (Exception e) {
            createDineOrderRequest.short_table_flag_sn = "";
        }
        createDineOrderRequest.enterdate = response.enterdate;
        createDineOrderRequest.order_mark = customerBean.currentDineRecord.remark;
        createDineOrderRequest.user_name = customerBean.currentDineRecord.user_name;
        createDineOrderRequest.phone = customerBean.currentDineRecord.phone;
        createDineOrderRequest.address = customerBean.currentDineRecord.address;
        createDineOrderRequest.eamil = customerBean.currentDineRecord.eamil;
        createDineOrderRequest.meal_pick_up_time = customerBean.currentDineRecord.meal_pick_up_time;
        createDineOrderRequest.memberBean = customerBean.currentRecord.memberBean;

        createDineOrderRequest.rmkname_arr = customerBean.currentDineRecord.rmkname_arr;
        createDineOrderRequest.total_transferd = customerBean.currentRecord.total;

        printAdapter.updateData(createDineOrderRequest.list);

        // 5. 优惠策略的时候有效
        double deductPrice = customerBean.currentRecord.deductMoney;
        ArrayList<CreateOrderRequest.MyCardBean> card_arr = createDineOrderRequest.card_arr;
        double card_price_all = response.card_price_all;
        ArrayList<CreateOrderRequest.MyCardBean> cardsFromResponse = getCardsFromResponse(response);

        if (cardsFromResponse != null && cardsFromResponse.size() > 0) {
            ll_coupon.setVisibility(View.VISIBLE);
            couponAdapter.updateData(cardsFromResponse);

            // When the response carries cards, the server's card_price_all replaces deductMoney.
            // getCouponStr reads couponAdapter, so it has to come after updateData above.
            createDineOrderRequest.deductMoney = card_price_all;
            if (createDineOrderRequest.deductMoney > 0) {
                createDineOrderRequest.couponStr = getCouponStr(sb, customerBean.currentRecord.total);
            }
        } else {
            ll_coupon.setVisibility(View.GONE);
            // The adapter list is cleared so that cards from a previous order do not remain on
            // screen.
            couponAdapter.getCardBeans().clear();
            couponAdapter.notifyDataSetChanged();
        }

        if (createDineOrderRequest.stampa_arr != null && createDineOrderRequest.stampa_arr.size() > 0) {
            ArrayList<CartDetails.StampaGroupBean> list_groups = CommonUtils.getStampaGroup(createDineOrderRequest.stampa_arr);

            ll_stampa.setVisibility(View.VISIBLE);
            stampaGroupAdapter.updateData(list_groups);
            createDineOrderRequest.stampaStr = getStampaStr1(dineActivity, sb, 2, CommonUtils.getStampaGroup(createDineOrderRequest.stampa_arr));
        } else {
            ll_stampa.setVisibility(View.GONE);
            stampaGroupAdapter.getStampaBeans().clear();
            stampaGroupAdapter.notifyDataSetChanged();
        }

        // 是否要进行四舍五入
        if (customerBean.currentRecord.round_price != 0) {
            ll_zero.setVisibility(View.VISIBLE);
            tv_zero.setText(CommonUtils.doubleToString(customerBean.currentRecord.round_price));
        } else {
            ll_zero.setVisibility(View.GONE);
        }

        // 6. 处理要发送的数据对象
        getTcpSendObj(createDineOrderRequest);

        // 7. 其他数据
        // 服务费
        tv_service_charge.setText(CommonUtils.doubleToString(customerBean.currentRecord.total * serviceRate));

        // 合计（含服务费）
        double total_all = customerBean.currentRecord.total * (1 + serviceRate);

        // 人均
        int numPerson = customerBean.currentDineRecord.people;
        double averagePrice = 0;
        // A head count of zero or below leaves the average at 0 instead of dividing by it.
        // Otherwise 110 across 4 people gives 27.5.
        if (numPerson > 0) {
            averagePrice = total_all / numPerson;
        }

        // 就餐时间
        String orderTime = customerBean.currentDineRecord.meal_time;

        sb.setLength(0);
        sb.append(CommonUtils.doubleToString(total_all));
        tv_print_total.setText(sb.toString());

        String s_average = dineActivity.str_people_number1 + " " + numPerson + " / " +
                dineActivity.str_average + " " + CommonUtils.doubleToString(averagePrice);
        tv_print_average.setText(s_average);

        sb.setLength(0);
        // 现金支付（非分开支付）时显示收到的现金，否则显示应付金额
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
            sb.append(CommonUtils.doubleToString(inputCash));
        } else {
            sb.append(CommonUtils.doubleToString(getShouldMoney()));
        }
        tv_print_charge.setText(sb.toString());

        // 现金支付（非分开支付）时才显示找零部分
        if (currentPayType != null && currentPayType.pos_type == 1 && !CommonUtils.isSeperatePay(currentPayType)) {
            sb.setLength(0);
            view_print_change.setVisibility(View.VISIBLE);
            // Change is the cash received minus the amount due, shown as "0.00" when the cash
            // falls short. 200 cash against 110 due gives 90.
            if (inputCash >= getShouldMoney()) {
                sb.append(CommonUtils.doubleToString(inputCash - getShouldMoney()));
            } else {
                sb.append("0.00");
            }
            tv_print_change.setText(sb.toString());
        } else {
            view_print_change.setVisibility(View.GONE);
        }

        tv_paid_amount.setText(CommonUtils.doubleToString(getShouldMoney()));

        sb.setLength(0);
        if (CommonUtils.isSeperatePay(currentPayType)) {
            // 分开支付的话
            ll_seperate_pay.setVisibility(View.VISIBLE);
            seperateAdapter.updateData(seperatePayTypes);
        } else {
            // 显示支付方式
            ll_seperate_pay.setVisibility(View.GONE);
            sb.append(dineActivity.str_payment + "：");
            sb.append(CommonUtils.getPayTypeName(currentPayType));
            sb.append("\n");
        }
        // 显示会员信息
        if (customerBean.currentRecord.memberBean != null) {
            sb.append(dineActivity.str_member_name + "：");
            // A member with a blank full name is shown by mobile number instead.
            if (customerBean.currentRecord.memberBean.fullname == null
                    || customerBean.currentRecord.memberBean.fullname.trim().length() == 0) {
                sb.append(customerBean.currentRecord.memberBean.mobilenum);
            } else {
                sb.append(customerBean.currentRecord.memberBean.fullname.trim());
            }
            sb.append("\n");
        }
        // 就餐时间
        sb.append(dineActivity.str_meal_time);
        // A blank meal time is replaced by the current time formatted with sdf. The pay time below
        // works the same way.
        if (orderTime == null || orderTime.trim().length() == 0) {
            sb.append(sdf.format(new Date()));
        } else {
            sb.append(orderTime);
        }
        sb.append("\n");

        // 支付时间
        sb.append(dineActivity.str_pay_time);
        if (response.enterdate == null || response.enterdate.trim().length() == 0) {
            sb.append(sdf.format(new Date()));
        } else {
            sb.append(response.enterdate.trim());
        }
        sb.append("\n");

        // 终端ID
        sb.append(dineActivity.str_pos_id + "：");
        sb.append(CommonFileds.currentPos.pos_history_id);
        sb.append("\n");

        // 订单号
        sb.append(dineActivity.str_order_number + "：");
        sb.append(customerBean.currentDineRecord.table_flag_sn);
        tv3.setText(sb.toString());

        // 条形码
        tv3.setTag(customerBean.currentDineRecord.table_flag_sn);
        try {
            iv.setImageBitmap(BarcodeCreater.creatBarcode(dineActivity, tv3.getTag().toString(),
                    barCodeWidth, barCodeHeight, true, 1));
            iv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            iv.setVisibility(View.GONE);
        }

        setNeedLength();
    }

    /**
     * These are set by setNeedLength and used by getGoodsStr as the column widths for
     * printThreeData2.
     */
    private int maxRight;
    private int maxMiddle;

    /**
     * Finds the widest quantity column and the widest price column over all goods, measured in
     * GB2312 bytes. GB2312 encodes each Chinese character as two bytes, so "2 份" counts as 4. Both
     * maxima are reset first, so widths from an earlier order never carry over. This must run
     * after printAdapter has the current goods.
     */
    private void setNeedLength() {
        maxRight = 0;
        maxMiddle = 0;
        int length1;
        int length2;
        for (CreateOrderRequest.CartGoods bean : printAdapter.getCartGoodsBeans()) {
            length1 = (bean.goods_qty + " " + bean.sale_unit_name).getBytes(Charset.forName("GB2312")).length;
            if (maxMiddle < length1) {
                maxMiddle = length1;
            }
            length2 = CommonUtils.doubleToString(CommonUtils.getFormatNumber(bean.showPrice) * bean.goods_qty)
                    .getBytes(Charset.forName("GB2312")).length;
            if (maxRight < length2) {
                maxRight = length2;
            }
        }
    }

    // 商品清单部分
    private String getGoodsStr(StringBuffer sb) {
        sb.setLength(0);

        ArrayList<CreateOrderRequest.CartGoods> cartGoodsBeans = printAdapter.getCartGoodsBeans();
        String remarks = null;
        for (int i = 0; i < cartGoodsBeans.size(); i++) {
            CreateOrderRequest.CartGoods bean = cartGoodsBeans.get(i);
            String price = CommonUtils.doubleToString(
                    CommonUtils.getFormatNumber(bean.showPrice) * bean.goods_qty);

            // 套餐或单独商品时，取其备注
            if (bean.is_set_meal == 1 || (bean.is_set_meal == 0 && bean.set_meal_goods_id == 0 && bean.set_meal_flag == 0)) {
                remarks = bean.str_goods_tags;
            }

            if (bean.goods_type_name != null && bean.goods_type_name.trim().length() > 0) {
                String goods_str = PrintUtils.resetGoodsName(bean) + "(" + bean.goods_type_name.trim() + ")";

                String s = PrintUtils.printThreeData2(dineActivity, goods_str,
                        bean.goods_qty + " " + bean.sale_unit_name, price, maxMiddle, maxRight, false);
                sb.append(s + "\n");
            } else {
                String s = PrintUtils.printThreeData2(dineActivity, PrintUtils.resetGoodsName(bean),
                        bean.goods_qty + " " + bean.sale_unit_name, price, maxMiddle, maxRight, false);
                sb.append(s + "\n");
            }

            // 如果不是套餐的数据和套餐里具体的数据，则不需要判断后一个数据了。
            if (bean.is_set_meal != 1 && !(bean.is_set_meal == 0 && bean.set_meal_goods_id > 0)) {
                // 如果是散装商品
                if (bean.weightqty > 0 && bean.weightprc > 0) {
                    String weightStr = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " +
                            CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                    sb.append(weightStr + "\n");
                }

                if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                    sb.append(bean.str_specification.trim() + "\n");
                }

                appendRemarks(sb, remarks);
            } else {
                if (bean.is_set_meal == 1) {
                    // The bulk weight line is printed for the set-meal header only, never for its
                    // children.
                    if (bean.weightqty > 0 && bean.weightprc > 0) {
                        String weightStr = bean.weightqty + " x " + bean.weightprc + dineActivity.str_rmb_flag.trim() + " = " +
                                CommonUtils.doubleToString(bean.weightqty * bean.weightprc);
                        sb.append(weightStr + "\n");
                    }
                }

                if (bean.str_specification != null && bean.str_specification.trim().length() > 0) {
                    // Child items of a set meal have their spec indented by two spaces, so they
                    // read as part of the header above.
                    if (bean.is_set_meal == 0 && bean.set_meal_goods_id > 0) {
                        sb.append("  " + bean.str_specification.trim() + "\n");
                    } else {
                        sb.append(bean.str_specification.trim() + "\n");
                    }
                }

                // 当前套餐组结束时（下一项不再属于该套餐或已是最后一项）才追加备注
                if (i < cartGoodsBeans.size() - 1) {
                    CreateOrderRequest.CartGoods tempbean = cartGoodsBeans.get(i + 1);
                    if (tempbean.is_set_meal == 1 ||
                            (tempbean.is_set_meal == 0 && tempbean.set_meal_goods_id == 0)) {
                        appendRemarks(sb, remarks);
                    }
                } else {
                    appendRemarks(sb, remarks);
                }
            }
        }

        // Each item block ends with the blank line from appendRemarks, so cutting at the last
        // newline drops that final blank line. For example "A\n\n" becomes "A\n". A single
        // trailing newline is then ensured.
        String goodsStr = sb.substring(0, sb.lastIndexOf("\n"));
        if (goodsStr.endsWith("\n")) {
            return goodsStr;
        } else {
            return goodsStr + "\n";
        }
    }

    /**
     * A blank line is always appended, even when there are no remarks, so each item block is
     * separated from the next one.
     */
    private void appendRemarks(StringBuffer sb, String remarks) {
        if (remarks != null && remarks.trim().length() > 0) {
            sb.append(remarks.trim());
            sb.append("\n");
        }
        sb.append("\n");
    }

    // 优惠券使用汇总部分
    private String getCouponStr(StringBuffer sb, double total_transferd) {
        sb.setLength(0);

        String goodsName;
        for (CreateOrderRequest.MyCardBean bean : couponAdapter.getCardBeans()) {
            if (bean.goods_name == null || bean.goods_name.trim().length() == 0) {
                goodsName = bean.user_voucher_id + "";
            } else {
                goodsName = bean.goods_name.trim();
            }

            if (bean.discount > 0) {
                goodsName += "   " + CommonUtils.doubleToString2(bean.discount * 100) + "%";
            }

            // The absolute value is printed with a leading minus, so every card reads as a
            // deduction whatever the sign of use_price.
            sb.append(PrintUtils.printTwoData(dineActivity, goodsName,
                    "-" + CommonUtils.doubleToString(Math.abs(bean.use_price)), true) + "\n");
        }

        String couponStr = sb.toString();
        if (couponStr.endsWith("\n")) {
            return couponStr;
        } else {
            return couponStr + "\n";
        }
    }

    // 打印商品汇总部分
    private String getStampaStr(StringBuffer sb) {
        sb.setLength(0);
        String printStr = null;
        for (CartDetails.StampaGroupBean bean : stampaGroupAdapter.getStampaBeans()) {
            if (bean.goods_name != null && bean.goods_name.trim().length() > 0) {
                dineActivity.getString(R.string.str_use_something1, dineActivity.getString(R.string.str_printing) + bean.goods_name);
                printStr = dineActivity.getString(R.string.str_printing) + "：" + bean.goods_name;
            }
            sb.append(PrintUtils.printTwoData(dineActivity, printStr, bean.item.size() +
                    dineActivity.getString(R.string.str_unit), true) + "\n");
        }

        String printGoodsStr = sb.toString();
        if (printGoodsStr.endsWith("\n")) {
            return printGoodsStr;
        } else {
            return printGoodsStr + "\n";
        }
    }

}
