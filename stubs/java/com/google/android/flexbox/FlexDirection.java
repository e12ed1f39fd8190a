// Stand-in for FlexDirection of Google's flexbox-layout (whose only served release is for
// AndroidX): the main axis of a FlexboxLayoutManager.
package com.google.android.flexbox;

public final class FlexDirection {

    /** Items run left to right in rows. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
