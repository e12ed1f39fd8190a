/*
 * Holder with no behavior, whose public fields carry a table's codes, numeric status, type and
 * payment fields, and an optional member record.
 */
package com.jalridor.pos.customerservicecall.bean;

import com.jalridor.pos.manage.bean.MemberResponse;

/**
 * 服务员呼叫会话桌台信息
 */

public class CartlistBean {
    public int status;
    public String table_flag_sn; //桌台编号
    public String short_table_flag_sn; //桌台简短编号
    public int type;
    public int pay_type;
    public int table_flag;
    public MemberResponse.MemberBean member; //会员信息
}
