package com.jalridor.pos.manage.bean;

public class GetStoreVoucherListRequest {


    /**
     * stores_id : xx
     * userid : xx
     * flag : 1(废弃)
     */

    public int stores_id;
    public String userid;
    /**
     * Sent as a string, although the sample value is numeric.
     */
    public String flag;

}
