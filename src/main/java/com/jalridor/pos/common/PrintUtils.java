/*
 * Formats receipt text for thermal printers as fixed-width strings, measuring width in GB2312
 * bytes so an ASCII character takes one column and a Chinese character two. Layout methods first
 * call setLineByteSize, which sets the shared static LINE_BYTE_SIZE to 48 or 32 from the
 * paper-width setting; bold and ratio variants then divide that value in place until the next
 * reset. Two-column methods either pad the gap or, when the texts overflow, cut the left text by a
 * byte budget and continue it through wrapLeft or wrapRest. Three-column methods split columns
 * with splitLines. Other helpers mark set-meal names, shorten serials and emit headers or footers.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.widget.ImageView;

import com.gprinter.command.EscCommand;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.szsicod.print.escpos.PrinterAPI;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 
 * 打印共通部分
 *
 */
public class PrintUtils {
    //一行字节数
    private static int LINE_BYTE_SIZE = 32;
    //列之间的空格个数
    private final static int SPACE_BLACK_COUNT = 2;
    /**
     * Prefix put before a set-meal item name by resetGoodsName and resetMenuGoodsName; splitLines
     * looks for it to indent continuation lines by two spaces.
     */
    public final static String TYPE_MEAL = "* ";

    /**
     * 打印2列
     * @param context
     * @param leftText
     * @param rightText
     * @return
     */
    public static String printTwoData(Context context,String leftText, String rightText) {
        // Same as the four-argument printTwoData with isBold false, so the full line width is
        // used.
        return printTwoData(context,leftText, rightText,false);
    }

    /**
     * 检测当前Usb设备是不是打印机
     *
     * @param dev
     * @return
     */
    public static boolean checkUsbDevicePidVid(UsbDevice dev) {
        // Returns true only when the vendor and product id pair matches one of the listed
        // combinations; any other pair, including another product id under a listed vendor id,
        // returns false.
        int Vid = dev.getVendorId();
        int Pid = dev.getProductId();
        if ((Vid == 34918 && Pid == 256) || (Vid == 1137 && Pid == 85)
                || (Vid == 6790 && Pid == 30084)
                || (Vid == 26728 && Pid == 256) || (Vid == 26728 && Pid == 512)
                || (Vid == 26728 && Pid == 256) || (Vid == 26728 && Pid == 768)
                || (Vid == 26728 && Pid == 1024) || (Vid == 26728 && Pid == 1280)
                || (Vid == 26728 && Pid == 1536)) {
            return true;
        } else {// 其他设备不支持
            return false;
        }
    }

