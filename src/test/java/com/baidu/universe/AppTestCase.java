/*
 * Runs one static MockWebServer for all app tests. answers maps path suffixes to reply bodies,
 * requests collects every request the dispatcher sees, and the server URL is published as a system
 * property when the class initializes. Tests wait for asynchronous replies with await, which
 * drives the main looper, and look up what was sent with request. After each test the recorded
 * requests and the listed singletons are reset; after each class the answers are cleared.
 */
package com.baidu.universe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the app starts as its host starts it (UniverseApp from the manifest),
 * pointed by the universe.api.base setting at a mock backend that answers what a test class puts in
 * and records every request. The app's singletons are dropped after each test, so the next test's
 * UniverseApp sets them up again on its own context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Answers by path suffix; any other path gets 404. */
    protected static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /**
     * This is a thread-safe list because the dispatcher appends from the server's thread while the
     * test thread reads and clears it.
     */
    protected static final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    /**
     * The server starts during class initialization, so universe.api.base is set before any test
     * method runs.
     */
    protected static final MockWebServer server = startServer();

    /** Starts the server before the first UniverseApp of the sandbox reads the setting. */
    @BeforeClass
    public static void startBackend() {
        server.getPort();
    }

    private static MockWebServer startServer() {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                // Keys are tried in the map's iteration order, which isn't fixed, so two keys
                // where one ends the other would match unpredictably. The map is read on every
                // request, so an answer put in mid-test applies to the next request.
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (path.endsWith(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                // Unanswered paths get 404 instead of hanging, and they still appear in requests.
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // server.url("/") gives the server root with a trailing slash, so the app's relative API
        // paths append to it directly.
        System.setProperty("universe.api.base", server.url("/").toString());
        return server;
    }

    /** The backend's answer shape. */
    protected static String ok(String resultJson) {
        // For example, ok("{}") gives {"error_no":0,"desc":"ok","result":{}}. Error answers are
        // written out in full instead of going through this method.
        return "{\"error_no\":0,\"desc\":\"ok\",\"result\":" + resultJson + "}";
    }

    /** The first recorded request whose path ends with the suffix, or null. */
    protected static RecordedRequest request(String pathSuffix) {
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().endsWith(pathSuffix)) {
                return r;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 s from the call. The condition is checked after each idle, so one that
        // is already true returns without sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled first so that callbacks HTTP threads posted to the main thread
            // run before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The failure message lists every request recorded so far, which shows whether the
                // expected call was ever made.
                throw new AssertionError("condition not met in 5 s; requests: " + requests);
            }
            Thread.sleep(10);
        }
    }

    /** A class puts its answers in a @BeforeClass method, before the app starts. */
    @AfterClass
    public static void dropAnswers() {
        answers.clear();
    }

    @After
    public void dropSingletons() throws Exception {
        // Requests are cleared after each test, so request() only sees the current test's traffic.
        requests.clear();
        String[] classes = {"com.baidu.universe.config.SplashManager",
                "com.baidu.universe.config.ForceCheckCache",
                "com.baidu.universe.config.SplashAdManager",
                "com.baidu.universe.route.RouterRegistry",
                "com.baidu.universe.appupdate.AppUpdateManager",
                "com.baidu.universe.pass.PassportManager",
                "com.baidu.universe.receiver.JSBridgeRouterCBManager",
                "com.baidu.universe.push.PushHelper",
                "com.baidu.universe.push.PushReporter",
                "com.baidu.universe.device.HttpClient",
                "com.baidu.universe.ActivityStack",
                "com.baidu.universe.core.AccountManager",
                "com.baidu.universe.core.login.LoginCallbackManager",
                "com.baidu.universe.AdapterWebViewManager"};
        for (String name : classes) {
            // Each listed class must have a static field named instance. A missing class or field
            // throws here and fails the test. setAccessible lets a private field be written.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
