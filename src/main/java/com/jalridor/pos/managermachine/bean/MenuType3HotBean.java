/*
 * One menu row holding an item name with separate hot and cold prices, plus a selection flag.
 */
package com.jalridor.pos.managermachine.bean;

public class MenuType3HotBean {
    public String goods_name;//商品名称
    public String goods_hot_price;//热菜价格
    public String goods_cool_price;//冷菜价格
    public boolean isCheck;
}
