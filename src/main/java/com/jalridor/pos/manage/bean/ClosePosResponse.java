/*
 * Close-POS result: status, message, cash_control, cash sum, close date and history status.
 */
package com.jalridor.pos.manage.bean;

public class ClosePosResponse {


    public int status;
    public String msg;


    public int cash_control;
    public double cash_sum;
    public String close_date;
    public int history_status;



}
