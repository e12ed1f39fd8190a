package com.jalridor.pos.vendingmachine.view;

import android.content.Context;
import android.util.AttributeSet;

import com.view.MyRecycleView;

/**
 * A set meal's choice list inside a row of the meal list: it shows all its items, so only the
 * outer list scrolls.
 */
public class MealRecyclerView extends MyRecycleView {

    public MealRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
