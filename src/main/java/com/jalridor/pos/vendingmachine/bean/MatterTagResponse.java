/*
 * Response listing matter tags. Each MatterTag carries tag and group data plus client-side state
 * for two separate lists of matters, normal and archive, each with its own flags, counts and
 * loading marker.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;

public class MatterTagResponse {
	public int status;
	public String message;
	public boolean isSuccess;
	public int error;
	public int itemCount;
	public ArrayList<MatterTag> items;

	public static class MatterTag {
		public int keywordtagid;
		public int id;
		public String keywordcaption;
		public String formdocid;
		public String tagtypeid;
		public String sortorder;
		public String wfcolor;
		public String enterdate;
		public String changedate;
		public int isactive;
		public String userid;

		public String group_name;
		public String groupid;
		public String group_ico;
		public int color_int;
		public String project_name;
		public String project_ico;
		/**
		 * project_id is an int here, though other beans in this package keep it as a String.
		 */
		public int project_id ;
		public String selected;
		public String search_part;

		public int to_count;
		public String self_wfcolor;

		public boolean isSelected;
		public TodoGroup.JsonBean jsonBean;
		public int chatType;
		public boolean autoClick;

		public int mutestatus;
		public String authoruserid;


		/**
		 * The normal and archive sides mirror each other: flags and loading markers start false,
		 * local counts start at zero, and both matter lists stay null until assigned.
		 */
		public boolean flag_normal = false;
		public boolean flag_archive = false;
		public boolean showAddFiledView = false;
		public int itemCount_server_normal;
		public int itemCount_server_archive;
		public boolean isLoading_normal = false;
		public boolean isLoading_archive = false;
		public int itemCount_normal = 0;
		public int itemCount_archive = 0;
		public ArrayList<MatterResponse.Matter> matters_normal;
		public ArrayList<MatterResponse.Matter> matters_archive;
	}
}
