/*
 * Serializable pair of resId and name, used as one button entry in DineRecord.operBar; the
 * constructor sets both fields.
 */
package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;

public class DineTableRecordOper implements Serializable {
    public DineTableRecordOper(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public int resId;
    public String name;
}
