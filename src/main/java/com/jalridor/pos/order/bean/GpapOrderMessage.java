/*
 * Order message holding a data type, checksum and a body with amount, ecrRef, qr and detail.
 */
package com.jalridor.pos.order.bean;

public class GpapOrderMessage {
    public String dataType;
    public String checksum;
    public CoreData data;

    public static class CoreData {
        public String amt;
        public String ecrRef;
        public String qr;
        public String detail;
    }
}
