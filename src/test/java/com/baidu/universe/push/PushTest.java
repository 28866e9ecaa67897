/*
 * Tests push handling: the bind made when the main screen starts, the upload of its channel to the
 * server, and the page switch that removes and re-adds the device. It also covers how arrived and
 * clicked notifications are logged and what a click opens. Method results and notifications arrive
 * as broadcasts to the app's PushMessageReceiver. The tests read back the broadcasts sent, the
 * activities started and the HTTP requests in the shared requests list. signOut clears any session
 * a test set.
 */
package com.baidu.universe.push;

import static com.baidu.universe.device.HttpClientTest.awaitRequest;
import static com.baidu.universe.device.HttpClientTest.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.SecondActivity4Web;
import com.baidu.universe.device.CommonParams;
import com.baidu.universe.device.HttpClientTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The last result the push stand-in sent for a method. */
    private static Intent methodResult(String method) {
        // Keeps the last match, not the first, because a method can be answered more than once
        // (the bind again after the switch turns back on); returns null when none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_METHOD.equals(intent.getAction())
                    && method.equals(intent.getStringExtra(PushMessageReceiver.EXTRA_METHOD))) {
                found = intent;
            }
        }
        return found;
    }

    /** Sends a notification broadcast the way the push stand-in's service would. */
    private static void notification(String action, String custom) {
        // setPackage makes the broadcast explicit, so it reaches only this app's receivers.
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TITLE, "t");
        intent.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "d");
        intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, custom);
        app().sendBroadcast(intent);
        // Idling delivers the broadcast and runs what the receiver queued, so a started activity
        // can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until exactly n requests to the push log path have been recorded; with == rather than
     * >=, a surplus log keeps it waiting. Returns their form fields in recorded order.
     */
    private static List<Map<String, String>> awaitPushLogs(final int n) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = 0;
                for (RecordedRequest r : requests) {
                    count += r.getRequestUrl().encodedPath().endsWith("universe/log/push") ? 1 : 0;
                }
                return count == n;
            }
        });
        List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().endsWith("universe/log/push")) {
                logs.add(form(r));
            }
        }
        return logs;
    }

    @After
    public void signOut() {
        SapiAccountManager.setSession(null);
    }

    @Test
    public void theStartBindGivesThePchidThatTheSwitchUploadAndThePageSwitchPost() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String channel = methodResult(PushMessageReceiver.METHOD_BIND)
                .getStringExtra(PushMessageReceiver.EXTRA_CHANNEL_ID);
        // The channel id in the bind result becomes the pchid that later requests carry.
        assertEquals(channel, CommonParams.getPchid());
        // Advancing the clock 100 ms runs work delayed by up to that much, which here includes
        // sending the device upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The deviceadd form carries the bound channel twice, as channel_id and as pchid, together
        // with the switch state.
        Map<String, String> add = form(awaitRequest("universe/push/deviceadd"));
        assertEquals(channel, add.get("channel_id"));
        assertEquals("1", add.get("pushswitch_status"));
        assertEquals(channel, add.get("pchid"));

        // The page's push switch (storage key "pushenable") stops push and removes the device.
        requests.clear();
        // requests was cleared just before, so each awaitRequest below sees only what the switch
        // sent, not the deviceadd from startup. Writing pushenable "off" to disk storage sends
        // devicedel for the channel and unbinds push.
        HttpClientTest.bridge(HttpClientTest.homePage(activity), "{\"ptl\":\"1\",\"module\":\"storage\","
                + "\"action\":\"set\",\"params\":{\"path\":\"settings\",\"type\":\"disk\",\"kvs\":{\"pushenable\":\"off\"}}}");
        assertEquals(channel, form(awaitRequest("universe/push/devicedel")).get("channel_id"));
        assertTrue(methodResult(PushMessageReceiver.METHOD_UNBIND) != null);
        HttpClientTest.bridge(HttpClientTest.homePage(activity), "{\"ptl\":\"1\",\"module\":\"storage\","
                + "\"action\":\"set\",\"params\":{\"path\":\"settings\",\"type\":\"disk\",\"kvs\":{\"pushenable\":\"on\"}}}");
        assertEquals(channel, form(awaitRequest("universe/push/deviceadd")).get("channel_id"));

        // a failed bind (no channel) keeps the channel the last bind gave
        app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_METHOD).setPackage(app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 10002));
        // Idling runs the receiver on the failed bind; an error code with no channel id must leave
        // the stored pchid untouched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(channel, CommonParams.getPchid());
    }

    @Test
    public void notificationsAreReportedAndAClickOpensItsUriOrHome() throws Exception {
        HttpClientTest.signIn("bd1");
        // The uri holds a portalapp h5 route whose argument is itself JSON; the doubled escaping
        // makes that inner JSON a string inside the custom content JSON.
        String custom = "{\"uri\":\"portalapp://h5/new?{\\\"url\\\":\\\"a.html\\\"}\"}";
        notification(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, custom);
        // An arrival is only logged; it opens no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        notification(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, custom);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SecondActivity4Web.class.getName(), opened.getComponent().getClassName());
        // The url from the route's JSON argument is handed to the web screen as its url extra.
        assertEquals("a.html", opened.getStringExtra("url"));

        // A click with no custom content falls back to the main screen.
        notification(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, null);
        opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Three logs: the arrival as touch and the two clicks. custom_content is logged as sent,
        // and as the text null for the click without it; contains is used, so the order they were
        // recorded in does not matter.
        List<Map<String, String>> logs = awaitPushLogs(3);
        List<String> seen = new ArrayList<String>();
        for (Map<String, String> log : logs) {
            seen.add(log.get("action") + " " + log.get("custom_content"));
        }
        assertTrue(seen.toString(), seen.contains("touch " + custom));
        assertTrue(seen.toString(), seen.contains("click " + custom));
        assertTrue(seen.toString(), seen.contains("click null"));
    }
}
