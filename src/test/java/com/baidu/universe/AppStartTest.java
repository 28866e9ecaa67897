/*
 * Checks a cold start from end to end. The mock backend answers the start-config request with
 * gravitation timestamp 42 and an open force check. MainActivity is built, and the test waits
 * until SplashManager holds the fetched config. It then checks the three tabs, the selected home
 * tab and the URL each pager page loaded.
 */
package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.universe.config.SplashConfig;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.webview.WebViewWrapper;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestCase {

    @BeforeClass
    public static void backend() {
        // This answer is put in before any activity starts, so the start-config fetch made during
        // startup finds it. The dispatcher matches the key against the end of the request path.
        answers.put("universe/page/startconf",
                ok("{\"gravitation\":{\"content\":\"new tasks\",\"timestamp\":\"42\"},\"forcecheck\":{\"open\":true}}"));
    }

    @Test
    public void appStartsOnTheHomeTabWithItsPagesAndTheFetchedStartConfig() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UniverseApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config arrives from the mock server on another thread. The main looper is therefore
        // run until SplashManager holds the config, rather than the config being checked once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getInstance(RuntimeEnvironment.getApplication()).getConfig() != null;
            }
        });
        SplashConfig config = SplashManager.getInstance(activity).getConfig();
        assertEquals("42", config.gravitation.timestamp);
        assertTrue(SplashManager.getInstance(activity).isForceCheckOpen());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("forum", tabs.getTabAt(0).getTag());
        assertEquals("home", tabs.getTabAt(1).getTag());
        assertEquals("task", tabs.getTabAt(2).getTag());
        // Position 1 is the home tab, the middle of forum, home and task.
        assertEquals(1, tabs.getSelectedTabPosition());
        ViewPager pager = activity.findViewById(R.id.container);
        String[] pages = {"circle.html", "main.html", "gravitation.html"};
        for (int i = 0; i < pages.length; i++) {
            WebView web = ((WebViewWrapper) ((MainActivity.TabPagerAdapter) pager.getAdapter()).getPage(i).getView()).webView;
            String url = shadowOf(web).getLastLoadedUrl();
            // The check uses startsWith rather than equals because a query may follow the page
            // name. The URL is also the failure message, so a mismatch shows what actually loaded.
            assertTrue(url, url.startsWith(UrlConstants.getH5BaseUrl() + pages[i]));
        }
    }
}
