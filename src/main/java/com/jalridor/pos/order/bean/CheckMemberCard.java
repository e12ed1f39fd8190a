/*
 * The request names the member (memappid) and order price; the reply returns gwk_dk_money and
 * pos_order_price2.
 */
package com.jalridor.pos.order.bean;

/**
 * 验证会员卡卡内余额都否够
 */

public class CheckMemberCard {
    public static class Request {
        public int stores_id;
        public String userid;
        public int memappid;
        public double pos_order_price;
        public int checked;
    }

    public static class Response {
        public int status;
        public String msg;
        public double gwk_dk_money;
        public double pos_order_price2;
    }
}
