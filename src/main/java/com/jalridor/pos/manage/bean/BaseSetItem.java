/*
 * Display model for one settings-style row, either a group title or a normal row with optional
 * icon, next marker, bottom line, blank spacing and colour strings.
 */
package com.jalridor.pos.manage.bean;

public class BaseSetItem {
    public boolean isGroupTitle=false;
    public String groupTitle;

    public boolean noBottomLine;

    public boolean needBlank;

    public boolean hasImg=false;
    public String icon;
    public String localIcon;

    /**
     * hasNext defaults to true, while isGroupTitle and hasImg default to false.
     */
    public boolean hasNext=true;
    public String title;
    public String text;


    public String bgColor;
    public String textColor;


}
