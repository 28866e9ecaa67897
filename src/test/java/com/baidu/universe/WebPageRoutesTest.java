/*
 * Drives the H5 bridge the way page JavaScript would and follows the routes it starts. call
 * invokes the UniJsBridge interface and returns the callback script. nextRoute and open pick up
 * the started NEW_PAGE intent and build its activity, and push chains the two for an h5 path. The
 * tests cover push when signed in and signed out, the full-screen options, pop and the homepage
 * route, the title bar's right button and how received titles set the title bar.
 */
package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.core.login.LoginCallbackManager;
import com.baidu.universe.device.HttpClientTest;
import com.baidu.universe.webview.WebViewWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebPageRoutesTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The page's JavaScript calls the bridge; returns the callback script the app ran. */
    static String call(WebView web, String module, String action, String params) throws Exception {
        // This is the object the WebView registered under UniJsBridge, the same one the page's
        // JavaScript reaches.
        Object bridge = shadowOf(web).getJavascriptInterface("UniJsBridge");
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class);
        // setAccessible lets the public method be invoked even when the bridge's class itself is
        // not public.
        method.setAccessible(true);
        // The message is JSON with ptl 1, and params is spliced in raw, so callers must pass valid
        // JSON. cb1 is passed as the callback id.
        method.invoke(bridge, "{\"ptl\":\"1\",\"module\":\"" + module + "\",\"action\":\"" + action
                + "\",\"params\":" + params + "}", "cb1");
        // Work the bridge posted to the main thread runs here, before the last evaluated script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    static WebView pageWeb(FragmentActivity activity) {
        return ((WebViewWrapper) activity.getSupportFragmentManager()
                .findFragmentById(R.id.rootcontentview).getView()).webView;
    }

    @After
    public void logOut() {
        SapiAccountManager.setSession(null);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView homeWeb(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.container);
        // Page 1 of the pager is the home tab's page.
        return ((WebViewWrapper) ((MainActivity.TabPagerAdapter) pager.getAdapter()).getPage(1).getView()).webView;
    }

    /** The next page started through a route (the permission request is skipped). */
    static Intent nextRoute() {
        Intent intent;
        do {
            // Starts that are not routes, such as the permission request, are consumed and
            // skipped. A null result means no route was started.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !"com.android.universe.NEW_PAGE".equals(intent.getAction()));
        return intent;
    }

    /** Opens the started route's activity. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextRoute();
        // This fails if the route went to a different activity from the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SecondActivity4Web push(WebView web, String page) throws Exception {
        String js = call(web, "router", "push", "{\"path\":\"portalapp://h5/" + page + "\"}");
        // The callback script must name the push action and report ok before the new page is
        // opened.
        assertTrue(js, js.contains("push") && js.contains("ok"));
        return open(SecondActivity4Web.class);
    }

    @Test
    public void pushOfAnH5PathOpensItsPageWhenLoggedIn() throws Exception {
        HttpClientTest.signIn("bduss");
        SecondActivity4Web second = push(homeWeb(main()), "detail.html");
        assertEquals(UrlConstants.getH5BaseUrl() + "detail.html", shadowOf(pageWeb(second)).getLastLoadedUrl());
    }

    @Test
    public void pushWhenLoggedOutStartsTheLoginInstead() throws Exception {
        final List<Boolean> logins = new ArrayList<Boolean>();
        // The listener is registered before the push, so the login result of the signed-out push
        // is captured.
        LoginCallbackManager.getInstance(app).addListener(new LoginCallbackManager.LoginListener() {
            @Override
            public void onLoginResult(boolean loggedIn) {
                logins.add(loggedIn);
            }
        });
        call(homeWeb(main()), "router", "push", "{\"path\":\"portalapp://h5/detail.html\"}");
        // A signed-out push starts no page, and exactly one login result, false, is reported.
        assertNull(nextRoute());
        assertEquals(1, logins.size());
        assertFalse(logins.get(0));
    }

    @Test
    public void pushWithFullScreenOptionsOpensTheGameOrOtherPage() throws Exception {
        HttpClientTest.signIn("bduss");
        WebView web = homeWeb(main());
        // option.s.f set to true on its own routes to the game activity.
        call(web, "router", "push", "{\"path\":\"portalapp://h5/g.html?{\\\"option\\\":{\\\"s\\\":{\\\"f\\\":true}}}\"}");
        assertEquals(SecondActivity4WebGame.class.getName(),
                nextRoute().getComponent().getClassName());
        // With f true and g false, the other full-screen activity is chosen instead.
        call(web, "router", "push", "{\"path\":\"portalapp://h5/o.html?{\\\"option\\\":{\\\"s\\\":{\\\"f\\\":true,\\\"g\\\":false}}}\"}");
        SecondActivity4WebOther other = open(SecondActivity4WebOther.class);
        // The page URL keeps the link's query, hence the prefix ending in o.html?.
        assertTrue(shadowOf(pageWeb(other)).getLastLoadedUrl().startsWith(UrlConstants.getH5BaseUrl() + "o.html?"));
    }

    @Test
    public void popFinishesTheCurrentPageAndHomepageReturnsToTheMainTab() throws Exception {
        HttpClientTest.signIn("bduss");
        MainActivity main = main();
        SecondActivity4Web first = push(homeWeb(main), "a.html");
        // the router answers only calls whose path has a scheme and a host, pop too
        call(pageWeb(first), "router", "pop", "{\"path\":\"portalapp://h5/a.html\"}");
        assertTrue(first.isFinishing());
        SecondActivity4Web second = push(homeWeb(main), "b.html");
        // The homepage route with tab task finishes the current page and returns to the existing
        // MainActivity, which selects the task tab at position 2.
        call(pageWeb(second), "router", "push", "{\"path\":\"portalapp://home/homepage\",\"tab\":\"task\"}");
        assertTrue(second.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void confSetsTheRightButtonWhoseClickRoutesItsTarget() throws Exception {
        HttpClientTest.signIn("bduss");
        SecondActivity4Web second = push(homeWeb(main()), "a.html");
        WebView web = pageWeb(second);
        // icon is empty, so the button shows the title text; target is the route its click pushes.
        call(web, "router", "conf", "{\"right\":{\"title\":\"分享\",\"icon\":\"\",\"target\":\"portalapp://h5/share.html\"}}");
        TextView right = second.findViewById(R.id.titlbar_right_btn);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("分享", right.getText().toString());
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click's effect shows up as a push callback script on the same WebView.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("push"));
        SecondActivity4Web target = open(SecondActivity4Web.class);
        assertEquals(UrlConstants.getH5BaseUrl() + "share.html", shadowOf(pageWeb(target)).getLastLoadedUrl());
    }

    @Test
    public void pageTitlesSetTheTitleBar() throws Exception {
        HttpClientTest.signIn("bduss");
        SecondActivity4Web second = push(homeWeb(main()), "a.html");
        WebView web = pageWeb(second);
        TextView title = second.findViewById(R.id.titlbar);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Detail");
        assertEquals("Detail", title.getText().toString());
        // A title that is an http URL is ignored, and the previous title stays.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "http://127.0.0.1/a.html");
        assertEquals("Detail", title.getText().toString());
        // A title with any other scheme falls back to the loading placeholder text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "ftp://127.0.0.1/a");
        assertEquals("加载中...", title.getText().toString());
        // A title containing the feedback host shows the feedback string resource instead.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "ufosdk.baidu.com/f");
        assertEquals(second.getString(R.string.feedback), title.getText().toString());
    }
}
