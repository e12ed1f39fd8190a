/*
 * Reply to opening a till, with the history id to use afterwards, reservation messages, the POS
 * payment types, a cash total and a close date.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.order.bean.ReserveOrderMsgBean;

import java.util.ArrayList;

/**
 * Description:开银
 */

public class OpenPosResponse {
    public int status;
    public String msg;
    public int pos_history_id;
    public ArrayList<ReserveOrderMsgBean> cco_list;
    public ArrayList<PayType> pos_list;
    public double cash_sum;
    public String close_date;
    public int history_status;
    public int cash_control;
}