    /**
     * 打印分割线
     * @param context
     * @return
     */
    public static String getDividerStr(Context context) {
        // Builds a rule of LINE_BYTE_SIZE hyphens, 32 or 48 after the reset, with no trailing
        // newline.
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * 打印分割线
     * @param context
     * @param command
     * @return
     */
    public static String getDividerStr(Context context, EscCommand command){
        // Resets the command's character size to normal first so the hyphens fill exactly one
        // printed line, then returns the rule ending in a newline; the string itself is not added
        // to the command.
        command.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append("-");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 打印较粗分割线
     * @param context
     * @return
     */
    public static String getDividerStr2(Context context) {
        // Same as the single-argument getDividerStr but with '=' characters.
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append("=");
        }
        return sb.toString();
    }

    /**
     * 打印较粗分割线
     * @param context
     * @param command
     * @return
     */
    public static String getDividerStr2(Context context, EscCommand command){
        // Resets character size on the command as getDividerStr(context, command) does, then
        // returns a newline-terminated line of '='.
        command.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append("=");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 打印分割线
     * @param context
     * @param strChar
     * @return
     */
    public static String getDividerStr(Context context, String strChar) {
        // Repeats strChar LINE_BYTE_SIZE times without checking its width, so only a one-byte
        // character yields exactly one line; a two-byte character doubles the byte length and a
        // longer string multiplies it.
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append(strChar);
        }
        return sb.toString();
    }

    /**
     * 打印分割线
     * @param context
     * @param command
     * @param strChar
     * @return
     */
    public static String getDividerStr(Context context, EscCommand command,String strChar){
        // Resets character size on the command, then repeats strChar LINE_BYTE_SIZE times and adds
        // a newline; the same width rule as getDividerStr(context, strChar) applies.
        command.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        setLineByteSize(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = LINE_BYTE_SIZE; i < len; i++) {
            sb.append(strChar);
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 打印2列
     * @param context
     * @param leftText
     * @param rightText
     * @param isBold
     * @return
     */
    public static String printTwoDataK(Context context, String leftText, String rightText, boolean isBold) {
        // When bold, the shared LINE_BYTE_SIZE is halved (32 to 16, 48 to 24), and wrapLeft later
        // reads the same halved value.
        setLineByteSize(context);
        if(isBold) LINE_BYTE_SIZE = LINE_BYTE_SIZE/2;
        StringBuilder sb = new StringBuilder();
        //剩余空格数量
        int marginInt;
        int leftBytesLen = getBytesLength(leftText);
        int rightBytesLen = getBytesLength(rightText);
        marginInt = LINE_BYTE_SIZE - (leftBytesLen + rightBytesLen);

        // A positive margin means both texts fit on one line, and the else branch pads the gap
        // with exactly that many spaces so the right text ends at the line edge.
        if(marginInt <= 0) {
            // Byte budget for the left text on the first line, leaving room for the right text and
            // two spaces. Example: width 32 and right text '12.00' of 5 bytes give 25, so a left
            // text of two-byte characters keeps 12 of them (24 bytes), since a 13th would reach
            // 26.
            int maxNum = LINE_BYTE_SIZE - rightBytesLen - SPACE_BLACK_COUNT;
            int count = 0;
            int prefix = 0;
            for(int i=0; i<leftText.length(); i++) {
                String one = leftText.substring(i, i+1);
                int length = one.getBytes(Charset.forName("GB2312")).length;
                count += length;
                if(count > maxNum) {
                    break;
                }
                prefix++;
            }

            sb.append(leftText.substring(0, prefix));
            // An odd byte count in the kept prefix gets three spaces instead of two, so the prefix
            // plus spaces is always even, e.g. 23 bytes plus 3 gives 26.
            if(sb.toString().getBytes(Charset.forName("GB2312")).length%2 > 0)
                marginInt = 3;
            else
                marginInt = SPACE_BLACK_COUNT;
            for (int i = 0; i < marginInt; i++) {
                sb.append(" ");
            }
            // marginInt now holds the bytes of prefix plus spaces and serves as the limit a short
            // remainder must fit within to be appended directly.
            marginInt = sb.toString().getBytes(Charset.forName("GB2312")).length;
            sb.append(rightText);
            // The remainder follows the right text with no newline; when the original text
            // contains ' * ' it is indented by three spaces.
            String nextLeftText = leftText.substring(prefix, leftText.length());
            if(leftText.contains(" * "))
                nextLeftText = "   " + nextLeftText;
            else
                nextLeftText = "" + nextLeftText;
            leftBytesLen = nextLeftText.getBytes(Charset.forName("GB2312")).length ;
            // A remainder no longer than the first line's left part is appended as is; longer ones
            // are cut into maxNum-byte pieces by wrapLeft.
            if(leftBytesLen <= marginInt) {
                sb.append(nextLeftText);
            }else {
                wrapLeft(sb, nextLeftText,maxNum,leftText);
            }
        }else {
            sb.append(leftText);
            for (int i = 0; i < marginInt; i++) {
                sb.append(" ");
            }
            sb.append(rightText);
        }

        return sb.toString();
    }

    /**
     * 打印2列
     * @param context
     * @param leftText
     * @param rightText
     * @param ratio
     * @return
     */
    public static String printTwoDataK(Context context, String leftText, String rightText, int ratio) {
        // Same layout as the boolean printTwoDataK, except the shared width is divided by ratio,
        // with 0 treated as 1 so no division by zero occurs. Example: width 48 and ratio 3 give
        // 16.
        int len = ratio== 0?1:ratio;
        setLineByteSize(context);
        LINE_BYTE_SIZE = LINE_BYTE_SIZE/len;

        StringBuilder sb = new StringBuilder();
        //剩余空格数量
        int marginInt;
        int leftBytesLen = getBytesLength(leftText);
        int rightBytesLen = getBytesLength(rightText);
        marginInt = LINE_BYTE_SIZE - (leftBytesLen + rightBytesLen);

        if(marginInt <= 0) {
            int maxNum = LINE_BYTE_SIZE - rightBytesLen - SPACE_BLACK_COUNT;
            int count = 0;
            int prefix = 0;
            for(int i=0; i<leftText.length(); i++) {
                String one = leftText.substring(i, i+1);
                int length = one.getBytes(Charset.forName("GB2312")).length;
                count += length;
                if(count > maxNum) {
                    break;
                }
                prefix++;
            }

            sb.append(leftText.substring(0, prefix));
            if(sb.toString().getBytes(Charset.forName("GB2312")).length%2 > 0)
                marginInt = 3;
            else
                marginInt = SPACE_BLACK_COUNT;
            for (int i = 0; i < marginInt; i++) {
                sb.append(" ");
            }
            marginInt = sb.toString().getBytes(Charset.forName("GB2312")).length;
            sb.append(rightText);
            String nextLeftText = leftText.substring(prefix, leftText.length());
            if(leftText.contains(" * "))
                nextLeftText = "   " + nextLeftText;
            else
                nextLeftText = "" + nextLeftText;
            leftBytesLen = nextLeftText.getBytes(Charset.forName("GB2312")).length ;
            if(leftBytesLen <= marginInt) {
                sb.append(nextLeftText);
            }else {
                wrapLeft(sb, nextLeftText,maxNum,leftText);
            }
        }else {
            sb.append(leftText);
            for (int i = 0; i < marginInt; i++) {
                sb.append(" ");
            }
            sb.append(rightText);
        }
        return sb.toString();
    }

    /**
     * 打印2列
     * @param context
     * @param leftText
     * @param rightText
     * @param isBold
     * @return
     */
    public static String printTwoData(Context context, String leftText, String rightText, boolean isBold) {
        // Simpler form of printTwoDataK: always two spaces before the right text, no ' * '
        // indentation, and continuation through wrapRest. Bold halves the shared LINE_BYTE_SIZE in
        // the same way.
        setLineByteSize(context);
        if(isBold) LINE_BYTE_SIZE = LINE_BYTE_SIZE/2;
        StringBuilder sb = new StringBuilder();
        //剩余空格数量
        int marginInt;
        int leftBytesLen = getBytesLength(leftText);
        int rightBytesLen = getBytesLength(rightText);
        marginInt = LINE_BYTE_SIZE - (leftBytesLen + rightBytesLen);

        if(marginInt <= 0) {
            int maxNum = LINE_BYTE_SIZE - rightBytesLen - SPACE_BLACK_COUNT;
            int count = 0;
            int prefix = 0;
            for(int i=0; i<leftText.length(); i++) {
                String one = leftText.substring(i, i+1);
                int length = one.getBytes(Charset.forName("GB2312")).length;
                count += length;
                if(count > maxNum) {
                    break;
                }
                prefix++;
            }
            sb.append(leftText.substring(0, prefix));
            for (int i = 0; i < SPACE_BLACK_COUNT; i++) {
                sb.append(" ");
            }
            marginInt = sb.toString().getBytes(Charset.forName("GB2312")).length;
            sb.append(rightText);
            String nextLeftText = leftText.substring(prefix, leftText.length());
            leftBytesLen = nextLeftText.getBytes(Charset.forName("GB2312")).length ;
            if(leftBytesLen <= marginInt) {
                sb.append(nextLeftText);
            }else {
                wrapRest(sb, nextLeftText,maxNum);
            }
        }else {
            sb.append(leftText);
            for (int i = 0; i < marginInt; i++) {
                sb.append(" ");
            }
            sb.append(rightText);
        }
        return sb.toString();
    }

    /**
     * 第一列超过一行的部分换行保留，套餐子项续行缩进
     * @param sb
     * @param rest
     * @param maxNum
     * @param cartInfo
     * @return
     */
    private static String wrapLeft(StringBuilder sb, String rest, int maxNum,String cartInfo) {
        // Appends rest in pieces of at most maxNum bytes, each followed by LINE_BYTE_SIZE − maxNum
        // spaces, so a piece plus padding takes at most one line width and the next piece starts
        // on the following printed line without any newline character. Recursion continues until
        // the remainder fits in maxNum bytes. Callers use the builder directly, not the returned
        // string.
        int count = 0;
        int prefix = 0;
        for(int i=0; i<rest.length(); i++) {
            String one = rest.substring(i, i+1);
            int length = one.getBytes(Charset.forName("GB2312")).length;
            count += length;
            if(count > maxNum) {
                break;
            }
            prefix++;
        }
        // Nothing fits, as when maxNum is zero or negative or the first character needs more bytes
        // than maxNum; the remainder is appended whole, which also ends the recursion.
        if(prefix == 0) {
            sb.append(rest);
            return sb.toString();
        }
        sb.append(rest.substring(0, prefix));
        for (int i = 0; i < LINE_BYTE_SIZE-maxNum; i++) {
            sb.append(" ");
        }
        String nextLeftText = rest.substring(prefix, rest.length());
        // Continuations of an item whose original text contains ' * ' are indented by four spaces,
        // one more than the first continuation in printTwoDataK; the check uses cartInfo, so every
        // level indents.
        if(cartInfo.contains(" * "))
            nextLeftText = "    " + nextLeftText;
        else
            nextLeftText = "" + nextLeftText;
        int leftBytesLen = nextLeftText.getBytes(Charset.forName("GB2312")).length ;

        if(leftBytesLen <= maxNum ) {
            sb.append(nextLeftText);
        }else {
            wrapLeft(sb, nextLeftText,maxNum,cartInfo);
        }
        return sb.toString();
    }

    /**
     * 第一列超过一行的部分换行保留
     * @param sb
     * @param rest
     * @param maxNum
     * @return
     */
    private static String wrapRest(StringBuilder sb,String rest, int maxNum) {
        // Same piece-and-pad loop as wrapLeft without indentation: each piece is at most maxNum
        // bytes and padded with LINE_BYTE_SIZE − maxNum spaces until the remainder fits.
        int count = 0;
        int prefix = 0;
        for(int i=0; i<rest.length(); i++) {
            String one = rest.substring(i, i+1);
            int length = one.getBytes(Charset.forName("GB2312")).length;
            count += length;
            if(count > maxNum) {
                break;
            }
            prefix++;
        }

        // When nothing fits, the rest is appended whole, so a non-positive maxNum ends the
        // recursion here.
        if(prefix == 0) {
            sb.append(rest);
            return sb.toString();
        }
        sb.append(rest.substring(0, prefix));
        for (int i = 0; i < LINE_BYTE_SIZE-maxNum; i++) {
            sb.append(" ");
        }

        String nextLeftText = rest.substring(prefix, rest.length());
        int leftBytesLen = nextLeftText.getBytes(Charset.forName("GB2312")).length ;
        if(leftBytesLen <= maxNum ) {
            sb.append(nextLeftText);
        }else {
            wrapRest(sb, nextLeftText,maxNum);
        }
        return sb.toString();
    }

    /**
     * 打印3列
     * @param context
     * @param leftText
     * @param middleText
     * @param rightText
     * @param maxNumMiddle
     * @param maxNumRight
     * @param isBold
     * @return
     */
    public static String printThreeData2(Context context, String leftText, String middleText, String rightText, int maxNumMiddle, int maxNumRight,boolean isBold) {
        // The left column gets what remains after the middle and right widths, scaled by 2 when
        // bold, and four separator spaces. Example: width 32, middle 4, right 6, bold: 32 − 20 − 4
        // = 8 bytes for the left.
        setLineByteSize(context);
        int len = 1;
        if(isBold) len = 2;
        int maxNumLeft = LINE_BYTE_SIZE - (maxNumMiddle + maxNumRight) * len - 4;

        ArrayList<String> strings = new ArrayList<>();
        strings = splitLines(strings, leftText,maxNumLeft);
        StringBuffer sdBuffer = new StringBuffer();
        // The middle and right cells are built once as a suffix: two spaces, middle padded on its
        // right to maxNumMiddle, two spaces, then right padded on its left so it is right-aligned;
        // text longer than its width is kept whole without padding.
        sdBuffer.append("  ");
        sdBuffer.append(middleText);
        int len_middle = middleText.getBytes(Charset.forName("GB2312")).length;
        int remainLen_middle = 0;
        if(maxNumMiddle > len_middle)
            remainLen_middle = maxNumMiddle - len_middle;
        for(int j=0; j<remainLen_middle; j++){
            sdBuffer.append(" ");
        }
        sdBuffer.append("  ");
        int len_right = rightText.getBytes(Charset.forName("GB2312")).length;
        int remainLen_right = 0;
        if(maxNumRight > len_right)
            remainLen_right = maxNumRight - len_right;
        for(int k=0; k<remainLen_right; k++){
            sdBuffer.append(" ");
        }
        sdBuffer.append(rightText);
        String secondLineStr = sdBuffer.toString();
        sdBuffer.setLength(0);
        // Only the first left line carries the suffix; further left lines, padded to maxNumLeft by
        // splitLines, stand alone. Lines are joined with newlines and the last one is cut off, so
        // the result never ends in a newline.
        for(int i =0; i<strings.size();i++){
            sdBuffer.append(strings.get(i));
            if(i == 0) sdBuffer.append(secondLineStr);
            sdBuffer.append("\n");
        }

        return sdBuffer.substring(0,sdBuffer.lastIndexOf("\n"));
    }

    /**
     * 打印3列
     * @param context
     * @param leftText
     * @param middleText
     * @param rightText
     * @param maxNumMiddle
     * @param maxNumRight
     * @param ratio
     * @return
     */
    public static String printThreeData2(Context context, String leftText, String middleText, String rightText, int maxNumMiddle, int maxNumRight,int ratio) {
        // Same as the boolean printThreeData2, with the middle and right widths scaled by ratio (0
        // treated as 1) instead of a fixed 2.
        setLineByteSize(context);
        int len = ratio== 0?1:ratio;
        int maxNumLeft = LINE_BYTE_SIZE - (maxNumMiddle + maxNumRight) * len - 4;

        ArrayList<String> strings = new ArrayList<>();
        strings = splitLines(strings, leftText,maxNumLeft);
        StringBuffer sdBuffer = new StringBuffer();
        sdBuffer.append("  ");
        sdBuffer.append(middleText);
        int len_middle = middleText.getBytes(Charset.forName("GB2312")).length;
        int remainLen_middle = 0;
        if(maxNumMiddle > len_middle)
            remainLen_middle = maxNumMiddle - len_middle;
        for(int j=0; j<remainLen_middle; j++){
            sdBuffer.append(" ");
        }
        sdBuffer.append("  ");
        int len_right = rightText.getBytes(Charset.forName("GB2312")).length;
        int remainLen_right = 0;
        if(maxNumRight > len_right)
            remainLen_right = maxNumRight - len_right;
        for(int k=0; k<remainLen_right; k++){
            sdBuffer.append(" ");
        }
        sdBuffer.append(rightText);
        String secondLineStr = sdBuffer.toString();
        sdBuffer.setLength(0);
        for(int i =0; i<strings.size();i++){
            sdBuffer.append(strings.get(i));
            if(i == 0) sdBuffer.append(secondLineStr);
            sdBuffer.append("\n");
        }
        return sdBuffer.substring(0,sdBuffer.lastIndexOf("\n"));
    }

    /**
     * 打印3列，第一列内容超出一行部分换行保留
     * @param context
     * @param leftText
     * @param middleText
     * @param rightText
     * @return
     */
    public static String printThreeData(Context context, String leftText, String middleText, String rightText) {
        // Splits the usable width (line minus two 2-space gaps) into three columns, giving the
        // spare bytes to the side columns. Width 32 gives 28 = 10 + 9 + 9; width 48 gives 44 = 15
        // + 14 + 15.
        setLineByteSize(context);
        int maxNum = LINE_BYTE_SIZE -4;
        int one = maxNum/3;
        int plus = maxNum%3;
        int maxNumLeft;
        int maxNumMiddle = one;
        int maxNumRight;
        if(plus == 1) {
            maxNumLeft = one + 1;
            maxNumRight = one;
        }else {
            if(plus == 2) maxNumLeft = one + 1;
            else maxNumLeft = one;
            maxNumRight = maxNumLeft;
        }
        ArrayList<String> strings1 = new ArrayList<>();
        strings1 = splitLines(strings1, leftText,maxNumLeft);

        ArrayList<String> strings2 = new ArrayList<>();
        strings2 = splitLines(strings2, middleText,maxNumMiddle);

        ArrayList<String> strings3 = new ArrayList<>();
        strings3 = splitLines(strings3, rightText,maxNumRight);
        // Rows run to the tallest column; a column with fewer lines is filled with spaces of its
        // width so later cells stay aligned.
        int maxSize = strings1.size();
        if(strings2.size() > maxSize) maxSize = strings2.size();
        if(strings3.size() > maxSize) maxSize = strings3.size();
        StringBuffer sdBuffer = new StringBuffer();
        // Rows are not separated by newlines: with every cell padded to its width each row is
        // exactly LINE_BYTE_SIZE bytes, so the next row begins on the next printed line.
        for(int i =0; i<maxSize;i++){
            if(i < strings1.size())
                sdBuffer.append(strings1.get(i));
            else{
                for(int j=0; j<maxNumLeft; j++){
                    sdBuffer.append(" ");
                }
            }
            for(int k=0; k<SPACE_BLACK_COUNT; k++){
                sdBuffer.append(" ");
            }

            if(i < strings2.size())
                sdBuffer.append(strings2.get(i));
            else{
                for(int j=0; j<maxNumMiddle; j++){
                    sdBuffer.append(" ");
                }
            }
            for(int k=0; k<SPACE_BLACK_COUNT; k++){
                sdBuffer.append(" ");
            }

            if(i < strings3.size())
                sdBuffer.append(strings3.get(i));
            else{
                for(int j=0; j<maxNumRight; j++){
                    sdBuffer.append(" ");
                }
            }
        }

        return sdBuffer.toString();
    }

    /**
     * 字符串分割
     * @param tempStrings
     * @param str
     * @param maxNum
     * @return
     */
    private static ArrayList<String> splitLines(ArrayList<String> tempStrings, String str, int maxNum) {
        // Adds str to tempStrings as lines of maxNum bytes, right-padded with spaces, recursing on
        // the remainder, and returns the same list. A string of exactly maxNum bytes is added
        // unpadded; a shorter one is padded to maxNum.
        StringBuilder sdBuffer = new StringBuilder();
        int leftBytesLen = getBytesLength(str);
        if (leftBytesLen == maxNum) {
            tempStrings.add(sdBuffer.append(str).toString());
        } else if (leftBytesLen >= maxNum) {
            int count = 0;
            int prefix = 0;
            for (int i = 0; i < str.length(); i++) {
                String one = str.substring(i, i + 1);
                int length = one.getBytes(Charset.forName("GB2312")).length;
                count += length;
                if (count > maxNum) {
                    break;
                }
                prefix++;
            }

            // A cut before a two-byte character can leave the line one byte short, e.g. a 9-byte
            // budget over two-byte characters keeps 8; the loop below pads it back to maxNum.
            String fitstLine = str.substring(0, prefix);
            sdBuffer.append(fitstLine);
            leftBytesLen = getBytesLength(fitstLine);
            if (leftBytesLen < maxNum) {
                for (int i = 0; i < maxNum - leftBytesLen; i++) {
                    sdBuffer.append(" ");
                }
            }
            tempStrings.add(sdBuffer.toString());
            int totalLength = str.length();
            String left;
            // Continuation text gets two leading spaces when the string being split contains the
            // set-meal prefix; since each level checks its own string, later pieces are indented
            // only while the remainder still contains it.
            if(str.contains(PrintUtils.TYPE_MEAL)) {
                String secondLine = getBlankStringByLength(2) + str.substring(prefix, totalLength);
                left = secondLine;
            }else
                left = str.substring(prefix, totalLength);
            tempStrings = splitLines(tempStrings, left, maxNum);
        } else {
            sdBuffer.append(str);
            for (int i = 0; i < maxNum - leftBytesLen; i++) {
                sdBuffer.append(" ");
            }
            tempStrings.add(sdBuffer.toString());
        }
        return tempStrings;
    }

    /**
     * 字符串所占字节数
     * @param str
     * @return
     */
    private static int getBytesLength(String str) {
        // Width in GB2312 bytes: one for ASCII, two for Chinese characters. Characters GB2312
        // cannot encode are replaced during encoding and counted by their replacement.
        return str.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 打印纸每行的字节数
     * 打印纸宽度：80mm --> 48字节
     * 打印纸宽度：58mm --> 32字节
     * @param context
     */
    public static void setLineByteSize(Context context) {
        // Reads 'front_printpaper' from the session settings; only '80' after trimming selects 48
        // bytes, and any other value, including a missing one, gives 32. Because the field is
        // shared, each layout method calls this first to undo any earlier bold or ratio division.
        String printer_width = (String)SessionManager.getInstance(context).getSettingsDetails().get("front_printpaper");
        if(printer_width != null && printer_width.trim().equals("80"))
            LINE_BYTE_SIZE = 48;
        else
            LINE_BYTE_SIZE = 32;
    }

    /**
     * 套餐打印时拼接主菜单开头标识
     * @param cart
     * @return
     */
    public static String resetGoodsName(CreateOrderRequest.CartGoods cart) {
        // Delegates with the cart item's own name and set-meal fields.
        return resetGoodsName(cart.goods_name,cart.is_set_meal,cart.set_meal_goods_id);
    }

    /**
     * 套餐打印时拼接主菜单开头标识
     * @param goods_name
     * @param is_set_meal
     * @param set_meal_goods_id
     * @return
     */
    public static String resetGoodsName(String goods_name,int is_set_meal,int set_meal_goods_id) {
        // Adds the '* ' prefix only when is_set_meal is 0 and set_meal_goods_id is positive.
        // Example: ('Rice', 0, 15) gives '* Rice'; ('Rice', 1, 15) and ('Rice', 0, 0) stay 'Rice'.
        String newGoodsName = goods_name;
        if(is_set_meal == 0 && set_meal_goods_id > 0)
            newGoodsName = PrintUtils.TYPE_MEAL + goods_name;
        return newGoodsName;
    }

    /**
     * 套餐打印时拼接主菜单开头标识
     * @param goods_name
     * @param is_set_meal
     * @param set_meal_goods_id
     * @return
     */
    public static String resetGoodsName(String goods_name,int is_set_meal, int set_meal_goods_id, long set_meal_flag) {
        // Like the three-argument form, but a positive set_meal_flag also triggers the prefix when
        // set_meal_goods_id is not positive.
        String newGoodsName = goods_name;
        if(is_set_meal == 0 && (set_meal_goods_id > 0 || set_meal_flag > 0))
            newGoodsName = PrintUtils.TYPE_MEAL + goods_name;
        return newGoodsName;
    }

    /**
     * 套餐打印时拼接主菜单开头标识
     * @param cart
     * @return
     */
    public static String resetMenuGoodsName(LocalCartBean cart) {
        // Delegates using the local cart's name, is_set_meal and set_meal_flag.
        return resetMenuGoodsName(cart.goods_name,cart.is_set_meal,cart.set_meal_flag);
    }

    /**
     * 套餐打印时拼接主菜单开头标识
     * @param goods_name
     * @param is_set_meal
     * @param set_meal_flag
     * @return
     */
    public static String resetMenuGoodsName(String goods_name,int is_set_meal,long set_meal_flag) {
        // Prefixes '* ' when is_set_meal is 0 and set_meal_flag is positive; set_meal_goods_id
        // plays no part here.
        String newGoodsName = goods_name;
        if(is_set_meal == 0 && set_meal_flag > 0)
            newGoodsName = PrintUtils.TYPE_MEAL + goods_name;
        return newGoodsName;
    }

    /**
     * 根据长度，获得指定长度空字符串
     * @param length
     * @return
     */
    public static String getBlankStringByLength(int length){
        // Returns length spaces; a zero or negative length appends nothing.
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0; i<length; i++)
            stringBuffer.append(" ");
        return stringBuffer.toString();
    }

    /**
     * 获取所需序列号(14位)
     * @param dataBean
     */
    public static String getNeedSN(OrderHistoryResponse.OrderBean dataBean) {
        // Uses the table serial when the order has tangshi_arr and the parent order serial
        // otherwise; both pass through getShortOrderSN, so the result is trimmed and at most 14
        // characters.
        String newSN;
        if(dataBean.tangshi_arr != null) {
            String deskSN = dataBean.tangshi_arr.table_flag_sn;
            newSN = getShortOrderSN(deskSN);
        }else{
            String parentSN = dataBean.parent_order_sn;
            newSN = getShortOrderSN(parentSN);
        }
        return newSN;
    }

    /**
     * 获取所需序列号(14位)
     * @param shortSN
     * @return
     */
    public static String getShortOrderSN(String shortSN){
        // Null or blank input gives an empty result; otherwise the trimmed value is cut to its
        // first 14 characters. Example: the 17-character 'ABCDEFGHIJKLMNOPQ' returns
        // 'ABCDEFGHIJKLMN'.
        if(shortSN == null || shortSN.trim().length() == 0) return "";
        if(shortSN.trim().length() <= 14)
            return shortSN.trim();
        else
            return shortSN.trim().substring(0,14);
    }

    /**
     * 获取座位号
     * @param cartListBean
     * @return
     */
    public static String getShortOrderSNFromOrderBean(OrderHistoryResponse.OrderBean cartListBean) {
        // A null order or a null tangshi_arr gives an empty result instead of the table serial.
        if(cartListBean != null && cartListBean.tangshi_arr != null) {
            return getShortOrderSN(cartListBean.tangshi_arr.table_flag_sn);
        }else
            return "";
    }

    /**
     * 条形码显示宽度
     * @param context
     * @return
     */
    public static double getBarCodeWidth(Context context){
        // Refreshes the width setting first; 48-byte paper gets a barcode width factor of 2.0, any
        // other width 1.3.
        setLineByteSize(context);
        if(LINE_BYTE_SIZE == 48) return 2D;
        else return 1.3D;
    }

    /**
     * 头尾打印
     * @param isHeader
     * @param appSettingsBean
     * @param escCommand
     * @param iv_BitMap
     * @param html_header_img
     * @param html_header
     */
    public static void printHeaderOrFooter(boolean isHeader, PosBean appSettingsBean, EscCommand escCommand,ImageView iv_BitMap,String html_header_img,String html_header) {
        // Appends the header or footer to escCommand, centred. The image and the text are each
        // added only when their flag is 0 and their content is non-blank; nothing is added when
        // appSettingsBean is null.
        if(appSettingsBean != null) {
            int is_header;
            int is_header_img ;
            if(isHeader) {
                is_header = appSettingsBean.is_header;
                is_header_img = appSettingsBean.is_header_img;
            }else {
                is_header = appSettingsBean.is_footer;
                is_header_img = appSettingsBean.is_footer_img;
            }
            escCommand.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            if(is_header_img == 0 && html_header_img != null && html_header_img.trim().length() > 0) {
                // The image comes from the ImageView's drawing cache, so the bitmap is whatever
                // the view currently draws; html_header_img is only checked for being non-blank.
                // When the cache yields no bitmap, neither image nor newline is added, and the
                // cache is switched off again afterwards.
                iv_BitMap.setDrawingCacheEnabled(true);
                Bitmap drawingCache = iv_BitMap.getDrawingCache();
                if(drawingCache != null) {
                    // The configured width is passed as the raster width; a header whose
                    // header_img_width is not positive falls through to footer_img_width, and when
                    // neither applies only the newline is added.
                    if(isHeader && appSettingsBean.header_img_width > 0)
                        escCommand.addRastBitImage(drawingCache, appSettingsBean.header_img_width,0);
                    else if(appSettingsBean.footer_img_width > 0)
                        escCommand.addRastBitImage(drawingCache, appSettingsBean.footer_img_width,0);
                    escCommand.addText("\n");
                }
                iv_BitMap.setDrawingCacheEnabled(false);
            }

            if(is_header == 0 && html_header != null && html_header.trim().length() > 0
                    && CommonUtils.fromHtml(html_header.trim()).toString().trim().length() > 0) {
                // Font A, all four mode switches off and normal size are set before the text so
                // styling left by earlier commands does not carry over; the HTML is converted by
                // CommonUtils.fromHtml and followed by two newlines.
                escCommand.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                escCommand.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                escCommand.addText(CommonUtils.fromHtml(html_header.trim()) + "\n\n");
            }
        }
    }

    /**
     * 头尾打印
     * @param isHeader
     * @param appSettingsBean
     * @param mPrinter
     * @param iv_BitMap
     * @param html_header_img
     * @param html_header
     */
    public static void printLocalHeaderOrFooter(boolean isHeader, PosBean appSettingsBean,
                                                PrinterAPI mPrinter,
                                               ImageView iv_BitMap, String html_header_img, String html_header) {
        // Same flag selection as printHeaderOrFooter, but sent straight to a PrinterAPI and text
        // only: alignment is set first, then the converted HTML is printed at size (0, 0) with two
        // newlines. An exception from any printer call ends the method without being passed on.
        if(appSettingsBean != null) {
            int is_header;
            int is_header_img;
            if(isHeader) {
                is_header = appSettingsBean.is_header;
                is_header_img = appSettingsBean.is_header_img;
            }else {
                is_header = appSettingsBean.is_footer;
                is_header_img = appSettingsBean.is_footer_img;
            }
            try {
                mPrinter.setAlignMode(1);
                if(is_header == 0 && html_header != null && html_header.trim().length() > 0
                        && CommonUtils.fromHtml(html_header.trim()).toString().trim().length() > 0) {
                    mPrinter.setCharSize(0,0);
                    mPrinter.printString(CommonUtils.fromHtml(html_header.trim()) + "\n\n");
                }
            }catch (Exception ex){

            }
        }
    }

}
