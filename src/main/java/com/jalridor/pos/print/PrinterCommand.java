package com.jalridor.pos.print;

/**
 * Command set a printer uses; one per MyPrinter.print overload.
 */
public enum PrinterCommand {
    ESC,//票据打印机
    TSC,//标签打印机
    CPCL//便携式打印机
}
