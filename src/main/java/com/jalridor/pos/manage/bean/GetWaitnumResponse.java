/*
 * BaseResponse extended with wait_num, kept as a String.
 */
package com.jalridor.pos.manage.bean;

public class GetWaitnumResponse extends BaseResponse {
    public String wait_num;
}
