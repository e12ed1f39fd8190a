/*
 * Holds one process-wide downloader that starts an xUtils file download only while no earlier
 * download is marked running. The downloadNow flag is set before the request and cleared when the
 * callback reports success or failure, and isDownloading lets callers poll it.
 */
package com.jalridor.pos.upload;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadVideoUtils {
    /**
     * True from the moment startDownloadVideo passes its guard until onSuccess or onFailure runs.
     */
    private boolean downloadNow = false;

    private DownloadVideoUtils() {
    }

    public static DownloadVideoUtils getInstance() {
        return DownloadVideoUtils.DownloadVideoUtilsHolder.instance;
    }
    public boolean isDownloading(){
        return downloadNow;
    }
    public void startDownloadVideo(String url, final String filePath) {
        // A call made while the flag is set is dropped, not queued.
        if (downloadNow) {
            return;
        }
        // Set before the request so a second call arriving before onStart already returns early.
        downloadNow = true;
        HttpUtils util = new HttpUtils();
        util.download(url, filePath, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                downloadNow = true;
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<File> response) {
                try {
                    downloadNow = false;
                    // A content length of -1 means the reply carried no length, and the saved file
                    // at filePath is then deleted.
                    if (response.contentLength == -1) {
                        new File(filePath).delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                downloadNow = false;
            }
        });
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees it is constructed once.
     */
    private static class DownloadVideoUtilsHolder {
        private static final DownloadVideoUtils instance = new DownloadVideoUtils();
    }
}
