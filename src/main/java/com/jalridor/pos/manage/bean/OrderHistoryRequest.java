package com.jalridor.pos.manage.bean;

/**
 * Description:历史订单请求参数
 */

public class OrderHistoryRequest extends OrderHistoryRequestFNew{
    /**
     * The class extends OrderHistoryRequestFNew, not OrderHistoryRequestF, so it inherits the FNew
     * fields.
     */
    public String type;
    public int now_pos_history_id;
    public int pos_history_id;
}
