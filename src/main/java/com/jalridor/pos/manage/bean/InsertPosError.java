/*
 * Only a nested static Request type holding the fields sent when a POS error is reported; the
 * outer class has no members.
 */
package com.jalridor.pos.manage.bean;

public class InsertPosError {
    public static class Request{
        public String userid;
        public String pos_name;
        public int stores_id;
        public int pos_id;
        public String rmk;
        public int type;
        public String appinfo;
    }

}
