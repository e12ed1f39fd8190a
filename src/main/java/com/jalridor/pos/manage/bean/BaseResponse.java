package com.jalridor.pos.manage.bean;

/**
 * Status and message fields shared by many responses. As the sample shows, msg1 to msg4 may be
 * null.
 */
public class BaseResponse {

    /**
     * status : 1
     * msg1 : null
     * msg2 : null
     * msg3 : null
     * msg4 : null
     */

    public int status;
    public String msg0;
    public String msg1;
    public String msg2;
    public String msg3;
    public String msg4;
    public String msg;
    public boolean isSuccess;
}
