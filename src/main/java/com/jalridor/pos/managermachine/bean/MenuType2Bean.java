/*
 * One entry of a categorised menu section, holding a category, price, item name, description and a
 * selection flag.
 */
package com.jalridor.pos.managermachine.bean;

public class MenuType2Bean {
    public boolean isCheck;
    public String goods_meal_name;//类别名称
    public String goods_price;//类别价钱
    public String goods_menu_name;//商品名称
    public String goods_explain;//菜品描述
}
