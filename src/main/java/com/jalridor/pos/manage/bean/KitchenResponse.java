/*
 * Paged response of kitchen orders. list holds KitchenBean orders; each has KitchenGoods lines,
 * and a line can carry InnerKitchenGoods children and GoodsAttr attributes. listRows, count and
 * firstRow describe the page. It extends ClosePosRequestF and inherits that class's members.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class KitchenResponse extends ClosePosRequestF{
    public String msg;
    public int status;
    public ArrayList<KitchenBean> list;

    public int listRows;
    public int count;
    public int firstRow;
    /**
     * KitchenBean and the other nested types are inner classes, not static ones, so creating one
     * directly in Java needs an enclosing KitchenResponse instance.
     */
    public class KitchenBean{
        public int wait_num;
        public String parent_order_sn;
        public String pay_success_date;
        public String pos_id;
        public String pos_name;
        public int is_printed;
        public int print_count;
        public String storeorder_id;
        public String order_mark;
        public String store_id;
        public int pos_cashier_userid;
        public String cashier_username;
        public String buyer_vip_name;
        public ArrayList<KitchenGoods> list;

    }

    public class KitchenGoods{
        public int is_set_meal;
        public int set_meal_goods_id;
        /**
         * can_print is an int here, while KitchenGoodsNew and InnerKitchenGoodsNew hold it as a
         * String, so copying between them needs a conversion.
         */
        public int can_print;
        public int goods_id;
        public String goods_name;
        public String taocan_name;
        public int goods_qty;
        public ArrayList<GoodsAttr> itemattr;
        public ArrayList<InnerKitchenGoods> son_list;
        public double goods_price;
    }

    public class InnerKitchenGoods{
        public int can_print;
        public int goods_id;
        public int set_meal_goods_id;
        public String goods_name;
        public String taocan_name;
        public int goods_qty;
        public ArrayList<GoodsAttr> itemattr;
        public double goods_price;
    }

    public class GoodsAttr{
        public String attr_value;
        public int attr_value_id;
        public String sub_attrname;
    }
}
