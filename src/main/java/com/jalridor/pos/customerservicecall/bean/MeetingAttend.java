/*
 * Request and response holders for listing call sessions from a start date. The response reuses
 * MeetingGet.Item and MeetingGet.User, and adds item index bounds and a count held as a string.
 */
package com.jalridor.pos.customerservicecall.bean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

public class MeetingAttend {
    public static class Request {
        public String store_id;
        public String date_from;
    }


    public static class Response extends BaseResponse {
        public int error;
        public int itemIndexMin;
        public int itemIndexMax;
        public String itemCount;
        public ArrayList<MeetingGet.Item> items;

        public MeetingGet.User self_info;
    }
}
