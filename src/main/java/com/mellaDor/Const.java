/*
 * Server host and port constants; both TCP clients connect on TCP_PORT.
 */
package com.mellaDor;

/**
 * TCP长连接  Server(ip,port)
 */
public class Const {

    public static final String HOST = "192.168.1.4";
    public static final int TCP_PORT = 10880;

}
