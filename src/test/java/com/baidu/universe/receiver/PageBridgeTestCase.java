/*
 * Base class for tests that act as a page's script. It finds the AppSelfWebView of a tab page,
 * invokes the UniJsBridge interface's callHandler by reflection with a protocol-1 JSON envelope
 * and a callback id, runs the main looper, and then reads the app's answer from the last script
 * the web view evaluated. send numbers its ids per test so that several pending calls can be told
 * apart. answer waits for one id's callback and decodes its JSON argument. log collects the
 * messages the app logged under a tag.
 */
package com.baidu.universe.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.webview.AppSelfWebView;
import com.baidu.universe.webview.WebViewWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The H5 side: a tab page of the main screen calls the app through its JS bridge. */
abstract class PageBridgeTestCase extends AppTestCase {
    /**
     * JUnit creates a new instance for each test, so ids start again at "cb1" in every test.
     */
    private int calls;

    /** The web views of the tab pages (forum, home, task) of a newly started main screen. */
    static AppSelfWebView[] pages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.container)).getAdapter();
        AppSelfWebView[] pages = new AppSelfWebView[3];
        for (int i = 0; i < pages.length; i++) {
            // Each tab fragment's view is a WebViewWrapper, and its webView field is the page that
            // the bridge is bound to.
            pages[i] = ((WebViewWrapper) tabs.getItem(i).getView()).webView;
        }
        return pages;
    }

    /** Calls callHandler as the page's script does; returns the callback id. */
    String send(AppSelfWebView web, String module, String action, String params) throws Exception {
        String id = "cb" + (++calls);
        callHandler(web, "{\"ptl\":\"1\",\"module\":\"" + module + "\",\"action\":\""
                + action + "\",\"params\":" + params + "}", id);
        return id;
    }

    static void callHandler(AppSelfWebView web, String json, String id) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("UniJsBridge");
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        Method callHandler = bridge.getClass().getMethod("callHandler", String.class, String.class);
        callHandler.setAccessible(true);
        callHandler.invoke(bridge, json, id);
        // Runs the work the bridge posted to the main thread, so an answer given there is
        // evaluated before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject call(AppSelfWebView web, String module, String action, String params) throws Exception {
        return answer(web, send(web, module, action, params));
    }

    /** What the app logged under the tag, oldest first. */
    static String log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines.toString();
    }

    static boolean answered(AppSelfWebView web, String id) {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Only the last evaluated script is checked, so a later answer for a different id hides
        // this one. The match includes the closing quote so that "cb1" does not match "cb10".
        return js != null && js.startsWith("javascript:uniJsNativeCallBack('" + id + "', ");
    }

    /** Waits for the page's uniJsNativeCallBack(id, json) and returns the json. */
    static JSONObject answer(final AppSelfWebView web, final String id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered(web, id);
            }
        });
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The JSON comes as a quoted JS string between "', " and the final ")". For ...('cb1',
        // "{\"error\":0}"), quoted is "{\"error\":0}"; nextValue unquotes it to {"error":0}, which
        // is then parsed as an object. The cast fails if the argument is not a string.
        String quoted = js.substring(js.indexOf("', ") + 3, js.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }
}
