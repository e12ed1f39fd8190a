/*
 * Uses the same field name as SetKitchenGotRequest, but each entry is a StoreOrderBean.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class SetKitchenGotRequestWithJson extends ClosePosRequestF {
    public ArrayList<StoreOrderBean> storeorder_id_arr;
}
