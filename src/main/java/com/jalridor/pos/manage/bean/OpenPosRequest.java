/*
 * Request for opening or closing a till on a POS, carrying an amount, a status code, a remark and
 * a history id; type starts at 1.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:
 */

public class OpenPosRequest {
    public String userid;
    public int stores_id;
    public int pos_id;
    public double price;
//    1开银，2闭银,3封单第二天关闭
    public int history_status;
//    开单和闭单备注
    public String intro;
    public int pos_type;
//    用于区别从哪里调用此接口
    public int type = 1;
    public int pos_history_id;
}
