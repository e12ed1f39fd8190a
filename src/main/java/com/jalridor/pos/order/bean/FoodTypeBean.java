/*
 * A goods entry used inside set meals and the cart, persisted through ORMLite for its annotated
 * fields only. Cart-side fields such as goods_uuid, total_price, goods_qty and table_id are not
 * annotated, so they are never stored. priceSelected, strSelected, waitCall and rule_list_gather
 * are also in-memory only and read back as their defaults after a load.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.FoodTypeDaoImpl;

import java.util.List;

@DatabaseTable(daoClass = FoodTypeDaoImpl.class)
public class FoodTypeBean {
	/**
	 * Row key generated by ORMLite on insert, separate from the server's goods_id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
    @DatabaseField
    public String goods_name;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int goods_gallery_id;
    @DatabaseField
    public double shop_price;//单价
    @DatabaseField
    public String img;
    @DatabaseField
    public String goods_sn;
    public int isactive;//0否，1是
    @DatabaseField
    public int count = 0;//默认当前管理器元数据使用，购物车不会使用这个字段
    public boolean isSelected;
    @DatabaseField
    public int goods_itemid;//goods item id 商品规格id，系列商品需要传
    
    //购物车相关字段
    public String goods_uuid;
    public int cartstatus_id;
    public double total_price;
    public int buyer_id;
    public String buyer_username;
    /**
     * goods_qty is a double while count is an int, so a cart quantity can be fractional even
     * though the stored count cannot.
     */
    public double goods_qty;
    @DatabaseField
    public int cart_id;
    public int table_id;
    public String transfer_kitchen_time;
    public String unitname;
    public int sell_status;


    @DatabaseField
    public int is_set_meal;
    /**
     * set_meal_flag is a long and is not a column here, so it is 0 after a database load.
     */
    public long set_meal_flag;
    @DatabaseField
    public String print_pos_id_str;
    @DatabaseField
    public int isuseattributes;//1有规格，0否
    public double priceSelected = 0D;//套餐时选择规格的价格
    public String str_specification;
    @DatabaseField
    public int set_meal_rule_id;//套餐rule id，修改套餐时需要传
    @DatabaseField
    public int set_meal_goods_id;//套餐商品goods id，修改套餐时需要传
    @DatabaseField
    public int set_meal_rule_itemid;//套餐规则商品规格id，套餐规则有可能是系列商品，所以是商品规格id
    @DatabaseField
    public int isdefault;
    @DatabaseField
    public double rent_price;//开天窗的价格
	@DatabaseField
	public String sale_unit_name;//销售单位
	@DatabaseField
	public int sale_unit;//销售单位主键
 	public double base_price;
	public String strSelected="";//用于规格分组，数据库里面没有保存，所以保存时为空
	@DatabaseField
	public String page_num;//页码
	@DatabaseField
	public int force_new_page;
	public boolean waitCall;//是否是等叫套餐，如果是，当前套餐下的子项用
	public List<DietTypeBean> rule_list_gather;//重组后的套餐数据，menu 副单使用

	public int is_print;//是否打印
	@DatabaseField
	public int is_weigh;//是 1,否 0，是否按重量

	/**
	 * Lists only the ids, price, count and name, which is enough to tell entries apart when
	 * printed.
	 */
	@Override
	public String toString() {
		return "FoodTypeBean{" +
				", goods_id=" + goods_id +
				", goods_itemid=" + goods_itemid +
				", shop_price=" + shop_price +
				", count=" + count +
				", goods_name='" + goods_name + '\'' +
				'}';
	}
}
