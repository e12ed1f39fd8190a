/*
 * Models the pages of a dform, where each Items entry is one page. Its contenthtml holds an
 * element's type and media, a Style for placement, and Selectjson filter settings. Items,
 * Contenthtml, Selectjson and Style are all non-static inner classes, so creating any of them
 * needs an enclosing DformPageGetResponse. Fields are public and have no behavior.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.util.ArrayList;
import java.util.List;

public class DformPageGetResponse {
	public boolean isSuccess;
	public String message;
	public int status;

	public List<Items> items;

	public int error;
	public int itemCount;
	public int itemIndexMin;
	public int itemIndexMax;

	/**
	 * Despite the plural name, one instance is a single page; the list of pages lives in items.
	 */
	public class Items {
		public String dform_id;
		public int templatepage_id;
		public String dformpage_name;
		public String dformpage_sn;
		public String sortorder;
		public String enter_userid;
		public String enterdate;
		public String is_gotonextpage;
		public String is_submitform;

		public String next_pageid;

		public String docpage_Id;

		/**
		 * A structured object here, while DformGetResponse.Item keeps contenthtml as a plain
		 * String.
		 */
		public Contenthtml contenthtml;

	}

	public class Contenthtml {
		public String type;
		public String thumburl;
		public String setid;
		public String img;
		public String text;
		public String elem_id;

		public String wfemltableid;
		public String url;
		public String filename;

		public Style style;

		public Selectjson selectjson;

	}

	/**
	 * Has the same twenty fields, with the same names and types, as GetDocTodoListRequest_board,
	 * so values can be copied across field by field.
	 */
	public class Selectjson {
		public String search_type;
		public String search_duedate;
		public String order_type;
		public String date_type;

		public String view;
		public String search_keyword;
		public String keyword_is;

		public String worker_is;

		public int search_id_user;
		public ArrayList<String> workerids;
		public String sender_is;
		public ArrayList<String> senderids;
		public String tagid;
		public ArrayList<Integer> search_todo_status;
		public ArrayList<Integer> todo_status;
		public String todo_status_is;
		public String itemsLimit;
		public boolean limit;
		public String search_part;
		public String group_type;

	}

	/**
	 * top, left, width and height are ints while font_size is a float; no units are fixed here.
	 */
	public class Style {
		public int top;
		public int height;
		public String bgcolor;
		public String bgimg;
		public int left;
		public String elem_id;
		public List<String> font_style;

		public int width;

		public String color;

		public String padding;
		public String line_height;
		public float font_size;

		public String wfemltableid;

		public String list_right;
		public String list_left;
		public String border_color;
		public int border_width;
		public boolean transparent;
		public String transform;

	}
}
