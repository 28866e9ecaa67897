/*
 * Tests the "storage" bridge module: set, append, get and watch on disk (the shared preferences
 * named by the path), in memory, and for other types, plus the effect of the pushenable key on
 * push binding. Each test takes the web view of a tab page from a new main screen. params builds
 * the call's params with path "s", and kvs unwraps result.kvs. A watch is sent without waiting,
 * because it is answered only once a stored value differs from the one it was given.
 */
package com.baidu.universe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.baidu.universe.webview.AppSelfWebView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StorageTest extends PageBridgeTestCase {

    private static String params(String type, String kvs) {
        // The path "s" is also the name of the preferences file that disk writes go to, as the
        // first test reads back.
        return "{\"path\":\"s\",\"type\":\"" + type + "\",\"kvs\":" + kvs + "}";
    }

    private JSONObject kvs(AppSelfWebView web, String action, String type, String kvs) throws Exception {
        return call(web, "storage", action, params(type, kvs)).getJSONObject("result").getJSONObject("kvs");
    }

    @Test
    public void setGetAppendOnDiskAndInMemoryAndWatchFiresOnALaterSet() throws Exception {
        AppSelfWebView[] pages = pages();
        AppSelfWebView web = pages[1];
        // The default -9 means a missing "error" field fails the check instead of passing as 0.
        assertEquals(0, call(web, "storage", "set", params("disk", "{\"a\":\"1\"}")).optInt("error", -9));
        assertEquals(0, call(web, "storage", "append", params("disk", "{\"a\":\"2\"}")).optInt("error", -9));
        call(web, "storage", "append", params("memory", "{\"b\":\"x\"}"));
        call(web, "storage", "append", params("memory", "{\"b\":\"y\"}"));
        // On disk, a was set to "1" and then "2" was appended, giving "12"; b was only written to
        // memory, so disk returns "" for it. In memory, "x" + "y" gives "xy". Every key that is
        // asked for comes back, even when it is unset.
        assertEquals("{\"a\":\"12\",\"b\":\"\"}", kvs(web, "get", "disk", "{\"a\":\"\",\"b\":\"\"}").toString());
        assertEquals("{\"a\":\"\",\"b\":\"xy\"}", kvs(web, "get", "memory", "{\"a\":\"\",\"b\":\"\"}").toString());
        assertEquals("12", RuntimeEnvironment.getApplication().getSharedPreferences("s", Context.MODE_PRIVATE)
                .getString("a", null));

        // The watch gives the current value "xy", so it does not fire at once. It waits on
        // pages[0] and is answered there after pages[1] changes the value.
        String watch = send(pages[0], "storage", "watch", params("memory", "{\"b\":\"xy\"}"));
        assertFalse(answered(pages[0], watch));
        call(web, "storage", "set", params("memory", "{\"b\":\"z\"}"));
        assertEquals("z", answer(pages[0], watch).getJSONObject("result").getJSONObject("kvs").getString("b"));
    }

    @Test
    public void pushenableOffStopsAndOnStartsPush() throws Exception {
        AppSelfWebView web = pages()[1];
        ShadowLog.clear();
        call(web, "storage", "set", params("disk", "{\"pushenable\":\"off\"}"));
        // Setting pushenable to off on disk logs a single line under MyPush. The wait below lets
        // the device-delete request reach the backend before push is turned back on.
        assertEquals("[解绑成功]", log("MyPush"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request("universe/push/devicedel") != null;
            }
        });
        call(web, "storage", "set", params("disk", "{\"pushenable\":\"on\"}"));
        assertEquals("[解绑成功, 绑定成功]", log("MyPush"));
    }

    @Test
    public void badKvsAnswerMinus100AndOtherTypesKeepNothingAndAWatchOnAChangedValueFiresAtOnce() throws Exception {
        AppSelfWebView web = pages()[1];
        // kvs must be a JSON object: the string "x" makes both set and append answer -100.
        assertEquals(-100, call(web, "storage", "set", params("disk", "\"x\"")).optInt("error"));
        assertEquals(-100, call(web, "storage", "append", params("disk", "\"x\"")).optInt("error"));

        ShadowLog.clear();
        call(web, "storage", "set", params("cloud", "{\"c\":\"1\"}"));
        call(web, "storage", "set", params("memory", "{\"pushenable\":\"off\"}"));
        // Type "cloud" keeps nothing, so c reads back as "". pushenable written to memory leaves
        // push alone, which is why no MyPush line was logged.
        assertEquals("{\"c\":\"\"}", kvs(web, "get", "cloud", "{\"c\":\"\"}").toString());
        assertEquals("[]", log("MyPush"));

        String watch = send(web, "storage", "watch", params("memory", "{\"c\":\"old\"}"));
        // The watch expects "old" but memory c is unset, so it fires at once with the current
        // value "".
        assertEquals("{\"c\":\"\"}", answer(web, watch).getJSONObject("result").getJSONObject("kvs").toString());
    }
}
