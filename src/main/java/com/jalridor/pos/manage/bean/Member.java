/*
 * Plain holder of member display and contact fields; all are strings with no defaults.
 */
package com.jalridor.pos.manage.bean;

public class Member {
    public String title;
    public String content;
    public String memappid;
    public String img;
    public String shareurl;
    public String member_email;
    public String member_phone;
}
