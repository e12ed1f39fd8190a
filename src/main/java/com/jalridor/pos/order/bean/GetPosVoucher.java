/*
 * Request and response for listing a store's POS vouchers; the response holds them as a list of
 * VoucherBean.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class GetPosVoucher {
    public static class GetPosVoucherRequest {
        public String userid;
        public int stores_id;
    }

    public static class GetPosVoucherResponse {
        public int status;
        public String msg;
        public ArrayList<VoucherBean> list;
    }
}
