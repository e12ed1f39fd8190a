/*
 * Request and response holders for updating a POS error record by id. The request sends the store,
 * the POS id and a resolution remark, and the response returns a status and message.
 */
package com.jalridor.pos.managermachine.bean;

public class UpdatePosError{


    public static class UpdatePosErrorRequest{
        public String userid;
        public int stores_id;
        public String pos_id;
        public String solve_rmk;
        public int id;
    }

    public static class UpdatePosErrorResponse{
        public String msg;
        public int status;
    }
}
