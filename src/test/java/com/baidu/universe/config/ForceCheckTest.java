/*
 * Checks the force-check host blacklist against the mock backend, whose answers are keyed by path.
 * The start config turns force check on. ForceCheckCache then reports the hosts each page meets to
 * the forcecheck endpoint, and isAllowed follows the blacklist that comes back. A later start
 * config without forcecheck must stop the reports.
 */
package com.baidu.universe.config;

import static com.baidu.universe.device.HttpClientTest.awaitRequest;
import static com.baidu.universe.device.HttpClientTest.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.universe.AppTestCase;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ForceCheckTest extends AppTestCase {

    /**
     * Set before the class runs, so the start-config fetch made at app start already sees force
     * check open.
     */
    @BeforeClass
    public static void backend() {
        answers.put("universe/page/startconf", ok("{\"forcecheck\":{\"open\":true}}"));
    }

    /**
     * The start config is fetched asynchronously, so the test polls the splash manager's flag
     * until it has the wanted value.
     */
    private static void awaitForceCheck(final boolean open) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getInstance(RuntimeEnvironment.getApplication()).isForceCheckOpen() == open;
            }
        });
    }

    @Test
    public void hostsTheBackendBlacklistsAreRefused() throws Exception {
        awaitForceCheck(true);
        final ForceCheckCache cache = ForceCheckCache.getInstance(RuntimeEnvironment.getApplication());
        answers.put("universe/page/forcecheck", ok("{\"blacklist\":[]}"));
        cache.addEntry("page1", "https://good.example");
        Map<String, String> sent = form(awaitRequest("universe/page/forcecheck"));
        // Hosts travel as one comma-joined list with a leading comma, and the page goes as sno.
        assertEquals(",https://good.example", sent.get("hostpaths"));
        assertEquals("page1", sent.get("sno"));

        answers.put("universe/page/forcecheck", ok("{\"blacklist\":[\"https://bad.example\"]}"));
        // Clearing the log makes request() below find the second report, not the first.
        requests.clear();
        cache.addEntry("page1", "https://bad.example");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cache.isAllowed("page1", "https://bad.example");
            }
        });
        // The second report carries both hosts met so far, not just the new one.
        assertEquals(",https://good.example,https://bad.example",
                form(request("universe/page/forcecheck")).get("hostpaths"));
        // The host is refused on every page, and the page that met it refuses every host.
        assertFalse(cache.isAllowed("page2", "https://bad.example"));
        assertFalse(cache.isAllowed("page1", "https://good.example"));
        assertTrue(cache.isAllowed("page2", "https://good.example"));

        // With force check closed nothing is reported.
        answers.put("universe/page/startconf", ok("{}"));
        // refresh fetches the start config again, now without forcecheck, which must turn the flag
        // false.
        SplashManager.getInstance(RuntimeEnvironment.getApplication()).refresh();
        awaitForceCheck(false);
        requests.clear();
        cache.addEntry("page3", "https://bad.example");
        // Waiting for the next start-config request gives the app a chance to report page3. No
        // forcecheck request may appear.
        SplashManager.getInstance(RuntimeEnvironment.getApplication()).refresh();
        awaitRequest("universe/page/startconf");
        assertNull(request("universe/page/forcecheck"));
        // Nothing was reported for page3, so it still allows other hosts.
        assertTrue(cache.isAllowed("page3", "https://good.example"));
    }
}
