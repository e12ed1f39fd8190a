/*
 * Names the two modes an order can run in: normal network or offline.
 */
package com.jalridor.pos.common;

public enum OrderMode {
    NETWORK_NORMAL,
    NETWORK_OFFLINE
}
