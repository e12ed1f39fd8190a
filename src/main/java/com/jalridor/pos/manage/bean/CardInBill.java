/*
 * A card name and expiry pair, both set through the constructor.
 */
package com.jalridor.pos.manage.bean;

public class CardInBill {


    public String name;
    public String expiry;

    public CardInBill(String name, String expiry) {
        this.name = name;
        this.expiry = expiry;
    }
}
