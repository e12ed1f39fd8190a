/*
 * Serializable remark field with a label, value, field key and required flag.
 */
package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;

public class RmkBean implements Serializable {
    public String name;
    public String value;
    public String field;
    public int required;
}
