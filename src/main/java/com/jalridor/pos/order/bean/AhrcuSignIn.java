/*
 * Sign-in payloads: only the store id goes out. The response returns a session id, batch number,
 * limits and several key values, each paired with a check value, all as Strings.
 */
package com.jalridor.pos.order.bean;

public class AhrcuSignIn {
    public static class AhrcuSignInRequest {
        public int storeid;
    }

    public static class AhrcuSignInResponse {
        public String resultCode;
        public String message;
        public String sessionID;
        public String doubMchntFlag;
        public String singAmtLimit;
        public String keyLength;
        public String algType;
        public String batchNo;
        public String pik;
        public String pikCheckValue;
        public String macKey;
        public String macKeycheckValue;
        public String tdk;
        public String tdkCheckValue;
        public String resultMessage;
    }
}
