/*
 * Holds only a user_voucher_id and serves as the element type of the card_arr lists.
 */
package com.jalridor.pos.manage.bean;

//添加的印花
public class TheUserVoucher {
    public int user_voucher_id;
}
