/*
 * Holds one mutable, app-wide static string setting that any class may reassign.
 */
package com.mellaDor;

public class TheCommon {

    public static String kitchenIp="192.168.0.4";
}
