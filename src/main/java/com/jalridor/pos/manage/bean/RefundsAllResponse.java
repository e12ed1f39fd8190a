/*
 * Reply whose order_list is one OrderBean, not a list.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:收银员整单退款
 */

public class RefundsAllResponse {
    public int status;
    public String msg;
    public OrderHistoryResponse.OrderBean order_list;
}
