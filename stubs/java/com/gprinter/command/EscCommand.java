// Stand-in for the EscCommand class of the Gprinter SDK: builds the ESC/POS bytes of the receipt
// commands the app calls, in call order, and hands them back from getCommand().
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    /** Receipt text is sent in GBK, the code page of Chinese ESC/POS printers. */
    static final Charset TEXT_CHARSET = Charset.forName("GBK");

    private final Vector<Byte> command = new Vector<Byte>();

    public enum ENABLE {
        OFF(0), ON(1);

        private final int value;

        ENABLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0);

        private final int value;

        FONT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Character width multiplier; the value is the high nibble of GS ! n. */
    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10), MUL_3(0x20), MUL_5(0x40);

        private final int value;

        WIDTH_ZOOM(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Character height multiplier; the value is the low nibble of GS ! n. */
    public enum HEIGHT_ZOOM {
        MUL_1(0x00), MUL_2(0x01), MUL_3(0x02), MUL_5(0x04);

        private final int value;

        HEIGHT_ZOOM(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Where the human-readable digits of a barcode go (GS H n). */
    public enum HRI_POSITION {
        BELOW(2);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    public void addText(String text) {
        add(text.getBytes(TEXT_CHARSET));
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC d n: prints the buffer and feeds n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    /** GS V 0: full cut. */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x00);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.getValue());
    }

    /** ESC ! n: font, emphasized (bit 3), double height (bit 4), double width (bit 5), underline (bit 7). */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        int n = font.getValue()
                | emphasized.getValue() << 3
                | doubleHeight.getValue() << 4
                | doubleWidth.getValue() << 5
                | underline.getValue() << 7;
        add(0x1B, 0x21, n);
    }

    /** GS ! n */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1D, 0x21, width.getValue() | height.getValue());
    }

    /** GS w n: module width of barcodes, 2 to 6 dots. */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    /** GS h n: barcode height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.getValue());
    }

    /** Code 128 data in code set B: "{B" then the content, with "{" written as "{{". */
    public String genCodeB(String content) {
        return "{B" + content.replace("{", "{{");
    }

    /** GS k 73 n d1..dn: a Code 128 barcode; the data starts with its code set, as genCodeB gives it. */
    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(Charset.forName("US-ASCII"));
        add(0x1D, 0x6B, 73, bytes.length);
        add(bytes);
    }

    /** GS ( k, function 167: size of a QR module in dots. */
    public void addSelectSizeOfModuleForQRCode(byte n) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, n);
    }

    /** GS ( k, function 180: stores the QR data in the symbol buffer. */
    public void addStoreQRCodeData(String content) {
        byte[] bytes = content.getBytes(TEXT_CHARSET);
        int len = bytes.length + 3;
        add(0x1D, 0x28, 0x6B, len & 0xFF, len >> 8 & 0xFF, 0x31, 0x50, 0x30);
        add(bytes);
    }

    /** GS ( k, function 181: prints the stored QR symbol. */
    public void addPrintQRCode() {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** GS v 0 m: the bitmap scaled to width dots, one bit a dot, set where the pixel is dark. */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int bytesPerRow = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, mode, bytesPerRow & 0xFF, bytesPerRow >> 8 & 0xFF, height & 0xFF, height >> 8 & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < bytesPerRow; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(scaled.getPixel(x, y))) {
                        b |= 0x80 >> bit;
                    }
                }
                add(b);
            }
        }
    }

    static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }

    /** ESC p m t1 t2: a cash drawer pulse on the given pin, on for t1 and off for t2 (units of 2 ms). */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1B, 0x70, foot.getValue(), t1, t2);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
