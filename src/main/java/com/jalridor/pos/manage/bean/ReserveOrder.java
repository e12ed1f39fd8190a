/*
 * Request and response pair for reservation orders. The request identifies the user, store, POS
 * and session and adds a num value. The response returns a list of ReserveOrderMsgBean.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.order.bean.ReserveOrderMsgBean;

import java.util.ArrayList;

public class ReserveOrder {
    public static class ReserveOrderRequest{
        public String userid;
        public int stores_id;
        public int num;
        public int pos_history_id;
        public int pos_id;


    }
    public static class ReserveOrderResponse{
        public int status;
        public String msg;
        public ArrayList<ReserveOrderMsgBean> list;
    }
}
