/*
 * A menu goods item as loaded from the server and cached through ORMLite, also reused as the
 * working object for cart lines and set-meal choices. Annotated fields are columns, including the
 * per-language names, category, prices and tag id strings. The cart, selection and weighing fields
 * are not, and they read back as their defaults after a load. The tag id strings are stored while
 * the matching TangShiTag lists are not, so the two forms sit side by side.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.GoodsDaoImpl;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(daoClass = GoodsDaoImpl.class)
public class GoodsBean {
    /**
     * Row key generated by ORMLite on insert, distinct from the server's goods_id.
     */
    @DatabaseField(generatedId = true)
    private int id;
	@DatabaseField
	public int stores_id;//分店id
    @DatabaseField
    public String goods_name;
	@DatabaseField 
	public String zh_hk_goods_name;
	@DatabaseField 
	public String zh_cn_goods_name;
	@DatabaseField 
	public String en_goods_name;
    @DatabaseField
    public int goods_id;
	@DatabaseField
	public int g_gallery_id;
    @DatabaseField
    public double shop_price;//单价
	@DatabaseField
	public int c_r_id;//折扣卡id
	@DatabaseField
	public double cuxiao_price;//折扣价
    @DatabaseField
    public String img;//url
    @DatabaseField
    public String goods_sn;
    @DatabaseField
    public int goods_itemid;//goods item id 商品规格id，系列商品需要传
    @DatabaseField
    public int pos_cate_id;
	@DatabaseField
	public String goods_spec;
	@DatabaseField
	public String goods_remarks;
	@DatabaseField
	public int vending_status;
	@DatabaseField
	public String goods_brief;
	@DatabaseField
	public String goods_desc;
    
    //购物车相关字段
    public String goods_uuid;
	public int buyer_id;
	public String buyer_username;
	public int cart_id;
	public int cartstatus_id;
	public String update_time;
	public ArrayList<String> tag_arr;
    /**
     * count is a double, unlike the int goods_qty below, so fractional quantities fit here.
     */
    public double count;

    public String unitname;
    

    public boolean isSelected;


    @DatabaseField
    public int is_set_meal;
    @DatabaseField
    public String print_pos_id_str;
    @DatabaseField
    public int isuseattributes;//1有规格，0否
 	public double base_price;
	public double total_price;
	@DatabaseField
	public double rent_price;//开天窗的价格
	@DatabaseField
	public String sale_unit_name;//销售单位
	@DatabaseField
	public int sale_unit;//销售单位主键
	@DatabaseField
	public String cate_name;//分类名称
	public List<GoodsAttrBean> attrlist;
	public List<DietTypeBean> sm_rule;
	/**
	 * Defaults to 1, so it reads 1 unless the loaded data sets another value.
	 */
	@DatabaseField
	public int isactive = 1;

	
	public int table_id;
	public int sell_status;
	public String transfer_kitchen_time;
	public long set_meal_flag;
	public boolean isShowDetails;	
	@DatabaseField
	public String tangshi_tag_str;//菜名标签id 1,2（多个用逗号拼接）
	public List<TangShiTag> tangshi_tag;//数据库里面没有保存，点套餐时才会填写，请求接口会用到
	@DatabaseField
	public String tangshi_stores_tag_str;//菜系标签id 1,2（多个用逗号拼接）
	public List<TangShiTag> tangshi_stores_tag;//数据库里面没有保存，点套餐时才会填写，请求接口会用到
	
	public List<AttrGoodsBean> item_list;
	public int select_max;//套餐可以选择的总数，同时套餐的规则 min-max  
	/**
	 * Both weight fields start at 0 and are not columns here, so they are lost on reload.
	 */
	public double weightqty = 0;
	public double weightprc = 0;
    @DatabaseField
    public int is_weigh;//是 1,否 0，是否按重量



	/*是否修改过规格的价格 is_pos_change_price  1 是0 否*/
	@DatabaseField
	public int is_pos_change_price = 0;

	public String json_tag_all;//标签JSON格式字符串

	//已选择的字段，用于管理规格套餐，用于米饭类套餐是否已选择
	public String strSelected;

	/**
	 * Counts picks made so far when a set meal allows several; it starts at 0 and is compared
	 * against the rule bounds by the code that fills it.
	 */
	public int selectMealItemCount = 0;//选择多项时已选择的数量

	public double priceChange = 0;//选择套餐时修改的规格价格

	//选择多项套餐的时候，需要满足的最少选择数量
	public int selectMin = 0;

	public double priceSelected = 0D;

	/**
	 * goods_qty and goods_qtyTemp are ints that start at 0 and are not stored.
	 */
	public int goods_qty = 0;
	public int goods_qtyTemp = 0;

	/*克数*/
	public int weightG;

	public String set_meal_rule_name;//节点名称

	@Override
	public String toString() {
		return "GoodsBean{" +
				"goods_id=" + goods_id +
				", goods_name='" + goods_name + '\'' +
				'}';
	}
}
