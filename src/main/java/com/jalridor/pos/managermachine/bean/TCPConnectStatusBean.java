/*
 * Reports a TCP connection status for one calling machine IP, together with a client index.
 */
package com.jalridor.pos.managermachine.bean;

public class TCPConnectStatusBean {
    public String callingIp;
    public int status;
    public int clientIndex;
}
