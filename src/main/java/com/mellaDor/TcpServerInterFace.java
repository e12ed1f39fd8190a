/*
 * Callback receiving a client message with its channel id, wait number and dining type.
 */
package com.mellaDor;

public interface TcpServerInterFace {
    void gotClientMsg(String msg, String uniqueId, String wait_num, String diningType);
}
