/*
 * Payment request: a data type and checksum around a body that holds the store, terminal, amount,
 * reference, time and currency as text, plus the items in the cart.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class GpapPayMeRequest {
    public String dataType;
    public String checksum;
    public PayMeData data;

    public static class PayMeData {
        public String storeId;
        public String termId;
        public String busicd;
        public String msgId;
        public String transAmt;
        public String orderDescription;
        public String transMode;
        public String refNum;
        public String merTransTime;
        public String transCurrency;
        public String attach;
        public String paymentBrand;
        public ArrayList<ShoppingCart> shoppingCart;
    }

    /**
     * quantity is an int here while price is text; the matching response class carries quantity as
     * a String instead.
     */
    public static class ShoppingCart {
        public String sku;
        public String name;
        public String currencyCode;
        public String price;
        public int quantity;
        public String category1;
        public String category2;
        public String category3;
    }
}
