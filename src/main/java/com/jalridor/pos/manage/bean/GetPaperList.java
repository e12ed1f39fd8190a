/*
 * Coupon paper list for a member at a store. The request names store, user, member and
 * voucher_type, and the response returns status, message and a list of StampaPaperItem entries.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetPaperList {

    /**
     * stores_id : xx
     * userid : xx
     * memappid : xx
     * voucher_type : xx（1：固定金额；2：折扣；3：配送费；4：）
     */

    public static class GetPaperListRequest {
        public int stores_id;
        public String userid;
        public int memappid;
        public int voucher_type;

    }

    /**
     * status : 1
     * msg : OK
     * paper_list : [{"paper_id":1,"voucher_type":2,"paper_name":"测试打印优惠券6折","discount":"0.6","console":"","filetime":"","get_times":0,"max_get_times":1,"sended":1,"is_get":0},{"paper_id":2,"voucher_type":1,"paper_name":"测试打印优惠券减免15元","discount":"","console":"15.00","filetime":"","get_times":0,"max_get_times":1,"sended":1,"is_get":0},{"paper_id":4,"voucher_type":1,"paper_name":"截止日期测试","discount":"","console":"20.00","filetime":"<p>有效期截止<\/p><p><br>\t<\/p>","get_times":1,"max_get_times":1,"sended":1,"is_get":1},{"paper_id":13,"voucher_type":3,"paper_name":"免费配送","discount":"","console":"","filetime":"<p>激活三个月有效<\/p>","get_times":0,"max_get_times":3,"sended":1,"is_get":0}]
     */

    public static class GetPaperListResponse {
        public int status;
        public String msg;
        /**
         * In the sample, discount holds a fraction such as 0.6 for type 2, console holds an amount
         * such as 15.00 for type 1, and filetime may hold HTML.
         */
        public ArrayList<StampaPaperItem> paper_list;
    }


}
