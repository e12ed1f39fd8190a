/*
 * Second variant of the cart-details call. The request adds pos_id, and the response reuses
 * CartDetails.IndexInfo and MyStampaBean while adding a LockInfo, which says which user and
 * terminal hold the table, and the linked member. This LockInfo has the same fields as
 * CartDetails4.LockInfo but is a separate class, so values cannot be assigned from one to the
 * other.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.BaseResponse;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.util.ArrayList;

public class CartDetails2 {
    public static class CartDetailsRequest {
        public String userid;
        public int stores_id;
        public int table_flag;
        public int pos_id;
    }

    public static class CartDetailsResponse extends BaseResponse {
        public ArrayList<LocalCartBean> list;//数据
        public CartDetails.IndexInfo index_info;
        public ArrayList<CartDetails.MyStampaBean> printing_arr;

        public LockInfo lock_info;
        public MemberResponse.MemberBean memberapp_info;
    }

    public static class LockInfo {
        /**
         * Only 0 and 1 are described; the remaining lock fields describe the holder, and the
         * leave_ fields describe the current handover user and terminal.
         */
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
