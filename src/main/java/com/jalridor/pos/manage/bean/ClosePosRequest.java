/*
 * Close-POS request that adds type (default 3), price, intro and pos_type to the ids in
 * ClosePosRequestF.
 */
package com.jalridor.pos.manage.bean;

public class ClosePosRequest extends ClosePosRequestF {


    public int type=3;
    public double price;
    public String intro;
    public int pos_type;


}
