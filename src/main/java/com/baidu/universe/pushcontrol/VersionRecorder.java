/*
 * Detects an app update by comparing the installed version code with one stored in the ugfile
 * preferences file. On an increase it resets the gpopkey flag to false and stores the new code.
 * checkVersionUpgrade is the entry point. On a first run with nothing stored, the current code is
 * saved and then compared with itself, so no upgrade is seen.
 */
package com.baidu.universe.pushcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.universe.util.PrefsUtil;

public class VersionRecorder {

    private static final String PRE_FILE = "ugfile";

    private static final String OLD_VERSION_KEY = "ovkey";

    private static final String GPOP_FLAG_KEY = "gpopkey";

    private Context context = null;

    public VersionRecorder(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 when package info cannot be read.
     */
    private int getCurrentVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    private void saveVersionCode(Context context, int versionCode) {
        PrefsUtil.putPrefInFile(context, PRE_FILE, OLD_VERSION_KEY, versionCode);
    }

    private int getSavedVersionCode(Context context) {
        // 0 marks that nothing is stored yet.
        int savedVersion = PrefsUtil.getIntPref(context, PRE_FILE, OLD_VERSION_KEY, 0);
        // Only 0 triggers a lookup, so a failed lookup stores -1 and keeps it. Example: a fresh
        // install with code 120 stores 120 and returns it.
        if (savedVersion == 0) {
            savedVersion = getCurrentVersionCode(context);
            saveVersionCode(context, savedVersion);
        }
        return savedVersion;
    }

    private void clearGpopFlag() {
        PrefsUtil.putPrefInFile(context, PRE_FILE, GPOP_FLAG_KEY, false);
    }

    public void checkVersionUpgrade() {
        int currentVersion = getCurrentVersionCode(context);
        // Example: with 120 stored and 125 installed, 125 > 120, so the flag is reset and 125 is
        // stored. An equal or lower code changes nothing.
        if (currentVersion > getSavedVersionCode(context)) { // 版本发生更新
            clearGpopFlag();
            saveVersionCode(context, currentVersion);
        }
    }
}
