/*
 * Pairs a doType string with a text string, both set in the constructor.
 */
package com.jalridor.pos.manage.bean;

public class DoTypeBean {

    public String doType;
    public String text;
    public DoTypeBean(String doType, String text) {
        this.doType = doType;
        this.text = text;
    }
}
