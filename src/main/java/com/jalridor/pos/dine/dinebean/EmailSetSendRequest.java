/*
 * Serializable request that ties a promotion and an email batch to one id for a set-send call.
 */
package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;

public class EmailSetSendRequest implements Serializable {
    public int stores_id;
    public String userid;
    public String promotionid;// 活动id （从活动列表获取）
    public String emailbatchid;
    public int id;
}
