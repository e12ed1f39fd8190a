/*
 * One menu row whose name and price share a single string, plus a selection flag.
 */
package com.jalridor.pos.managermachine.bean;

public class MenuType3NomalBean {
    public String goods_name_and_price;//商品名称和价格
    public boolean isCheck;
}
