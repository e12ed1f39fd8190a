/*
 * Board to-do list response: outcome fields and a list of Matter entries, each with its subject,
 * state and two member lists.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;

public class GetDocTodoListResponse_board {
    public int error;
    public boolean isSuccess;
    public int itemCount;
    public ArrayList<Matter> items;
    public String message;
    public int status;

    /**
     * Static, so entries can be built alone. Its Member references resolve to the inner Member
     * below, which shadows the top-level Member bean inside this class.
     */
    public static class Matter {
        public String date_created;
        public boolean favouriteCheck;
        public String last_save_date;
        public ArrayList<Member> members;
        public String message_body;
        public String msubject;
        public boolean muteStatus;
        public int appid;
        public int completed;
        public int bubbleText;
        public int workerid;
        public int formdocid;
        public String last_comment_date;
        public ArrayList<Member> tagMembers;
        public String userName;
        public String wfcolor;
        public int wfstateseq;
    }

    /**
     * Non-static, so each instance needs an enclosing GetDocTodoListResponse_board. It has fewer
     * fields than the top-level Member; for example, it has no alItems.
     */
    public class Member {
        public int completed;
        public String completed_date;
        public String flag_push;
        public String icon;
        public String id_user;
        public int isadmin;
        public String project_id;
        public String project_name;
        public String scopeid;
        public String stores_id;
        public String stores_name;
        public String stores_rmk_name;
        public String userid;
        public String viewUserName;
    }
}
