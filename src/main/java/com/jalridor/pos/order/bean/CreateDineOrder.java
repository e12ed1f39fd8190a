/*
 * Payloads for creating a dine-in order. They are a large request built from cart lines, vouchers,
 * notes, table, service charge and cashier data, a variant that adds payment lines, and a response
 * with order ids, wait number and voucher use. Cart lines and vouchers reuse CreateOrderRequest's
 * nested types, while the response uses MyCardBeanTemp.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.PaymentBean;

import java.util.ArrayList;

/**
 * 创建堂食订单
 */

public class CreateDineOrder {
    public static class CreateDineOrderRequest {
        public int stores_id;//商家编号
        public String userid;
        public int is_member_use_card;//会员是否使用会员卡
        public String address;
        public String buyer_name;
        /**
         * Defaults to 0 unless a buyer is set.
         */
        public int buyer_id = 0;
        public String eamil;
        public String phone;
        /**
         * Defaults to an empty string rather than null.
         */
        public String enterdate = "";
        public int memappid;
        public String location;//用户地址
        public String pos_name;
        public int pos_id;
        public int pos_history_id;//对应POS的历史记录ID
        public String user_name;//餐台的名称
        public String user_order_sn;
        public String sessionid;
        public String order_mark;
        public int storeorder_id;
        public double pos_order_price;
        public ArrayList<CreateOrderRequest.MyCardBean> card_arr;
        public ArrayList<CartDetails.MyStampaBean> stampa_arr;//菜品备注
        public int pay_id;//0未支付，5已支付
        public double pos_charge;//补交
        public double pos_give_change;//找回
        public String meal_pick_up_time;//自提时间
        public int is_print;//1：打印//2：不打印
        public ArrayList<CreateOrderRequest.CartGoods> list;
        public ArrayList<CreateOrderRequest.CartGoods> noTransferKitchenList;
        public String table_name;
        public String table_category_name;
        public int table_id;
        public int table_flag;//1：桌位模式，2，自助餐模式
        public String table_flag_sn;
        public String short_table_flag_sn;
        /**
         * A String here, whereas the response carries wait_num as an int.
         */
        public String wait_num;
        public ArrayList<RmkBean> rmkname_arr;
        public double total_transferd;
        public String transfer_kitchen_order;
        public double service_charge_price;//订单的服务费
        public double pos_waimai_service_charge;//订单的服务费
        public double pos_tangshi_service_charge;//订单的服务费
        /**
         * Held as the text "true" or "false", not as a boolean, so readers compare strings.
         */
        public String isTangshi;//true or false
        public String stampaStr;//["1|2|3","4|3|6"]
        public String couponStr;//["1|2|3","4|3|6"]
        public double round_price;//抹零
        public String cashier_username;//收银员
        public int pos_cashier_userid;//收银员

        public double deductMoney;
        /**
         * Carries the whole member object alongside memappid.
         */
        public MemberResponse.MemberBean memberBean;
    }

    /**
     * Unlike its siblings this class is not static, so creating one needs a CreateDineOrder
     * instance. It adds pay_data to every request field.
     */
    public class CreateDineOrderRequest_Seperate extends CreateDineOrderRequest {
        public ArrayList<PaymentBean.PaymentBean1> pay_data;
    }


    /**
     * Takes its common fields from BaseResponse and adds the order ids, wait number, voucher use
     * and service charges.
     */
    public static class CreateDineOrderResponse extends BaseResponse {
        public String wait_num_msg;//等待时间
        public String currency_code;
        public int order_id;
        public String order_sn;
        public int wait_num_status;
        public String table_flag_sn;
        public double org_price;
        public int wait_num;
        public String enterdate;
        public int user_order_id;
        public String user_order_sn;
        public double card_price_all;
        public ArrayList<MyCardBeanTemp> card_arr;
        public int storeorder_id;
        public double cash_sum;
        public int pay_status;
        public int pay_id;
        public String bar_code;//条形码
        public double pos_tangshi_service_charge;//订单的服务费
        public double pos_waimai_service_charge;//订单的服务费

    }


    /**
     * Extends MyCardBean with four fields; AskOrderStatusResponse.card_arr uses it too.
     */
    public static class MyCardBeanTemp extends CreateOrderRequest.MyCardBean {
        public int pos_voucher_id;//服务器判断使用完要发送方式 离线打印用
        public double total_price;//服务器判断使用完要发送方式 离线打印用
        public int ordercharge_id;//订单ID
        public String valid_end_date;
    }
}
