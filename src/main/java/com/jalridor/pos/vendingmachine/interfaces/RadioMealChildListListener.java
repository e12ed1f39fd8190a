/*
 * Declares a single no-argument callback, changeMoneyAndBg, for implementers to provide.
 */
package com.jalridor.pos.vendingmachine.interfaces;

public interface RadioMealChildListListener {
    void changeMoneyAndBg();
}
