/*
 * Holds one page of order history: status, message, paging values and a list of OrderBean records.
 * Each OrderBean carries an order's totals, payment and refund data, cashier and POS, member
 * details (MemberInfo), card entries, payment-adjustment rows (ZFTZBean), print data and dine-in
 * details (TangShiOrderMsg). It also carries OrderGoodsBean lines that may nest set-meal
 * components (InnerOrderGoodsBean). Every nested class declared here implements Serializable,
 * while the outer response class does not.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.RmkBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:历史订单信息
 */

public class OrderHistoryResponse {
    public int status;
    public String msg;
    public int firstRow;
    public int listRows;
    public int count;
    /**
     * Defaults to null when never assigned, not to an empty list.
     */
    public ArrayList<OrderBean> list;

    /**
     * One order from the history query; several flags come as a code plus a ready-made text, such
     * as is_tuikuan with is_tuikuan_alert and is_revoke_pay with is_revoke_pay_alert.
     */
    public static class OrderBean implements Serializable {
        public int memappid;
        public int storeorder_id;
        public String cashier_username;
        //1现场,2堂食,3自助机,4财务调整,5自助点餐,6线上,7商家自取点餐,8pos快食,9送餐上门订单,10商家派送订单
        public int pos_buyer_type;
        public int table_flag;

        public int wait_num;
        public double paytransactionfee;
        public String buyer_name;
        public String enterdate;
        public int is_tuikuan;
        public String is_tuikuan_alert;
        //1 "普通" 2"预定"
        public String order_type;
        /**
         * 1快速点餐时判断为”已接单“<br/>
         * 2扫码点餐未支付点击结账弹出二维码和支付状态显示“未支付”时，判断为”待接单”<br/>
         * 3扫码点餐页面点餐完成时判断为“待接单”<br/>
         * 4扫码点餐完成后打印出单并扣库存成功后，判断为“已接单” <br/>
         * 5扫码点餐（未支付）已获取二维码后标记已付款成功，判断为”已接单“状态<br/>
         * 6只有已经支付成功的订单，才能显示为“自助点餐已接单”，如果没有支付成功的订单，判断为“待接单”<br/>
         */
        public int order_status;
        public double org_price;
        public String org_curr;
        public double total_price;
        public String pay_name;
        /**
         * pay_status is a String while the other status fields here are ints, so compare it as
         * text.
         */
        public String pay_status;
        /**
         * pay_service_charge is text, while service_charge_price further down is a double; they
         * are separate fields, not one value in two forms.
         */
        public String pay_service_charge;
        public String pay_success_date;
        public double order_discount;

        public int pos_id;
        public String pos_name;
        public int pos_cashier_userid;
        //随单券
        public ArrayList<StoreVoucher> related_voucher_list;
        public ArrayList<OrderGoodsBean> items;
        public String parent_order_sn;
        public String msg1;
        public int pay_id;
        public int store_id;
        public int pos_history_id;
        /**
         * Kept as a String, matching OrderAssociateMemberRequest.parent_order_id, so it can be
         * passed there unchanged.
         */
        public String parent_order_id;
        public String pay_success_mark;
        public double round_price;
        public ArrayList<ZFTZBean> zftz_list;
        public int pay_pos_type;
        public double pos_give_change;
        public int is_revoke_pay;
        public String is_revoke_pay_alert;
        public double service_charge_price;
        //打印
        public String msg2;
        public ArrayList<CartDetails.MyStampaBean> printing_arr;
        public ArrayList<CardInfo> card_info;
        public double card_discount;
        public double card_all_price;
        public int member_status;
        public MemberInfo member_info;
        public double pos_charge;
        public double xrate;
        //"msg3": "下载",
        public String msg3;
        //现场用
        public TangShiOrderMsg tangshi_arr;
        public String msg4;

        //现场退款
        public double defect_cust_org_price;
        public String defect_store_enterdate;
        public String defect_store_approve_userid;
        public String global_pay_json;

        //-------自己添加字段
        public String is_tiaozheng_pay_alert;
        public String tuikuan_username;
        /**
         * A primitive long, so an unset value reads as 0 rather than null; check for 0 before
         * treating it as a time.
         */
        public long createTime;//时间戳
        /**
         * Entries are RefundMethod objects, whose price is a String and must be parsed before any
         * arithmetic.
         */
        public ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list;
        public String msg5;
        public String msg6;
        public String msg7;
        //收银员退款，线上OCC，预约
        public String underlinepay_enterdate;
    }

