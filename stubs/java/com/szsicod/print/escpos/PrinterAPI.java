// Stand-in for the PrinterAPI class of the szsicod printer SDK, the built-in USB receipt printer.
// The printer is a device: this one encodes each call as the ESC/POS bytes a printer takes and
// keeps every byte it was sent, which getSent() hands back. It reports no fault.
package com.szsicod.print.escpos;

import com.szsicod.print.io.USBAPI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PrinterAPI {

    private static final Charset TEXT_CHARSET = Charset.forName("GBK");

    private static PrinterAPI instance;

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private USBAPI io;

    private PrinterAPI() {
    }

    public static synchronized PrinterAPI getInstance() {
        if (instance == null) {
            instance = new PrinterAPI();
        }
        return instance;
    }

    /** Returns 0 once the printer on the given port is open. */
    public synchronized int connect(USBAPI io) {
        this.io = io;
        return 0;
    }

    public synchronized boolean isConnect() {
        return io != null;
    }

    public synchronized void disconnect() {
        io = null;
    }

    /** The printer status; 0 is a printer with no fault. */
    public int getStatus() {
        return 0;
    }

    private synchronized void write(int... bytes) {
        for (int b : bytes) {
            sent.write(b);
        }
    }

    private synchronized void write(byte[] bytes) {
        sent.write(bytes, 0, bytes.length);
    }

    /** ESC 2 */
    public void setDefaultLineSpace() {
        write(0x1B, 0x32);
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public void setAlignMode(int mode) {
        write(0x1B, 0x61, mode);
    }

    /** GS ! n: width and height multipliers, 0 for normal size. */
    public void setCharSize(int width, int height) {
        write(0x1D, 0x21, (width & 0x07) << 4 | height & 0x07);
    }

    public void printString(String text) {
        write(text.getBytes(TEXT_CHARSET));
    }

    /** LF: prints the buffer. */
    public void printFeed() {
        write(0x0A);
    }

    /** ESC d n */
    public void printAndFeedLine(int lines) {
        write(0x1B, 0x64, lines);
    }

    /** GS V m n: m 66 feeds n lines and cuts. */
    public void cutPaper(int mode, int lines) {
        write(0x1D, 0x56, mode, lines);
    }

    /** GS h n */
    public void setBarCodeHeight(int height) {
        write(0x1D, 0x68, height);
    }

    /** GS w n */
    public void setBarCodeWidth(int width) {
        write(0x1D, 0x77, width);
    }

    /** GS k 73: the content as a Code 128 barcode in code set B. */
    public void printCode128(String content) {
        byte[] data = ("{B" + content.replace("{", "{{")).getBytes(Charset.forName("US-ASCII"));
        write(0x1D, 0x6B, 73, data.length);
        write(data);
    }

    /**
     * GS ( k: stores the content as a QR symbol with modules of moduleSize dots and prints it. The
     * last argument is false at every caller and changes nothing here.
     */
    public void printQRCode(String content, int moduleSize, boolean flag) {
        byte[] data = content.getBytes(TEXT_CHARSET);
        int len = data.length + 3;
        write(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, moduleSize);
        write(0x1D, 0x28, 0x6B, len & 0xFF, len >> 8 & 0xFF, 0x31, 0x50, 0x30);
        write(data);
        write(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** Every byte the printer was sent so far. */
    public synchronized byte[] getSent() {
        return sent.toByteArray();
    }
}
