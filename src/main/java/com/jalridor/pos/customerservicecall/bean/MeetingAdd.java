/*
 * Groups the request and response shapes for adding a call session and inviting people to it. Each
 * member is a public-field holder with no behavior.
 */
package com.jalridor.pos.customerservicecall.bean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class MeetingAdd {
    /**
     * Extends MeetingGet.Item, so an added session carries every Item field, including its users
     * list, alongside the project, store and schedule fields declared here.
     */
    public static class MeetingAddItem extends MeetingGet.Item {
        public String project_id;
        public String stores_id;
        public String msubject;
        public int typeid;
        public ArrayList<MeetingGet.User> nurses;
        public String reserve_start_date;
        public String reserve_end_date;
        public String end_userid;
    }

    public static class AddNurseRequest {
        public String project_id;
        public List<String> receiver_userids;
        public String channel;
    }

    public static class Request {
        public String store_id;
        public String table_cate_id;
        public String table_id;
        public String receiver_userid;
    }

    public static class Response extends BaseResponse {
        public int error;
        public String message;
        public int count;
        public MeetingAddItem item;
        public String addTaskRes;
    }

}
