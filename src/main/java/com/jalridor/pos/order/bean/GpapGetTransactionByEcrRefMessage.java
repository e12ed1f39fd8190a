/*
 * Message asking for one transaction by its ecrRef, wrapped with a data type and checksum.
 */
package com.jalridor.pos.order.bean;

public class GpapGetTransactionByEcrRefMessage {
    public String dataType;
    public String checksum;
    public GetTransactionByEcrRefData data;

    public static class GetTransactionByEcrRefData {
        public String ecrRef;
        public String detail;
    }
}
