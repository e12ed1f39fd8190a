/*
 * Status, message and the list of PosBean entries returned for a store.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class RetailPosResponse {
    public int status;
    public String msg;
    public ArrayList<PosBean> list;
}
