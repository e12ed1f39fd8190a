/*
 * Holds the login request fields as public strings, with an empty constructor, so callers set each
 * field directly.
 */
package com.jalridor.pos.log.bean;

/**
 * description：login的请求参数
 */

public class LoginRequest {

    public LoginRequest() {
    }

    public String userName;
    public String password;
    public String scopeid;
    public String typeid;
    public String appversion;

    public String sessionlanguage;

    public String login_time_stamp;
}
