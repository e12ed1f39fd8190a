/*
 * Callbacks that pass a WaitNumBean to a handler for an action, for a popup anchored at a view, or
 * for a broadcast.
 */
package com.jalridor.pos.managermachine.interfaces;

import android.view.View;

import com.jalridor.pos.managermachine.bean.WaitNumBean;

public interface WaitNumListener {
    void doSomeThingWhatCanDo(WaitNumBean waitNumBean);

    void showWaitNumSetPopupWindow(View view, WaitNumBean waitNumBean);

    void sendBroadcast(WaitNumBean waitNumBean);
}
