/*
 * Holds the state of one checkout in progress: the views showing its count and time, the running
 * money amounts, the local order and member, and the fragments shown for it.
 */
package com.jalridor.pos.order.bean;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.fragment.PayFragment;

/**
 * 下单流程中用户选择好商品后，展示不同的页面需要的相关数据保存在此类中
 */
public class CustomerBean {
    public View view;
    public TextView tv_num, tv_time;
    /**
     * count and every money field start at zero, so a checkout nobody has filled in reads as empty
     * with nothing deducted.
     */
    public int count = 0;
    public double total = 0D; //总价，微信支付宝扫码用
    public double deductMoney = 0D; //抵扣金额
    public double pos_order_price;//本地订单产生的价格
    public long createTime;
    public LocalOrderBean orderBean;
    public MemberResponse.MemberBean memberBean;
    public Fragment lastFragment;
    public ChooseFragment chooseFragment;
    public PayFragment payFragment;
    public double round_price;//抹零金额
    public int is_print = 0;//是否已打印小票，默认 0
}
