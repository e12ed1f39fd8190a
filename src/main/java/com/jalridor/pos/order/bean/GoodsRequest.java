package com.jalridor.pos.order.bean;

/**
 * Goods query request that adds POS, category and language fields to SomeRequest.
 */
public class GoodsRequest extends SomeRequest {
	public int pos_id;
	public int pos_cate_id;
	public int is_language;
}
