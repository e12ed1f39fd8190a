package com.jalridor.pos.manage.bean;

/**
 * One attribute value and its sub_attrname, both text, keyed by the numeric attr_value_id.
 */
public class GoodsAttrNew {

    /**
     * attr_value_id : 102
     * attr_value : 少辣
     * sub_attrname : 微辣
     */

    public int attr_value_id;
    public String attr_value;
    public String sub_attrname;
}
