/*
 * Plain request body carrying a user id string and an integer store id.
 */
package com.jalridor.pos.order.bean;

public class SomeRequest {
	/**
	 * 用户id
	 */
	public String userid;
	/**
	 * 商户id
	 */
	public int stores_id;
}
