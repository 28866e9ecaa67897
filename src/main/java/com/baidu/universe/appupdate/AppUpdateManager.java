/*
 * Checks the backend for a newer app version, downloads its package and hands it to the system
 * installer. One process-wide instance holds the application context, a Retrofit UpdateApi and the
 * last UpdateInfo. checkUpdate fills updateInfo asynchronously, download reads it to find the
 * package URL and writes update.apk into the app's files directory, and install opens that file,
 * so the three calls only work in that order. Download results reach the caller on the main thread
 * through complete.
 */
package com.baidu.universe.appupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.universe.ApiResponse;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.device.HttpClient;
import com.baidu.universe.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 说明：检查、下载和安装新版本
 */
public class AppUpdateManager {
    private static AppUpdateManager instance;
    private Context context;
    private UpdateApi api;
    private UpdateInfo updateInfo;
    private Handler handler = new Handler(Looper.getMainLooper());

    private AppUpdateManager(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        api = HttpClient.getInstance(this.context).createService(UpdateApi.class);
    }

    /**
     * Only the first caller's context is used; synchronized keeps two threads from building two
     * instances.
     */
    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    public interface DownloadCallback {
        void onComplete(boolean success);
    }

    /**
     * Keeps the backend's answer only when its version code is above the app's own.
     */
    public void checkUpdate() {
        api.checkUpdate().enqueue(new retrofit2.Callback<ApiResponse<UpdateInfo>>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse<UpdateInfo>> call,
                                   retrofit2.Response<ApiResponse<UpdateInfo>> response) {
                // An HTTP error, an empty body, isSuccess false or a network failure in onFailure
                // all leave the previous updateInfo unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    UpdateInfo info = response.body().result;
                    // Example: backend vercode 12 against installed 11 keeps the info; 11 or lower
                    // clears it to null.
                    if (info != null && info.versionCode > AppUtils.getVersionCode(context)) {
                        updateInfo = info;
                    } else {
                        updateInfo = null;
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<UpdateInfo>> call, Throwable throwable) {
            }
        });
    }

    /**
     * Null when there is no newer version.
     */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    private File getPackageFile() {
        return new File(context.getFilesDir(), "update.apk");
    }

    /**
     * Fetches the update's package into the app's files; the callback runs on the main thread.
     */
    public void download(final DownloadCallback callback) {
        HttpUrl url = null;
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.url)) {
            // A relative path is resolved against the API base and an absolute URL replaces it;
            // resolve returns null for a url it cannot form, which the next check treats like a
            // missing url.
            url = HttpUrl.get(UrlConstants.getApiBaseUrl()).resolve(updateInfo.url);
        }
        if (url == null) {
            // Runs synchronously on the caller's thread here, unlike the results posted through
            // complete below.
            callback.onComplete(false);
            return;
        }
        // A new OkHttpClient for each download; its callbacks run on OkHttp's background threads.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                try {
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(getPackageFile());
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                        // Reached only after the whole body was copied and the file closed without
                        // an IOException.
                        success = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Frees the response's connection whether or not the copy succeeded.
                    response.close();
                }
                if (!success) {
                    // a part file must not be installed
                    getPackageFile().delete();
                }
                complete(callback, success);
            }
        });
    }

    private void complete(final DownloadCallback callback, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(success);
            }
        });
    }

    /**
     * Opens the package installer on the downloaded file; does nothing without an update or
     * before its download.
     */
    public void install() {
        File file = getPackageFile();
        // A null updateInfo, for example after a later check found nothing newer, blocks install
        // even when an old file is present.
        if (updateInfo == null || !file.exists()) {
            return;
        }
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider" whose paths cover the files directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because the application context is not an activity; the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
