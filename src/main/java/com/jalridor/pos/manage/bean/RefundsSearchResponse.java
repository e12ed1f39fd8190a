/*
 * Result of a refund search: a status, a message and the matching orders.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class RefundsSearchResponse {
    public int status;
    public String msg;
    public ArrayList<OrderHistoryResponse.OrderBean> list;
}
