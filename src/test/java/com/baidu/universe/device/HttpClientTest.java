/*
 * Checks what HttpClient adds to requests and how it treats answers: the signed common parameters,
 * the session cookie, form bodies signed over their fields, cache headers and the session-ending
 * error. Its static helpers (sign, query, form, awaitRequest, bridge, homePage, signIn, send) are
 * shared with the other tests, which read requests from the mock backend's log. sign recomputes
 * the signature on its own, so tests can compare it with the one the app sent under the empty key.
 */
package com.baidu.universe.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.config.SplashApi;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.util.DeviceInfo;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HttpClientTest extends AppTestCase {

    /** The signature as the backend checks it: md5 of the sorted key+value pairs, then the platform. */
    static String sign(Map<String, String> params) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        // The signature's own empty key and appkey, swidth and sheight are left out. For example,
        // {b=2, a=1} is hashed as "a1b2android".
        sorted.keySet().removeAll(Arrays.asList("", "appkey", "swidth", "sheight"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "android").getBytes("UTF-8"));
        // Printing 32 hex digits restores the leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, md5));
    }

    /**
     * OkHttp's queryParameter returns the first value, so a repeated name keeps only its first
     * value here.
     */
    static Map<String, String> query(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        Map<String, String> map = new HashMap<String, String>();
        for (String name : url.queryParameterNames()) {
            map.put(name, url.queryParameter(name));
        }
        return map;
    }

    public static Map<String, String> form(RecordedRequest r) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Clones the body so that reading it leaves the recorded buffer intact for later reads.
        // Each pair splits at its first "=", and URLDecoder turns "+" into a space, so "q=a+b%26c"
        // gives q = "a b&c".
        for (String pair : r.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    /**
     * Polls the shared log until a request ending in path arrives, then returns it.
     */
    public static RecordedRequest awaitRequest(final String path) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request(path) != null;
            }
        });
        return request(path);
    }

    /** The H5 side: calls the page's UniJsBridge and returns the script the app ran last. */
    public static String bridge(WebView web, String call) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("UniJsBridge");
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class);
        method.setAccessible(true);
        // "cb1" is the callback id the page would pass. Idling the main looper runs the posted
        // reply so that its script is the last one evaluated.
        method.invoke(bridge, call, "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    public static WebView homePage(MainActivity activity) {
        // Item 1 of the main pager's adapter is the home page fragment, whose view is a
        // WebViewWrapper holding the WebView.
        ViewPager pager = activity.findViewById(R.id.container);
        return ((com.baidu.universe.webview.WebViewWrapper) ((FragmentPagerAdapter) pager.getAdapter())
                .getItem(1).getView()).webView;
    }

    public static void signIn(String bduss) {
        SapiAccount account = new SapiAccount();
        account.bduss = bduss;
        account.uid = "u1";
        account.displayname = "Ann";
        SapiAccountManager.setSession(account);
    }

    /**
     * Runs the call synchronously on the test thread. Only the request it sends or its side
     * effects are checked, so conversion failures are ignored.
     */
    static void send(retrofit2.Call<?> call) {
        try {
            call.execute();
        } catch (Exception e) {
            // an answer the app's type can't take
        }
    }

    @After
    public void signOut() {
        SapiAccountManager.setSession(null);
    }

    @Test
    public void getCarriesTheSignedCommonParamsAndTheSessionCookies() throws Exception {
        // The startup start-config fetch happens without any session, so it must carry no cookie.
        RecordedRequest get = awaitRequest("universe/page/startconf");
        Map<String, String> params = query(get);
        assertEquals("android", params.get("appkey"));
        assertEquals("android", params.get("terminal_type"));
        assertEquals(DeviceInfo.getCuid(RuntimeEnvironment.getApplication()), params.get("cuid"));
        assertTrue(params.get("cuid").length() > 0);
        assertEquals("duuniverse", params.get("from"));
        // The timestamp is in milliseconds and must lie within a minute of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(params.get("timestamp"))) < 60000);
        // The app's signature travels under the empty parameter name.
        assertEquals(sign(params), params.get(""));
        assertNull(get.getHeader("cookie"));

        requests.clear();
        signIn("bd1");
        // After sign-in, a new fetch must carry the session's BDUSS as a cookie.
        SplashManager.getInstance(RuntimeEnvironment.getApplication()).refresh();
        assertEquals("BDUSS=bd1;", awaitRequest("universe/page/startconf").getHeader("cookie"));
    }

    @Test
    public void formPostsAreSignedOverTheirFields() throws Exception {
        // A Retrofit form (FormBody).
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).confirmAgreement("home", null);
        Map<String, String> fields = form(awaitRequest("universe/usersetting/agmconfirm"));
        assertEquals("home", fields.get("page"));
        assertEquals("android", fields.get("appkey"));
        assertEquals(sign(fields), fields.get(""));

        // A page's form-encoded text body, sent by the net module's post.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(homePage(activity), "{\"ptl\":\"1\",\"module\":\"net\",\"action\":\"post\",\"params\":"
                + "{\"path\":\"universe/echo\",\"params\":{\"q\":\"a b\"}}}");
        fields = form(awaitRequest("universe/echo"));
        assertEquals("a b", fields.get("q"));
        assertEquals("duuniverse", fields.get("from"));
        assertEquals(sign(fields), fields.get(""));

        // A form-encoded text body whose values are encoded.
        requests.clear();
        // This body is already encoded text. The signature must still match the decoded field
        // values.
        send(HttpClient.getInstance(RuntimeEnvironment.getApplication()).createService(EncodedForm.class)
                .post("q=a+b%26c"));
        fields = form(awaitRequest("universe/echo"));
        assertEquals("a b&c", fields.get("q"));
        assertEquals(sign(fields), fields.get(""));
    }

    interface EncodedForm {
        @retrofit2.http.Headers("Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
        @retrofit2.http.POST("universe/echo")
        retrofit2.Call<String> post(@retrofit2.http.Body String body);
    }

    @Test
    public void responsesTakeTheRequestsCacheHeader() throws Exception {
        answers.put("universe/page/splashconf", ok("{\"ads\":[]}"));
        SplashApi api = HttpClient.getInstance(RuntimeEnvironment.getApplication()).createService(SplashApi.class);
        answers.remove("universe/page/startconf");
        // The splash config answer must come back with public, max-age=3600, and the start config,
        // answered 404 here, with an empty value.
        assertEquals("public, max-age=3600", api.getSplashConfig().execute().headers().get("Cache-Control"));
        assertEquals("", api.getStartConfig().execute().headers().get("Cache-Control"));
    }

    @Test
    public void theLogoutErrorCodeEndsTheSession() throws Exception {
        signIn("bd1");
        AccountManager account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        SplashApi api = HttpClient.getInstance(RuntimeEnvironment.getApplication()).createService(SplashApi.class);
        answers.put("universe/page/startconf", ok("{}"));
        // An ok answer and a body that is not JSON must both leave the session in place.
        send(api.getStartConfig());
        answers.put("universe/page/startconf", "not json");
        send(api.getStartConfig());
        assertTrue(account.isLoggedIn());

        // The code that logs out is hidden in the source (left empty there).
        answers.put("universe/page/startconf", "{\"error_no\":\"\",\"desc\":\"\"}");
        send(api.getStartConfig());
        // This answer ends the session. Once the main looper runs, a login_state_change_action
        // broadcast goes out with login set to false.
        assertFalse(account.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("login_state_change_action", last.getAction());
        assertFalse(last.getBooleanExtra("login", true));
        // The answer map outlives the test, so this entry is removed before the next test runs.
        answers.remove("universe/page/startconf");
    }
}
