/*
 * Collects everything needed to send one order to the kitchen: identity fields, the local cart
 * lines, customer and pickup details, the member, and the price totals.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

public class TransferToKitchenBean {
    public String userid;
    public int stores_id;
    public int table_flag;
    public int table_id;
    public int pos_cashier_userid;
    public String enterdate;

    public String transfer_kitchen_order;       //外卖订单提交的订单号

    public ArrayList<LocalCartBean> list;
    public ArrayList<RmkBean> rmkname_arr;

    /**
     * isTangshi is a String, so compare it with "0" and "1", not with ints.
     */
    public String isTangshi;    //0:外卖；1：堂食；
    public String pos_name;
    /**
     * pos_id is a String here, while SearchWaiMaiOrderListRequest uses an int pos_id, so convert
     * when copying between them.
     */
    public String pos_id;

    public double pos_order_price;

    public double service_total;
    public double total_transferd;  // 总价格（包括共享的金额）
    public double deductMoney;

    public String meal_pick_up_time;
    public String order_mark;
    public String user_name;
    public String phone;
    public String address;
    public String eamil;
    public String stampaStr;
    public String table_flag_sn;
    public String short_table_flag_sn;

    public int pos_print_second_copy;

    public MemberResponse.MemberBean memberBean;    // 本次订单的会员

    public String cashier_username;             // 收银员帐号
    public String location;             // 位置
    public boolean isMember;     // 是否使用会员下单
    public String couponStr;

}
