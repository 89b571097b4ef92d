// Stand-in for RxEasyHttp: a GET whose body is saved to savePath/saveName on okhttp's threads,
// with progress, completion and errors posted to the main thread.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private String mSavePath;
    private String mSaveName;

    public DownloadRequest(String url) {
        mUrl = url;
    }

    /**
     * The folder to save into; it is made if missing.
     */
    public DownloadRequest savePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        mSaveName = saveName;
        return this;
    }

    public <T> void execute(DownloadProgressCallBack<T> callBack) {
        MAIN_HANDLER.post(callBack::onStart);
        Request request = new Request.Builder().url(mUrl).build();
        EasyHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN_HANDLER.post(() -> callBack.onError(new ApiException(e.getMessage(), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        ApiException error = new ApiException("HTTP " + response.code() + " for " + mUrl, null);
                        MAIN_HANDLER.post(() -> callBack.onError(error));
                        return;
                    }
                    File dir = new File(mSavePath);
                    dir.mkdirs();
                    File file = new File(dir, mSaveName);
                    long contentLength = body.contentLength();
                    long bytesRead = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            bytesRead += count;
                            long read = bytesRead;
                            MAIN_HANDLER.post(() -> callBack.update(read, contentLength, false));
                        }
                    }
                    long total = bytesRead;
                    MAIN_HANDLER.post(() -> {
                        callBack.update(total, contentLength, true);
                        callBack.onComplete(file.getAbsolutePath());
                    });
                } catch (IOException e) {
                    MAIN_HANDLER.post(() -> callBack.onError(new ApiException(e.getMessage(), e)));
                }
            }
        });
    }
}
