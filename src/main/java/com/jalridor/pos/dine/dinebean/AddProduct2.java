/*
 * Request and response for adding goods to an existing cart line. Unlike AddProduct, the request
 * carries goods_qty and cart_id and has no goods_type. The response adds goods_uuid, the old uuid
 * that already held the same goods, and uuid, the latest one issued, so a caller tracking lines by
 * uuid can swap the old value for the new one.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

//整单单商品加菜接口

public class AddProduct2 {
    public static class AddProductRequest {
        public String userid;
        public int stores_id;
        public int goods_qty;//商品数量。大于等于0的整数。
        public String goods_uuid; //商品uuid
        public int cart_id;
        public int buyer_id;
        public ArrayList<CreateOrderRequest.CartGoods> list;//商品信息集合
        public int table_flag;
    }

    public static class AddProductResponse extends BaseResponse {
        public String success_date;//string ,服务器最新时间。年月日时分秒的拼接字符串。如：20170612171425。
        public int cart_id; //int ，购物车的自增ID。全单位唯一。
        public ArrayList<GoodsCartId> cart_id_arr;//购物车id 数组
        public LocalCartBean cart_list;// LocalCartBean 对应 购物车item 数据

        public String goods_uuid;//旧的拥有相同商品的UUID
        public String uuid; //获取系统最新的UUID

        public double card_price_all;//	卡扣除的金额总数
        public ArrayList<CartDetails.MyCardBean> card_arr;//卡信息数组

    }
}
