/*
 * Fourth variant of the cart-details call. It adds a source field to the request and returns
 * printable items grouped as CartDetails.StampaGroupBean rather than the flat MyStampaBean list of
 * CartDetails and CartDetails2.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

public class CartDetails4 {
    public static class CartDetailsRequest {
        public String userid;
        public int stores_id;
        public int table_flag;
        public int pos_id;
        public int source;
    }

    public static class CartDetailsResponse extends BaseResponse {
        public ArrayList<LocalCartBean> list;//数据
        public CartDetails.IndexInfo index_info;
        public ArrayList<CartDetails.StampaGroupBean> printing_arr;

        public LockInfo lock_info;
        public MemberResponse.MemberBean memberapp_info;
    }

    /**
     * Field-for-field copy of CartDetails2.LockInfo but a distinct type; pos_id is numeric while
     * leave_pos_id and table_flag are strings here, so comparisons with the int table_flag of the
     * request need a conversion.
     */
    public static class LockInfo {
        public int is_lock; //0 未锁定 1 已锁定

        public int lock_id;
        public String user_id;  //锁定人用户id
        public String user_name; //锁定人名字
        public int pos_id; //锁定终端iod
        public String enterdate;
        //移交人
        public String leave_pos_id; //目前移交人所在终端iod
        public String leave_user_name; //目前移交人名字
        public String leave_userid;  //目前移交人userid
        public String leave_date;
        public String edit_user_name; //当前操作人名字
        public String table_flag; //当前桌号
    }
}
