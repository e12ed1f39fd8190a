/*
 * Installs itself in init as the process-wide default uncaught-exception handler and keeps the
 * previous one. On a crash, saveCrashInfo builds a report from the app version, the device and the
 * stack trace, and writes it to a file. uncaughtException then passes the same thread and
 * throwable on to the previous handler.
 */
package com.jalridor.pos.log;

import android.content.Context;
import android.os.Build;

import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获: an uncaught exception is written to CommonFileds.crashInfoLogPath as
 * "crash-yyyyMMdd_HH-mm-ss.log" (ManageActivity uploads those files later), then handed on to the
 * handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Made lazily and kept as the single instance, so init and the installed handler are the same
     * object.
     */
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // This is read before the handler is replaced, so the crash can still be passed to the
        // earlier handler afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        // With no earlier handler, nothing more happens here once the report is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Closing flushes the trace into the StringWriter before it is read below.
        printWriter.close();
        StringBuilder sb = new StringBuilder();
        sb.append("version: ").append(CommonUtils.getVersionName(context))
                .append(" (").append(CommonUtils.getVersionCode(context)).append(")\n");
        sb.append("device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append(", SDK ").append(Build.VERSION.SDK_INT).append("\n");
        sb.append(writer.toString());
        // Uses local time to the second, so the crash file names sort by when each crash happened.
        String time = new SimpleDateFormat("yyyyMMdd_HH-mm-ss").format(new Date());
        FileUtils.writeTxtToFile(sb.toString(), CommonFileds.crashInfoLogPath + File.separator, "crash-" + time + ".log");
    }
}
