/*
 * Flavor tag holding its caption text and two boolean flags.
 */
package com.jalridor.pos.order.bean;

public class TangShiTag {
	/**
	 * 口味
	 */
	public String tagcaption;
	
	public boolean sys;
	
	public boolean isSelect;
	
}
