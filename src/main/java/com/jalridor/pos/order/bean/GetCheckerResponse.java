/*
 * Response listing checkers, with a status, message and count.
 */
package com.jalridor.pos.order.bean;

import java.util.ArrayList;

public class GetCheckerResponse {
    public int status;
    public String msg;
    public int count;
    public ArrayList<CheckerBean> data;
}
