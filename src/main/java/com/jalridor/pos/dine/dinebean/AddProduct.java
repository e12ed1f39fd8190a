/*
 * Request and response shapes for adding goods to a table's cart. The request carries user, store,
 * buyer, table flag, goods type and uuid, plus a list of cart goods. The response returns the new
 * cart id, the per-goods cart ids, the resulting cart item and the card deduction totals.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

public class AddProduct {
    public static class AddProductRequest {
        public String userid;
        public int stores_id;
        public int goods_type;
        public String goods_uuid;
        public int buyer_id;
        public ArrayList<CreateOrderRequest.CartGoods> list;//商品信息集合
        public int table_flag;
    }

    public static class AddProductResponse extends BaseResponse {
        public String success_date;//string ,服务器最新时间。年月日时分秒的拼接字符串。如：20170612171425。
        public int cart_id; //int ，购物车的自增ID。全单位唯一。
        public ArrayList<GoodsCartId> cart_id_arr;//购物车id 数组
        public LocalCartBean cart_list;// LocalCartBean 对应 购物车item 数据

        public double card_price_all;//	卡扣除的金额总数
        public ArrayList<CartDetails.MyCardBean> card_arr;//卡信息数组

    }
}
