/*
 * Key/value pair plus a flag for showing a button; the constructor sets all three fields.
 */
package com.jalridor.pos.manage.bean;

public class MsgBean {
    public String key;
    public String value;
    public boolean isShowButton;
    public MsgBean(String key, String value, boolean isShowButton){
        this.key = key;
        this.value = value;
        this.isShowButton = isShowButton;
    }

}
