/*
 * Mutable holder that ties a table's view and its number and time labels to the record being
 * shown, the previous fragment, and the last GpapPayMeResponse and GpapBackOrderMessage received.
 * Both record fields start as empty instances rather than null.
 */
package com.jalridor.pos.dine.dinebean;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalridor.pos.order.bean.GpapBackOrderMessage;
import com.jalridor.pos.order.bean.GpapPayMeResponse;

public class CustomerDineBean {
    public View view;
    public TextView tv_num;
    public TextView tv_time;
    public TableBean tableBean; // 哪一个桌号的信息被改变
    public Fragment lastFragment;
    public DineRecord currentDineRecord = new DineRecord();
    public RecordBean currentRecord = new RecordBean();
    public GpapPayMeResponse gpapPayMeResponse;
    public GpapBackOrderMessage gpapBackOrderMessage;
}
