/*
 * Lists the user vouchers to insert at a table, with memappid and a version number.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class TangshiPrintingInsertRequest {
    public String userid;
    public int stores_id;
    public int memappid;
    public int version;
    public int table_flag;
    public ArrayList<TheUserVoucher> card_arr;
}
