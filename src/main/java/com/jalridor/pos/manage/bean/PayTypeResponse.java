/*
 * Reply listing a POS's payment methods as PayType records.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:
 */

public class PayTypeResponse {
    public int status;
    public String msg;
    public ArrayList<PayType> pos_list;
}
