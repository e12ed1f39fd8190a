/*
 * Session history for a store. It holds total_price, one PosHistoryBean per POS session with a
 * per-payment-type breakdown in list, and per-payment totals in pay_ttj.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class StorePosHistoryResponse {
    public int status;
    public String msg;
    public double total_price;
    public ArrayList<PosHistoryBean> pos_history_list;
    public ArrayList<MyPayType> pay_ttj;

    /**
     * These inner classes are non-static, so building one by hand needs an enclosing response
     * instance.
     */
    public class PosHistoryBean {
        public int pos_id;
        public String pos_name;
        public String pos_login_userid;
        public String pos_login_username;
        public String open_date;
        public int pos_history_id;
        public int all_order_count;
        public double all_org_price_sum;
        public ArrayList<MyPayTypeInner> list;
    }

    public class MyPayType {
        public String pay_name;
        public int count_order;
        public double sum_org_price;//用户现支付
        public double sum_defect_cust_org_price;//商家总收入,状态9总收入
    }

    public class MyPayTypeInner {
        public int tplpay_id;
        public String pay_name;
        public int order_count;
        public double org_price_sum;
        public int pos_type;
    }
}
