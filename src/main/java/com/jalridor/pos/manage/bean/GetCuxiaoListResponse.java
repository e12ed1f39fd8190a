/*
 * Promotion list response: BaseResponse plus Promotion entries with id, name, HTML text, and start
 * and end times as strings.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetCuxiaoListResponse extends BaseResponse {
    public ArrayList<Promotion> list;

    /**
     * Promotion is a non-static inner class, so each instance needs an enclosing
     * GetCuxiaoListResponse.
     */
    public class Promotion {
        public String promotionid;
        public String promotion_name;
        public String htmltext;
        public String start_time;
        public String end_time;
    }
}
