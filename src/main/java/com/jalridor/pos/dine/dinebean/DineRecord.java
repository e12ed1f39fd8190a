/*
 * Serializable snapshot of one dine-in order or table record. It combines table, order, payment,
 * customer, currency and printing fields with client-side state such as isSelected, isAdd, isAuto,
 * printOrder and the operBar buttons. Because Java serialization walks every non-transient field,
 * any non-null object held here, including lists and nested beans, must itself be Serializable
 * when the record is written. MyStampaBean, ImgBean and DineTableRecordOper implement
 * Serializable.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.OrderHistoryResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class DineRecord implements Serializable {
    public int pay_type;
    public int pay_id;
    public String pay_name;
    public int pay_pos_type;
    public int table_flag;
    public String table_flag_sn;
    public String short_table_flag_sn;
    public String table_name;
    public int table_id;
    public int table_cate_id;
    public String order_id;
    public int order_status;
    public String remark;
    public int people;
    public int is_people;
    public int all_qty;
    public ArrayList<OrderHistoryResponse.OrderGoodsBean> items;

    public int status;
    public String status_name;
    public String enterdate;
    public String meal_time;
    public String offline_pay_submit_date;  //featureSubmitTimeOffline 字段 0 时 传递
    public String underlinepay_enterdate;  // featureSubmitTimeOffline 字段 1 和 2 时 传递
    public String pos_name;
    public int pos_is_follow_id;
    public TableBean.Follow pos_is_follow_list;
    public TableBean tableBean;
    public int read_status;
    /**
     * isSelected, isAdd and isAuto start as false; they are kept on the record alongside the order
     * data.
     */
    public boolean isSelected;
    public boolean isAdd;
    public boolean isAuto;
    public int is_one;
    public String cashier_username;
    public String payment_collectid;
    public int qr_status;
    public String qr_sub_date;
    public double card_discount;
    public int table_type;
    public int table_people;
    public int type;
    public int is_phone;
    public int is_email;
    public int is_address;
    public int is_meal_pick_up_time;
    public int is_meal_pick_up_date;
    public int is_user_name;
    public int is_user_name_required;
    public int is_address_required;
    public int time_limit;
    public long createTime;
    public ArrayList<ImgBean> img_arr;
    public String wait_num;
    public ArrayList<CartDetails.MyStampaBean> printing_arr;
    public String isprintqr;
    public int pay_status;
    public String pay_success_date;
    public String pay_success_mark;
    public String msg1;
    public String msg2;
    public String msg3;
    public String msg6;
    public String msg7;
    public String msg8;
    public int table_flag_status_code;//桌号扫安全码功能的code
    public String table_flag_status_msg;//桌号扫安全码功能的msg
    /**
     * Starts as an empty list, so button entries can be appended without a null check; each
     * DineTableRecordOper is Serializable, which the enclosing record needs.
     */
    public ArrayList<DineTableRecordOper> operBar = new ArrayList<>();//按钮
    public int pos_print_second_copy;//线下支付时,打印单是否打印第二张。 1 是 0 否 为1时，参照原打印单自动打印一遍
    public String pay_service_charge;//支付服务费组合的字符串
    public double paytransactionfee;// 支付手续费组合
    public double org_price;
    public String parent_order_sn;

    public String category_name;

    //卡
    public double card_all_price;//卡抵扣的总金额
    public ArrayList<OrderHistoryResponse.RefundMethod> tk_pay_list; //退款信息列表
    public boolean printOrder;
    public String tuikuan_username;  //支付方式名字


    public int org_curr_id;//原货币id
    public String org_curr;//原货币
    public double xrate;//当前货币汇率
    public String user_name;
    public String phone;
    public String address;
    public String meal_pick_up_time;
    public String old_table_flag_sn;
    public String start_time;

    // 查询所有订单记录的字段
    public int table_flag_count;
    public String time_limit_date;
    public ArrayList<RmkBean> rmkname_arr;
    public String eamil;
    public double total_price;
    public double order_total_price;
    public double order_discount;
    public double pos_give_change;
    /**
     * defect_cust_org_price and defect_store_enterdate mirror the same-named fields of
     * CartDetails.IndexInfo.
     */
    public double defect_cust_org_price;//缺陷系数
    public int memappid;  //会员id
    public double pos_charge;//所有的货币转换服务费交易总额
    public String defect_store_enterdate;   //缺陷记录商品保存的时间
    public double service_charge_price;

    public double round_price;

    public int storeorder_id;

    public OrderHistoryResponse.MemberInfo member_info;


    /**
     * Image entry also listed in CartDetails.IndexInfo.img_arr; it is Serializable so it can be
     * held inside a serialized DineRecord.
     */
    public static class ImgBean implements Serializable {
        public String wfemltableid;
        public String img;
        public int cover;
    }


}
