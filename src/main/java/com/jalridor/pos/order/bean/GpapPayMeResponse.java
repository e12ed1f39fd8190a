/*
 * Reply to that payment request, using the same data type and checksum wrapper. Its body echoes
 * the request's ids and amount and adds a result code, channel and system order numbers and times,
 * a processing flag and error detail.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class GpapPayMeResponse {
    public String dataType;
    public String checksum;
    public PayMeData data;

    public static class PayMeData {
        public String resultCode;
        public String msgId;
        public String refNum;
        public String orderNum;
        public String chanOrderNum;
        public String transAmt;
        public String transCurrency;
        public String paymentBrand;
        public String termId;
        public String busicd;
        public String storeId;
        public String chanTransTime;
        public String sysTransTime;
        public String procFlag;
        public String errorDetail;
        public ArrayList<ShoppingCart> shoppingCart;
    }

    public static class ShoppingCart {
        public String sku;
        public String name;
        public String currencyCode;
        public String price;
        /**
         * quantity is a String here, unlike the int in the request's cart item, so it has to be
         * read as text.
         */
        public String quantity;
        public String category1;
        public String category2;
        public String category3;
    }
}
