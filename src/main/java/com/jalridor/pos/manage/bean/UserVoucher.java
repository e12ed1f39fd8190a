package com.jalridor.pos.manage.bean;

//地摊上会用到其他字段，现阶段不适用
public class UserVoucher {
    public int user_voucher_id;		//Y	int	优惠券ID
    public String sn;				//N	string	PPS卷码取用
    public String goods_name; //N	string	斩首商品名，递归使用
    public String enterdate;//N	string	斩首发行日期，例如：2019-09-02 11:13
    public String valid_end_date; //N	string	优惠券有效期，结束，例如：2019-09-08（转为9月8日23:59:59）
    public double leftmoney;//	N	float	优惠券剩余金额（storesales与ysvoucher模式可用）
    public int voucher_type;//	Y	int	优惠券类型=memapp_goods=buss_type  ，1=PPS优惠券，2=会员储值卡 （或者与对应ppscard.voucher_kind一致），//5=赠送优惠券
    public String rmk;//	N	string	条码，二维码
    public double default_price;//	N	float	初始面值
	public double default_discount;//	N	float	初始折扣
    public String goods_name_attr;//	N	string	商品属性名
    /**
     * These are doubles here, while StoreVoucher keeps the same names as strings defaulting to
     * "0".
     */
    public double yw_deduct_minprc;//	N	float	折减门槛价
    public double yw_deduct_amt;//	N	float	折减面额
    public int goods_itemid;

    /**
     * These three flags are client-side state and start false on every new instance.
     */
    public boolean changeLock;//有些地方需要对数据进行锁定，不让其他参屿进来修改
    public boolean isColumn;//有些列表需要显示可以使用Yes和NO
    public boolean isSelect;//有些列表对都的优惠券进行挑选
}
