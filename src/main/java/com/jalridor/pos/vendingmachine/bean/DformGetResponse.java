/*
 * Describes a dform lookup response: outcome fields, paging counters, and either a list of items
 * or a single item. Each Item bundles display settings, a collection and a device session. Only
 * Item is static; Session, Collections_T and User_input_json are inner classes, so each instance
 * needs an enclosing DformGetResponse to be created. The type holds data only and has no methods.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DformGetResponse {
	public boolean isSuccess;
	public String message;
	public int status;

	/**
	 * Both a list and a single Item exist, and nothing here keeps them consistent, so callers must
	 * check whichever one the response filled.
	 */
	public List<Item> items;
	public Item item;

	/**
	 * Paging counters are stored as received and are not checked against the size of items.
	 */
	public int error;
	public int itemCount;
	public int itemIndexMin;
	public int itemIndexMax;

	public static class Item implements Serializable {
		public String dform_id;
		public String collect_id;
		public String view_name;
		public String dform_name;
		public String dform_sn;
		public String dform_send;
		public String rmk;

		public User_input_json user_input_json;

		public String project_id;
		public String store_id;
		public String sortorder;

		public String isactive;
		public String isdeleted;
		public String master_doc_id;
		public String share_url;
		public String playduration;

		/**
		 * typeid is an int here but a String in DformPlayListGetResponse.Item, so values cannot be
		 * copied between the two without conversion.
		 */
		public int typeid;
		public String stores_name;
		public String project_name;
		public String memberappid;
		public int mutestatus;

		public String enterdate;
		public String enter_userid;
		public String enter_usersessionid;
		public String doctemplateid;
		public String docplaylist_Id;
		public String play_dform_id;

		/**
		 * Refers to the inner Collections_T below, not CollectResult.Item; its ids are Strings
		 * where CollectResult.Item uses ints.
		 */
		public Collections_T collections;
		public Session session;
		public int dform_status;
		public int alert_status;
		public String contenthtml;
		public String changeuser;
		public String changeuserid;

		public String changedate;
		public boolean isPlaylist;
		public String file_name;

		public String active_status;
		public String dformpage_name;
		public String dformpage_sn;

		public boolean isRecent;
	}

	public class Session implements Serializable {

		public String sessionid;
		public String uploaddate;
		public String sourceipaddr;
		public String userid;
		public String logindate;
		public String device_brand;
		public String device_id;

		public String project_id;
		public String store_id;
		public String wifi_name;
		public String last_refresh_time;

		public String densitydpi;
		public String heightpixels;
		public String widthpixels;
		public String scaleddensity;
		public String device_memory;
		public String appversion;

		public String port_number;
		public String dform_id;

	}

	public class Collections_T implements Serializable {

		public String collect_id;
		public String col_subject;
		public String col_body;
		public String creatoruserid;

		public String enterdate;
		public String wfemltableid;
		public String wfemltablesn;
		public String wfeml_url;

		public String elem_id;

		public ArrayList<Element> wfcollectelems;
	}

	public class User_input_json implements Serializable {

		public String bgcolor;
		public int width;

		public int height;
		public String device_name;
		public String device_type;

		public String bgimg;
		public String elem_id;
		public String wfemltableid;

	}
}
