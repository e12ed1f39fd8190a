/*
 * A set-meal rule node stored through ORMLite. Annotated fields become columns; the unannotated
 * lists, sell_status, the rule select bounds and isAccToRule live only in memory and come back
 * null, 0 or false after a database load. Each node carries its selection bounds, the chosen text,
 * price and count, and its candidate items as FoodTypeBean lists.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.DietTypeDaoImpl;

import java.util.ArrayList;

@DatabaseTable(daoClass = DietTypeDaoImpl.class)
public class DietTypeBean {
    /**
     * Row key generated by ORMLite on insert; being private, code outside the class cannot set it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public String set_meal_rule_name;//节点名称
    @DatabaseField
    public int select_min;//最小选择数量
    @DatabaseField
    public int select_max;//最大选择数量
    @DatabaseField
    public int goods_id;
    public int sell_status;
    @DatabaseField
    public int set_meal_rule_id;
    @DatabaseField
    public String page_num;//页码
    @DatabaseField
    public int sm_rule_count;
    @DatabaseField
    public int force_new_page;
    public ArrayList<FoodTypeBean> sm_rule_list;//套餐选择项
    public ArrayList<FoodTypeBean> item_list;
    public int set_meal_rule_select_max;
    public int set_meal_rule_select_min;
    @DatabaseField
    public String strSelected;

    @DatabaseField
    public double priceSelected = 0D;
    @DatabaseField
    public int selectCount = 0;

    public ArrayList<FoodTypeBean> set_meal_list_gather;//节点集合
    @DatabaseField
    public int is_gather;//是否集餐
    public boolean isAccToRule;//当前选择是否满足规则，线上点餐使用，减少重复调用方法

    /**
     * Prints only the selection state and the rule list, not the rule's name or ids.
     */
    @Override
    public String toString() {
        return "DietTypeBean{" +
                ", priceSelected=" + priceSelected +
                ", selectCount=" + selectCount +
                ", sm_rule_list=" + sm_rule_list +
                '}';
    }
}
