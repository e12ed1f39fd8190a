// Stand-in for the CpclCommand class of the Gprinter SDK: builds the CPCL commands of portable
// receipt printers that the app calls, one line each in call order, and hands their bytes back
// from getCommand().
package com.gprinter.command;

import java.util.Vector;

public class CpclCommand {

    private final Vector<Byte> command = new Vector<Byte>();

    public enum ALIGNMENT {
        LEFT("LEFT"), CENTER("CENTER"), RIGHT("RIGHT");

        private final String value;

        ALIGNMENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TEXT_FONT {
        FONT_4(4), FONT_6(6);

        private final int value;

        TEXT_FONT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum COMMAND {
        BARCODE("BARCODE");

        private final String value;

        COMMAND(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CPCLBARCODETYPE {
        CODE128("128");

        private final String value;

        CPCLBARCODETYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private void addLine(String line) {
        for (byte b : (line + "\r\n").getBytes(EscCommand.TEXT_CHARSET)) {
            command.add(b);
        }
    }

    /** "! offset 200 200 height qty": starts a label of the given height in dots, printed qty times. */
    public void addInitializePrinter(int height, int qty) {
        addLine("! 0 200 200 " + height + " " + qty);
    }

    public void addJustification(ALIGNMENT alignment) {
        addLine(alignment.getValue());
    }

    /** SETMAG w h: font magnification, 0 0 for the normal size. */
    public void addSetmag(int width, int height) {
        addLine("SETMAG " + width + " " + height);
    }

    /** TEXT font size x y text */
    public void addText(TEXT_FONT font, int x, int y, String text) {
        addLine("TEXT " + font.getValue() + " 0 " + x + " " + y + " " + text);
    }

    /** BARCODE-TEXT font size offset: the readable line under barcodes. */
    public void addBarcodeText(int font, int offset) {
        addLine("BARCODE-TEXT " + font + " 0 " + offset);
    }

    /** BARCODE type width ratio height x y data, with a narrow bar of 1 and ratio 1. */
    public void addBarcode(COMMAND command, CPCLBARCODETYPE type, int height, int x, int y, String text) {
        addLine(command.getValue() + " " + type.getValue() + " 1 1 " + height + " " + x + " " + y + " " + text);
    }

    public void addPrint() {
        addLine("PRINT");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
