package com.jalridor.pos.vendingmachine.bean;

/**
 * Success is status 200 with msg "Success OK!".
 */
public class VmTuiHuoSumbitResponse {

    /**
     * status : 200
     * msg : Success OK!
     */

    public int status;
    public String msg;
}
