package com.jalridor.pos.dine.dinebean;

/**
 * 扫码搜索二维码接口
 *<p>
 * 接口名称：
 * pos-api.php?m=SearchQRFlagItem
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : "1",
 *  "type" : 1, //  type:[1=台位号搜索；2=qrToken搜索；3=货号搜索；4=商品名称搜索]
 *  "table_flag_sn":"281",
 * };
 */
public class SearchDineBean {

    /**
     * 1 = table number, 2 = qrToken, 3 = item number, 4 = goods name search.
     */
    public int type;
    public int stores_id;
    public String table_flag_sn;

}
