/*
 * User profile: ids, names, contact details and an integer type.
 */
package com.jalridor.pos.manage.bean;

public class StorganiserUser {
    public String id_user;
    public String username;
    public String cname;
    public String publishedname;
    public String memapp_bd_name;
    public String mobilenum;
    public String personalemail;
    public int type;
}
