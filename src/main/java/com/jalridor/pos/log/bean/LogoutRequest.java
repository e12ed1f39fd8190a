/*
 * Holds the logout request fields as public strings, set directly by callers.
 */
package com.jalridor.pos.log.bean;

public class LogoutRequest {
    public LogoutRequest() {
    }

    public String user_login_sn;
    public String api_token;
    public String now;
}
