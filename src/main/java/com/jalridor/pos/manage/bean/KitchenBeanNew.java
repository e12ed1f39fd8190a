/*
 * One kitchen print order, mapped to an ORMLite table through KitchenBeanNewDaoImpl, together with
 * working fields used while the order is handled in memory. Only fields marked @DatabaseField are
 * stored. The goods list and every field from memberBean down are not stored, so an order read
 * back from the database has them null, zero or false until code fills them. Two columns carry
 * unique constraints and several carry indexes.
 */
package com.jalridor.pos.manage.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.KitchenBeanNewDaoImpl;
import com.jalridor.pos.dine.dinebean.RmkBean;

import java.util.ArrayList;

@DatabaseTable(daoClass = KitchenBeanNewDaoImpl.class)
public class KitchenBeanNew {
    /**
     * parent_order_sn is unique, so each stored row needs its own value; two rows both left at the
     * default "" would break the constraint, because an empty string is a value and not null.
     */
    @DatabaseField(unique = true)
    public String parent_order_sn = "";

    /**
     * id is generated by the database on insert, so it stays 0 on a new object until ORMLite
     * creates the row.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String pay_success_date;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String eamil;
    @DatabaseField
    public String user_name;
    @DatabaseField
    public String address;
    @DatabaseField
    public String page_num;
    @DatabaseField
    public String parent_storeorder_id;
    @DatabaseField
    public int pos_cashier_userid;
    @DatabaseField
    public int print_count;
    @DatabaseField
    public String order_mark;
    @DatabaseField
    public String pos_id;
    @DatabaseField
    public String store_id;
    @DatabaseField
    public String printe_date;
    @DatabaseField
    public String printjob_id;
    /**
     * transfer_kitchen_order has its own unique constraint, separate from parent_order_sn, so both
     * must differ from row to row, and the same "" default applies.
     */
    @DatabaseField(unique = true)
    public String transfer_kitchen_order = "";
    @DatabaseField
    public int print_pos_id;
    @DatabaseField
    public String str_goods_tags;
    @DatabaseField
    public String isTangshi;
    @DatabaseField
    public String diningType;
    @DatabaseField
    public String cashier_username;
    @DatabaseField
    public int tableFlagSnN;
    @DatabaseField
    public String table_flag_sn;
    @DatabaseField
    public String right_goods_type_name;
    @DatabaseField
    public String location;
    @DatabaseField
    public String transfer_kitchen_time;
    @DatabaseField
    public String wait_num;
    @DatabaseField
    public int pos_print_second_copy;
    @DatabaseField
    public int kitchen_type;
    @DatabaseField
    public String kitchen_id;
    @DatabaseField
    public String printer_con_type;
    @DatabaseField
    public int table_flag;
    @DatabaseField
    public String serverIp;
    @DatabaseField
    public String pos_name;
    @DatabaseField
    public String taocan_name;
    @DatabaseField
    public boolean fastfood_table;
    @DatabaseField
    public String short_table_flag_sn;
    @DatabaseField
    public String delay_print;
    @DatabaseField
    public double pos_order_price;
    @DatabaseField
    public int table_id;
    @DatabaseField
    public String table_name;


    @DatabaseField
    public double deductMoney;//优惠金额
    @DatabaseField
    public String couponStr;//使用的优惠券id
    @DatabaseField
    public double total_transferd;

    /**
     * is_complete, order_printer_id, is_printed, printerName, storeorder_id, isPrintedToApi and
     * create_date are the indexed columns, so queries that filter on them avoid a full table scan.
     */
    @DatabaseField(index = true)
    public String is_complete;
    @DatabaseField(index = true)
    public String order_printer_id;
    @DatabaseField(index = true)
    public String is_printed;
    @DatabaseField(index = true)
    public String printerName;
    @DatabaseField(index = true)
    public String storeorder_id;
    @DatabaseField
    public int tcpGetNum;
    @DatabaseField(index = true)
    public int isPrintedToApi;
    @DatabaseField
    public boolean isFollow;
    @DatabaseField
    public boolean isMember;
    @DatabaseField
    public String json_member;
    @DatabaseField
    public String uniqueId;
    @DatabaseField
    public String canPrint;
    @DatabaseField
    public boolean isPrintNow;
    @DatabaseField
    public String table_category_name;
    @DatabaseField(index = true)
    public String create_date;
    @DatabaseField
    public String stampaStr;
    @DatabaseField
    public String json_rmkname_arr;
    @DatabaseField
    public double service_total;
    /**
     * buyer_vip_name defaults to "", so a new order stores an empty name rather than null unless
     * it is set.
     */
    @DatabaseField
    public String buyer_vip_name = "";
    @DatabaseField
    public String meal_pick_up_time;


    public ArrayList<KitchenGoodsNew> list;


    ////*****************************************java中的参数**********************************************
    public MemberResponse.MemberBean memberBean;
    /**
     * None of the fields from here down is stored, so they live only as long as this object is in
     * memory.
     */
    public ArrayList<RmkBean> rmkname_arr;
    public String indexStr;
    public int max, cur;
    public int execNumSingle, execNumSplit;
    public KitchenBeanNew printOrderBean;
    public SimplePrinterMsg simplePrinter;
    /**
     * inThisStr and notInThisStr start as "" rather than null, so concatenation or comparison on
     * them works before they are assigned.
     */
    public String inThisStr ="";
    public String notInThisStr ="";
    public String create_json;

    public boolean additionNow,kitchenIsInThis,split_print;
    public boolean printKitchenToLocal;

    public int cartstatus_id;
    public String dine_msg;
    public String receive_app_json;


}
