/*
 * Name and status-code pair for order filter choices. The only constructor sets both fields, so
 * the -1 initialiser is always replaced.
 */
package com.jalridor.pos.manage.bean;

/**
 * Description:订单选择页面订单状态Bean
 */

public class OrderStatusBean {
    public String name;
    /**
     * -1 全部<br>
     * 1 普通<br>
     * 2 预定<br>
     * 4 待支付<br>
     */
    public int status = -1;

    public OrderStatusBean(String name, int status) {
        this.name = name;
        this.status = status;
    }
}
