/*
 * Tests the "version" bridge module: checkupdate, download, install and current. Starting a main
 * screen makes the app ask the backend for the newest version. pageOffering sets the backend's
 * answer to that request, clears the recorded requests, and waits until the request has been made.
 * The AppUpdateManager singleton holds the update info between bridge calls and between screens.
 * Downloads are served from the same answers map and saved as update.apk in the app's files
 * folder. Install opens that file through a file-provider content URI.
 */
package com.baidu.universe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.universe.appupdate.AppUpdateManager;
import com.baidu.universe.webview.AppSelfWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VersionTest extends PageBridgeTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen asks the backend for the newest version as it starts. */
    private static AppSelfWebView pageOffering(String update) throws Exception {
        // The answer must be set before pages() runs, because the check is made as the main screen
        // starts. Clearing the requests means the wait below sees this screen's request and not an
        // earlier one.
        answers.put("universe/version/checkupdate", ok(update));
        requests.clear();
        AppSelfWebView web = pages()[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request("universe/version/checkupdate") != null;
            }
        });
        return web;
    }

    private static String update(int vercode, String url) {
        // An update with vercode 2 is offered, but one with vercode 1 leaves no update info
        // (second test). So the running app counts as version code 1 or higher but lower than 2.
        return "{\"force\":1,\"vercode\":" + vercode + ",\"vername\":\"2.0\",\"verbrief\":\"b\",\"verinfo\":\"i\",\"url\":\"" + url + "\"}";
    }

    @Test
    public void checkupdateDownloadInstallAndCurrent() throws Exception {
        answers.put("pkg/update.apk", "APK");
        AppSelfWebView web = pageOffering(update(2, "pkg/update.apk"));
        // The backend's answer is handled asynchronously, so the test waits until the manager
        // stores the info before asking the page.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUpdateManager.getInstance(app()).getUpdateInfo() != null;
            }
        });
        // The page gets the update fields without the url, with terminal_type added in front.
        assertEquals("{\"terminal_type\":\"android\",\"force\":1,\"vercode\":2,\"vername\":\"2.0\",\"verbrief\":\"b\",\"verinfo\":\"i\"}",
                call(web, "version", "checkupdate", "{}").getJSONObject("result").toString());

        // complete is 1 only after the file has been written; its bytes must equal the "APK" body
        // served for the url.
        assertEquals(1, call(web, "version", "download", "{}").getJSONObject("result").getInt("complete"));
        assertEquals("APK", new String(Files.readAllBytes(new File(app().getFilesDir(), "update.apk").toPath()), "UTF-8"));

        call(web, "version", "install", "{}");
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file through the provider's authority and its "update"
        // path.
        assertEquals("content://com.baidu.duUniverse.fileprovider/update/update.apk", install.getData().toString());

        JSONObject current = call(web, "version", "current", "{}").getJSONObject("result");
        assertEquals("门户 V1.0.0", current.getString("version"));
        assertEquals("修复已知问题，提升使用体验", current.getString("desc"));
    }

    @Test
    public void noNewerVersionOrAFailedDownloadLeavesNothingToInstall() throws Exception {
        // missing.apk has no answer in the map, so the download fails: complete is 0 and no
        // partial file is left behind.
        AppSelfWebView web = pageOffering(update(2, "pkg/missing.apk"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUpdateManager.getInstance(app()).getUpdateInfo() != null;
            }
        });
        assertEquals(0, call(web, "version", "download", "{}").getJSONObject("result").getInt("complete"));
        assertFalse(new File(app().getFilesDir(), "update.apk").exists());
        // Cleared so that a null result below proves install started nothing.
        shadowOf(app()).clearNextStartedActivities();
        call(web, "version", "install", "{}");
        assertNull(shadowOf(app()).getNextStartedActivity());

        web = pageOffering(update(1, "pkg/update.apk"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The manager is a singleton, so the vercode 2 info from the first offering stays
                // until this new check clears it; the test waits for that.
                return AppUpdateManager.getInstance(app()).getUpdateInfo() == null;
            }
        });
        assertEquals("{}", call(web, "version", "checkupdate", "{}").getJSONObject("result").toString());
        assertEquals(0, call(web, "version", "download", "{}").getJSONObject("result").getInt("complete"));
        // No request for the apk shows that download does not fetch anything when there is no
        // update.
        assertNull(request("pkg/update.apk"));
    }
}
