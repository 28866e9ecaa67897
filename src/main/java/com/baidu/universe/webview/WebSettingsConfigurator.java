/*
 * Applies WebView settings and answers storage-quota callbacks, with the behaviour chosen once by
 * SDK level. getInstance returns a lazily created singleton: a bare base below ECLAIR_MR1,
 * AppCacheWebSettings at ECLAIR_MR1, and PluginWebSettings above it. The base configure sets zoom,
 * JavaScript and the user agent. AppCacheWebSettings adds app cache, database, DOM storage and
 * geolocation, and handles the quota callbacks by growing limits within a budget derived from disk
 * space. configure must run before the quota callbacks, because it sets the cache limit they grow
 * from.
 */
package com.baidu.universe.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.File;

import com.baidu.universe.util.AppUtils;

public abstract class WebSettingsConfigurator {
    private static WebSettingsConfigurator instance = null;

    /**
     * maxAppCacheSize lives on the singleton, so every WebView configured through it shares one
     * limit.
     */
    private static class AppCacheWebSettings extends WebSettingsConfigurator {
        @Override
        public void configure(Context context, WebSettings settings) {
            super.configure(context, settings);

            settings.setLoadWithOverviewMode(true);

            //Set the app cache
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);

            // set app cache max size
            maxAppCacheSize = computeAppCacheSize(context);
            settings.setAppCacheMaxSize(maxAppCacheSize);

            //set path for cache and database
            settings.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
            settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
            settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        }

        //一次扩容的最小值1M
        private static final long STEP = 1048576L;
        //最小缓存空间可扩充的大小
        private static final long SIZE_THRESHOLD = 1048576L;
        // 当前app cache的最大值
        private long maxAppCacheSize;

        @Override
        public void onReachedMaxAppCacheSize(
                WebView webView,
                long requiredStorage,
                long quota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Budget left after the current quota and the granted limit; the request is padded by
            // half a megabyte. Example: a 512 MB budget with an 8 MB quota and a 128 MB limit
            // leaves 376 MB, so a 1 MB need becomes 1.5 MB, fits, and the limit grows to 129.5 MB.
            long availableSize = getAvailableCacheSpace(webView.getContext()) - quota - maxAppCacheSize;
            requiredStorage = requiredStorage + SIZE_THRESHOLD / 2;

            if (availableSize < requiredStorage) {
                // When the padded need does not fit, the quota drops to zero and the cache is
                // cleared, including its disk files.
                quotaUpdater.updateQuota(0);
                webView.clearCache(true);
            } else {
                maxAppCacheSize += requiredStorage;
                quotaUpdater.updateQuota(maxAppCacheSize);
            }
        }

        //缓存动态扩容
        @Override
        public void onExceededDatabaseQuota(
                WebView webView,
                String url,
                String databaseIdentifier,
                long quota,
                long estimatedDatabaseSize,
                long totalQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Budget left after all database quotas and the app cache limit; at zero or below, the
            // current quota is kept and the cache is cleared.
            long availableSize = getAvailableCacheSpace(webView.getContext()) - totalQuota - maxAppCacheSize;
            if (availableSize <= 0) {
                quotaUpdater.updateQuota(quota);
                webView.clearCache(true);
            } else {
                // A new database (quota 0) gets its estimated size if that fits, otherwise zero.
                // An existing one grows by its estimate, or by up to one STEP when the estimate is
                // zero, and keeps its old quota if the growth exceeds what is left. Example: a 5
                // MB quota, an estimate of 0 and 3 MB left give 1 MB of growth and a 6 MB quota.
                if (quota == 0L) {
                    quota = estimatedDatabaseSize <= availableSize ? estimatedDatabaseSize : 0L;
                } else {
                    estimatedDatabaseSize = estimatedDatabaseSize == 0L ? Math.min(STEP, availableSize) : estimatedDatabaseSize;
                    quota = quota + estimatedDatabaseSize;
                    if (estimatedDatabaseSize > availableSize) {
                        quota = quota - estimatedDatabaseSize;
                    }
                }
                quotaUpdater.updateQuota(quota);
            }
        }

