package com.jalridor.pos.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 常用方法: dates, files and views shared by the vending, kitchen and video-call screens.
 */
public class AndroidMethod {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time shown as "MM-dd HH:mm"; text that does not parse is shown as
     * it is.
     */
    public static String getTimeStr2(Context context, String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 是否已过期: a "yyyy-MM-dd HH:mm:ss" time is over once it has passed; a date alone
     * ("yyyy-MM-dd") stays valid to 23:59:59 of that day. Text that does not parse is not overdue.
     */
    public static boolean isOverdue(String endDate) {
        try {
            Date end;
            if (endDate.trim().length() > 10) {
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate.trim());
            } else {
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate.trim() + " 23:59:59");
            }
            return System.currentTimeMillis() > end.getTime();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether more than seconds have passed since time ("yyyy-MM-dd HH:mm:ss"), e.g. since a
     * user's last online time.
     */
    public static boolean isTimeOut(String time, int seconds) throws ParseException {
        return CommonUtils.isTimeOutBySecond(time, seconds);
    }

    /**
     * 文件后缀: the text after the last ".", or "" when there is none.
     */
    public static String getFilePrefix(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    /**
     * 应用私有目录 on external storage, or the internal files folder when that is not mounted.
     */
    public static File getPrivateDir2() {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * 文件类型图标 from the file suffix.
     */
    public static void setFileIcon(ImageView iv, String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        if (prefix.startsWith("xls")) {
            iv.setImageResource(R.drawable.ft_xls);
        } else if (prefix.equals("pdf")) {
            iv.setImageResource(R.drawable.ft_pdf);
        } else if (prefix.startsWith("doc")) {
            iv.setImageResource(R.drawable.ft_doc);
        } else if (prefix.equals("txt")) {
            iv.setImageResource(R.drawable.ft_txt);
        } else if (prefix.startsWith("ppt")) {
            iv.setImageResource(R.drawable.ft_ppt);
        } else {
            iv.setImageResource(R.drawable.ft_unknow);
        }
    }

    /**
     * 设置字体大小: the text views in views whose id is one of viewIds get the kitchen delay-print
     * font size (CommonFileds.KITCHEN_DELAYPRINT_FONT_SIZE sp).
     */
    public static void setViewFont(ArrayList<View> views, int[] viewIds) {
        for (View view : views) {
            if (!(view instanceof TextView)) {
                continue;
            }
            for (int id : viewIds) {
                if (view.getId() == id) {
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonFileds.KITCHEN_DELAYPRINT_FONT_SIZE);
                    break;
                }
            }
        }
    }

    /**
     * URL 参数: the "key=value" pairs after "?", split at "&".
     */
    public static HashMap<String, String> getUrlPara(String url) {
        HashMap<String, String> map = new HashMap<>();
        int index = url.indexOf("?");
        String query = index == -1 ? url : url.substring(index + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf("=");
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * A scanned link carries a single parameter (the gun's text has no "&"); it is read the same
     * way.
     */
    public static HashMap<String, String> getUrlParaForScanGun(String url) {
        return getUrlPara(url);
    }
}
