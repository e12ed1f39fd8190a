/*
 * One page of MemberApplyBean members; count, pagenum and page describe the paging, and base_curr
 * comes with them.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;

public class MemberListResponse extends BaseResponse{
    public ArrayList<MemberApplyList.MemberApplyBean> list;
    public int count;
    public String base_curr;
    public int pagenum;
    public int page;
}
