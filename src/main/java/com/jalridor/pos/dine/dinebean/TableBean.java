/*
 * Serializable table model, and the element type of the list in TablesByCateIdResponse. Some
 * fields describe the table, its diners and its order lists. Others, such as tableStatus,
 * isAsking, isPrinted, waitCall and listType, hold screen state. The takeaway section below adds
 * which customer fields to collect and the pickup-time settings.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.common.CommonFileds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 台位
 */

public class TableBean implements Serializable {

    public int table_id;
    public int table_cate_id;
    public String category_name;
    public String table_name;
    public int table_people;//台位实际容纳人数
    public int all_people;//实际用餐人数
    public int all_goods_qty;//累计用餐菜品数量
    public int isactive;//0=待结账,不能加菜,1=可加菜
    public int table_flag_count;//台位可继续点的二维码数量
    public String first_meal_time;//进入第一个note的时间
    public int type;//1=二维码台位，0=手工台位，2=二维码台位(允许加菜)
    public int ordered_num;//已点菜品数量
    public String table_cate_name;


    public ArrayList<DineRecord> a_list;//默认显示信息
    public ArrayList<DineRecord> b_list;//二级显示信息

    public CommonFileds.TableStatus tableStatus;

    public boolean isAsking = false;

    public ArrayList<DineRecord> list1;// 未提交的点餐记录
    public ArrayList<DineRecord> list2;// 未处理的
    public ArrayList<DineRecord> list3;// 正在处理的
    public double ycc_all_price;

    /**
     * pos_is_follow_list holds a single Follow object, not a list.
     */
    public Follow pos_is_follow_list;
    public int pos_is_follow_id;

    public boolean isPrinted;//true =台位信息已经打印

    public boolean dinningQr; //false表示为公共桌台，true表示为可扫码操作

    public boolean waitCall;

    public int listType;//0 =点餐记录 1=待转台 2=台位信息

    public int jiaoqi_num;//已叫起人数统计

    public int printStatus;

    /**
     * Follow is Serializable too; a field that was not serializable would make serializing the
     * whole TableBean fail.
     */
    public static class Follow implements Serializable {
        public int pos_id;
        public String pos_name;
        /**
         * tcp_ipaddr and tcp_ipport are both strings, so the port must be parsed before it is used
         * as a number.
         */
        public String tcp_ipaddr;
        public String tcp_ipport;
    }

    public int pay_type;

    //以下为【打包台位信息】

    public int is_one;

    /**
     * address, user_name, phone and email are ints here, unlike the String fields with the same
     * names in TakeOutBillRequest.
     */
    public int address;
    public int user_name;
    public int phone;
    //打包台位信息，备注字段必填标记(1为必填)
    public int is_user_name_required;
    public int is_address_required;

    public int table_time_limit;   // 是否启动取餐时间,1为启用
    public int start_time_flag;    // 票据是是否启动用餐时间,1为启用
    public int people;
    public int meal_pick_up_date;//取餐时间天数
    public int meal_pick_up_time;//取餐时间
    public String table_time_limit_date;    // 时间段
    public int email;
    public int all_count;

    public int is_customer_use;//是否允许作为外送/外带台位（0不启用，1启用）

    // 属性标题设置
    public ArrayList<RmkBean> tables_rmkname_arr;

    /**
     * Prints a_list and b_list through their own toString. It leaves out list1 to list3, the
     * follow data and the takeaway settings, so log lines show only the table summary.
     */
    @Override
    public String toString() {
        return "TableBean{" +
                "table_id=" + table_id +
                ", table_cate_id=" + table_cate_id +
                ", category_name='" + category_name + '\'' +
                ", table_name='" + table_name + '\'' +
                ", table_people=" + table_people +
                ", all_people=" + all_people +
                ", all_goods_qty=" + all_goods_qty +
                ", isactive=" + isactive +
                ", table_flag_count=" + table_flag_count +
                ", first_meal_time='" + first_meal_time + '\'' +
                ", type=" + type +
                ", ordered_num=" + ordered_num +
                ", a_list=" + a_list +
                ", b_list=" + b_list +
                '}';
    }
}
