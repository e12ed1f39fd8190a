/*
 * Deletes a store keyword by keywordtagid; the response adds nothing to BaseResponse.
 */
package com.jalridor.pos.manage.bean;

public class DeleteKeyword {
    public static class DeleteKeywordRequest{
        public String userid;
        public int stores_id;
        public int keywordtagid;
    }

    public static class DeleteKeywordResponse extends BaseResponse{
    }
}
