/*
 * Mail-sender settings lookup for a store: the response wraps an EmailEntity holding address,
 * password, outgoing host and port as strings.
 */
package com.jalridor.pos.manage.bean;

public class Emailsender {
    public static class EmailsenderRequest{
        public String userid;
        public int stores_id;
    }

    public static class EmailsenderResponse  extends BaseResponse {

        public EmailEntity res;

    }

    public static class EmailEntity {
        public String mail_addr;
        public String mail_pass;
        public String mail_out_host;
        public String mail_out_port;
        /**
         * These three int flags are private, so code outside EmailEntity cannot read them
         * directly.
         */
        private int mail_out_auth;
        private int isactive;
        private int mail_out_ssl;
    }
}
