/*
 * Lists the user vouchers to delete from a store table.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class TangshiPrintingDeleteRequest {
    public String userid;
    public int stores_id;
    public int table_flag;
    public ArrayList<TheUserVoucher> card_arr;
}
