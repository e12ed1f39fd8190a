/*
 * Minimal printer description. The constructor takes id, name and type in that order, which
 * differs from the field order, so the argument order matters.
 */
package com.jalridor.pos.manage.bean;

public class SimplePrinterMsg {
    public String type;//1:A4打印，2：热敏打印，3：TCP热敏打印（这里是单张的情况下）
    public String printer_name;
    public int printer_id;

    public SimplePrinterMsg(int printer_id, String printer_name, String type) {
        this.printer_id = printer_id;
        this.printer_name = printer_name;
        this.type = type;
    }
}
