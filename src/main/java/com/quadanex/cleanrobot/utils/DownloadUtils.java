package com.quadanex.cleanrobot.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        File dir = new File(activity.getCacheDir(), "apk");
        dir.mkdirs();
        File apk = new File(dir, "app.apk");
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "downloadApk " + url, e);
                activity.runOnUiThread(dialog::dismiss);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (size > 0) {
                            dialog.setProgress((int) (done * 100 / size));
                        }
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "downloadApk " + url, e);
                    activity.runOnUiThread(dialog::dismiss);
                    return;
                }
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    install(activity, apk);
                });
            }
        });
    }

    private void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
