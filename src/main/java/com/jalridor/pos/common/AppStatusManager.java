package com.jalridor.pos.common;

/**
 * Tells whether the process went through WelcomeActivity. A process that Android recreated
 * straight into a later screen still holds STATUS_FORCE_KILLED, and CommonUtils.isNeedRestart
 * sends it back to the start.
 */
public class AppStatusManager {
    public static final int STATUS_FORCE_KILLED = -1;//被系统回收后重建
    public static final int STATUS_NORMAL = 2;//正常从启动页进入

    private static AppStatusManager appStatusManager;
    private int appStatus = STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        if (appStatusManager == null) {
            appStatusManager = new AppStatusManager();
        }
        return appStatusManager;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public int getAppStatus() {
        return appStatus;
    }
}
