/*
 * Request body naming a user, a store and a table by integer id.
 */
package com.jalridor.pos.order.bean;

public class TangshiCancelRequest {
	/**
	 * 用户id
	 */
	public String userid;
	/**
	 * 商户id
	 */
	public int stores_id;
	/**
	 * 台号id
	 */
	public int table_flag;
}
