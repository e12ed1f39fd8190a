/*
 * Holds only the request for a store's total-price count, with the user id and store id.
 */
package com.jalridor.pos.manage.bean;

public class CalTotalPriceCount {
    public static class CalTotalPriceCountRequest{
        public String userid;
        public int stores_id;
    }
}
