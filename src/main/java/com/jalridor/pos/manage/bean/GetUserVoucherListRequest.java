package com.jalridor.pos.manage.bean;

public class GetUserVoucherListRequest {

    /**
     * stores_id : xx(0：所有 门店id）
     * userid : xx
     * memappid : xx
     * voucher_type : xx（0：所有；1：商品券；2：抵扣券；）
     */



    public int stores_id;
    public String userid;
    public int memappid;
    /**
     * Defaults to 0, which the note above lists as all types.
     */
    public int voucher_type=0;


}
