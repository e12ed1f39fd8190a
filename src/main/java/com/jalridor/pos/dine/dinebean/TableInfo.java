/*
 * Bundles a TableBean with a tcpJson string and a StoreBean.PrinterMsg list.
 */
package com.jalridor.pos.dine.dinebean;

import com.jalridor.pos.manage.bean.StoreBean;

import java.util.ArrayList;

public class TableInfo {

    public TableBean tableBean;
    public String tcpJson;
    public ArrayList<StoreBean.PrinterMsg> alPrinterTransfer;
}