    /**
     * One order line; goods_qty and tuihuo_qty are doubles and can hold fractional amounts, and
     * weightqty and weightprc start at 0 on every new instance.
     */
    public static class OrderGoodsBean implements Serializable {
        /**
         * A long here, while OnlineOrderResponse.OnLineGoods types set_meal_flag as Object;
         * RefundsBeanPart also uses long, so the value copies across directly.
         */
        public long set_meal_flag;
        public ArrayList<InnerOrderGoodsBean> set_meal_list;
        public int cartstatus_id;
        //退货
        public String refundsMsg;
        /**
         * storeorder_item_id and tuihuo_qty have the same types as in
         * RefundsPartRequest.RefundsBeanPart (String and double), so a selected line maps onto a
         * refund entry without conversion.
         */
        public String storeorder_item_id;
        public double tuihuo_qty;
        public int is_set_meal;
        /**
         * sale_unit is a String here but an int in InnerOrderGoodsBeanF, so the two cannot be
         * assigned to each other directly.
         */
        public String sale_unit;
        public double set_meal_base_price;
        public double weightqty = 0d;
        public double weightprc = 0d;
        public double total_price;
        public String unitname;
        public double goods_qty;
        public String goods_name;
        public String goods_sn;
        public int defect_num;
        public int goods_item_id;
        public double goods_price;
        public double set_meal_total_price;
        public String attribute;
        public String goods_type_name;
        public int goods_id;
        public double base_price;
        public String caption_str;
        public String innerGoodsNameStr;
        /**
         * isFirst starts true and isSelected starts false on each new line, and neither is set by
         * any code in this class.
         */
        public boolean isFirst = true;
        //退货项
        public boolean isSelected;
    }

    /**
     * Base fields shared by set-meal components; InnerOrderGoodsBean extends it.
     */
    public static class InnerOrderGoodsBeanF implements Serializable {
        public double base_price;
        public String goods_name;
        public double goods_qty;
        public String unitname;
        public int set_meal_rule_itemid;
        public double total_price;
        public double goods_price;
        public int sale_unit;
        public int goods_id;
    }

    /**
     * set_meal_list_gather is typed with the base class, which declares no list of its own, so
     * entries read through that type expose no further nesting.
     */
    public static class InnerOrderGoodsBean extends InnerOrderGoodsBeanF implements Serializable {
        public String str_specification;
        public ArrayList<InnerOrderGoodsBeanF> set_meal_list_gather;
    }

    /**
     * Member profile fields are all strings except memappid, which matches OrderBean.memappid.
     */
    public static class MemberInfo implements Serializable {
        public String localIcon;
        public String belongings_selfkeep;
        public String e_mail;
        public String gender;
        public String birthday;
        public String firstname;
        public String def_mobilenum;
        public String name;
        public String fullname;
        public String surname;
        public String mobilenum;
        public int memappid;
    }

    //退款信息
    public static class CardInfo implements Serializable {
        public String sn;
        public double base_price;
        public double discount;
        public String goods_name;
        //用来退款，会员卡退券回退到同一张券
        public int user_voucher_id;
    }

    //退款信息
    public static class ZFTZBean implements Serializable {
        public String pay_name;
        public double price;
        //0 退款记录
        public int type;
    }

    //退款信息
    public static class StampBean implements Serializable {
        public String goods_name;
        public String sn;
        public String valid_end_date;
        public String enterdate;
        public int user_voucher_id;
    }
    //退款信息
    public static class RefundMethod implements Serializable {
        /**
         * Both values are strings, so the refund amount must be parsed before it is summed.
         */
        public String price;
        public String pay_name;
    }

    //现场用
    public static class TangShiOrderMsg implements Serializable{
        /**
         * Dine-in details; times are kept as strings, people is an int, and remarks come as a list
         * of RmkBean.
         */
        public String meal_pick_up_time;
        public int type;
        public int pay_type;
        public String table_flag_sn;
        public int status;
        public String old_table_flag_sn;
        public String eamil;
        public String table_name;
        public String remark;
        public String user_name;
        public String meal_time;
        public String phone;
        public String address;
        public int people;
        public ArrayList<RmkBean> rmkname_arr;
    }
}
