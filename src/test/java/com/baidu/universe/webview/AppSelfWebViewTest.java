/*
 * Tests the web and chrome clients installed on AppSelfWebView: SSL error dialogs, form
 * resubmission, the file chooser, the error view shown for error titles, the geolocation prompt,
 * the init console message, and the thread on which bridge answers run. Most tests take the home
 * page of a new main screen from PassportManagerTest.homePage, call client callbacks directly, and
 * press CommonDialog buttons by their ids. Handlers, messages and callbacks all add to the shared
 * got list, so each assertion checks both which of them fired and in what order.
 */
package com.baidu.universe.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.component.CommonDialog;
import com.baidu.universe.pass.PassportManagerTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AppSelfWebViewTest extends AppTestCase {

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<Object> got = new ArrayList<Object>();

    /**
     * Records the handler's name when its load is cancelled, so the order of cancellations shows
     * in got.
     */
    private SslErrorHandler sslHandler(final String name) {
        return new SslErrorHandler() {
            @Override
            public void cancel() {
                got.add(name);
            }
        };
    }

    private static SslError sslError(int error) {
        // Only the error code affects the dialog's text; the certificate fields and URL are
        // arbitrary.
        return new SslError(error, new SslCertificate("a", "b", "c", "d"), "https://127.0.0.1/");
    }

    private final Handler messages = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The test passes obtainMessage(0) as the "don't resend" message and obtainMessage(1)
            // as the "resend" one, so what tells which of them the client sent.
            got.add(msg.what == 1 ? "resend" : "dontResend");
        }
    };

    /**
     * Idles after the click so that the work it posts, such as sending a message or dismissing the
     * dialog, runs before the test checks.
     */
    private static void click(CommonDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(CommonDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.libui_message)).getText().toString();
    }

    /** The error view WebViewWrapper shows over the page, or null. */
    private static View errorView(WebView web) {
        ArrayList<View> found = new ArrayList<View>();
        ((View) web.getParent()).findViewsWithText(found, "网页加载失败", View.FIND_VIEWS_WITH_TEXT);
        // The error view sits next to the page inside its wrapper. It is found by its text, and
        // the text view's parent is the view the user taps.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    @Test
    public void sslErrorAsksAndEitherButtonCancelsTheLoadCancelAlsoClosesTheScreen() {
        // without a screen (the app-wide web view) the load is canceled at once
        WebView adapter = new AppSelfWebView(RuntimeEnvironment.getApplication());
        // This web view was built on the Application, with no screen, so no dialog can be shown
        // and the load is cancelled at once.
        shadowOf(adapter).getWebViewClient().onReceivedSslError(adapter, sslHandler("cancel"), sslError(SslError.SSL_IDMISMATCH));
        assertEquals("[cancel]", got.toString());
        assertNull(ShadowDialog.getLatestDialog());
        got.clear();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = PassportManagerTest.homePage(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedSslError(web, sslHandler("cancel"), sslError(SslError.SSL_EXPIRED));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("安全证书已过期", message(dialog));
        // The libui_cancel button cancels the load but leaves the screen open; the libui_ok
        // button, further down, also finishes it.
        click(dialog, R.id.libui_cancel);
        assertEquals("[cancel]", got.toString());
        assertFalse(dialog.isShowing() || main.isFinishing());

        // a later error asks about itself and the answer cancels its load; one while it asks is cancelled
        client.onReceivedSslError(web, sslHandler("cancel2"), sslError(SslError.SSL_UNTRUSTED));
        dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("安全证书不是由受信任的机构颁发的", message(dialog));
        // A third error that arrives while the dialog is showing gets no dialog of its own and is
        // cancelled at once. That is why cancel3 appears before cancel2, which is cancelled only
        // by the click.
        client.onReceivedSslError(web, sslHandler("cancel3"), sslError(SslError.SSL_EXPIRED));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        click(dialog, R.id.libui_ok);
        assertEquals("[cancel, cancel3, cancel2]", got.toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void formResubmissionAsksWhetherToSendTheFormAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = PassportManagerTest.homePage(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onFormResubmission(web, messages.obtainMessage(0), messages.obtainMessage(1));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // a dialog's window needs the screen's token
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("此网页需要重新发送之前提交的表单数据，是否重新发送？", message(dialog));
        // a second one while the question is open is not resent
        client.onFormResubmission(web, messages.obtainMessage(0), messages.obtainMessage(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The second resubmission arrived while the question was open, so it is refused at once;
        // idling delivers that message.
        assertEquals("[dontResend]", got.toString());
        click(dialog, R.id.libui_cancel);
        // Going by the code, libui_cancel sends the resend message and libui_ok sends the other
        // one.
        assertEquals("[dontResend, resend]", got.toString());

        client.onFormResubmission(web, messages.obtainMessage(0), messages.obtainMessage(1));
        click((CommonDialog) ShadowDialog.getLatestDialog(), R.id.libui_ok);
        assertEquals("[dontResend, resend, dontResend]", got.toString());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = PassportManagerTest.homePage(main);
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got.add(value == null ? null : value[0]);
            }
        };
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is started with request code 1 and wraps a GET_CONTENT picker for images.
        assertEquals(1, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/1");
        // The result goes through the screen's onActivityResult, which hands the chosen URI to the
        // page's callback.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, got.get(0));

        // a cancelled choice gives the page null, once
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Cancelling gives the page null. The result delivered after that adds nothing, so each
        // choice answers the callback only once.
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    @Test
    public void errorTitlesShowTheErrorViewAndATapOnItReloads() {
        WebView web = PassportManagerTest.homePage(
                Robolectric.buildActivity(MainActivity.class).setup().get());
        String[] errors = {"网页无法打开", "找不到网页", "Web page not available", "404 Not Found"};
        // Before each error title, "Home" is set as the title and the error view must be absent.
        // The error title then hides the page and shows the view, and a tap on the view removes it
        // again. The title is used as the assertion message to show which title failed.
        for (String title : errors) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Home");
            assertNull(errorView(web));
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
            assertEquals(View.GONE, web.getVisibility());
            errorView(web).performClick();
            assertNull(title, errorView(web));
        }
    }

    @Test
    public void locationIsAskedInitTextStaysTextAndBridgeAnswersRunOnTheMainThread() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = PassportManagerTest.homePage(main);
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                got.add(origin + " " + allow + " " + retain);
            }
        };
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example", callback);
        assertTrue(got.isEmpty());
        click((CommonDialog) ShadowDialog.getLatestDialog(), R.id.libui_cancel);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example", callback);
        click((CommonDialog) ShadowDialog.getLatestDialog(), R.id.libui_ok);
        // The first click, libui_cancel, allows the location and the second, libui_ok, denies it;
        // neither asks the browser to remember the answer.
        assertEquals("[https://a.example true false, https://a.example false false]", got.toString());

        // a page's init log line is passed to the init script as text
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("app_init:ready()", "", 1, ConsoleMessage.MessageLevel.LOG));
        // The text after the "app_init:" prefix is placed inside the injected function as a string
        // literal, so it is not run as code.
        assertEquals("javascript:(function JsAddJavascriptInterface_(){\"ready()\"})()", shadowOf(web).getLastLoadedUrl());

        // the answer to a bad call, made on the bridge's own thread, runs on the main thread
        final List<Thread> threads = new ArrayList<Thread>();
        // Records which thread each answer is evaluated on instead of running the script.
        final AppSelfWebView page = new AppSelfWebView(main) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                threads.add(Thread.currentThread());
            }
        };
        Thread bridge = new Thread() {
            @Override
            public void run() {
                Object js = shadowOf(page).getJavascriptInterface("UniJsBridge");
                try {
                    Method call = js.getClass().getMethod("callHandler", String.class, String.class);
                    call.setAccessible(true);
                    // Malformed JSON still gets an answer. The call is made on the separate
                    // thread, like a bridge call from the page.
                    call.invoke(js, "{not json", "1");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper must be idled before the answer is evaluated, and there must be exactly
        // one answer, run on the main thread.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), threads);
    }
}
