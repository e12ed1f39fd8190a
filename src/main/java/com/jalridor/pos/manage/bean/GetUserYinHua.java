/*
 * Request by user, store and member; the response adds a voucher_list of StampaGroupItem entries
 * to BaseResponse.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetUserYinHua {
    public static class GetUserYinHuaRequest{

        public String userid;
        public int stores_id,memappid;
    }


    public static class GetUserYinHuaResponse extends BaseResponse{
        public ArrayList<StampaGroupItem> voucher_list;
    }
}
