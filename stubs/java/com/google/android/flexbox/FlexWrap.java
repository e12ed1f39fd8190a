// Stand-in for FlexWrap of Google's flexbox-layout (whose only served release is for AndroidX):
// whether a FlexboxLayoutManager starts a new line when a row is full.
package com.google.android.flexbox;

public final class FlexWrap {

    /** A row that is full continues on a new row below. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
