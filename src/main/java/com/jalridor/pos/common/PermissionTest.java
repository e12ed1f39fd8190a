/*
 * Probes for notification, camera, microphone and runtime permissions. The notification checks
 * reach non-public framework members by reflection and report enabled when the reflection fails.
 * The camera and microphone checks try to open the device and treat any failure as denied. Below
 * API 23 the runtime-permission helpers return true. On newer systems they ask an Activity for
 * missing permissions and return false, and the outcome arrives in the Activity's result callback
 * with quesMode as the request code. CheckSelfPermissionGranted also stores each API 23+ result in
 * the static hm_permission map.
 */
package com.jalridor.pos.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionTest {

    //V19 version to determine if notification permission is available
    @SuppressLint("PrivateApi")
    public boolean isEnableV19(Context context) {
        // ret starts as true, so any exception along the reflection path leaves the answer as
        // enabled.
        boolean ret = true;
        try {
            AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsClass = null;
            appOpsClass = Class.forName(android.app.AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The op code comes from a static field, so the argument passed to get is ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            ApplicationInfo ai = context.getApplicationInfo();
            String pkg =  context.getApplicationContext().getPackageName();
            int uid = ai.uid;
            // checkOpNoThrow returns an app-op mode. Mode 0 is MODE_ALLOWED, and any other mode
            // counts as disabled.
            ret = (int)(checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)) == 0;
        } catch (Exception e) {
            return ret;
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isEnableV26(Context context) {
        try {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService and areNotificationsEnabledForPackage are looked up by name on the
            // runtime classes; setAccessible lets these non-public members be called.
            Method sService = manager.getClass().getDeclaredMethod("getService");
            sService.setAccessible(true);
            Object sServiceObject = sService.invoke(manager);
            Method method = sServiceObject.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            ApplicationInfo ai = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            return (boolean)method.invoke(sServiceObject, pkg, ai.uid);
        } catch (Exception e) {
            // Any failure, such as a missing method, reports notifications as enabled.
            return true;
        }
    }

    public boolean isCameraPermission(){
        Camera mCam = null;
        try {
            // Opening the default camera is the test itself. Any exception, including a denied
            // permission, a camera already in use, or a null return from open that makes release
            // throw, gives false. On success the camera is released straight away.
            mCam = Camera.open();
            mCam.release();
            mCam = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean isVoicePermission(){
        int sampleRate = 22050;
        int inputChannels= AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int dataFormat=AudioFormat.ENCODING_PCM_16BIT;

        int minInputBufferSize;
        AudioRecord audioRecord = null;

        minInputBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                inputChannels, dataFormat);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, inputChannels, dataFormat, minInputBufferSize);
            audioRecord.startRecording();
            // A recorder still stopped after startRecording is taken to mean no microphone access;
            // it is released before returning.
            if (audioRecord.getRecordingState() == audioRecord.RECORDSTATE_STOPPED) {
                audioRecord.release();
                return false;
            }
            audioRecord.release();
            audioRecord = null;
        } catch (Exception e) {
            // The recorder is released on failure too, so the microphone is not left held.
            if (audioRecord != null) audioRecord.release();
            return false;
        }
        return true;
    }

    public static boolean isNotificationEnabled(Context context){
        return CommonUtils.isNotificationEnabled(context);
    }

    private NotificationManager notificationManager;
    @SuppressLint("NewApi")
    public boolean areNotificationsEnabled(Context context) {
        // API 26 and above use the notification-service path; older versions use the app-ops path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return isEnableV26(context);
        else return isEnableV19(context);
    }

    // 缓存各权限的检查结果
    public static HashMap<String, Boolean> hm_permission = new HashMap<>();

    /**判断权限
     * @param context
     * @param permission
     * @return
     *          如果传入context不是activity，则默认认为有权限
     *          只有activity才能动态申请权限
     */
    public static boolean isPermissionGranted(Context context, String permission, int quesMode){
        // 23 is the API level where runtime permissions begin.
        int minLollopVersion = 23;//Build.VERSION_CODES.M

        if(context instanceof Activity){
            if(Build.VERSION.SDK_INT >= minLollopVersion){
                Activity act = (Activity) context;

                if(!(act.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)){//判断权限
                    String[] requestPermission = {permission};
                    // requestPermissions shows the system dialog and returns at once. false here
                    // only means not yet granted, and the answer reaches the Activity's
                    // onRequestPermissionsResult with quesMode as the request code.
                    act.requestPermissions(requestPermission, quesMode); //去请求权限
                    return false;
                }
            }  else {return true;}
        }else{
            // A non-Activity context cannot request permissions, so it is reported as granted
            // without any check.
            return true;
        }
        return true;
    }

    /** 判断权限是否通过
     * @param context：Context
     * @param permission：权限名称
     * @return
     */
    public static boolean CheckSelfPermissionGranted(Context context, String permission){
        int minLollopVersion = 23;//Build.VERSION_CODES.M
        int targetVersion = 0;
        boolean permissionCheck = false;

        try {
            //获取应用设置的targetSdkVersion
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, targetVersion stays 0 and the PermissionChecker branch
            // is used.
            targetVersion = pi.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // targetSdkVersion>=23时使用ContextCompat检查，否则使用PermissionChecker
        if(Build.VERSION.SDK_INT >= minLollopVersion){
            if (targetVersion >= minLollopVersion)
                permissionCheck = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;//ANDROID 6.0
            else permissionCheck = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            // Only API 23+ results are cached. The map is static, so entries persist across
            // callers, and each new check of the same permission overwrites its entry.
            hm_permission.put(permission, permissionCheck);
        } else {//In Android versions less than 6.0, users must agree to authorize all request permissions automatically when installing the application
            permissionCheck = true;
        }
        return permissionCheck;
    }

    //Multiple permissions? Separate request processing
    /**判断权限是否通过
     * @param context：Context
     * @param permArray：保存权限名称的数组
     * @return
     */
    public static boolean isPermissionsAllGranted(Context context, String[] permArray, int quesMode){
        // context must be an Activity: the cast throws ClassCastException otherwise, even below
        // API 23.
        Activity act = (Activity) context;
        int minLollopVersion = 23;//Build.VERSION_CODES.M

        //Requires permission at Android Level 6.0 or higher
        if(Build.VERSION.SDK_INT >= minLollopVersion){
            List<String> requestPermission = new ArrayList<>();
            // A null permArray skips the loop and leaves nothing to request, so the method returns
            // true.
            for(int i=0; permArray!=null && i<permArray.length; i++) {
                if (! (act.checkSelfPermission(permArray[i]) == PackageManager.PERMISSION_GRANTED)) {
                    // Background location is requested only above API 28. At API 28 and below it
                    // is left out, so an ungranted background location alone does not make the
                    // method return false.
                    if(Build.VERSION.SDK_INT > 28){requestPermission.add(permArray[i]);}
                    else {
                        if(!permArray[i].equals("android.permission.ACCESS_BACKGROUND_LOCATION"))
                            requestPermission.add(permArray[i]);
                    }
                }
            }//end- for

            int len = requestPermission.size();
            if(len == 0){ return true; }
            else {
                String[] arrrequest = new String[len];
                arrrequest = requestPermission.toArray(arrrequest);
                // All missing permissions go out in one request; false tells the caller to wait
                // for the result callback.
                act.requestPermissions(arrrequest, quesMode);
                return false;
            }
        }  else {return true;} //Below Android 6.0 permissions are granted at install time
    }
}
