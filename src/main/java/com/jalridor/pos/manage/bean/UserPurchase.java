/*
 * One purchase history row with order, table, contact and payment fields. order_type and
 * pay_status are strings, while people is an int and total_price is a double.
 */
package com.jalridor.pos.manage.bean;

public class UserPurchase {
    public String storeorder_sn;
    public String enterdate;
    public String goods_name_str;
    public String order_type;//99自提   1快递  2.堂食  3外卖  4预定
    public String table_flag_sn;
    public OrderHistoryResponse.TangShiOrderMsg tangshi_arr;
    public String user_name;
    public String phone;
    public String address;
    public boolean isTitle;
    public String table_name;//台号
    public int people;//人数
    public String pay_status;
    public String pay_name;
    public String pay_success_date;
    public double total_price;
}
