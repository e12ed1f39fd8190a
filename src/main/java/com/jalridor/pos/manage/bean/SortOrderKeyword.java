/*
 * Sends a list of keyword tag ids for a store; the response adds nothing to BaseResponse.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class SortOrderKeyword {
    public static class SortOrderKeywordRequest {
        public String userid;
        public int stores_id;
        public ArrayList<Integer> keywordtagid_arr;
    }

    public static class SortOrderKeywordResponse extends BaseResponse {
    }
}
