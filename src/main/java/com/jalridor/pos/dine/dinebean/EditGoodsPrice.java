/*
 * Request to set a new price on one cart line by cart_id, sent together with the weighed quantity
 * and weighed price.
 */
package com.jalridor.pos.dine.dinebean;

public class EditGoodsPrice {
    public static class EditGoodsPriceRequest {
        //在购物车中编辑商品价格
        public int cart_id;
        public String userid;
        public int stores_id;
        public double new_price; //确认按钮后：新价格 , 会员单价传递的0.使用此0日后的值
        public double weightqty; //称重后的数量
        public double weightprc; //称重价格
    }
}
