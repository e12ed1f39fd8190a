/*
 * Holds the request and response fields for binding a member to a table or releasing that binding.
 */
package com.jalridor.pos.dine.dinebean;

/**
 * 会员绑定台位
 */
public class MemberappBind {

    public static class Request {

        public int store_id;
        public int table_id; //台位id
        public String type; //0- 绑定; 1- 解除绑定;
    }

    public static class Response {
        public int status; //0操作成功，1操作失败
        public boolean isSuccess;
        public String message; //错误信息
    }
}
