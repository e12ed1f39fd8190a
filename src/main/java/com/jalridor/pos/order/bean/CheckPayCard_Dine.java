/*
 * Payloads for checking a dine-in table's payment with a member card. The request names store,
 * table and both service charges. The reply gives prices, rounding, card totals and any goods
 * short of stock.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class CheckPayCard_Dine {
    public static class CheckPayCardRequest {
        public int stores_id;//门店ID
        public String userid;//当前登陆用户的ID
        public int table_flag;
        public int table_id;
        public int memappid;
        public double pos_waimai_service_charge;
        public double pos_tangshi_service_charge;
    }

    public static class CheckPayCardResponse {
        public int status;
        public String msg;
        public double pos_order_price;
        public double round_price;
        public double card_price_all;
        public double gwk_all_money;//会员卡总金额
        public double pos_waimai_service_charge;
        public double pos_tangshi_service_charge;
        public ArrayList<StockErrorGoods> stock_error_arr;//服务器正常情况下不会出现该参数 ；库存不足的时候返回 提醒用户 后台已经删除了的购物车详情 客户端不需要删除
    }

    /**
     * One cart line that exceeds stock, compared as qty against stock; for example, qty 3 against
     * stock 1.
     */
    public static class StockErrorGoods {
        public int goods_id;
        public String goods_name;
        public int qty;//购物车中数量
        public int stock;//库存
    }
}
