/*
 * Request to remove cart lines from a table by their string cart ids, with a response that returns
 * the recalculated card deductions.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.ArrayList;

public class DeleteProduct {
    public static class DeleteProductRequest {
        public String userid;
        public int pos_id ;
        public int stores_id;
        public int table_flag;
        public ArrayList<String> cart_id_arr;//String ，购物车id 数组
    }

    public static class DeleteProductResponse extends BaseResponse {
        public ArrayList<CartDetails.MyCardBean> card_arr;//卡信息数组
        public double card_price_all;//	卡扣除的金额总数
        /**
         * Package-private, unlike the other fields here, so code outside this package cannot read
         * it directly.
         */
        double all_total_price; //原货币应付总金额（包括服务费  : Decimal
    }
}
