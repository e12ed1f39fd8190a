/*
 * A tag's field definition. Its fixed serialVersionUID keeps serialized data readable as long as
 * the class shape stays compatible.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;

public class TagFields implements Serializable {
	private static final long serialVersionUID = -5683263445555566L;

	public int id;
	public String tagid;
	public String field_name;
	public String field_col;
	public String caption;
	public String field_no;
	public String userid;
}
