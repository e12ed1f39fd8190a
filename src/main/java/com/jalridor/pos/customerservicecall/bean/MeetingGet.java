/*
 * Shapes for fetching one call session by form document number and channel, plus the nested types
 * the session holds. Item lists its participants as User records, and each User may carry one
 * HeartBeat and one StepCount reading. MeetingAdd and MeetingAttend reuse Item and User, so field
 * changes here also change those shapes.
 */
package com.jalridor.pos.customerservicecall.bean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

public class MeetingGet {

    public static class Request {
        public String formdocid; //工单号/会话号
        public String channel; //会话的频道号
    }

    public static class Response extends BaseResponse {
        public String message;
        public Item item;
    }

    public static class Item {
        public int id;
        public String meettype;
        public String formdocid;
        public String roomid;
        public String sender_userid;
        public String userid;
        public int meetstatus;
        public String start_date;
        public String end_date;
        public String enterdate;

        public User self_info;
        public ArrayList<User> users;
    }

    /**
     * Carries profile, store, table and goods fields in one flat record, plus client-side flags
     * that start false on every new instance.
     */
    public static class User {
        public String dform_id;
        public String category_name;
        public String goods_id;
        public String goods_name;
        public String goods_catid;
        public String cat_name;
        public String id_user;
        public String stores_name;
        public String table_id;
        public String table_cate_id;
        public String table_name;
        public int role_id;

        public String age;
        public String fullname;
        public String icon;
        public String memappid;
        public String sex;
        public String verify_url;
        public String distribute_url;
        public String pack_url;

        public String enterdate;
        public String onlinetime;
        public String roomid;

        //-- 心跳数据
        public HeartBeat heartbeat;

        //-- 步数
        public StepCount stepcount;

        //-- 通话信息额外自定义信息
        public boolean isCreater = false; //该人是否是会话发起人
        public boolean isJoin = false; //该人是否已经加入
        //-- 自定义添加删除专用
        public boolean isChose = false; //该人员是否选中
        public String viewUserName; //自定义后显示名字
    }

    /**
     * Timing fields are strings, so any date parsing is left to the code that reads them.
     */
    public static class HeartBeat {
        public int id;
        public String memappid;
        public String trandate;
        public String start_time; //开始时间
        public String end_time; //结束时间
        /**
         * Held as a float, while the step count in StepCount is an int.
         */
        public float heartbeat; //心跳
        public String enterdate; //提交时间
    }

    public static class StepCount {
        public int id;
        public String memappid;
        public String trandate;
        public String start_time; //开始时间
        public String end_time; //结束时间
        public int Stepcount; //步数
        public String enterdate; //提交时间
    }
}
