/*
 * Shapes for fetching a table's cart. CartDetailsRequest names the store and table flag, and
 * CartDetailsResponse returns the cart lines, an IndexInfo header with order, table, currency,
 * payment and customer data, and the printable items. The nested MyStampaBean, StampaGroupBean,
 * IndexInfo and MyCardBean types are reused by CartDetails2, CartDetails4, AddProduct,
 * AddProduct2, DeleteProduct, DineCoupon and DineRecord, so changing a field here changes every
 * one of those payloads.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CartDetails {
    public static class CartDetailsRequest {
        public String userid;
        public int stores_id;
        public int table_flag;
        public String people;
        public String remark;
    }

    public static class CartDetailsResponse extends BaseResponse {
        public ArrayList<LocalCartBean> list;//数据
        public IndexInfo index_info;
        public ArrayList<MyStampaBean> printing_arr;
    }

    /**
     * Groups printable items under one goods name; count is stored beside item, and nothing in
     * this class keeps the two in step.
     */
    public static class StampaGroupBean {
        public String goods_name;
        public int count;
        public ArrayList<MyStampaBean> item;//商品信息集合
    }


    /**
     * Header for one table order, shared as-is by the CartDetails2 and CartDetails4 responses.
     * Prices are in the original currency named by org_curr_id and org_curr, and xrate holds the
     * current exchange rate beside them.
     */
    public static class IndexInfo {
        public int order_id;
        public int order_status;
        public int table_flag;
        public String table_flag_sn;
        public int is_leave_status;
        public int status;
        public int type;
        public int people;
        public String remark;
        public int table_id;
        public String category_name;

        public String meal_time;//开餐时间（堂食：落座时间
        public double org_price;//原货币商品总金额（不包括服务费（服务费仅在总购物车中显示）
        /**
         * Unlike org_price, this total includes the service charge, so the two differ by that
         * charge when one applies.
         */
        public double all_total_price;//原货币应付总金额（包括服务费
        public String table_cate_name;
        public String table_name;
        public double defect_cust_org_price;//缺陷系数
        public String defect_store_enterdate; //缺陷记录商品保存的时间

        //卡
        public double card_price_all;//卡抵扣的总金额
        public ArrayList<MyCardBean> card_arr;//卡信息数组
        public int org_curr_id;//原货币id
        public String org_curr;//原货币
        public double xrate;//当前货币汇率
        public int memappid;

        public int pay_id;
        /**
         * A missing pay_type keeps the default -1, so an absent field reads as "not chosen".
         */
        public int pay_type = -1;//下单支付方式 默认 -1   // -1 未选择 1 pos 2 线上 0 无需支付会员价
        public int pay_status; // 支付状态 支付方式为 pos时有 0 未支付 1 已支付

        public String user_name;
        public String phone;
        public String address;
        public String eamil;
        public String meal_pick_up_time;

        public ArrayList<RmkBean> rmkname_arr; //人员备注标签
        public ArrayList<DineRecord.ImgBean> img_arr;
        public String table_flag_status_msg;
        public int table_flag_status_code;
        public String tuikuan_username;  //支付方式名字

        public int pos_print_second_copy;//线下支付时,打印单是否打印第二张。 1 是 0 否 为1时，参照原打印单自动打印一遍
        public String pay_service_charge;//支付服务费组合的字符串
        public double paytransactionfee;//支付手续费组合

        public ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list; //退款信息列表

    }


    /**
     * MyStampaBean is Serializable, unlike the other beans in this class, so it can be held in the
     * printing_arr of the Serializable DineRecord.
     */
    public static class MyStampaBean implements Serializable {
        public String sn;
        public String goods_name;
        public int user_voucher_id;
        public double base_price;
    }

    public static class MyCardBean {
        public String sn;
        public String goods_name;
        public int ordercharge_id;
        public double total_price;//原价
        public double left_price;
        public double use_price;
        public String valid_end_date;
        public int user_voucher_id;
        /**
         * Example: a total_price of 50 with discount 0.8 gives 50 × 0.8 = 40; the field stays at 0
         * until a value is assigned.
         */
        public double discount = 0;// 折扣，用此折扣乘以原价：0-1之间的小数
    }
}
