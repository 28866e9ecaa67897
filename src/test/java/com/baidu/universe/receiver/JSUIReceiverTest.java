/*
 * Tests the ui bridge module from the main screen's home page. It covers dialogs and their button
 * answers, the popup and notice pages and how closing them answers the opener, and the tip page,
 * share, market and QR scan. It also covers cache clearing, reloading every tab, and the failure
 * paths. call sends a bridge call by reflection and returns its callback id, answer reads the web
 * view's last evaluated script back as that id's JSON answer, and click presses a dialog view by
 * its text. Before each test the main screen is started and its startup intents drained; after
 * each, the session is cleared.
 */
package com.baidu.universe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.H5DialogActivity;
import com.baidu.universe.MainActivity;
import com.baidu.universe.SecondActivity4WebTransparent;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.util.PrefsUtil;
import com.baidu.universe.webview.WebViewWrapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JSUIReceiverTest extends AppTestCase {

    /**
     * Static so callback ids never repeat across tests; an answer left from an earlier call can
     * never match a later id.
     */
    private static int calls;
    /**
     * Kept so a test can pause and stop the main screen to leave no screen in front.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView home;

    /** A page's JS call: UniJsBridge.callHandler; returns the callback id. */
    static String call(WebView web, String module, String action, String params) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("UniJsBridge");
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class);
        // getMethod finds only public methods, and the bridge's class may not be accessible from
        // here, so access is forced.
        method.setAccessible(true);
        String id = "cb" + (++calls);
        method.invoke(bridge, "{\"ptl\":\"1\",\"module\":\"" + module + "\",\"action\":\"" + action
                + "\",\"params\":" + params + "}", id);
        // Runs what the call queued, so answers given at once are in place; answers that wait for
        // a click or another screen are read later through answer.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The page's last uniJsNativeCallBack if it was for the id, else null. */
    static JSONObject answer(WebView web, String id) throws Exception {
        // Idles again so answers queued by clicks or by other screens have been evaluated before
        // the script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String head = "javascript:uniJsNativeCallBack('" + id + "', ";
        // Only the latest script is checked, so a call that answered earlier but was followed by
        // another answer also reads as null.
        if (js == null || !js.startsWith(head)) {
            return null;
        }
        // The argument after the id is a JS string literal; JSONTokener reads it as a String,
        // unescaping it, and that text is then parsed as an object. Any other argument type fails
        // the cast.
        return new JSONObject((String) new JSONTokener(js.substring(head.length(), js.length() - 1)).nextValue());
    }

    static void click(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Presses the first view that shows the text; with no such view, get(0) throws and the
        // test fails.
        views.get(0).performClick();
    }

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        home = page(main, "main.html");
        // settle must run after setup so that the screen's own startup intents are gone before a
        // test checks started().
        settle();
    }

    /** Runs the main screen's delayed start work and drops what it started (the permission request). */
    static void settle() {
        // One second of clock time runs the screen's delayed start work.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The empty body is intended: each started() pops one started intent, and the loop stops
        // when none remain, so later started() calls see only what a test triggers.
        while (started() != null) {
        }
    }

    @After
    public void signOut() {
        SapiAccountManager.setSession(null);
    }

    /** The web view of the screen's page whose url starts so. */
    static WebView page(FragmentActivity activity, String url) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment must carry arguments with a url, since neither is checked for null.
            if (page.getArguments().getString("url").startsWith(url)) {
                return ((WebViewWrapper) page.getView()).webView;
            }
        }
        return null;
    }

    static Intent started() {
        // Robolectric records started activities instead of launching them; each call takes the
        // next recorded intent, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dialogsAnswerThePage() throws Exception {
        // confirm: each button answers
        String id = call(home, "ui", "confirm", "{\"title\":\"Sure?\",\"confirm\":\"Yes\",\"cancel\":\"No\"}");
        // confirm answers nothing until a button is pressed.
        assertNull(answer(home, id));
        click(ShadowDialog.getLatestDialog(), "Yes");
        assertEquals("confirm", answer(home, id).getJSONObject("result").getString("clicked"));
        id = call(home, "ui", "confirm", "{\"title\":\"Sure?\",\"confirm\":\"Yes\",\"cancel\":\"No\"}");
        click(ShadowDialog.getLatestDialog(), "No");
        assertEquals("cancel", answer(home, id).getJSONObject("result").getString("clicked"));

        // popup opens the dialog page; its popdown answers the opener and closes it
        id = call(home, "ui", "popup", "{\"tpl\":\"dlg.html\"}");
        // The popup's started intent is used to build the dialog screen by hand, since recorded
        // intents are not launched.
        H5DialogActivity dialog = Robolectric.buildActivity(H5DialogActivity.class, started()).setup().get();
        WebView page = dialog.findViewById(R.id.h5_dialog_web);
        // The tpl is loaded relative to the H5 base url.
        assertEquals(UrlConstants.getH5BaseUrl() + "dlg.html", shadowOf(page).getLastLoadedUrl());
        assertNull(answer(home, id));
        // popdown answers the opener with its op and ret, finishes the dialog screen, and answers
        // its own page with msg ok.
        String down = call(page, "ui", "popdown", "{\"op\":\"ok\",\"ret\":{\"n\":1}}");
        JSONObject result = answer(home, id).getJSONObject("result");
        assertEquals("ok", result.getString("op"));
        assertEquals(1, result.getJSONObject("ret").getInt("n"));
        assertTrue(dialog.isFinishing());
        assertEquals("ok", answer(page, down).getString("msg"));

        // noti_check: a dialog while notifications are off, whose buttons answer; ok when on
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        id = call(home, "ui", "noti_check", "{}");
        // With notifications off, the check records the notifation_tip pref as it shows its
        // dialog.
        assertTrue(PrefsUtil.getBooleanPref(main, "notifation_tip", false));
        // The go-open button answers continue and opens this app's details page in system
        // settings.
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.go_open));
        assertEquals("continue", answer(home, id).getJSONObject("result").getString("push"));
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        id = call(home, "ui", "noti_check", "{}");
        // The cancel button answers refuse; with notifications on, the check answers ok and shows
        // no dialog.
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.dialog_cancel));
        assertEquals("refuse", answer(home, id).getJSONObject("result").getString("push"));
        shadowOf(notifications).setNotificationsEnabled(true);
        id = call(home, "ui", "noti_check", "{}");
        assertEquals("ok", answer(home, id).getJSONObject("result").getString("push"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherScreensAndAppsAnswerThePage() throws Exception {
        // notice fs opens the transparent page (a page route, so signed in); its close answers
        SapiAccountManager.setSession(new SapiAccount());
        // notice fs is routed as a page, and page routes need a session; an empty SapiAccount is
        // enough here.
        String id = call(home, "ui", "notice", "{\"ui\":\"fs\",\"tpl\":\"notice.html\"}");
        Intent intent = started();
        // The pageid extra is appended to the loaded url, and a close must name it to finish this
        // notice.
        String pageId = intent.getStringExtra("pageid");
        SecondActivity4WebTransparent notice = Robolectric.buildActivity(SecondActivity4WebTransparent.class, intent).setup().get();
        WebView noticePage = page(notice, "notice.html");
        assertEquals(UrlConstants.getH5BaseUrl() + "notice.html/" + pageId, shadowOf(noticePage).getLastLoadedUrl());
        // A close naming another page id is answered with error 0 but neither finishes the screen
        // nor answers the opener.
        String other = call(noticePage, "ui", "notice", "{\"ui\":\"close\",\"pageId\":\"1\",\"ret\":{}}");
        assertFalse(notice.isFinishing());
        assertNull(answer(home, id));
        assertEquals(0, answer(noticePage, other).getInt("error"));
        call(noticePage, "ui", "notice", "{\"ui\":\"close\",\"pageId\":\"" + pageId + "\",\"ret\":{\"done\":true}}");
        assertTrue(answer(home, id).getJSONObject("result").getJSONObject("ret").getBoolean("done"));
        assertTrue(notice.isFinishing());

        // notice msg shows the tip page over the main screen for 3 s
        id = call(home, "ui", "notice", "{\"ui\":\"msg\",\"tpl\":\"tip.html\"}");
        // The tip page is hosted in the main screen's fab view group, as its first child.
        ViewGroup tips = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(UrlConstants.getH5BaseUrl() + "tip.html", shadowOf((WebView) tips.getChildAt(0)).getLastLoadedUrl());
        assertEquals(0, answer(home, id).getInt("error"));
        // After three seconds the tip is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, tips.getVisibility());

        // share hands an ACTION_SEND to the system's chooser
        id = call(home, "ui", "share", "{\"title\":\"T\",\"content\":\"C\",\"icon\":\"\",\"link\":\"https://l.example\"}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("C https://l.example", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, answer(home, id).getInt("error"));

        // gomarket opens the app's market page
        id = call(home, "ui", "gomarket", "{}");
        assertEquals("market://details?id=" + main.getPackageName(), started().getDataString());
        assertEquals(0, answer(home, id).getInt("error"));

        // scan: the scanner reads a QR image and its result reaches the page
        BitMatrix matrix = new QRCodeWriter().encode("portalapp://h5/new", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Paints the 200x200 QR matrix black on white, so the scanner can decode the PNG written
        // below.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(main.getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        id = call(home, "ui", "scan", "{}");
        Intent scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan intent with a file URI; creating the scanner with it reads the image, and the
        // decoded text comes back as the first qrCodeList entry with status 0.
        Robolectric.buildActivity(CaptureActivity.class, scan.setData(Uri.fromFile(file))).create();
        JSONObject result = answer(home, id).getJSONObject("result");
        assertEquals(0, result.getInt("status"));
        assertEquals("portalapp://h5/new", result.getJSONArray("qrCodeList").getString(0));
    }

    @Test
    public void appWideActionsAnswerThePage() throws Exception {
        // clearcache empties the cache
        File cached = new File(main.getCacheDir(), "c.bin");
        // An empty file is enough, since only whether it still exists is checked.
        new FileOutputStream(cached).close();
        String id = call(home, "ui", "clearcache", "{}");
        assertFalse(cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清理缓存成功"));
        assertEquals(0, answer(home, id).getInt("error"));

        // resetall reloads every page
        String[] tabs = {"circle.html", "main.html", "gravitation.html"};
        // Reload counts are read before the call, so each tab must go up by exactly one.
        int[] reloads = new int[3];
        for (int i = 0; i < 3; i++) {
            reloads[i] = shadowOf(page(main, tabs[i])).getReloadInvocations();
        }
        id = call(home, "ui", "resetall", "{}");
        for (int i = 0; i < 3; i++) {
            assertEquals(reloads[i] + 1, shadowOf(page(main, tabs[i])).getReloadInvocations());
        }
        assertEquals(0, answer(home, id).getInt("error"));

        // an unknown action (last: the host keeps one receiver whose answer keeps the -2)
        JSONObject unknown = answer(home, call(home, "ui", "nothing", "{}"));
        // Unknown actions answer -2 with "service not found".
        assertEquals(-2, unknown.getInt("error"));
        assertEquals("service not found", unknown.getString("msg"));
    }

    @Test
    public void errorPathsAndRulesTheActionsRestOn() throws Exception {
        // a scan that reads no code answers status 2; another app's SCAN broadcast is not its answer
        String id = call(home, "ui", "scan", "{}");
        Intent scan = started();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.scanner";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // Installing another package lets createPackageContext return a context for it, so this
        // broadcast comes from outside the app; it carries the same action and code as the real
        // scan but must not be taken as its answer.
        shadowOf(main.getPackageManager()).installPackage(other);
        main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(scan.getAction())
                .putExtra("SCAN_RESULT", "text").putExtra("UrlRouter.CB.CODE", scan.getIntExtra("UrlRouter.CB.CODE", 0)));
        assertNull(answer(home, id));
        // Created without an image, the scanner reads no code and the page gets status 2.
        Robolectric.buildActivity(CaptureActivity.class, scan).create();
        assertEquals(2, answer(home, id).getJSONObject("result").getInt("status"));
        // notice fs is a page route: signed out, it starts a sign-in (failing here) and opens nothing
        call(home, "ui", "notice", "{\"ui\":\"fs\",\"tpl\":\"notice.html\"}");
        // Signed out, the route starts a sign-in that fails here, so no screen is recorded.
        assertNull(started());

        // with no screen in front, share answers at once, confirm and popup answer -2
        controller.pause().stop();
        // After pause and stop no screen is in front; share still answers error 0 at once and
        // starts nothing.
        id = call(home, "ui", "share", "{}");
        assertNull(started());
        assertEquals(0, answer(home, id).getInt("error"));
        // confirm needs a screen to show its dialog on, so it answers -2 and shows none; popup
        // likewise answers -2 and starts no screen.
        assertEquals(-2, answer(home, call(home, "ui", "confirm", "{}")).getInt("error"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(-2, answer(home, call(home, "ui", "popup", "{\"tpl\":\"dlg.html\"}")).getInt("error"));
        assertNull(started());
    }
}
