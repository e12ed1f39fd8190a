/*
 * Request for creating an order from the POS, with buyer, price, payment, cashier and order-mode
 * data plus cart lines and vouchers. Its nested MyCardBean and CartGoods are reused by
 * CreateDineOrderRequest, and MyCardBean is the base of CreateDineOrder.MyCardBeanTemp.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.common.OrderMode;

import java.util.ArrayList;
import java.util.List;

public class CreateOrderRequest {
    public int stores_id;//商家编号
    public String userid;
    public int pos_id;
    public int memappid;
    public String address;
    public double pos_order_price;
    /**
     * Defaults to an empty string, and buyer_id to 0.
     */
    public String enterdate = "";
    public String buyer_name;
    public int buyer_id = 0;
    public String user_name;//餐台名称
    public String sessionid;
    public int user_order_id;
    public String user_order_sn;
    public String pos_name;
    public String phone;
    public String eamil;
    public int storeorder_id;
    public double pos_charge;//补交
    public double pos_give_change;//找回
    public String meal_pick_up_time;//自提时间
    public int pos_history_id;//对应POS的历史记录ID

    public int is_print;//1：打印//2：不打印
    public int pos_buyer_type;
    public int pay_pos_type;//1:web pay,2:cash pay
    public String pay_name;
    /**
     * Held as the enum here, whereas responses carry orderMode as a String.
     */
    public OrderMode currentMode;

    public ArrayList<CartGoods> list;

    public int pay_id;
    public int wait_num;//等待号
    public String order_mark;//订单备注

    public String cashier_username;//收银员
    public int pos_cashier_userid;//收银员

    public ArrayList<MyCardBean> card_arr;
    /**
     * One voucher applied to the order: its id and sn, discount, remaining balance and the amount
     * used.
     */
    public static class MyCardBean {
        public int user_voucher_id;//商品优惠券ID ?
        public double discount;//折扣
        public double left_price;//卡余额
        public double use_price;//使用金额
        public String sn;//商品优惠券编号
        public String goods_name;//服务器判断使用完要发送方式 实时计算的时候
    }


    /**
     * One cart line, covering plain goods, set meals, weighed goods and gathered goods.
     */
    public static class CartGoods {
        /**
         * Defaults to 0 unless set.
         */
        public int goods_type_id=0;
        public String print_pos_id_str;//打印的id
        public String goods_uuid;//商品UUID
        public String str_goods_tags;//;号隔开
        public String page_num;
        public int force_new_page;
        public int is_set_meal;//是否是套餐
        public int set_meal_goods_itemid;
        public int set_meal_goods_id;
        public int set_meal_rule_select_max;
        public int set_meal_rule_select_min;
        public int set_meal_rule_itemid;
        public String set_meal_rule_name;
        public int set_meal_rule_id;
        public String sale_unit_name;//销售单位
        public long set_meal_flag;

        /**
         * For weighed goods these give actual weight and unit price.
         */
        public double weightqty;//实际称重
        public double weightprc;//单价
        public int goods_id;//商品编号
        public int goods_itemid;//规格编号
        public String goods_sn;//商品编号
        public String goods_name;//商品名称
        /**
         * A double, so fractional quantities such as 0.5 fit.
         */
        public double goods_qty;//商品数量
        public ArrayList<String> tag_arr;//["odd","odd"]
        public double showPrice;
        public double base_price;//无规格无属性价格
        public double cuxiao_price;//促销价格
        public String str_specification;//;号隔开
        public double rent_price;
        public int gather_smr_itemid;//-1：普通商品 其他：集合式的主体商品
        public String goods_type_name;
        public int goods_type;

        public int cartstatus_id;

        public int cart_id;
        /**
         * Sub-items of a gathered goods line, matching gather_smr_itemid above.
         */
        public List<DietTypeBean> rule_list_gather;//集合式商品

    }


}
