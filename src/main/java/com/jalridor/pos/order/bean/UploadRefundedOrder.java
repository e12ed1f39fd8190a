/*
 * Response shape for uploading a refunded order: a status code and a message.
 */
package com.jalridor.pos.order.bean;

public class UploadRefundedOrder {

	public static class UploadRefundedOrderResponse {

		public int status;

		public String msg;

	}

}
