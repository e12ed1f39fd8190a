/*
 * Response carrying one MemberBean in list; now_time is a boxed Long, so it is null when not set.
 */
package com.jalridor.pos.manage.bean;

public class MemberInfoResponse {
    public String msg;
    public int status;
    public MemberResponse.MemberBean list;
    public Long now_time;
}
