/*
 * Limits an input field to a non-negative amount with at most two decimal places, no greater than
 * Integer.MAX_VALUE. Each insertion is checked for digits and points only, then against
 * decimal-point and leading-zero rules for the current text. The filter returns "" to drop the
 * input, the replaced span of dest to leave the text unchanged, or the source to accept it.
 */
package com.jalridor.pos.custom;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cashier Check the input box data
 */
public class CashierInputFilter implements InputFilter {

    //Digits and decimal points only
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    // Point and 0
    private static final String POINTER = ".";
    private static final String ZERO = "0";
    // Integer.MAX_VALUE
    private static final int MAX_VALUE = Integer.MAX_VALUE;
    // Two decimal places after the decimal point
    private static final int POINTER_LENGTH = 2;

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();

        // Verify the input character validity
        if (TextUtils.isEmpty(sourceText)) {
            // An empty source, as in a deletion, returns "" so the deletion goes ahead.
            return "";
        }
        Matcher matcher = mPattern.matcher(source);
        if (destText.contains(POINTER)) {
            if (matcher.matches()) {
                // A second point is refused once dest already holds one.
                if (POINTER.equals(source.toString())) {
                    return "";
                }
                // Check the number of characters after the decimal point
                if ((dend - destText.indexOf(POINTER)) + sourceText.length() - 1 > POINTER_LENGTH) {
                    return dest.subSequence(dstart, dend);
                }
            } else {
                return "";
            }
        } else {
            if (matcher.matches()) {
                // A point cannot start the field. While the text is exactly "0" only a point may
                // follow, so "05" is refused but "0.5" is allowed.
                if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    return "";
                }
                if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }
            } else {
                return "";
            }
        }
        //Summary of entered numbers to determine
        double sumText;
        try {
            // The bound is checked on dest followed by source. "2147483647" plus "1" exceeds
            // MAX_VALUE and keeps dest; a pasted "1.2." fails to parse and also keeps dest.
            sumText = Double.parseDouble(destText + sourceText);
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        if (sumText > MAX_VALUE) {
            return dest.subSequence(dstart, dend);
        }
        return sourceText;
    }

}
