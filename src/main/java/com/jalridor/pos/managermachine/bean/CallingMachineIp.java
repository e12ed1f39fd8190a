/*
 * Pairs a calling machine's IP address with its POS name; ChooseIpDialog lists these and hands the
 * chosen one to its listener.
 */
package com.jalridor.pos.managermachine.bean;

public class CallingMachineIp {

    public String ip;
    public String pos_name;

}
