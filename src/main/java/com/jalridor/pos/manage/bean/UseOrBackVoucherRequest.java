/*
 * Applies one voucher action for a store, chosen by the rmk string.
 */
package com.jalridor.pos.manage.bean;

public class UseOrBackVoucherRequest {
    public String userid;
    public int stores_id;
    public int user_voucher_id;
    public String rmk;//rmk=UseVoucher表示使用，rmk=BackVoucher表示退回。默认退回   ，rmk=BindVoucher表示绑定
}
