/*
 * Request and response shapes for creating a QR dine-in order, grouped as nested classes under one
 * holder class.
 */
package com.jalridor.pos.order.bean;

public class CreateQRDineOrder {
    public static class CreateQRDineOrderRequest {
        public String userid;
        public int stores_id;
        public int table_flag;
        public int people;
        public String remark;
    }

    public static class CreateQRDineOrderResponse {
        public int status;
        public String msg;
    }
}
