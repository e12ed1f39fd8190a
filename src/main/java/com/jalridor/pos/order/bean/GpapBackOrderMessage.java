/*
 * Models a payment terminal's reply: a data type, a checksum and a CoreBackData block whose
 * fields, all strings, carry the result code and text, the amounts, card details and transaction
 * ids. fromReply is the parsing entry point and gives back a non-null data block whenever the
 * parse itself yields a message.
 */
package com.jalridor.pos.order.bean;

import com.google.gson.Gson;

public class GpapBackOrderMessage {
    public String dataType;
    public String checksum;
    public CoreBackData data;

    /**
     * Parses a terminal's final reply. A reply without its data part gets an empty one, so it
     * takes the callers' failure path: shown as a failure, acknowledged and disconnected.
     */
    public static GpapBackOrderMessage fromReply(Gson gson, String json) {
        // Gson returns null for a reply with no content; that null is passed straight back, so
        // callers still need their own null check.
        GpapBackOrderMessage message = gson.fromJson(json, GpapBackOrderMessage.class);
        if (message != null && message.data == null) {
            message.data = new CoreBackData();
        }
        return message;
    }
    /**
     * Every field is a String, so amounts such as amt and adjAmt arrive as text and have to be
     * parsed by whoever uses them.
     */
    public static class CoreBackData {
        public String merchantID;
        public String merchantName;
        public String merchantAddress;
        public String terminalId;
        public String rspCode;
        public String rspText;
        public String cardType;
        public String expData;
        public String stt;
        public String amt;
        public String adjAmt;
        public String referenceNo;
        public String atc;
        public String transState;
        public String transType;
        public String cardHolderName;
        public String aid;
        public String appCode;
        public String appName;
        public String batchNo;
        public String ecrRef;
        public String entryMode;
        public String entryModeCode;
        public String noSign;
        public String pan;
        public String status;
        public String tc;
        public String traceNo;
        public String tsi;
        public String tvr;
        public String txnDate;
        public String txnID;
        public String txnTime;
    }

}
