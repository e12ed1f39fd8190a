package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetKeywordList {
    /**
     * The response list holds MemberTag items, and its status comes from BaseResponse.
     */
    public static class GetKeywordListRequest{
        public String userid;
        public int stores_id;
    }

    public static class GetKeywordListResponse extends BaseResponse{
        /*
        名称	类型	说明
        Status	int	其他值为错误状态；
        Msg	String	错误的提示；
        List	Array
        Id	int	关键字id；
        Caption	String	关键字文字
         */
        public ArrayList<MemberTag> list;
    }
}
