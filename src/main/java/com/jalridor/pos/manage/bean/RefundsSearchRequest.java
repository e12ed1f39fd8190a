/*
 * Search criteria for refundable orders, sent with the current POS session id and the cashier's
 * id.
 */
package com.jalridor.pos.manage.bean;

public class RefundsSearchRequest {
    public String userid;
    public int stores_id;
    public int now_pos_history_id;
    public String keyword;
    public int where_field;
    public String cashier_userid;//当前登录的收银员id
}
