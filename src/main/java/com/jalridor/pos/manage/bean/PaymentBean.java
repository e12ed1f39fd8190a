/*
 * One payment line; PaymentBean1 adds isdefault, starting at 0, and PaymentBean2 adds priceFlag,
 * starting true, and a text priceStr.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */

public class PaymentBean {
    public int pos_type;
    public int xrate_id;

    public String pay_name;
    public double price;
    public int pay_id;

    public static class PaymentBean1 extends PaymentBean{
        public int isdefault = 0;
    }

    public static class PaymentBean2 extends PaymentBean1{
        public boolean priceFlag = true;
        public String priceStr;

        /**
         * Prints only price and priceFlag, for example PaymentBean2{price=12.5, priceFlag=true}.
         */
        @Override
        public String toString() {
            return "PaymentBean2{" +
                    "price=" + price +
                    ", priceFlag=" + priceFlag +
                    '}';
        }
    }
}
