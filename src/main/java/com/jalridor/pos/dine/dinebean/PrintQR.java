package com.jalridor.pos.dine.dinebean;

/**
 * 打印二维码
 * <p>
 * 接口名称：
 * pos-api.php?m=PrintQR
 * <p>
 * 传入参数：
 * param = {
 * 	"stores_id" : 11,
 *  "table_flag":218,
 * 	"userid" : ""
 * };
 * 返回参数：
 * return = {
 * 	"status":1,
 * 	"msg":"",
 * }
 */

public class PrintQR {
    /**
     * Asks the server to print the QR code of the table identified by table_flag.
     */
    public static class PrintQRRequest {
        public int stores_id;
        public String userid;
        public int table_flag;
    }

    public static class PrintQRResponse {
        public int status;

        public String msg;

    }
}
