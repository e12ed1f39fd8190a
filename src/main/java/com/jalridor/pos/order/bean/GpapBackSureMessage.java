/*
 * Acknowledgement message with just a data type and a code.
 */
package com.jalridor.pos.order.bean;

public class GpapBackSureMessage {
    public String dataType;
    public String code;
}
