package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;

/**
 * 任务-分组
 */

public class TodoGroup {

    /**
     * tagid : 0
     * search_type : todo
     * order_type : mine_unfinish
     */

    public static class TodoGroupRequest {
        public int tagid;
        public String search_type;
        public String order_type;
    }

    /**
     * tagid : 0
     * search_type : todo
     * order_type : mine_unfinish
     * senderids : []
     * workerids : []
     * todo_status : []
     * sender_is : includes
     * worker_is : includes
     * todo_status_is : includes
     */

    public static class TodoGroupRequest_other extends TodoGroupRequest{
        /**
         * Inherits tagid, search_type and order_type, so one instance carries the base query
         * together with these filters. The lists are never initialised here and stay null unless
         * set, while the sample sends them as empty arrays.
         */
        public ArrayList<String> senderids;
        public ArrayList<String> workerids;
        public ArrayList<Integer> todo_status;
        public String sender_is;
        public String worker_is;
        public String todo_status_is;
        public String keyword_is;
        public String search_keyword;
    }

    /**
     * isSuccess : true
     * status : 200
     * error : 0
     * message : success
     * items : [{"id":1,"userid":11,"name":"重要","count":1,"json":{"tagid":0,"search_type":"todo","order_type":"search","itemsLimit":"10","search_todo_status":[0],"search_duedate":"","search_id_user":11,"search_part":"all","search_keyword":"","senderids":[],"workerids":[],"todo_status":[],"sender_is":"includes","worker_is":"includes","todo_status_is":"includes","keyword_is":"and"}},{"id":3,"userid":11,"name":"a","count":0,"json":{"tagid":0,"search_type":"todo","order_type":"search","itemsLimit":"10","search_todo_status":[0],"search_duedate":"","search_id_user":11,"search_part":"all","search_keyword":"","senderids":[],"workerids":[],"todo_status":[],"sender_is":"includes","worker_is":"includes","todo_status_is":"includes","keyword_is":"and"}}]
     */


    public static class TodoGroupResponse {
        public boolean isSuccess;
        public int status;
        public int error;
        public String message;
        public ArrayList<TodoGroupBean> items;
    }

    /**
     * id : 1
     * userid : 11
     * name : 重要
     * count : 1
     * json : {"tagid":0,"search_type":"todo","order_type":"search","itemsLimit":"10","search_todo_status":[0],"search_duedate":"","search_id_user":11,"search_part":"all","search_keyword":"","senderids":[],"workerids":[],"todo_status":[],"sender_is":"includes","worker_is":"includes","todo_status_is":"includes","keyword_is":"and"}
     */

    public static class TodoGroupBean {
        public int id;
        public int userid;
        public String name;
        public int count;
        /**
         * A nested object, not text, so the saved settings are read as typed fields of JsonBean.
         */
        public JsonBean json;
    }

    /**
     * tagid : 0
     * search_type : todo
     * order_type : search
     * itemsLimit : 10
     * search_todo_status : [0]
     * search_duedate :
     * search_id_user : 11
     * search_part : all
     * search_keyword :
     * senderids : []
     * workerids : []
     * todo_status : []
     * sender_is : includes
     * worker_is : includes
     * todo_status_is : includes
     * keyword_is : and
     */

    public static class JsonBean {
        public int tagid;
        public String search_type;
        public String order_type;
        public int itemsLimit;
        public ArrayList<Integer> search_todo_status;
        public String search_duedate;
        public int search_id_user;
        public String search_part;
        public String search_keyword;
        public ArrayList<String> senderids;
        public ArrayList<String> workerids;
        public ArrayList<Integer> todo_status;
        public String sender_is;
        public String worker_is;
        public String todo_status_is;
        public String keyword_is;
    }

}
