/*
 * Holds the working state of one dine order: it links the choose and pay fragments, the local
 * order and the chosen member with the running price totals. Every numeric field starts at zero,
 * because Java zero-fills the fields that have no initializer too.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.bean.LocalOrderBean;

public class RecordBean {

    public DineChooseFragment chooseFragment;

    public DinePayFragment payFragment;

    public LocalOrderBean orderBean;

    public MemberResponse.MemberBean memberBean;

    public int is_print = 0;//是否关联打印  0是默认不打印 1是要打印，一般是去预付时用的值
    public int count = 0;

    public double total = 0;//总金额不包含服务费
    public double round_price=0;//整数截尾金额
    public double total_transferd = 0; // 包括共享的总额

    /**
     * pos_order_priceTemp carries the same payable-amount label as pos_order_price, as a second
     * slot beside it.
     */
    public double pos_order_price; //应付金额
    public double pos_order_priceTemp; //应付金额
    public double deductMoney = 0;
}
