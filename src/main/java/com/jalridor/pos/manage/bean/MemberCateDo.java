/*
 * Request for a member class operation, carrying the class fields and a type code; Response adds
 * memclass_id on top of BaseResponse.
 */
package com.jalridor.pos.manage.bean;

public class MemberCateDo {

    public static class Request{
        public String userid;
        public int stores_id;
        public int type;
        public String memclass_id_str;
        public String memclassname;
        public String memclassbrief;
        public String memclassdesc;
        public int memclass_id;
    }

    public static class Response extends BaseResponse {
        public int memclass_id;
    }
}
