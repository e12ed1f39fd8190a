/*
 * Count, name and integer type describing one kind of voucher.
 */
package com.jalridor.pos.order.bean;

public class VoucherType {
	/**
	 * 数量
	 */
	public int count;
	
	/**
	 * 名称
	 */
	public String name;
	
	/**
	 * 类型
	 */
	public int type;
}
