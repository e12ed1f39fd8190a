/*
 * A goods category cached through ORMLite, with a name for each language, a display image and
 * background color, and the store and cover it belongs to.
 */
package com.jalridor.pos.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.GoodsCategoryDaoImpl;

@DatabaseTable(daoClass = GoodsCategoryDaoImpl.class)
public class GoodsCategoryBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int pos_cate_id;
    @DatabaseField
    public String cate_name;
    @DatabaseField
    public String en_cate_name;
	@DatabaseField
	public String zh_hk_cate_name;
	@DatabaseField
	public String zh_cn_cate_name;
    @DatabaseField
    public String img;
    @DatabaseField
    public String background_color;
    /**
     * Defaults to 1, so a category reads 1 unless the loaded data sets another value.
     */
    @DatabaseField
    public int pos_isactive = 1;
	@DatabaseField
	public int stores_id;//分店id
	@DatabaseField
	public int cover_collect_id;//封面collect_id


    /**
     * Shows only the category id and the default name, leaving out the per-language names.
     */
    @Override
    public String toString() {
        return "GoodsCategoryBean{" +
                "pos_cate_id=" + pos_cate_id +
                ", cate_name='" + cate_name + '\'' +
                '}';
    }
}
