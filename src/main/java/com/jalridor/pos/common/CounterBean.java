/*
 * A single keypad key: digit and plus-digit keys derive their label from count, so count 7 gives
 * "7" or "+7" and msg is ignored, while every other type keeps msg and gets count -1.
 */
package com.jalridor.pos.common;

public class CounterBean {
    public enum CounterItemType {
        TYPE_LETTER,
        TYPE_DIGIT,
        TYPE_DELETE,
        TYPE_CLEAR,
        TYPE_POINT,
        TYPE_PLUS_DIGIT
    }

    public enum CounterType {
        TYPE_NINE,
        TYPE_TWELVE,
        TYPE_SIXTEEN,
        TYPE_TWELVE_MANUAL,
        TYPE_TWELVE_LETTER
    }

    public int count;
    public String msg;
    public CounterItemType type;

    public CounterBean(int count, String msg, CounterItemType type) {
        this.type = type;
        if (type == CounterItemType.TYPE_DIGIT) {
            this.count = count;
            this.msg = "" + count;
        } else if (type == CounterItemType.TYPE_PLUS_DIGIT) {
            this.count = count;
            this.msg = "+" + count;
        } else {
            this.count = -1;
            this.msg = msg;
        }
    }
}
