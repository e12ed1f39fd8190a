/*
 * Assigns several store keywords to one member at once, with keywordtagid_arr listing the tag ids;
 * the response adds nothing to BaseResponse.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GiveKeyword {
    public static class GiveKeywordRequest{
        public String userid;
        public int stores_id;
        public ArrayList<Integer> keywordtagid_arr;
        public int memappid;
    }

    public static class GiveKeywordResponse extends BaseResponse{
    }
}
