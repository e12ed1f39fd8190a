package com.jalridor.pos.dine.dinebean;

public class ChangeRejectedToUnConfirmed {
    public static class ChangeRequest {
        public String userid; //参数名称 同 说明： 用户标识符
        public int stores_id; //参数名称 同 说明： 店铺ID
        /**
         * A single id is still sent as an array string, e.g. "[7]", not "7".
         */
        public String order_id; //参数名称 同 说明： 订单id集合。格式：【2,5,16】形式的JSON数组字符串
    }

    public static class ChangeResponse {
        public int status;
        public String msg;//成功，状态码： 200  错误码： -1 验证失败
    }
}
