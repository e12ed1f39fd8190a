/*
 * Carries a calling machine's new wait number and its type, together with a list of wait-number
 * records.
 */
package com.jalridor.pos.managermachine.bean;

import java.util.List;

public class AskMachineBean {
    public String new_wait_num;//新的待產號
    public String new_wait_num_type;//該呼叫機的類型
    public List<WaitNumBean> list;
}
