/*
 * Static helpers for app version info, URIs, intents, asset reading, hex formatting, input-method
 * references, process names and cache clearing. Version code and name share two static fields, and
 * whichever getter runs first fills both from one SignatureUtil.getPackageInfo2 lookup.
 * readAssetFile keeps a single-entry cache in two more static fields. clearCache resets the static
 * deletedBytes, and deleteRecursively adds to it while it walks the cache directories. None of
 * this static state is synchronized.
 */
package com.baidu.universe.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.android.a.c.d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AppUtils {

    /**
     * 0 means not loaded yet. versionName is filled at the same time.
     */
    private static int versionCode = 0;

    private static String versionName = null;

    private static String assetContent = null;

    private static String assetFileName = null;

    public static int getVersionCode(Context context) {
        if (versionCode != 0) {
            return versionCode;
        }
        if (TextUtils.isEmpty(versionName) || versionCode == 0) {
            // One lookup fills both cached fields. If pInfo is null the method returns 0, and the
            // next call tries again.
            PackageInfo pInfo = SignatureUtil.getPackageInfo2(context, context.getPackageName());
            if (pInfo != null) {
                Integer version = pInfo.versionCode;
                versionCode = version;
                versionName = pInfo.versionName;
            }
        }
        return versionCode;
    }

    private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxnm6JQeWWvtMgCumlDo2MGwRrjKScY84bqOuVPTQBQ9TE0KZqkJ2Jo7JGt1V9npuZ6Q/ztTfxyKeuDRDXYf5Tip90Hxp8I+vgqCKgW2Kud5kSq9EAv5nGRf604rf9T028GF/+4vhC2e/WQLWez30x/3APHdByyj9iVrKpZhIeSwIDAQAB";

    public static Uri appendParams(Uri uri, Map<String, String> params) {
        if (uri == null) {
            return null;
        }
        JSONObject jsObject = new JSONObject();
        try {
            for (String key : params.keySet()) {
                jsObject.put(key, params.get(key));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String querystr = uri.toString() + "?" + jsObject.toString();
        return Uri.parse(querystr);
    }

    /**
     * Same shape with a single pair. A null paramName makes put throw; the throw is caught,
     * leaving ?{}.
     */
    public static Uri appendParam(Uri uri, String paramName, String param) {
        if (uri == null) {
            return null;
        }
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put(paramName, param);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String querystr = uri.toString() + "?" + jsObject.toString();
        return Uri.parse(querystr);
    }

    // 格式化文件字节大小
    public static String formatSize(long size) {
        // Each branch divides by 1024 once more than the last and keeps two decimals. Examples:
        // 512 gives 512bytes, 1536 gives 1.50KB and 5242880 gives 5.00MB. Negative sizes fall into
        // the bytes branch.
        DecimalFormat df = new DecimalFormat("####.00");
        if (size < 1024) {
            return size + "bytes";
        }
        else if (size < 1024 * 1024) {
            float kSize = ((float) size) / 1024;
            return df.format(kSize) + "KB";
        }
        else if (size < 1024 * 1024 * 1024) {
            float mSize = ((float) size) / 1024 / 1024;
            return df.format(mSize) + "MB";
        }
        else if (size < 1024L * 1024 * 1024 * 1024) {
            float gSize = ((float) size) / 1024 / 1024 / 1024;
            return df.format(gSize) + "GB";
        }
        else {
            // Sizes of 1024 GB and above return this fixed text rather than a size.
            return "size: 0k";
        }
    }

    /**
     * 读取asset文件
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static String readAssetFile(Context context, String fileName) {
        // Only the last file read is cached, so a call for another fileName reads that file. Line
        // breaks are dropped when lines are joined.
        if (!TextUtils.isEmpty(assetContent) && TextUtils.equals(assetFileName, fileName)) {
            // The cache check needs non-empty content, so an empty file is reread on every call.
            return assetContent;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // InputStreamReader decodes with the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // Closing the reader also closes the stream. The finally block closes it again and
            // swallows any close failure.
            bufferedReader.close();
            inputStream.close();
            assetContent = stringBuilder.toString();
            assetFileName = fileName;
            return assetContent;
        } catch (Exception e) {
            // On any error, null is returned and the cache keeps its previous file.
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
    
    public static String md5Of(String text) {
        try {
            // text is turned into bytes with the default charset. A null text, or any exception
            // from d.a, ends in the catch and returns null.
            byte[] md5 = d.a(text.getBytes());
            return toHex(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lowercase hex, two digits per byte, with a leading zero for values below 0x10. Example:
     * {0x0a, 0xff} gives 0aff. A null buffer throws.
     */
    public static String toHex(byte[] buffer) {
        String hex = "";
        for (int ix = 0; ix < buffer.length; ++ix) {
            int bt = buffer[ix] & 0xff;
            if (bt < 0x10) {
                hex += "0";
            }
            hex += Integer.toString(bt, 16);
        }
        return hex;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();

    /**
     * Uses reflection to clear view fields of the system InputMethodManager that hold a view whose
     * context is this activity. Then it calls the hidden windowDismissed method with the decor
     * view's window token. These are internal framework fields, so a missing one throws inside the
     * per-field try and that field is skipped.
     */
    public static void fixInputMethodLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            String[] fieldNames = new String[] { "mCurRootView", "mServedView", "mNextServedView", "mLastSrvView" };

            for (int x = 0; x < fieldNames.length; x++) {
                String fieldName = fieldNames[x];

                try {
                    Field field = inputMethodManager.getClass().getDeclaredField(fieldName);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    Object fieldValue = field.get(inputMethodManager);
                    // A null or non-view value moves on to the next field. A view from any other
                    // context stops the loop and leaves later fields as they are.
                    if (fieldValue != null && fieldValue instanceof View) {
                        View view = (View) fieldValue;
                        if (view.getContext() == activity) { // 被InputMethodManager持有引用的context是想要目标销毁的
                            field.set(inputMethodManager, null); // 置空，破坏掉path to
                                                                 // gc节点
                        } else {
                            // 不是目标Activity持有的View，不再继续处理
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // getMethod throws NoSuchMethodException when the method is absent. That is handled by
            // the outer catch, which prints and swallows every throwable.
            Method method = InputMethodManager.class.getMethod("windowDismissed", IBinder.class);
            if (method != null) {
                method.invoke(inputMethodManager, activity.getWindow().getDecorView().getWindowToken());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 打开协议链接
     * 
     * @param url
     */
    public static void openSchemeUrl(Activity activity, String url) {
        try {
            // Parses the url as an intent URI, adds the browsable category, and clears any
            // explicit component and selector. Only activities matched by the implicit intent can
            // then be picked.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When no activity matches, nothing happens and no toast is shown. The toast follows
            // only a parse or start exception. Request code -1 asks for no result.
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivityIfNeeded(intent, -1);
            }
        } catch (Exception ex) {
            Toast.makeText(activity, "打开失败，请安装后重试", Toast.LENGTH_LONG).show();
        }
    }

    private static long deletedBytes;

    /**
     * Depth-first: children are removed before their parent, and the starting directory itself is
     * deleted last. Each entry's length(), directories included, is added to deletedBytes before
     * delete is tried, whether or not the delete succeeds.
     */
    private static void deleteRecursively(File file) {
        if (null == file) {
            return;
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    deleteRecursively(new File(file, child));
                }
            }
        }
        if (null != file) {
            deletedBytes += file.length();
            file.delete();
        }
    }

    public static String openAppOrGetRedirect(Activity activity, String url) {
        // Stays empty when the app opens, so callers get an empty string on success.
        String redirect = "";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Opens url with a VIEW intent in a new task, or brings it to the top if already
            // there.
            activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(activity, "App打开失败", Toast.LENGTH_LONG).show();
            try {
                Uri urlUri = Uri.parse(url);
                redirect = urlUri.getQueryParameter("redirect");
                if (TextUtils.isEmpty(redirect)) {
                    redirect = "";
                }
            } catch (Throwable throwable) {
                redirect = "";
            }
        }
        return redirect;
    }

    public static String getAppVersionName(Context context) {
        // Mirrors getVersionCode but keys on versionName. A non-empty name returns at once,
        // otherwise both fields are filled from one lookup. Returns null when the lookup fails.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        if (TextUtils.isEmpty(versionName) || versionCode == 0) {
            PackageInfo pInfo = SignatureUtil.getPackageInfo2(context, context.getPackageName());
            if (pInfo != null) {
                Integer version = pInfo.versionCode;
                versionCode = version.intValue();
                versionName = pInfo.versionName;
            }
        }
        return versionName;
    }

    public static String getSchemeHost(String url) {
        String schemeHost = "";
        if (TextUtils.isEmpty(url)) {
            return schemeHost;
        }
        Uri address = Uri.parse(url);
        String scheme = address.getScheme();
        String host = address.getHost();
        schemeHost = scheme + "://" + host;
        return schemeHost;
    }

    public static void openUri(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is added only for non-activity contexts, which need it to start an
            // activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "未检测到客户端，请安装后重试", Toast.LENGTH_LONG).show();
        }
    }

    public static String getCurrentProcessName(Context context) {
        String currentProcName = "";
        int pid = android.os.Process.myPid();

        // 通过读取/proc/[pid]/cmdline获取进程名
        BufferedReader cmdlineReader = null;
        try {
            // cmdline holds the process name. If that read fails or yields nothing, the
            // ActivityManager list of running processes is searched instead.
            cmdlineReader = new BufferedReader(new FileReader(new File("/proc/" + pid + "/cmdline")));
            // trim() strips trailing NUL bytes because they fall below U+0020. An empty file makes
            // readLine return null, and the resulting NullPointerException is caught.
            currentProcName = cmdlineReader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 读取失败时从运行中的进程列表查找
        if (TextUtils.isEmpty(currentProcName)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The last entry matching pid wins. If none matches, an empty string is returned.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    currentProcName = processInfo.processName;
                }
            }
        }
        return currentProcName;
    }

    public static void clearCache(Context context) {
        // The counter must be reset first because deleteRecursively only adds to it.
        deletedBytes = 0;
        // clear the internal cache
        File cacheDir = context.getCacheDir();
        deleteRecursively(cacheDir);
        // clear the external cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // A null external cache directory is ignored by deleteRecursively.
            File externalCacheDir = context.getExternalCacheDir();
            deleteRecursively(externalCacheDir);
        }
        // The toast reports the bytes counted across both trees, formatted by formatSize.
        Toast.makeText(context, "清理缓存成功" + AppUtils.formatSize(deletedBytes), Toast.LENGTH_SHORT).show();
    }
}
