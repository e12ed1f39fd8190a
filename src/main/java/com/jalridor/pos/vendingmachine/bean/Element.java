/*
 * One collection element with ids, text fields, file metadata and URLs. CollectResult.Item and the
 * Collections_T classes keep lists of it, and only toString has behavior.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;

public class Element implements Serializable {
	/**
	 * Omits creatorname and thumbnails. geoloc and thumbTimeIndex are Objects and print through
	 * their own toString, or as null.
	 */
	@Override
	public String toString() {
		return "Element{" +
				"id=" + id +
				", collect_id=" + collect_id +
				", sortorder=" + sortorder +
				", creatoruserid=" + creatoruserid +
				", subject='" + subject + '\'' +
				", messagebody='" + messagebody + '\'' +
				", wfemltableid=" + wfemltableid +
				", geoloc=" + geoloc +
				", geoname='" + geoname + '\'' +
				", enterdate='" + enterdate + '\'' +
				", deleted=" + deleted +
				", elem_sn='" + elem_sn + '\'' +
				", wffilename='" + wffilename + '\'' +
				", wfextension='" + wfextension + '\'' +
				", wfsize=" + wfsize +
				", fileSn='" + fileSn + '\'' +
				", picwidth='" + picwidth + '\'' +
				", picheight='" + picheight + '\'' +
				", thumbTimeIndex=" + thumbTimeIndex +
				", wfeml_url='" + wfeml_url + '\'' +
				", url='" + url + '\'' +
				", videourl='" + videourl + '\'' +
				'}';
	}

	public int id;
	public int collect_id;
	public int sortorder;
	public int creatoruserid;
	public String creatorname;
	public String subject;
	public String messagebody;
	public int wfemltableid;
	public Object geoloc;
	public String geoname;
	public String enterdate;
	public int deleted;
	public String elem_sn;
	public String wffilename;
	public String wfextension;
	public int wfsize;
	public String fileSn;
	/**
	 * picwidth and picheight are Strings, not numbers, so callers must parse them before any
	 * arithmetic.
	 */
	public String picwidth;
	public String picheight;
	public String thumbnails;
	public Object thumbTimeIndex;
	public String wfeml_url;
	public String url;
	public String videourl;
}
