package com.view.wheelview;

/**
 * Told the position of the item that a WheelView settles on after the user moves it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
