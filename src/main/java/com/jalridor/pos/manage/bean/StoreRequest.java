/*
 * Carries only the user id for a store lookup.
 */
package com.jalridor.pos.manage.bean;

public class StoreRequest {
    public String userid;
}
