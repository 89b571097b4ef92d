// Stand-in for RxEasyHttp (com.zhouyou.http.EasyHttp): file downloads with okhttp.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.DownloadRequest;

import okhttp3.OkHttpClient;

public final class EasyHttp {

    private static OkHttpClient sOkHttpClient;

    private EasyHttp() {
    }

    /**
     * Sets up the shared client; call once from Application.onCreate.
     */
    public static void init(Application application) {
        sOkHttpClient = new OkHttpClient();
    }

    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }
}
