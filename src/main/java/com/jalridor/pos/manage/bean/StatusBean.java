/*
 * Pairs a display name with an integer status, both set by the constructor.
 */
package com.jalridor.pos.manage.bean;

public class StatusBean {
    public String name;
    public int status;

    public StatusBean(String name, int status) {
        this.name = name;
        this.status = status;
    }
}
