/*
 * Tests two parts of AppUtils. readAssetFile must return each file's own content, even just after
 * reading a different file. openSchemeUrl must refuse an intent: link whose selector names a
 * screen that is not browsable. Screen records what it is asked to start, because the activity
 * host does not record startActivityIfNeeded.
 */
package com.baidu.universe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.baidu.universe.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppUtilsTest extends AppTestCase {

    @Test
    public void eachAssetFileReadGivesThatFile() {
        // the app's start has read the channel file already
        assertEquals("duuniverse", AppUtils.readAssetFile(RuntimeEnvironment.getApplication(), "channel"));
        // Reading a different file between two reads of channel shows that content from one file
        // never comes back for another.
        assertNotEquals("duuniverse", AppUtils.readAssetFile(RuntimeEnvironment.getApplication(), "geoid_map/README.md"));
        assertEquals("duuniverse", AppUtils.readAssetFile(RuntimeEnvironment.getApplication(), "channel"));
    }

    /** Keeps what startActivityIfNeeded was given (the host doesn't record it). */
    public static class Screen extends Activity {
        Intent started;

        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Returns true as if the start succeeded, so the app's code goes on as it would after
            // a real launch.
            started = intent;
            return true;
        }
    }

    @Test
    public void anIntentLinkReachesOnlyBrowsableScreensWhateverItsSelector() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // In an intent: URI, "SEL;" makes the fields after it belong to the selector intent. So
        // the component sits on the selector, and a null started means nothing was launched.
        AppUtils.openSchemeUrl(screen, "intent://h5/new#Intent;scheme=portalapp;SEL;"
                + "component=com.baidu.duUniverse/com.baidu.universe.SecondActivity4Web;end");
        assertNull(screen.started);
    }
}
