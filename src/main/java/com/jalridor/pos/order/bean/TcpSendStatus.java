/*
 * Mutable per-printer record of TCP send progress, with flags for sent, answered, printed and
 * delivery states and a counter for each.
 */
package com.jalridor.pos.order.bean;

public class TcpSendStatus {

	public int printer_id;

	public boolean isSent;

	public boolean isResponse;

	public boolean isNotIn;

	public boolean isAlreadyIn;

	public int connectStatusFlag;

	public boolean isPrinted;// 是否是已经打印的单子

	public boolean isDelivery;// 外卖打印

	public int sentNum;

	public int responseNum;

	public int printedNum;

	public int deliveryNum;
}
