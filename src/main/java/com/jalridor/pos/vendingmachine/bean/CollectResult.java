/*
 * Result of a collection request: status, isSuccess and message report the outcome, and item holds
 * the collection with its two Element lists. All members are public fields, and only the toString
 * methods add behavior. Item is static, so DocTaskItem and MatterResponse.Matter reuse it on its
 * own.
 */
package com.jalridor.pos.vendingmachine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectResult implements Serializable {
	@Override
	public String toString() {
		return "CollectResult [status=" + status + ", isSuccess=" + isSuccess
				+ ", message=" + message + ", item=" + item + "]";
	}

	public int status;
	public boolean isSuccess;
	public String message;
	/**
	 * Starts as an empty Item so reads on a new result do not hit null; the Item's two lists stay
	 * null until set.
	 */
	public Item item = new Item();
	public static class Item implements Serializable {
		@Override
		public String toString() {
			return "Item{" +
					"collect_id=" + collect_id +
					", col_subject='" + col_subject + '\'' +
					", col_body='" + col_body + '\'' +
					", to_ref_url=" + to_ref_url +
					", creatoruserid=" + creatoruserid +
					", enterdate='" + enterdate + '\'' +
					", wfemltableid=" + wfemltableid +
					", wfemltablesn='" + wfemltablesn + '\'' +
					", url='" + url + '\'' +
					", wfeml_url='" + wfeml_url + '\'' +
					", elems=" + elems +
					", wfcollectelems=" + wfcollectelems +
					'}';
		}

		public int collect_id;
		public String col_subject;
		public String col_body;
		public Object to_ref_url;
		public int creatoruserid;
		public String enterdate;
		public int wfemltableid;
		public String wfemltablesn;
		public String url;
		public String wfeml_url;
		public ArrayList<Element> elems;
		public ArrayList<Element> wfcollectelems;
	}
}
