package com.jalridor.pos.order.bean;

import java.util.ArrayList;

/**
 * Response carrying the goods list along with a status, message, count and the
 * pos_member_rentprice flag.
 */
public class GoodsResponse{

    /**
     * status : 1
     * list : [{"goods_name":"菠菜腰果","goods_id":4,"goods_gallery_id":6,"shop_price":"588.0","goods_sn":"A07-C1","isactive":1,"count":1,"is_set_meal":0}]
     */

    public int status;
    public String msg;
    public int count;
    public ArrayList<GoodsBean> list;

	public int pos_member_rentprice;//表示是否开启point member商品，1 表示开启，0 表示未开启
}
