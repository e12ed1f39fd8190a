/*
 * Changes the caption of the store keyword given by keywordtagid; the response adds nothing to
 * BaseResponse.
 */
package com.jalridor.pos.manage.bean;

public class EditKeyword {
    public static class EditKeywordRequest{
        public String userid;
        public int stores_id;
        public int keywordtagid;
        public String keywordcaption;
    }

    public static class EditKeywordResponse extends BaseResponse{
    }
}
