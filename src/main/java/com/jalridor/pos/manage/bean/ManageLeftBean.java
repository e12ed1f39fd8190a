/*
 * One item of the management left menu. It pairs a display name with a LeftItemType that says
 * which screen the item stands for, and a selected flag. The constructor sets all three fields.
 */
package com.jalridor.pos.manage.bean;

public class ManageLeftBean {
    public String name;
    public boolean isSelected;
    public LeftItemType type;
    public ManageLeftBean(String name, LeftItemType type, boolean isSelected){
        this.name = name;
        this.type = type;
        this.isSelected = isSelected;
    }
    public enum LeftItemType{
        TYPE_LIST,
        TYPE_UPDATE,
        TYPE_CONVERSATION_LIST,
        TYPE_ORDER_LIST,
        TYPE_LOCAL_ORDER_LIST,
        TYPE_ORDER_REFOUNDS,
        TYPE_STORE_MANAGE,
        TYPE_ONLINE,
        TYPE_KITCHEN,
        TYPE_EDIT_MENU,
        TYPE_WEIGH,
        TYPE_ASSOCIATE_MEMBER,
        TYPE_MEMBER_MANAGE,
        TYPE_GET_DISCOUNTS
    }
}
