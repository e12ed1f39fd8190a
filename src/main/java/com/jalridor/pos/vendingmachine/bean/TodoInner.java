package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * 任务
 */

public class TodoInner {

    public static class TodoInnerRequestF implements Serializable{
        public String search_type;//*
    }

    public static class TodoInnerRequest extends TodoInnerRequestF implements Serializable{
        /**
         * Both paging fields are ints and read 0 when not set.
         */
        public int itemsLimit;//*
        public int itemsIndexMin;
    }

    public static class TodoInnerRequest_firstpage extends TodoInnerRequest{
        public String search_part;//*  all mine
    }

    public static class TodoInnerRequest_at extends TodoInnerRequest {
        public String search_part;//*  "include_sender_text"  "include_sender_file"
        public boolean comment_isread;//false true
    }

    public static class TodoInnerRequest_join extends TodoInnerRequest {
        public String search_part;//*  read  unread
    }

    public static class TodoInnerRequest_discuss extends TodoInnerRequest {
        public String order_type;//updateTime updateTimeDesc 默认
        public boolean comment_isread;//false true
    }

    /**
     * _filter and _status inherit the keyword, comment, date-range and sender, worker and status
     * filters declared here.
     */
    public static class TodoInnerRequest_search extends TodoInnerRequest implements Serializable{
        public String search_keyword;//*
        public String keyword_is;//and  or
        public String search_comment;//include_sender_text  include_sender_file

        public String date_from;
        public String date_to;

        public ArrayList<String> senderids;
        public ArrayList<String> workerids;
        public ArrayList<Integer> todo_status;

        public String sender_is;//includes  excludes  default
        public String worker_is;//includes  excludes  default
        public String todo_status_is;//includes  excludes  default

        public ArrayList<Integer> search_todo_status;//搜索结果接口
    }

    public static class TodoInnerRequest_filter extends TodoInnerRequest_search implements Serializable{

        public String order_type;//*//last_mine  last_mine_desc  mine  mine_desc
        //none
        //mine/finish    Desc
        //mine/unfinish  Desc
        //mine/overdue   Desc
        //last/mine
        //last/worker
        //staff/mine/finish
        //staff/mine/unfinish
        public int tagid;//*
    }

    public static class TodoInnerRequest_status extends TodoInnerRequest_filter {
        public String search_duedate;//*
        public int search_id_user;//*
        public String search_part;//*
    }

    public static class TodoInnerRequest_label extends TodoInnerRequest {
        public String order_type;//*
        public String search_part;
        public int tagid;
    }

    /**
     * _list declares its own sender, worker and status filter fields instead of inheriting them
     * from _search. It is not a _search and has no keyword, date or tagid fields; its order_type
     * comes from _favourite.
     */
    public static class TodoInnerRequest_list extends TodoInnerRequest_favourite implements Serializable{

        public String sender_is;//includes  excludes  default
        public String worker_is;//includes  excludes  default
        public String todo_status_is;//includes  excludes  default
        public ArrayList<String> senderids;
        public ArrayList<String> workerids;
        public ArrayList<Integer> todo_status;
    }

    public static class TodoInnerRequest_favourite extends TodoInnerRequest implements Serializable{
        public String order_type;//*  "favourite"   "mine"  "join"
    }

    public static class TodoInnerRequest_calendar extends TodoInnerRequestF implements Serializable{

        public String date_from;//*
        public String date_to;//*
        public String sender_is;//includes  excludes  default
        public String worker_is;//includes  excludes  default
        public String todo_status_is;//includes  excludes  default
        public ArrayList<String> senderids;
        public ArrayList<String> workerids;
        public ArrayList<Integer> todo_status;
    }

}
