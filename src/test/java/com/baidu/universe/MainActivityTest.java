/*
 * Exercises MainActivity against the mock backend, whose start config carries gravitation
 * timestamp 42. It covers tab selection from the home route at launch and on a new intent, and the
 * task tab's red dot and its stored timestamp. It also covers the double back press that exits and
 * the tips broadcast that shows a web tip for three seconds.
 */
package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.route.RouteUtils;
import com.baidu.universe.util.PrefsUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

    /**
     * This initializer runs for each test instance, so every test gets the application of its own
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        answers.put("universe/page/startconf",
                ok("{\"gravitation\":{\"content\":\"new tasks\",\"timestamp\":\"42\"}}"));
    }

    private static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.tab_layout);
    }

    @Test
    public void theTabOfTheHomeRouteIsSelectedAtStartAndOnANewIntent() {
        // openTab starts a route intent. nextRoute takes that intent, so the activity is launched
        // the way the route would launch it.
        RouteUtils.openTab(app, "task");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                WebPageRoutesTest.nextRoute()).setup();
        // task is the third tab, at position 2.
        assertEquals(2, tabs(main.get()).getSelectedTabPosition());
        RouteUtils.openTab(app, "forum");
        main.newIntent(WebPageRoutesTest.nextRoute());
        assertEquals(0, tabs(main.get()).getSelectedTabPosition());
        // An unknown tab name leaves the selection where the previous intent put it, on forum at
        // position 0.
        main.newIntent(new Intent().putExtra("tab", "other"));
        assertEquals(0, tabs(main.get()).getSelectedTabPosition());
    }

    @Test
    public void theTaskRedDotShowsUntilTheTaskTabStoresTheGravitationTimestamp() throws Exception {
        // The red dot depends on the fetched config, so the activity is built only once
        // SplashManager holds it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getInstance(app).getConfig() != null;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = tabs(main).getTabAt(2).getCustomView().findViewById(R.id.red_dot);
        // The dot is visible because no timestamp is stored yet, while the config's timestamp is
        // 42.
        assertEquals(View.VISIBLE, dot.getVisibility());
        tabs(main).getTabAt(2).select();
        assertEquals(View.GONE, dot.getVisibility());
        // Selecting the tab stores 42 under gravitation_ts. A new activity with the same config
        // therefore finds the timestamp already seen and shows no dot.
        assertEquals("42", PrefsUtil.getStringPref(app, "gravitation_ts", ""));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, tabs(again).getTabAt(2).getCustomView().findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // a second press 2.5 s after the first starts over
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // Moving the last press 2.5 s into the past puts the next press outside the two-second
        // window, so counting starts over.
        last.setLong(main, System.currentTimeMillis() - 2500);
        main.onBackPressed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Only this third press after the reset finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTipsBroadcastShowsTheTipForThreeSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tip = main.findViewById(R.id.fab);
        // The action name and the show and url extras are what the activity's local receiver
        // reads. The url is relative to the H5 base URL.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.baidu.Universe.Tips.ACTION").putExtra("show", 1).putExtra("url", "tip.html"));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the tip is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(UrlConstants.getH5BaseUrl() + "tip.html",
                shadowOf((WebView) tip.getChildAt(0)).getLastLoadedUrl());
        // At 2900 ms the tip is still shown; 100 ms more reaches 3000 ms and hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, tip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
