/*
 * Same shape as RefundsAllResponse: status, message and a single OrderBean.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */

public class RefundsPartResponse {
    public int status;
    public String msg;
    public OrderHistoryResponse.OrderBean order_list;
}
