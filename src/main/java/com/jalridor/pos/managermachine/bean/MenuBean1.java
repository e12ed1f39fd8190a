/*
 * One single-price row of a menu list, with an isCheck selection flag.
 */
package com.jalridor.pos.managermachine.bean;

public class MenuBean1 {
    public String goods_status;//商品状态
    public String goods_name;//商品名字
    public String goods_price;//商品价格
    public boolean isCheck;
}
