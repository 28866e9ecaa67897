/*
 * Checks SplashAdManager end to end against the mock backend and a local MockWebServer that serves
 * the ad image. The manager fetches the splash config, keeps the valid ads in shared preferences,
 * picks the ad whose time window covers now and downloads its image. A manager built again after
 * the singleton is cleared, with the config fetch failing, must pick the same ad from the cache.
 */
package com.baidu.universe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.universe.AppTestCase;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashAdManagerTest extends AppTestCase {

    /** The ads' image host: serves one 1x1 PNG at /ad.png. */
    private static MockWebServer images;

    /**
     * Builds one ad as JSON text with times in seconds. The values are put in unescaped, so they
     * must hold no quote.
     */
    private static String ad(String img, long start, long end, String go) {
        return "{\"img\":\"" + img + "\",\"goto_url\":\"" + go + "\",\"stime\":" + start + ",\"etime\":" + end
                + ",\"action\":\"open\",\"type\":\"image\"}";
    }

    /**
     * Three ads are served: one that ended an hour ago and whose image path gets a 404, one
     * running from a minute ago to an hour ahead, and one whose end lies before its start. Times
     * are seconds, hence currentTimeMillis / 1000.
     */
    @BeforeClass
    public static void backend() throws Exception {
        images = new MockWebServer();
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/ad.png")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Base64.getDecoder()
                        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")));
            }
        });
        images.start();
        long now = System.currentTimeMillis() / 1000;
        answers.put("universe/page/splashconf", ok("{\"ads\":["
                + ad(images.url("/gone.png").toString(), now - 7200, now - 3600, "past") + ","
                + ad(images.url("/ad.png").toString(), now - 60, now + 3600, "current") + ","
                + ad(images.url("/ad.png").toString(), now + 3600, now - 60, "invalid") + "]}"));
    }

    @AfterClass
    public static void stopImages() throws Exception {
        images.shutdown();
    }

    @Test
    public void fetchedAdsAreCachedAndTheOneOnNowIsPickedWithItsImage() throws Exception {
        final SplashAdManager manager = SplashAdManager.getInstance(RuntimeEnvironment.getApplication());
        // The image is downloaded after the config has been parsed, so the test waits for both the
        // chosen ad and its decoded bitmap.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.currentAd != null && manager.currentAd.bitmap != null;
            }
        });
        assertEquals("current", manager.currentAd.gotoUrl);
        Map<String, ?> cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("splash_ad_cache", 0).getAll();
        // The cache is expected to hold exactly two of the three ads, under keys k0 and k1.
        assertEquals(2, cache.size());
        assertNotNull(cache.get("k0"));
        assertNotNull(cache.get("k1"));

        // The next start, with the fetch failing, picks from the cache.
        answers.remove("universe/page/splashconf");
        // Clearing the private static instance forces getInstance to build a new manager, as on a
        // fresh start. currentAd is read at once, so the pick from the cache must already have
        // happened when getInstance returns.
        Field instance = SplashAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("current", SplashAdManager.getInstance(RuntimeEnvironment.getApplication()).currentAd.gotoUrl);
    }
}
