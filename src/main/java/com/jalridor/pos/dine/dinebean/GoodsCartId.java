/*
 * Pairs a numeric cart line id with its goods uuid, one element of a cart_id_arr list.
 */
package com.jalridor.pos.dine.dinebean;

/**
 * “cart_id_arr”:[
 * {"cart_id":"16765","goods_uuid":"74a390e9-6d4a-11ea-ac5c-0657ff31101f"},
 * {"cart_id":"16766","goods_uuid":"647f4ab5-6d72-11ea-ac5c-0212fb42afad"}
 * ]
 */

public class GoodsCartId {
    public int cart_id;
    public String goods_uuid;

}
