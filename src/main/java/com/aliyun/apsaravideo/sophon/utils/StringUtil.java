/*
 * Copies a channel id to the system clipboard as plain text and confirms it with a short toast
 * showing the copied code.
 */
package com.aliyun.apsaravideo.sophon.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class StringUtil {
    public static void clipChannelId(String channelId, Context mContext) {
        // 获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", channelId);
        // 将ClipData内容放到系统剪贴板里
        cm.setPrimaryClip(mClipData);
        // The toast text includes the id itself, so an empty id still shows the prefix.
        Toast.makeText(mContext, "已复制会议码: " + channelId, Toast.LENGTH_SHORT).show();
    }
}
