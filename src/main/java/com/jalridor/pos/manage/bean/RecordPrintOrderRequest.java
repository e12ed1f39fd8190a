/*
 * Request carrying a user id and a list of string entries.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class RecordPrintOrderRequest {

    public String userid;
    public ArrayList<String> list;
}