        private static long computeAppCacheSize(Context context) {
            // Takes a quarter of the budget or the size of the existing app cache database file,
            // whichever is larger, so the limit never falls below what the cache already occupies.
            // Example: a 13631488-byte budget gives 3407872, but a 5 MB file keeps the limit at 5
            // MB; a missing file counts as zero.
            File appCacheDbFile = new File(context.getDir("appcache", Context.MODE_PRIVATE), "ApplicationCache.db");
            return Math.max(AppCacheWebSettings.getAvailableCacheSpace(context) / 4L, appCacheDbFile.length());
        }

        /**
         * Returns the cache budget from calculateCacheSize for the filesystem holding the appcache
         * directory, or -1 if StatFs rejects the path. With -1, the subtractions in both quota
         * callbacks go negative and no growth is granted.
         */
        private static long getAvailableCacheSpace(Context context) {
            String cacheDir = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
            try {
                StatFs statFs = new StatFs(cacheDir);
                // Block counts are cast to long before multiplying, so large volumes do not
                // overflow int.
                long availableSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                long totalSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
                return calculateCacheSize(totalSpace, availableSpace);
            } catch (IllegalArgumentException e) {
                return -1;
            }
        }

        // 按总空间和可用空间的一半取较小值，并向上取整到1M的倍数；小于1M时返回0
        private static long calculateCacheSize(long totalSpace, long availableSpace) {
            if (totalSpace <= 0 || availableSpace <= 0) { //参数无效，直接返回默认值0
                return 0;
            }
            if (availableSpace > totalSpace) { //缓存空间的数据明显不对，直接返回默认值0
                return 0;
            }

            double oneMB = 1.048576E+006D;
            // Example: a 100 MB volume is 100 oneMB units, log10 gives 2, and 2 << 2 is 8, so
            // granularity is 13107200 bytes. With ample free space that value is kept, and its
            // remainder of 524288 rounds it up to 13631488 (13 MB).
            long granularity = (long) Math.floor(totalSpace / (double) (2 << (int) Math.floor(Math.log10(totalSpace / oneMB))));
            granularity = Math.min(granularity, (long) Math.floor(availableSpace / 2.D));
            if (granularity < SIZE_THRESHOLD) {
                return 0L;
            }
            long remainder = granularity % SIZE_THRESHOLD;
            long extraStep = remainder != 0L ? 1L : 0L;
            return SIZE_THRESHOLD * (granularity / SIZE_THRESHOLD + extraStep);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class PluginWebSettings extends AppCacheWebSettings {
        @Override
        public void configure(Context context, WebSettings settings) {
            super.configure(context, settings);
            settings.setPluginState(WebSettings.PluginState.ON);
        }
    }

    /**
     * The private constructor limits subclasses to the nested classes and the anonymous one in
     * getInstance.
     */
    private WebSettingsConfigurator() {
    }

    /**
     * The subclass is chosen on the first call and reused for the rest of the process.
     */
    public static WebSettingsConfigurator getInstance() {
        if (instance == null) {

            // Below ECLAIR_MR1, an anonymous subclass keeps only the base configure and the no-op
            // quota callbacks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
                instance = new WebSettingsConfigurator() {
                };
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
                instance = new AppCacheWebSettings();
            } else {
                instance = new PluginWebSettings();
            }
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(Context context, WebSettings settings) {
        // disable zoom
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setTextZoom(100);

        settings.setSavePassword(false);
        settings.setLoadsImagesAutomatically(true);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // append user agent for requests from clients
        String ua = settings.getUserAgentString();
        // Each call appends the suffix again, so configuring the same WebSettings twice repeats
        // it.
        ua = ua + "; universe_app/" + AppUtils.getAppVersionName(context) + ";";
        settings.setUserAgentString(ua);


    }

    /**
     * The base versions do nothing; AppCacheWebSettings overrides both.
     */
    public void onReachedMaxAppCacheSize(WebView webView,
                                         long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {

    }

    public void onExceededDatabaseQuota(WebView webView, String url,
                                        String databaseIdentifier, long currentQuota,
                                        long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {

    }
}
