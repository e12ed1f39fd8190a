package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GiveUserVoucher {

    public static class GiveUserVoucherRequest {
        /**
         * userid : xx
         * stores_id : xx
         * memappid : xx
         * goods_id_arr : ["xx","xx"]
         * store_order_id : xx
         * table_flag : xx
         */

        public String userid;
        public int stores_id;
        public int memappid;
        /**
         * Goods ids are strings, as in the sample; store_order_id and table_flag are strings too.
         */
        public ArrayList<String> goods_id_arr;
        public String store_order_id;
        public String table_flag;

    }

    /**
     * status : 1（或其它错误码）
     * msg : 待评价！（或错误返回信息）
     */
    public static class GiveUserVoucherResponse {
        public int status;
        public String msg;

        /**
         * Not in the status and msg sample above, and stays null when absent.
         */
        public ArrayList<StoreVoucher> related_voucher_list;
    }
}
