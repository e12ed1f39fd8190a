package com.jalridor.pos.manage.bean;

public class GetMlgCartNum {
    public static class GetMlgCartNumResponse extends BaseResponse{

        /**
         * status : 1
         * msg0 :
         * msg1 : null
         * msg2 : null
         * msg3 : null
         * msg4 : null
         * num : 2
         */

        public int num;
    }

    /**
     * stores_id is a string here, while table_flag is an int.
     */
    public static class GetMlgCartNumRequest {
        public String userid;
        public String stores_id;
        public int table_flag;
    }
}
