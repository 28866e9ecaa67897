package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.universe.route.RouteUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
            Intent intent = new Intent("com.android.universe.NEW_PAGE")
                    .setPackage(app.getPackageName()).setData((Uri) page[0]);
            ResolveInfo info = RouteUtils.resolveActivity(app, intent);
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
            assertEquals("com.baidu.universe.receiver.JS" + receivers[i] + "Receiver", info.activityInfo.name);
        }
    }
}
