/*
 * Downloads a package from a URL into the app cache while a horizontal progress dialog shows how
 * much has arrived, then opens the file with the system installer. The dialog is created and shown
 * first, and the download callback updates it, dismisses it on completion or error, and only on
 * completion goes on to install, which wraps the file in a content URI for the installer.
 */
package com.quadanex.cleanrobot.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;

/**
 * Downloads the app's new package with a progress dialog, then hands it to the package installer.
 * The file goes to cache/apk/ and is shared through the FileProvider "<package>.fileprovider"
 * (res/xml/download_utils_paths.xml).
 */
public class DownloadUtils {

    private static final String TAG = "Robot/DownloadUtils";

    /**
     * size is the package length in bytes, used for the progress.
     */
    public void downloadApk(Activity activity, String url, int size) {
        // The dialog is captured by the callback below, which is the only place it is dismissed.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress is a percentage, so the maximum is 100 and update() scales bytes to it.
        dialog.setMax(100);
        // Not cancelable, so the dialog stays up until onComplete or onError dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        EasyHttp.downLoad(url)
                .savePath(new File(activity.getCacheDir(), "apk").getPath())
                .saveName("app.apk")
                .execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {
                        // The percentage uses the caller's size, not contentLength; a size of 0 or
                        // less skips updates and avoids dividing by zero. Example: bytesRead
                        // 512000 with size 1024000 gives 512000 * 100 / 1024000 = 50.
                        if (size > 0) {
                            dialog.setProgress((int) (bytesRead * 100 / size));
                        }
                    }

                    @Override
                    public void onComplete(String path) {
                        dialog.dismiss();
                        // Only a finished download is installed; path is where the library saved
                        // the file.
                        install(activity, new File(path));
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtils.e(TAG, "downloadApk " + url, e);
                        // On failure the dialog goes away and nothing is installed; the error only
                        // reaches the log.
                        dialog.dismiss();
                    }
                });
    }

    private void install(Activity activity, File apk) {
        // The authority must be the package name plus ".fileprovider" for getUriForFile to map the
        // cache file to a content URI.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
