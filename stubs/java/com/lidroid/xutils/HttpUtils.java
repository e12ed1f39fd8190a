// Stand-in for the HttpUtils class of xUtils 2: file downloads, handed on to OkHttp. The callback
// runs on the main thread, as in xUtils.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils, where download hands back an HttpHandler that the caller can
     * use to cancel the download.
     */
    public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        download(url, target, new RequestParams(), autoResume, false, callBack);
    }

    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        download(url, target, new RequestParams(), autoResume, autoRename, callBack);
    }

    /**
     * Downloads url into target. With autoResume, a partly downloaded target is continued with a
     * Range request, and written anew when the server sends the whole body. autoRename is false
     * at every caller: the file keeps the given name.
     */
    public void download(String url, final String target, RequestParams params, boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long have = autoResume && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(new HttpException(e), e.getMessage());
                }
            });
            return;
        }
        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (have > 0) {
            builder.addHeader("Range", "bytes=" + have + "-");
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(e), e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        final HttpException error = new HttpException(response.code(), response.message());
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(error, error.getMessage());
                            }
                        });
                        return;
                    }
                    boolean append = response.code() == 206;
                    final long contentLength = response.body().contentLength();
                    final long total = contentLength < 0 ? -1 : contentLength + (append ? have : 0);
                    long current = append ? have : 0;
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        long reported = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            // xUtils paces onLoading by time, at the callback's rate; this stub
                            // reports after every 64 KB written and once more at the end.
                            if (current - reported >= 64 * 1024) {
                                reported = current;
                                loading(callBack, total, current);
                            }
                        }
                    }
                    loading(callBack, total, current);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file, contentLength));
                        }
                    });
                } catch (final IOException e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    /** Runs at once on the main thread, else posts there. */
    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
