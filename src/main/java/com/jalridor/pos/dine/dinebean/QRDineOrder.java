package com.jalridor.pos.dine.dinebean;

/**
 * 绑定二维码接口
 */

public class QRDineOrder {

}
