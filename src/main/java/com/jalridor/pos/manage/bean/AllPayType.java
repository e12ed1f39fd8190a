/*
 * Payment-type list call. The request adds nothing to SomeRequest, and the response returns
 * status, message and a list of PayTypeBean name and id pairs.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.order.bean.SomeRequest;

import java.util.ArrayList;

public class AllPayType {

    public static class AllPayTypeRequest extends SomeRequest{

    }

    public static class AllPayTypeResponse{

        /**
         * status : 1
         * msg : OK
         */

        public int status;
        public String msg;
        public ArrayList<PayTypeBean> list;

    }

    public static class PayTypeBean{

        public String pay_name;
        public int pay_id;

        public PayTypeBean(String pay_name, int pay_id) {
            this.pay_name = pay_name;
            this.pay_id = pay_id;
        }

    }

}
