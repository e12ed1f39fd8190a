package com.jalridor.pos.mycamera;

import android.content.Context;
import android.net.Uri;

import com.jalridor.pos.managermachine.common.UriToFilePathUtils;

public class CameraUtils {

    /**
     * 相册返回的 Uri 转为文件路径 (null when none can be found).
     */
    public static String uriConvertPath(Context context, Uri uri) {
        return UriToFilePathUtils.getFilePathByUri(context, uri);
    }
}
