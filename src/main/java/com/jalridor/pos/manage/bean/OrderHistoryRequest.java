package com.jalridor.pos.manage.bean;

/**
 * Description:历史订单请求参数
 */

public class OrderHistoryRequest extends OrderHistoryRequestFNew{
    /**
     * The class extends OrderHistoryRequestFNew, not OrderHistoryRequestF, so it inherits the FNew
     * fields; the POS, cashier, order number and wait number filters below carry
     * OrderHistoryRequestF's names.
     */
    public String type;
    public int now_pos_history_id;
    public int pos_history_id;
    public int pos_id;
    public int pos_cashier_userid;
    public String order_sn;
    public String wait_num;
}
