/*
 * Response for a list of matters, with outcome fields, a count, the Matter list and one
 * KeywordBean2. Matter bundles text, dates, people, keywords, a CollectResult.Item collection, the
 * last forum note and layout sizes.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MatterResponse {
	public int status;
	public String message;
	public boolean isSuccess;
	public int error;
	public int itemCount;
	public ArrayList<Matter> items;
	public KeywordBean2 keyword;

	public static class Matter {
		public String msubject;
		public String message_body;
		public ArrayList<String> urls;
		public String start_date;
		public String due_date;
		public String date_created;
		public String last_save_date;
		public String last_comment_date;
		public int completed;
		public int formdocid;
		public int workerid;
		public int appid;
		public int icompleted;
		public int wfstateseq;
		public ArrayList<Member> tagMembers;
		public ArrayList<Member> members;
		public Member me;
		public ArrayList<KeywordBean> keywords;
		public CollectResult.Item collections;
		public boolean muteStatus;
		public boolean favouriteCheck;
		public int itemWidth;
		public int itemHeight;
		public int itemWidth2;
		public int itemHeight2;
		public int itemWidthL;
		public int itemHeightL;
		public String wfcolor;
		public String userName;
		public String groupName;
		public String userIcon;
		public int bubbleText;
		public int commentCount;
		public int isadmin;
		public Wfforumnote last_wfforumnote;
		public String inputStr;
		public int tagId;
		/**
		 * Starts at OLD for every new Matter; the enum offers exactly three states, OLD, NEW and
		 * SAVED.
		 */
		public MatterStatus matterStatus = MatterStatus.OLD;
		public boolean isNew = false;

	}

	public enum MatterStatus {
		OLD,
		NEW,
		SAVED
	}

	/**
	 * Static and Serializable, so a note can be created and serialized without its Matter.
	 */
	public static class Wfforumnote implements Serializable {

		public int id;
		public String message;
		public int formdocid;
		public String userid;
		public String username;
		public String dateTime;
		public String userIcon;
		public String viewUserName;
	}

	/**
	 * Differs from KeywordBean. This one names its label keywordcaption and carries group and type
	 * ids, while KeywordBean uses tagcaption and links to a document through wfformdocid.
	 */
	public static class KeywordBean2 implements Serializable {
		public String keywordcaption;
		public int keywordtagid;
		public String project_id;
		public int groupid;
		public int tagtypeid;
		public int antuoruserid;
		public String wfcolor;
		public int isactive;
	}

	public static class KeywordBean implements Serializable {
		public String tagcaption;
		public int keywordtagid;
		public String wfcolor;
		public int tagdoctypeid;
		public int wfformdocid;
	}
}
