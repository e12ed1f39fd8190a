/*
 * Holds a reply for grouped task items: counts, an item index window, and items made of GroupItem
 * entries. Each GroupItem has its own name, count and DocTaskItem list.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;

public class TodoWeekResponse {

    /**
     * isSuccess : true
     * status : 200
     * message : success
     * itemCount : 4
     * itemIndexMin : 0
     * itemIndexMax : 2
     */

    public boolean isSuccess;
    public int status;
    public String message;
    public int itemCount;
    public int itemIndexMin;
    public int itemIndexMax;
    public ArrayList<GroupItem> items;

    public class GroupItem {
        /**
         * id : 1
         * name : 今天
         * count : 1
         */

        public String id;
        public String name;
        public int count;
        public ArrayList<DocTaskItem> items;

    }

}
