/*
 * Holds one pending table edit in a static field so that separate callers can build it and send
 * it. doEditTableThings builds a fresh EditTableRequest with sub_type 0 and stores it with the
 * area and table names. putMsgToEditTableFather then records the original and searched memappid
 * values. getNewObject stamps a sub_type, chooses the matching memappid and returns a deep copy
 * made by a Gson round trip. clearEditTableFather drops the state, after which getNewObject
 * returns null.
 */
package com.jalridor.pos.dine.dinebean;

import com.google.gson.Gson;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

import java.util.ArrayList;

public class EditTable {
    public static class EditTableRequest {
        public int sub_type; //-1 去掉消费者 ； 0 实体化数据 ；1增加消费者
        public String userid;
        public int stores_id;
        public String remark;
        public int people;
        public int table_flag;   //对应原来table_id
        public int table_id;     //对应新桌号 table_flag_cate_id

        public String user_name;
        public String phone;
        public String address;
        public String eamil;
        public String meal_pick_up_time;
        public int memappid;
        public ArrayList<RmkBean> rmkname_arr;
    }

    public static class EditTableResponse {
        public String msg;
        public int status;
        public int table_flag;//桌号
        public EditTableMember mem_info;
        public int first_memappid; //记录主记录的memappid
        public int search_memappid; //记录搜索的memapp（memappid大于0时）
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing EditTable instance.
     */
    public class EditTableMember {
        public int memappid;
        public String fullname;
        public String gender; // M 男， F女
        public String member_code;
        public String mobilenum;
        public String belongings_selfkeep; //人员标识 备注名字 0 通讯录新增 1 后台新增 2 pos端改桌号时新增
        public String birthday;
        public String userid;
        public String e_mail;
    }

    public static class EditTableRequestFather {
        public EditTableRequest request;
        public String table_cate_name; //桌号区域名字
        public String table_name;//实际去掉sn的桌号名字
        public int modify_table_id; //被修改的桌号id
        public int modify_table_cate_id; //被修改的桌号区域id

        public int first_memappid; //记录第一次用memappid请求和展示的结果 , 原始memappid,得到的关联memappid辅操作
        public int search_memappid; //搜索user_name后得到memappid , 搜索出来的memappid
    }

    /**
     * Single shared instance that every static method here reads or replaces; nothing guards it,
     * so callers must order their calls themselves.
     */
    public static EditTableRequestFather editTableFather;

    /**
     * Does nothing when no edit is pending, so it only takes effect after doEditTableThings.
     */
    public static void putMsgToEditTableFather(int first_memappid, int search_memappid) {
        if (editTableFather != null) {
            editTableFather.first_memappid = first_memappid;
            editTableFather.search_memappid = search_memappid;
        }
    }

    /**
     * sub_type -1 去掉消费者 ； 0 实体化数据 ；1增加消费者
     */
    public static EditTableRequestFather getNewObject(int sub_type) { //获取一份新的数据
        // Returns null when no edit is pending, so callers must check.
        if (editTableFather == null) return null;
        Gson gson = new Gson();
        // The stored request is changed before copying, so the chosen sub_type and memappid stay
        // in editTableFather. Example: with first_memappid 7 and search_memappid 12, sub_type -1
        // sets memappid 7 and sub_type 1 sets 12, while 0 keeps the current value.
        if (editTableFather.request != null) {
            editTableFather.request.sub_type = sub_type;
            if (sub_type == -1) {
                editTableFather.request.memappid = editTableFather.first_memappid;
            } else if (sub_type == 1) {
                editTableFather.request.memappid = editTableFather.search_memappid;
            }

        }
        // The JSON round trip gives a copy that shares no objects, including rmkname_arr, with
        // editTableFather, so the caller can change the copy freely.
        EditTableRequestFather newFather = gson.fromJson(gson.toJson(editTableFather), EditTableRequestFather.class);
        return newFather;
    }

    public static void clearEditTableFather() {
        editTableFather = null;
    }

    //记录要传表信息 供其他地方使用
    public static void doEditTableThings(String userId, int person_count, String remark,
                                         int table_flag, //原始桌号
                                         int modify_table_cate_id,
                                         int modify_table_id, //对应新桌号
                                         String user_name, String phone, String address, String eamil,
                                         String meal_pick_up_time,
                                         String table_cate_name, String table_name, int memappid,  //用于请求用
                                         ArrayList<RmkBean> rmkname_arr) {
        // Each call replaces any pending edit, which resets first_memappid and search_memappid to
        // 0.
        EditTableRequest request = new EditTableRequest();
        request.memappid = memappid;
        request.people = person_count;
        request.remark = CommonUtils.getSpecBlankStr(remark);
        request.table_id = modify_table_id; // pos 返回table_id
        // Reads CommonFileds.currentStore, so that store must be set before this call.
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.table_flag = table_flag;
        request.user_name = user_name;
        request.phone = phone;
        request.address = address;
        request.eamil = eamil;
        request.meal_pick_up_time = meal_pick_up_time;
        request.rmkname_arr = rmkname_arr;
        request.sub_type = 0;
        editTableFather = new EditTableRequestFather();
        editTableFather.request = request;
        editTableFather.table_cate_name = table_cate_name;
        editTableFather.table_name = table_name;
        editTableFather.modify_table_id = modify_table_id;
        editTableFather.modify_table_cate_id = modify_table_cate_id;
    }

}
