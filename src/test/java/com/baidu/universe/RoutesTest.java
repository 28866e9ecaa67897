/*
 * Checks the app's routing table and UrlRouter. Route URIs with the NEW_PAGE action, and JS module
 * URIs with the RECEIVER action, are resolved within the app's own package and compared with the
 * expected component names. UrlRouter is then driven from the application and from an activity,
 * and the intents it starts are inspected.
 */
package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.universe.route.Route;
import com.baidu.universe.route.RouteUtils;
import com.baidu.universe.route.UrlRouter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class RoutesTest extends AppTestCase {

    @Test
    public void eachRouteAndEachJsModuleResolvesAsUrlRouterAsksForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object[][] pages = {{UrlConstants.uriNewH5, SecondActivity4Web.class},
                {UrlConstants.uriGame, SecondActivity4WebGame.class},
                {UrlConstants.uriOther, SecondActivity4WebOther.class},
                {UrlConstants.uriTransparent, SecondActivity4WebTransparent.class},
                {UrlConstants.uriNativeNew, SecondNaActivity.class},
                {UrlConstants.uriHomepage, MainActivity.class}};
        for (Object[] page : pages) {
            // setPackage limits resolution to this app's own manifest entries.
            Intent intent = new Intent("com.android.universe.NEW_PAGE")
                    .setPackage(app.getPackageName()).setData((Uri) page[0]);
            ResolveInfo info = RouteUtils.resolveActivity(app, intent);
            // The route URI is the failure message, so a missing match names the route that
            // failed.
            assertNotNull(page[0].toString(), info);
            assertEquals(((Class<?>) page[1]).getName(), info.activityInfo.name);
        }
        String[] modules = {"global", "net", "router", "stat", "storage", "ui", "user", "version"};
        String[] receivers = {"Global", "Net", "Router", "Stat", "Storage", "UI", "User", "Version"};
        for (int i = 0; i < modules.length; i++) {
            Intent intent = new Intent("com.android.universe.RECEIVER")
                    .setPackage(app.getPackageName()).setData(Uri.parse(modules[i] + "://any/1/"));
            ResolveInfo info = RouteUtils.resolveReceiver(app, intent);
            assertNotNull(modules[i], info);
            // The expected name is JS, then the capitalized module (UI for ui), then Receiver.
            assertEquals("com.baidu.universe.receiver.JS" + receivers[i] + "Receiver", info.activityInfo.name);
        }
    }

    @Test
    public void urlRouterStartsPagesWithTheirFlagsRequestCodeReferrerAndParams() {
        // the home page from the app clears the pages above it
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter.create(app).navigateTo(UrlConstants.uriHomepage);
        Intent home = shadowOf(app).getNextStartedActivity();
        // Masking checks only the clear-top bit, whatever other flags are also set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // from a screen: its route is the referrer and a link's request code asks for a result
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(UrlConstants.uriHomepage)).setup().get();
        // reqcode=3 in the link's query makes the router start the page for a result, with request
        // code 3.
        UrlRouter.create(main).setTarget("none").navigateTo(Uri.parse("portalapp://h5/new?reqcode=3"));
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, page.requestCode);
        // The referrer is the starting activity's own route: a Route whose host is home for the
        // homepage URI.
        assertEquals("home", ((Route) page.intent.getSerializableExtra("UrlRouter.REFERRER")).host);

        // a link's JSON parameters after a path with encoded characters
        Intent intent = new Intent();
        // The path segment is percent encoded, but the JSON after ? still becomes extras, here
        // title=t.
        RouteUtils.putUriParams(Uri.parse("ui://confirm/%E4%B8%80/?{\"title\":\"t\"}"), intent);
        assertEquals("t", intent.getStringExtra("title"));
    }
}
