/*
 * Holds one page of online orders as plain public fields: a status and message, paging values and
 * a list of OnlineOrderBean records. Each order nests a delivery address (Geoloc), buyer data
 * (OrderUser with User and DeliveryPoint), ywmoney entries (Coupon) and three item lists of
 * OnLineGoods. Each OnLineGoods nests attributes (GoodsAttr), set-meal components
 * (InnerOnLineGoods) and dispatch details (Storedispatch). No class here has methods, so all
 * values are read and written directly. The nested classes are non-static inner classes, so each
 * instance belongs to an enclosing OnlineOrderResponse object.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:线上订单 Response
 */
public class OnlineOrderResponse extends ClosePosRequestF{
    public int status;
    public String msg;
    /**
     * firstRow and listRows describe the paging window, read alongside count; nothing in these
     * classes ties the size of list to either value.
     */
    public int firstRow;
    public int listRows;
    public int count;
    /**
     * Reference fields such as this list default to null, not to an empty list, when never
     * assigned, so check for null before iterating.
     */
    public ArrayList<OnlineOrderBean> list;

    /**
     * One online order: amounts are doubles, and the several status codes are ints whose values
     * are not defined here.
     */
    public class OnlineOrderBean {
        public int store_id;
        public String storeorder_id;
        public String storeorder_sn;
        public String parent_order_sn;
        /**
         * parent_order_id is an int here, while OrderHistoryResponse.OrderBean keeps
         * parent_order_id as a String, so copying between them needs conversion.
         */
        public int parent_order_id;
        public String pay_success_date;
        public String enterdate;
        public String order_mark;
        public String detail_status;
        public int order_status;
        public int pay_status;
        public int settle_status;
        public int shipping_status;
        public int isdeliverypoint;
        public int pay_id;
        public String tplpay_name;
        public String shipping_name;
        public String shipping_id;
        public double yunfei;
        public double base_price;
        public double org_price;
        public double check_price;
        public double usedaccountmoney;
        public double total_price;
        public double yhMoney;
        public String priceSymbol;
        public int deliverypointid;
        public int print_count;
        public String buyer_vip_name;
        public int ywmoney_count;
        public Geoloc geoloc;
        /**
         * unSendItems, sendedItems and items are three separate lists of the same OnLineGoods
         * type; no code here derives one list from another.
         */
        public ArrayList<OnLineGoods> unSendItems;
        public ArrayList<OnLineGoods> sendedItems;
        public OrderUser orderUser;
        public ArrayList<Coupon> ywmoney;
        public ArrayList<OnLineGoods> items;
        public int wait_num;

        /**
         * These sit beside the nested geoloc object, which has its own uuid and geoloc_id; nothing
         * here keeps the two copies in step.
         */
        public String geoloc_uuid;
        public int geoloc_id;

        /**
         * This is the only field in the class with an initialiser, so every new instance starts
         * with it false.
         */
        public boolean isOpen = false;
    }

    /**
     * Phone numbers are split into country code, area code, number and extension parts, all kept
     * as strings, so leading zeros are not lost.
     */
    public class Geoloc {
        public String address;
        public String contact_name;
        public String l_countrycode;
        public String l_areacode;
        public String l_number;
        public String m_countrycode;
        public String m_number;
        public String e_mail;
        public int city_id;
        public String locfullname;
        public int district_id;
        public String l_ext;
        public int geo_type;
        public String zip_code;
        public String street_name;
        public int geoloc_id;
        public int province_id;
        public String uuid;

    }

    /**
     * One order line; the set-meal fields (is_set_meal, set_meal_rule_*, set_meal_list) describe a
     * bundle whose components are InnerOnLineGoods entries.
     */
    public class OnLineGoods{
        public int set_meal_goods_itemid;
        public int promotion_itemid;
        public ArrayList<GoodsAttr> itemattr;
        public int goods_id;
        public int set_meal_rule_select_min;
        public int is_set_meal;
        public double base_price;
        public int set_meal_rule_select_max;
        public int set_meal_goods_id;
        public int storeorder_id;
        public String storeorder_sn;
        public String unitname;
        public String c_conignee_id;
        public int price_status;
        public int storeorder_item_id;
        public int order_item_id;
        public int sale_unit;
        public double goods_price;
        public double set_meal_base_price;
        /**
         * Typed Object, so it holds whatever value type was assigned; check the runtime type
         * before casting, as with set_meal_flag.
         */
        public Object defect_num;
        public int set_meal_rule_id;
        public int set_meal_rule_itemid;
        public String set_meal_rule_name;
        public ArrayList<InnerOnLineGoods> set_meal_list;
        public String order_mark;
        public int order_itemid;
        public String share_fcode_info;
        public String share_fcode;
        public Object set_meal_flag;
        public String priceSymbol;
        public int goods_gallery_id;
        public String pay_success_date;
        public String enterdate;
        /**
         * order_status and org_price are Strings here, while OnlineOrderBean holds them as int and
         * double, so values moved between the two need parsing.
         */
        public String order_status;
        public String org_price;
        public String buy_type;
        public double set_meal_total_price;
        public String org_curr_id;
        public String goods_name;
        public String unittype;
        public String goods_brief;
        public int base_curr_id;
        public String receive_date;

        /**
         * attrStr is a plain string next to the structured itemattr list; nothing here builds one
         * from the other.
         */
        public String attrStr;
        public int goods_item_id;
        public int goods_qty;
        public double total_price;
        public int i;
        public String goods_sn;
        public int buyer_id;
        public int item_goods_gallery_id;
        public String send_date;
        public int hw_freight;
        public int pos_buyer_type;
        /**
         * Both the nested storedispatch object and its storedispatch_id are kept; neither is
         * filled from the other here.
         */
        public Storedispatch storedispatch;
        public int storedispatch_id;
    }

    //配送信息
    public class Storedispatch{
        /**
         * All three dispatch values are strings, and any of them may be null when not set.
         */
        public String shipping_name;
        public String storemgr_rmk;
        public String courier_serial;
    }

    /**
     * Carries the same set_meal_* id fields as OnLineGoods, which is what lets a component be
     * matched to its set-meal line.
     */
    public class InnerOnLineGoods{
        public int set_meal_goods_id;
        public int set_meal_rule_itemid;
        public int set_meal_goods_itemid;
        public int is_set_meal;
        public int goods_id;
        public int goods_item_id;
        public String goods_name;
        public String unitname;
        public double base_price;
        public Object set_meal_flag;
        public double goods_price;
        public double total_price;
        public double smi_base_price;
        public int goods_qty;
    }

    /**
     * Links a buyer id and delivery point id to the delivery point details (d_e_info) and a User
     * with two name fields.
     */
    public class OrderUser{
        public int buyer_id;
        public int deliverypointid;
        public DeliveryPoint d_e_info;
        public User user;
    }

    public class User{
        public String username;
        public String publishedname;
    }

    public class Coupon{
        public double yw_deduct_amt;
        public String goods_name;
    }

    /**
     * Unlike Geoloc, the phone parts here are typed Object, so their runtime type must be checked
     * before use.
     */
    public class DeliveryPoint{
        public int id;
        public int geoloc_id;
        public String geo_name;
        public String contact;
        public String openhour;
        public String geoloc_uuid;
        public String address;
        public Object l_areacode;
        public Object l_number;
        public Object m_number;


    }

    /**
     * One chosen attribute value of an item, with its numeric id and display strings.
     */
    public class GoodsAttr{
        public String sub_attrname;
        public String attr_value;
        public int attr_value_id;
    }
}
