/*
 * Holds the printer settings as a shared set of strings. setToSession merges another PrintRule
 * into it and saves the result through SessionManager.
 */
package com.jalridor.pos.print;

import android.content.Context;

import com.jalridor.pos.common.SessionManager;

public class PrintRule {
    private Context context;
    private SessionManager sessionManager;
    public String print_api;
    public String print_ping;
    public String print_print;
    public String print_printstatus;
    public String print_setlock;
    public String print_setsound;
    public String print_autoprint;
    public String printer_connect_type;//1：wifi  2:USB
    public String print_papersize;//打印纸张尺寸
    public String print_papernum;//打印份数
    public String print_kitchennum;//后厨打印数量

    public static PrintRule printRule;

    /**
     * Created lazily on the first call; the context passed to later calls is ignored.
     */
    public static PrintRule getInstance(Context context) {
        if (printRule == null) {
            printRule = new PrintRule(context);
        }
        return printRule;
    }

    private PrintRule(Context context) {
        this.context = context;
        sessionManager = SessionManager.getInstance(context);
    }

    /**
     * Merges only the non-null fields of the argument. For example, an argument with only
     * print_papersize set to "58" changes that field and keeps the others. A null argument returns
     * without saving anything.
     */
    public void setToSession(PrintRule printRule) {
        if(printRule==null){
            return;
        }
        if (printRule.print_api != null) {
            this.print_api = printRule.print_api;
        }
        if (printRule.print_ping != null) {
            this.print_ping = printRule.print_ping;
        }
        if (printRule.print_print != null) {
            this.print_print = printRule.print_print;
        }
        if (printRule.print_printstatus != null) {
            this.print_printstatus = printRule.print_printstatus;
        }
        if (printRule.print_setlock != null) {
            this.print_setlock = printRule.print_setlock;
        }
        if (printRule.print_setsound != null) {
            this.print_setsound = printRule.print_setsound;
        }
        if (printRule.print_autoprint != null) {
            this.print_autoprint = printRule.print_autoprint;
        }
        if (printRule.printer_connect_type != null) {
            this.printer_connect_type = printRule.printer_connect_type;
        }
        if (printRule.print_papersize != null) {
            this.print_papersize = printRule.print_papersize;
        }
        if (printRule.print_papernum != null) {
            this.print_papernum = printRule.print_papernum;
        }
        if (printRule.print_kitchennum != null) {
            this.print_kitchennum = printRule.print_kitchennum;
        }
        // Saves this merged object, not the argument, so fields the argument left null are saved
        // with their earlier values.
        sessionManager.putSessionInfoPrintRule(this);
    }
}
