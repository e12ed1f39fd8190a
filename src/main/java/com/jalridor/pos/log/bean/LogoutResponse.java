/*
 * Holds the logout result: success flag, message and an integer error field.
 */
package com.jalridor.pos.log.bean;

public class LogoutResponse {
    public boolean isSuccess;
    public String message;
    public int error;
}
