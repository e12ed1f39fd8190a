package com.jalridor.pos.manage.bean;

public class GetLastestCash {
    public static class CashRequest{
        /*

        参数名	类型	是否必须	说明
        userid	String	是	用户id
        stores_id	String	是	门店id
        pos_id	String	是	POS终端id
         */
        public String userid;
        public int stores_id,pos_id;
    }

    /**
     * Same status, msg and cash_sum shape as AddCash.AddResponse, but declared separately.
     */
    public static class CashResponse {

        /**
         * status : 1
         * msg : OK
         * cash_sum : 38
         */

        public int status;
        public String msg;
        public double cash_sum;
    }
}
