/*
 * Holds a named count with a category and a selection flag, all set once through the constructor
 * and kept in public mutable fields.
 */
package com.jalridor.pos.custom;

public class UnConfirmedLabel {

    public enum UnConfirmedType {
        Type1,
        Type2,
        Type3,
        Type4,
        Type5,
        TypeOther,
        Type35
    }

    public String name;
    public int count;
    public boolean isSelected;
    public UnConfirmedType type;

    public UnConfirmedLabel(String name,int count,UnConfirmedType type,boolean isSelected){
        this.name = name;
        this.count = count;
        this.type = type;
        this.isSelected = isSelected;
    }
}
