/*
 * Voucher row that implements Serializable and mixes server values with list state such as
 * isSelect, isTitle and giveNum.
 */
package com.jalridor.pos.manage.bean;

import java.io.Serializable;

public class StoreVoucher implements Serializable{
    public int isstockcount;//	N	int	//是否开启库存数显示（0=不开启，1=开启）
    public String sn;//切割PPS卷码取用
    public String enterdate;//切割发行日期，例如：2019-09-02 11:13
    public String valid_end_date;//切割有效期，结束，例如：2019-09-08（转为9月8日23:59:59）
    /**
     * The prices and the two yw_ fields are strings that default to "0", so they are non-null
     * unless overwritten. Parse them before doing arithmetic.
     */
    public String market_price = "0";
    public String shop_price = "0";
    public double leftmoney;
    public int user_voucher_id;
    public int goods_id;  //面额id，对应goods_itemid
    public int voucher_type;//卷的类型=memapp_goods=buss_type，1=PPS优惠券，2=会员储值卡 （或者与对应ppscard.voucher_kind一致），//5=赠送优惠券
    public int itemid;
    public int channel_id;
    public boolean isSelect;
    public boolean isTitle;//是不是一个标题
    public String goods_name;
    public int goods_itemid;

    public String yw_deduct_minprc = "0";
    public String yw_deduct_amt = "0";
    public int kucun;
    public int giveNum = 0;
}
