/*
 * Request to change the taste tags of one cart line, identified by cart_id. It also sends the
 * weighed quantity and price, and a base price that depends on type.
 */
package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

public class EditGoodsFlavor {
    public static class EditGoodsFlavorRequest {
        //编辑商品口味
        public int cart_id;
        public String userid;
        public int stores_id;
        public double weightqty; //称重后的数量
        public double weightprc; //称重价格
        public double base_price; //根据type来决定是不是传递。 选填
        public ArrayList<String> tag_arr; // 口味数组
    }
}
