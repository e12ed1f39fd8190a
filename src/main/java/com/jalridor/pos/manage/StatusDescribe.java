package com.jalridor.pos.manage;

/**
 * 打印机状态解析: getStatusDescribe splits the status that PrinterAPI.getStatus returns, and the
 * is* getters then tell which conditions were set. The status packs the ESC/POS real-time status
 * bytes: bits 0-7 the error status (DLE EOT 3) and bits 8-15 the paper roll sensor status
 * (DLE EOT 4).
 */
public class StatusDescribe {

    private static boolean overHead;//打印头过热
    private static boolean printError;//打印机错误(切刀或不可恢复错误)
    private static boolean outOfPaper;//缺纸
    private static boolean paperDone;//纸将尽

    public static void getStatusDescribe(int status) {
        int error = status & 0xFF;
        int paper = (status >> 8) & 0xFF;
        // DLE EOT 3: bit 3 auto-cutter error, bit 5 unrecoverable error, bit 6 auto-recoverable
        // error (the head is too hot).
        overHead = (error & 0x40) != 0;
        printError = (error & 0x28) != 0;
        // DLE EOT 4: bits 2-3 paper near end, bits 5-6 paper end.
        paperDone = (paper & 0x0C) != 0;
        outOfPaper = (paper & 0x60) != 0;
    }

    public static boolean isOverHead() {
        return overHead;
    }

    public static boolean isPrintError() {
        return printError;
    }

    public static boolean isOutOfPaper() {
        return outOfPaper;
    }

    public static boolean isPaperDone() {
        return paperDone;
    }
}
