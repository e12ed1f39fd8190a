/*
 * Query fields for a dform lookup, with typeid defaulting to 1.
 */
package com.jalridor.pos.vendingmachine.bean;

public class DformGetRequest {
	public String dform_id;
	public String store_id;
	public String project_id;
	public String search_type;
	public String search_part;

	public int typeid = 1;
}
