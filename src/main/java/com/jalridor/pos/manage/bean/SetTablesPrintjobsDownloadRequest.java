/*
 * Store and printing-POS ids are strings here, and kitchen_id_arr lists PrintedKitchenId entries
 * for one download request.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.manage.fragment.manageFra.PrintedKitchenId;

import java.util.ArrayList;

public class SetTablesPrintjobsDownloadRequest {
    public String userid;
    public String stores_id;
    public String print_pos_id;
    public ArrayList<PrintedKitchenId> kitchen_id_arr;
}
