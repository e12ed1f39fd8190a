/*
 * Request and response shapes for adding a tag remark: the request carries user, store, a type
 * string, tag text and goods id, and the response, built on BaseResponse, returns two tag lists.
 */
package com.jalridor.pos.order.bean;

import com.jalridor.pos.manage.bean.BaseResponse;

import java.util.List;

public class TangshiInsertTagRemark {

    public static class TangshiInsertTagRemarkRequest {
        /**
         * 用户id
         */
        public String userid;
        /**
         * 商户id
         */
        public int stores_id;
        public String type;
        public String tag;
        public int goods_id;
    }

    public static class TangshiInsertTagRemarkResponse extends BaseResponse {
        public List<TangShiTag> tangshi_stores_tag;
        public List<TangShiTag> tangshi_tag;
    }

}
