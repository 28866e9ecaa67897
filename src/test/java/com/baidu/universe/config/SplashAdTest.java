/*
 * Checks SplashAd's JSON round trip and its isValid rule on plain objects, with no network
 * involved.
 */
package com.baidu.universe.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.universe.AppTestCase;

import org.junit.Test;

public class SplashAdTest extends AppTestCase {

    /**
     * Fills every field directly. Only the image URL and the two times vary between the tests.
     */
    private static SplashAd ad(String img, long start, long end) {
        SplashAd ad = new SplashAd();
        ad.imageUrl = img;
        ad.gotoUrl = "portalapp://h5/new?url=a.html";
        ad.startTime = start;
        ad.endTime = end;
        ad.action = "open";
        ad.type = "image";
        return ad;
    }

    @Test
    public void jsonRoundTripKeepsEveryField() {
        SplashAd copy = new SplashAd();
        // toJson output fed into a fresh object's fromJson must give back each field unchanged.
        copy.fromJson(ad("http://127.0.0.1/a.png", 100, 200).toJson());
        assertEquals("http://127.0.0.1/a.png", copy.imageUrl);
        assertEquals("portalapp://h5/new?url=a.html", copy.gotoUrl);
        assertEquals(100, copy.startTime);
        assertEquals(200, copy.endTime);
        assertEquals("open", copy.action);
        assertEquals("image", copy.type);
        assertTrue(copy.isValid());
    }

    @Test
    public void isValidNeedsAnImageAndAnEndAfterTheStart() {
        // Each case breaks one rule: an empty image URL, an end equal to the start, and a start of
        // zero.
        assertFalse(ad("", 100, 200).isValid());
        assertFalse(ad("x.png", 100, 100).isValid());
        assertFalse(ad("x.png", 0, 200).isValid());
    }
}
