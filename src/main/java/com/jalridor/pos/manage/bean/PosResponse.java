/*
 * Reply with status, message and a list of POS id-and-name pairs.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * Description:
 */

public class PosResponse {
    public int status;
    public String msg;
    public ArrayList<PosBeanF> list;
}
