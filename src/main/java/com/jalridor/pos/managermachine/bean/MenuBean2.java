/*
 * One menu list row with two prices, plus an isCheck selection flag.
 */
package com.jalridor.pos.managermachine.bean;

public class MenuBean2 {
    public String goods_status;//商品状态
    public String goods_name;//商品名字
    public String goods_price1;//商品价格1
    public String goods_price2;//商品价格2
    public boolean isCheck;
}
