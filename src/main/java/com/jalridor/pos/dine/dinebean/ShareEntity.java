/*
 * Pairs a share option's display name with an int icon value.
 */
package com.jalridor.pos.dine.dinebean;

public class ShareEntity {
    public String shareName;
    public int shareIcon;
}
