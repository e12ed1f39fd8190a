/*
 * Filter and paging settings for a board to-do list request, as public fields with no logic. It
 * has the same twenty fields and types as DformPageGetResponse.Selectjson, so a Selectjson can be
 * copied into it field by field.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;

public class GetDocTodoListRequest_board {
    public ArrayList<Integer> todo_status;
    public String date_type;
    public String group_type;
    public String itemsLimit;
    public String keyword_is;
    public boolean limit;
    public String order_type;
    public String search_duedate;
    public int search_id_user;
    public String search_keyword;
    public String search_part;
    public ArrayList<Integer> search_todo_status;
    public String search_type;
    public String sender_is;
    public ArrayList<String> senderids;
    public String tagid;
    public String todo_status_is;
    public String view;
    public String worker_is;
    public ArrayList<String> workerids;
}
