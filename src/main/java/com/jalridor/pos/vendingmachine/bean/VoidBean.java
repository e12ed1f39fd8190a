package com.jalridor.pos.vendingmachine.bean;

/**
 * Message envelope with dataType, data and a checksum string. The sample dataType is "MSG".
 */
public class VoidBean {

    /**
     * dataType : MSG
     * data : {"ecrRef":"Test8101234516","pwd":"<PASSWORD>","traceNo":"00269","print":""}
     * checksum : df706e6351090b98e7047868b8cfdc7b
     */

    public String dataType;
    public VoidData data;
    public String checksum;

    public static class VoidData {
        /**
         * ecrRef : Test8101234516
         * pwd : <PASSWORD>
         * traceNo : 00269
         * print :
         */

        public String ecrRef;
        public String pwd;
        /**
         * traceNo is a String, so "00269" keeps its leading zeros.
         */
        public String traceNo;
        public String print;
    }
}
