// Stand-in for RxEasyHttp: what a download tells its caller, always on the main thread.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/**
 * @param <T> the type the caller names the download by; unused here
 */
public abstract class DownloadProgressCallBack<T> {

    public abstract void onStart();

    /**
     * @param contentLength -1 when the server does not say
     */
    public abstract void update(long bytesRead, long contentLength, boolean done);

    /**
     * @param path the saved file's absolute path
     */
    public abstract void onComplete(String path);

    public abstract void onError(ApiException e);
}
