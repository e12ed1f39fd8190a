/*
 * Holds one label and its value for a row of the about list.
 */
package com.jalridor.pos.settings;

public class AboutBean {

    public String key;
    public String value;

    public AboutBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
