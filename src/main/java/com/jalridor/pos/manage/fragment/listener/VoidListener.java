/*
 * Contract for a listener that gets a message with a URL, or a success signal.
 */
package com.jalridor.pos.manage.fragment.listener;

public interface VoidListener {

    void voidMsg(String fanhuizhi, String url);

    void voidSuccess();

}
