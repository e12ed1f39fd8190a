/*
 * Names the dform whose pages are requested; it carries only dform_id.
 */
package com.jalridor.pos.vendingmachine.bean;

public class DformPageGetRequest {
	public String dform_id;
}
