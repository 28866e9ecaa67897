/*
 * Checks the global, net and stat bridge modules and the bridge's error answers, with pages on the
 * main screen calling them through PageBridgeTestCase's helpers. Server bodies are registered once
 * for the class, and network state is set on the shadow ConnectivityManager. Answers are read back
 * from the calling page, and server hits from the recorded requests. The net tests also show that
 * full URLs, calls without a path and calls made offline send nothing and get no answer.
 */
package com.baidu.universe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.universe.webview.AppSelfWebView;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GlobalNetStatTest extends PageBridgeTestCase {

    @BeforeClass
    public static void backend() {
        // The test server answers these paths with these bodies; api/text's body is not JSON,
        // which shows that plain text reaches the page unchanged.
        answers.put("api/echo", "{\"v\":1}");
        answers.put("api/form", "{\"v\":2}");
        answers.put("api/text", "not found, code: 7");
    }

    /**
     * Passing null leaves the shadow with no active network, which the net tests use as the
     * offline case.
     */
    private static void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void globalSetThenGetAnswersTheMessage() throws Exception {
        AppSelfWebView[] pages = pages();
        // The -9 default makes a missing error field fail the check instead of reading as 0.
        assertEquals(0, call(pages[1], "global", "setGlobal", "{\"globalMsg\":\"hi\"}").optInt("error", -9));
        // Set from page 1 and read from page 0, so the message is held for the whole app, not per
        // page.
        JSONObject got = call(pages[0], "global", "getGlobal", "{}");
        assertEquals(0, got.optInt("error", -9));
        assertEquals("hi", got.getJSONObject("result").getString("globalMsg"));
    }

    @Test
    public void netGetPostAndStatAnswerThroughTheBridge() throws Exception {
        AppSelfWebView web = pages()[1];
        JSONObject got = call(web, "net", "get", "{\"path\":\"api/echo\",\"params\":{\"a\":\"1\"}}").getJSONObject("result");
        assertEquals(200, got.getInt("status"));
        assertEquals(1, got.getJSONObject("result").getInt("v"));
        // A get puts its params in the query string of the request.
        assertEquals("1", request("api/echo").getRequestUrl().queryParameter("a"));

        got = call(web, "net", "post", "{\"path\":\"api/form\",\"params\":{\"b\":\"2\"}}").getJSONObject("result");
        assertEquals(200, got.getInt("status"));
        assertEquals(2, got.getJSONObject("result").getInt("v"));
        RecordedRequest post = request("api/form");
        assertEquals("POST", post.getMethod());
        // A post sends its params as a form body.
        assertTrue(post.getBody().readUtf8().contains("b=2"));

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network is reported by stat as "wifi".
        assertEquals("wifi", call(web, "net", "stat", "{}").getJSONObject("result").getString("stat"));

        requests.clear();
        // A full URL to the test server instead of a relative path; send returns the id without
        // waiting for an answer.
        String id = send(web, "net", "get", "{\"path\":\"" + server.url("/api/echo") + "\"}");
        // The sleep gives any background request time to reach the server before its absence is
        // asserted, and idling runs any answer it queued.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(request("api/echo"));
        assertFalse(answered(web, id));
    }

    @Test
    public void netAnswersHttpErrorsAndSendsOrAnswersNothingWithoutPathOrNetwork() throws Exception {
        AppSelfWebView web = pages()[1];
        // An HTTP error is still answered, with its status and a null result.
        JSONObject got = call(web, "net", "get", "{\"path\":\"api/missing\"}").getJSONObject("result");
        assertEquals(404, got.getInt("status"));
        assertTrue(got.isNull("result"));
        // a body that is not JSON reaches the page as its text
        got = call(web, "net", "get", "{\"path\":\"api/text\"}").getJSONObject("result");
        assertEquals("not found, code: 7", got.getString("result"));

        requests.clear();
        // A full http URL, a scheme-relative URL and a call with no path are all dropped without a
        // request or an answer.
        String[] ids = {send(web, "net", "post", "{\"path\":\"http://127.0.0.1/api/form\"}"),
                send(web, "net", "post", "{\"path\":\"//127.0.0.1/api/form\"}"),
                send(web, "net", "get", "{}")};
        network(null);
        String stat = send(web, "net", "stat", "{}");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(request("api/form"));
        // A missing path must not become a request for the literal text null.
        assertNull(request("null"));
        for (String id : ids) {
            assertFalse(answered(web, id));
        }
        assertFalse(answered(web, stat));
    }

    @Test
    public void statEventAndPageStartEndReachTheStatistics() throws Exception {
        AppSelfWebView web = pages()[1];
        ShadowLog.clear();
        // The expected log below shows what an event becomes: label set to the event id, duration
        // 1 and the attr object as params.
        assertEquals(0, call(web, "stat", "event", "{\"eventid\":\"tap\",\"attr\":{\"k\":\"v\"}}").optInt("error", -9));
        call(web, "stat", "pagestart", "{\"pagename\":\"home\"}");
        call(web, "stat", "pageend", "{\"pagename\":\"home\"}");
        assertEquals("[event tap label=tap duration=1 params={k=v}, page start home, page end home]",
                log("mobstat"));
    }

    @Test
    public void statEventWithoutUsableAttributesIsLabelledWithItsId() throws Exception {
        AppSelfWebView web = pages()[1];
        ShadowLog.clear();
        // A string attr and an empty attr object both give an event carrying only its label.
        call(web, "stat", "event", "{\"eventid\":\"tap\",\"attr\":\"k=v\"}");
        call(web, "stat", "event", "{\"eventid\":\"swipe\",\"attr\":{}}");
        assertEquals("[event tap label=tap, event swipe label=swipe]", log("mobstat"));
    }

    @Test
    public void unknownActionOrModuleAnswersServiceNotFoundAndABadCallParamError() throws Exception {
        AppSelfWebView web = pages()[1];
        // An unknown action in each known module, and an unknown module, all answer -2 with
        // "service not found".
        for (String module : new String[] {"global", "net", "stat", "storage", "version", "nosuch"}) {
            JSONObject got = call(web, module, "nosuch", "{}");
            assertEquals(module, -2, got.optInt("error"));
            assertEquals("service not found", got.getString("msg"));
        }
        // Call text that is not JSON, and a call without params, both answer -1 with "param
        // error".
        callHandler(web, "{not json", "bad");
        JSONObject got = answer(web, "bad");
        assertEquals(-1, got.optInt("error"));
        assertEquals("param error", got.getString("msg"));
        callHandler(web, "{\"module\":\"ui\",\"action\":\"clearcache\"}", "noparams");
        assertEquals(-1, answer(web, "noparams").optInt("error"));
    }
}
