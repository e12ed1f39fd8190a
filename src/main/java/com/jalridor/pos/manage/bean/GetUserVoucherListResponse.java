package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetUserVoucherListResponse extends BaseResponse {


    /**
     * 返回每个参数的说明和范例。
     * 参数名	类型	注释	范例
     * userzk_voucherid	int	会员优惠券id	5887
     * voucher_name	String	优惠券名称	今夜所有饮料6折
     * voucher_serial_number	String	优惠券序列号	6018300000016
     * endtime	String	到期时间	2017-06-28 17:17:17
     * getway	String	获得方式	get_pos_pop
     * memappid	bigint	会员appid	7345
     * isused	int	是否已使用	0
     * used_time	varchar	使用时间	1970-01-01 07:30:00
     * used_due_time	date	到期日期	2016-07-03
     * jifen	String	兑换时所需积分	会员剩余积分
     * voucherid	int	会员优惠券id	3
     */
    public ArrayList<UserVoucher> voucher_list;
    /**
     * Parsed as an int, while the table above lists jifen as String.
     */
    public int jifen;


}
