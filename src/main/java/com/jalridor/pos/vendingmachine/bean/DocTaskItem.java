/*
 * Flattened record of one task document for display. It combines text, dates, people lists, tag
 * data, keyword entries and a CollectResult.Item collection, plus layout sizes and state flags. It
 * reuses Member, TagFields, MatterResponse.KeywordBean and CollectResult.Item rather than defining
 * its own. Only toString has behavior.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DocTaskItem implements Serializable {

	public String message_body;
	public int formdocid;
	public Member me;
	public Member creator;
	public ArrayList<String> urls;
	public ArrayList<TagFields> tagFields;

	public String date_created;
	public String changedate;
	public String last_save_date;
	public int deleted;

	public String fav_id;

	public ArrayList<Member> executes;
	public ArrayList<Member> members;
	public ArrayList<Member> ccs;
	public ArrayList<Member> tagMembers;
	public ArrayList<MatterResponse.KeywordBean> keywords;

	/**
	 * Three width and height pairs are kept side by side; nothing here derives one pair from
	 * another.
	 */
	public int itemWidth;
	public int itemHeight;
	public int itemWidth2;
	public int itemHeight2;
	public int itemWidthL;
	public int itemHeightL;

	public int commentCount;

	public int isadmin;

	public int bubbleText;

	public String msubject;
	public int completed;

	public String userName;

	public String percentcomplete;

	public String start_date;

	public CollectResult.Item collections;
	public int completedCount = 0;

	public String groupName;

	public int appid;
	public String due_date;
	public boolean muteStatus;

	public String userIcon;
	public String wfcolor;
	public int wfstateseq;
	public int workerid;
	public int workergroupid;
	public int sendtype;

	public boolean favouriteCheck;
	/**
	 * Defaults to true, unlike the other booleans here, which start false.
	 */
	public boolean isInvisiable = true;

	public ArrayList<String> doIds;
	public int keywordtagid;
	public String project_name;

	public String end_date;
	public String alert_date;
	public String UserIntField2;
	public int UserIntField5;
	public int UserIntField6;
	public int UserIntField9;
	public String UserVarcharField1;
	public String UserDtField1;
	public int icompleted;
	public int sec_taken;
    public String sender_project_name;

	/**
	 * Prints only ids, state and favourite fields. The quote closing fav_id sits at the start of
	 * the next literal, so output reads fav_id='x', sec_taken=5.
	 */
	@Override
	public String toString() {
		return "DocTaskItem{" +
				"formdocid=" + formdocid +
				", workerid=" + workerid +
				", wfstateseq=" + wfstateseq +
				", completed=" + completed +
				", workergroupid=" + workergroupid +
				", favouriteCheck=" + favouriteCheck +
				", fav_id='" + fav_id +
				"', sec_taken=" + sec_taken +
				'}';
	}
}
