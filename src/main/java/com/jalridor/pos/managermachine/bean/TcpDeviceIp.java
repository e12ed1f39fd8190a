/*
 * Describes a networked POS device by its type, name and IP, and whether a ping to it succeeded.
 */
package com.jalridor.pos.managermachine.bean;

public class TcpDeviceIp {

    public String pos_type;
    public String pos_name;
    public String ip;
    public boolean pingSuccess;
}
