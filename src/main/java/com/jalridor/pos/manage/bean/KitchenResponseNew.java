/*
 * Paged response whose list holds KitchenBeanNew orders; listRows, count and firstRow describe the
 * page.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class KitchenResponseNew{
    public String msg;
    public int status;
    public ArrayList<KitchenBeanNew> list;

    public int listRows;
    public int count;
    public int firstRow;
}
