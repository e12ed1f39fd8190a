/*
 * Reply with only a status code and a message.
 */
package com.jalridor.pos.manage.bean;

public class RecordPrintOrderResponse {


    /**
     * status : 1
     * msg : success
     */

    public int status;
    public String msg;
}
