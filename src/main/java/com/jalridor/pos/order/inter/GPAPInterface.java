/*
 * Callback that receives each text message GPAPTcpClient gets from its server.
 */
package com.jalridor.pos.order.inter;

public interface GPAPInterface {
    void responseGpapMessage(String msg);
}
