package com.jalridor.pos.manage.bean;

/**
 * Description:历史订单请求参数
 */

public class OrderHistoryRequestFNew {
    public String userid;
    public int stores_id;
    public String startdate;
    public String enddate;
    //交易ID	默认是-2--“全部”
    //-1-现金 1-银联 2-ALIPAY CN 6-微信 57-合并支付
    public int pay_id;
    //"收银员ID	默认为空 --全部”
    public String cashier_userid;
    /**
     * If status below is never set, it stays 0, which its comment lists as "all".
     */
    public String keyword;
    //类型 0 全部。1 回 pos，2 自助 pos，3 其它，4 在线订单
    public int status;
    //分页显示每页的记录数
    public int listRows;
    //第几页
    public int firstRow;

    //短台号，堂食
    public String short_table_flag_sn;
}
