/*
 * Groups several kitchen orders under one table for delayed printing. kitchenBeans starts as an
 * empty list, so orders can be added at once without a null check.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * 延迟打印订单分组数据信息
 */
public class KitchenDelayPrintGroup {

    public String location;

    /**
     * 餐桌号
     */
    public String table_name;

    public boolean flick;

    public String table_flag_sn;

    public String short_table_flag_sn;

    public String dine_msg;

    /**
     * 订单信息
     */
    public ArrayList<KitchenBeanNew> kitchenBeans = new ArrayList<>();


}
