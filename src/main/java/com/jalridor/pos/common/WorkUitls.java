/*
 * Chooses a display color string for a work item: the first keyword's wfcolor, otherwise the
 * item's own wfcolor. getFormatColor then normalises the choice into a string Color.parseColor
 * accepts, or falls back to the theme color. Both item methods share this rule.
 */
package com.jalridor.pos.common;

import android.graphics.Color;

import com.jalridor.pos.vendingmachine.bean.DocTaskItem;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;

public class WorkUitls {

    public static String THEME_COLOR = "#3a87ad";

    public static String getColorFromMatter(MatterResponse.Matter item) {

        String uicolor = null;
        // The keyword color wins only if the list is non-empty and its first entry has a non-empty
        // color; otherwise the item's color is used, even if null.
        if (item.keywords == null || item.keywords.size() == 0 || item.keywords.get(0).wfcolor == null || item.keywords.get(0).wfcolor.length() == 0) {
            uicolor = item.wfcolor;
        } else {
            uicolor = item.keywords.get(0).wfcolor;
        }

        uicolor = getFormatColor(uicolor);

        return uicolor;

    }

    public static String getColorFromDocTaskItem(DocTaskItem item) {

        String uicolor = null;
        if (item.keywords == null || item.keywords.size() == 0 || item.keywords.get(0).wfcolor == null || item.keywords.get(0).wfcolor.length() == 0) {
            uicolor = item.wfcolor;
        } else {
            uicolor = item.keywords.get(0).wfcolor;
        }

        uicolor = getFormatColor(uicolor);

        return uicolor;

    }

    public static String getFormatColor(String uicolor) {

        if (uicolor == null) {
            uicolor = THEME_COLOR;
        } else {

            // A hex value like "0xff3a87ad" is rewritten as "#ff3a87ad"; the check and the
            // replacement both use the lower-cased, trimmed text.
            if (uicolor.toLowerCase().trim().startsWith("0x")) {

                uicolor = uicolor.toLowerCase().trim().replaceFirst("0x", "#");
            }

            try {
                // Parsing only validates: a rejected value such as "#12345" is replaced by
                // THEME_COLOR.
                Color.parseColor(uicolor);
            } catch (Exception e) {
                uicolor = THEME_COLOR;
            }

        }
        return uicolor;

    }

}
