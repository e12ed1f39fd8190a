/*
 * One category group of vouchers: a goods id, a name, an expiry, a count and the UserVoucher list
 * itself.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

//memapp_title 的分类数据
public class StampaGroupItem {
    public String expire_date;//过期时间

    public int goods_id;

    public String goods_name;//分类名字

    /**
     * count is a separate field and is not computed from list.size().
     */
    public int count;//这个分类下有多少个优惠券

    public ArrayList<UserVoucher> list;
}
