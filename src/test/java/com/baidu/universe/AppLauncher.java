/*
 * Boots MainActivity through Robolectric's full setup lifecycle, then runs the main looper until
 * SplashManager has a config or ten seconds pass. It then prints the application class, each tab's
 * title, tag and selection state, the URL its page's WebView loaded last, and finally the splash
 * config or a note that none came from the API base.
 */
package com.baidu.universe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.universe.config.SplashConfig;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.webview.WebViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host, the way the host starts it (the manifest's
 * UniverseApp, then the launcher MainActivity) against the backend that universe.api.base names,
 * and prints what the main screen shows. Run by name from build/start.sh; the normal test run does
 * not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashManager splash = SplashManager.getInstance(RuntimeEnvironment.getApplication());
        // A wall-clock deadline of 10000 ms; the loop ends early as soon as a config arrives.
        long end = System.currentTimeMillis() + 10000;
        while (splash.getConfig() == null && System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, such as network callbacks delivered
            // through a handler; the short sleep gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.container);
        MainActivity.TabPagerAdapter adapter = (MainActivity.TabPagerAdapter) pager.getAdapter();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Each page's root view must be a WebViewWrapper, or the cast throws
            // ClassCastException and the test fails.
            WebView web = ((WebViewWrapper) adapter.getPage(i).getView()).webView;
            System.out.println("tab " + i + ": title \"" + adapter.getPageTitle(i) + "\", tag " + tab.getTag()
                    + (tab.isSelected() ? " (selected)" : "") + ", page " + shadowOf(web).getLastLoadedUrl());
        }
        SplashConfig config = splash.getConfig();
        // Reached when the ten seconds ran out with no config.
        if (config == null) {
            System.out.println("start config: not fetched from " + UrlConstants.getApiBaseUrl());
        } else {
            System.out.println("start config from " + UrlConstants.getApiBaseUrl() + ": gravitation \""
                    + config.gravitation.content + "\" at " + config.gravitation.timestamp
                    + ", force check " + (splash.isForceCheckOpen() ? "open" : "closed"));
        }
    }
}
