/*
 * Request holder carrying just two strings, a channel and a session type.
 */
package com.jalridor.pos.customerservicecall.bean;

public class MeetingLeave {
    public static class Request {
        public String channel; //会话的频道号
        public String type; //会话类型
    }
}
