package com.jalridor.pos.common;

import android.Manifest;

/**
 * 权限组: passed to isPermissionsAllGranted, which asks for whichever of them is missing.
 */
public class PermissionConstants {

    //读写存储
    public static final String[] permArray_write = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    //拍照
    public static final String[] permArray_camera = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    //客服呼叫(视频通话)需要的全部权限
    public static final String[] permArray_all = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
}
