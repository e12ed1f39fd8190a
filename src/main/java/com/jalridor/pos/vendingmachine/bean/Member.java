/*
 * A person entry with ids, store and project names, completion state and display fields. alItems
 * lets one Member hold child Members, so lists of them can form a tree.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Member implements Serializable {
	/**
	 * Prints identity and store fields but leaves out userid, type, flag_push, the selection flags
	 * and alItems, so nested members are not printed.
	 */
	@Override
	public String toString() {
		return "Member{" +
				"id_user=" + id_user +
				", scopeid=" + scopeid +
				", isadmin=" + isadmin +
				", stores_id='" + stores_id + '\'' +
				", project_id='" + project_id + '\'' +
				", stores_rmk_name='" + stores_rmk_name + '\'' +
				", completed=" + completed +
				", completed_date='" + completed_date + '\'' +
				", viewUserName='" + viewUserName + '\'' +
				", icon='" + icon + '\'' +
				", stores_name='" + stores_name + '\'' +
				", project_name='" + project_name + '\'' +
				'}';
	}

	public String id_user;
	public String scopeid;
	public String userid;
	public int isadmin;
	public String stores_id;
	public String project_id;
	public String stores_rmk_name;
	public int completed;
	public String completed_date;
	public String viewUserName;
	public String icon;
	public String stores_name;
	public String project_name;
	public String type;
	public String project_icon;
	public String py_short;
	public boolean isExpand;
	public boolean isSelect;
	public String flag_push;
	/**
	 * Starts as an empty list, so children can be added to a new Member without a null check.
	 */
	public ArrayList<Member> alItems = new ArrayList<Member>();

}
