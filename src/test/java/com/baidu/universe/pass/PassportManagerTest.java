/*
 * Exercises the account-centre route and the face check as the home page's JavaScript reaches
 * them, and checks what the page gets back and which toast shows. homePage finds the main tab's
 * web view. call invokes the bridge object's callHandler by reflection, runs the main looper and
 * parses the last script evaluated on the web view as the answer. The test moves from signed out
 * to signed in, and signOut clears the session after each test so the next one starts signed out.
 */
package com.baidu.universe.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.device.HttpClientTest;
import com.baidu.universe.webview.WebViewWrapper;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PassportManagerTest extends AppTestCase {

    /**
     * Static so every call in the run gets a new callback id; an earlier call's answer cannot
     * match a later call's prefix.
     */
    private static int calls;

    /** The home tab's page web view of a started MainActivity. */
    public static WebView homePage(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Arguments are read without a null check, so every fragment on the screen must carry
            // arguments with a url.
            if (page.getArguments().getString("url").startsWith("main.html")) {
                return ((WebViewWrapper) page.getView()).webView;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Calls the page's JS bridge as H5 does; the answer the page got for this call, or null. */
    public static JSONObject call(WebView web, String module, String action, String params)
            throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("UniJsBridge");
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class);
        // getMethod finds only public methods, but the bridge's own class may not be accessible
        // from this package, so access is forced before invoke.
        method.setAccessible(true);
        String id = "cb" + ++calls;
        method.invoke(bridge, "{\"ptl\":\"1\",\"module\":\"" + module + "\",\"action\":\"" + action
                + "\",\"params\":" + params + "}", id);
        // Idling runs whatever the call queued on the main looper, so any answer has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:uniJsNativeCallBack('" + id + "', ";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        // The script has the form javascript:uniJsNativeCallBack('cb3', "..."); cutting the prefix
        // and the final ')' leaves a JS string literal, which JSONArray reads and unescapes as its
        // one element before it is parsed as an object.
        return new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 1)
                + "]").getString(0));
    }

    @After
    public void signOut() {
        SapiAccountManager.setSession(null);
    }

    /** Login, real-name status and a signed-out face check go the same way in JSUserReceiverTest. */
    @Test
    public void accountCenterAndFaceCheckDoWhatTheSignInServiceAnswers() throws Exception {
        WebView web = homePage(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("ok", call(web, "router", "push", "{\"path\":\"portalapp://home/accountcenter\"}")
                .getJSONObject("result").getString("push"));
        // Signed out, the route still answers ok but shows this toast; signed in, as below, it
        // shows none.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        // Sets the session that the route and the face check read; signOut clears it after the
        // test.
        HttpClientTest.signIn("bduss");
        ShadowToast.reset();
        assertEquals("ok", call(web, "router", "push", "{\"path\":\"portalapp://home/accountcenter\"}")
                .getJSONObject("result").getString("push"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // the face check's status query fails here, and the page hears the failure
        JSONObject face = call(web, "user", "facecheck", "{}").getJSONObject("result");
        assertEquals(-10001, face.getInt("rescode"));
        assertEquals("Sign-in is not available here", face.getString("resmsg"));
    }
}
