/*
 * Static helpers behind the URL router: they turn the current Activity's launch Uri into a Route,
 * resolve which activity or receiver inside this app should handle an Intent, and copy Uri
 * parameters and a router id into Intent extras. UrlRouter calls putReferrer when it builds its
 * Intent, then putUriParams and putRouteId while navigating, and finally resolveActivity or
 * resolveReceiver to pick the explicit target component. The static routeIds set is shared
 * process-wide; the code here only ever adds to it.
 */
package com.baidu.universe.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.universe.UrlConstants;
import com.baidu.universe.util.AppUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RouteUtils {
    /**
     * Hash codes of every router that has passed through putRouteId, the same values written under
     * the "route" extra.
     */
    public static HashSet<Integer> routeIds = new HashSet<Integer>();

    /**
     * Returns null unless the context is an Activity whose Intent carries a data Uri. If the
     * component cannot be resolved, the Route still has scheme, host and path but no package or
     * class name.
     */
    public static Route parseRoute(Context context) {
        if (context != null && context instanceof Activity) {
            Route route = Route.create();
            Intent intent = ((Activity) context).getIntent();
            Uri uri = intent.getData();
            if (uri == null) {
                return null;
            }
            route.scheme = getScheme(uri);
            route.host = getHost(uri);
            route.path = getCleanPath(uri);
            ResolveInfo resolveInfo = resolveActivity(context,
                    intent);
            if (resolveInfo == null) {
                return route;
            }
            route.packageName = resolveInfo.activityInfo.packageName;
            route.className = resolveInfo.activityInfo.name;
            return route;
        } else {
            return null;
        }
    }

    public static String getScheme(Uri uri) {
        if (uri != null) {
            return uri.getScheme();
        } else {
            return null;
        }
    }

    /**
     * Stores the Route of the calling Activity under "UrlRouter.REFERRER"; when parseRoute finds
     * no data Uri, that extra is null. Non-Activity contexts add nothing.
     */
    public static void putReferrer(Context context, Intent intent) {
        if (context != null && context instanceof Activity) {
            intent.putExtra("UrlRouter.REFERRER",
                    parseRoute(context));
        }
    }

    /**
     * @param tabFlag tab参数的值
     */
    public static void openTab(Context context, String tabFlag) {
        // Navigates to the homepage Uri with a "tab" parameter appended by AppUtils.appendParam,
        // so the home screen can choose the tab from the link.
        UrlRouter.create(context).navigateTo(
                AppUtils.appendParam(UrlConstants.uriHomepage, "tab", tabFlag));
    }

    public static String getHost(Uri uri) {
        if (uri != null) {
            return uri.getHost();
        } else {
            return null;
        }
    }

    public static ResolveInfo resolveActivity(Context context,
                                              Intent intent) {
        if (context == null) {
            return null;
        }
        if (intent == null) {
            return null;
        }
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        // MATCH_ALL asks the package manager for every matching activity, not just the default
        // ones.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        if (activities == null) {
            return null;
        }
        if (activities.size() == 0) {
            return null;
        }
        int actSize = activities.size();
        // A single match is used as is, even if it belongs to another package.
        if (actSize == 1) {
            return activities.get(0);
        }
        String packageName = context.getApplicationContext()
                .getPackageName();
        // With several matches, the first whose class name starts with this app's package name
        // wins; if none does, the result is null.
        for (int i = 0; i < actSize; i++) {
            ResolveInfo resolveInfo = activities.get(i);
            String className = resolveInfo.activityInfo.name;
            if (!TextUtils.isEmpty(className) && className.startsWith(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    public static String getCleanPath(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            } else {
                // Removes every slash, not just the leading one: "/homepage" becomes "homepage"
                // and "/a/b" becomes "ab".
                return uri.getPath().replace("/", "");
            }
        } else {
            return null;
        }
    }

    public static void openHome(Context context) {
        UrlRouter.create(context).navigateTo(UrlConstants.uriHomepage);
    }

    public static void putUriParams(Uri uri, Intent intent) {
        // The prefix is everything up to and including the encoded path, so the rest of
        // uri.toString() is the part that carries the parameters.
        String prefix = uri.getScheme() + "://" + uri.getHost()
                + uri.getEncodedPath();
        RouteUtils.putParamsAfterPrefix(uri, intent, prefix);
    }

    /**
     * 将链接里前缀之后的参数(JSON格式)放到intent里
     *
     * @param uri    uri
     * @param intent intent
     * @param prefix  前缀
     */
    public static void putParamsAfterPrefix(Uri uri, Intent intent,
                                            String prefix) {
        // Reading the existing extras first and writing the whole bundle back later keeps extras
        // the intent already had, such as the referrer and callback code.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String query = uri.toString().substring(prefix.length());
        try {
            if (!TextUtils.isEmpty(query)) {
                query = query.substring(1);
                JSONObject object = new JSONObject(query);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // Each JSON value is stored as a string via optString, whatever its JSON type.
                    bundle.putString(k, object.optString(k));
                }
            }
        } catch (Exception e) {
            // A malformed JSON tail is only logged; the intent still gets its earlier extras back
            // and navigation goes on.
            e.printStackTrace();
        }
        intent.putExtras(bundle);
    }

    public static ResolveInfo resolveReceiver(Context context,
                                              Intent intent) throws Exception {
        if (context == null) {
            return null;
        }
        if (intent == null) {
            return null;
        }
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        // Same selection rule as resolveActivity, applied to broadcast receivers; for receivers
        // the component is also reported through ResolveInfo.activityInfo.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);

        if (receivers == null) {
            return null;
        }
        if (receivers.size() == 0) {
            return null;
        }
        int actSize = receivers.size();
        if (actSize == 1) {
            return receivers.get(0);
        }
        String packageName = context.getApplicationContext()
                .getPackageName();
        for (int i = 0; i < actSize; i++) {
            ResolveInfo resolveInfo = receivers.get(i);
            String className = resolveInfo.activityInfo.name;
            if (!TextUtils.isEmpty(className) && className.startsWith(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    /* 将路由的hashCode放入intent并记录到routeIds */
    public static void putRouteId(UrlRouter router, Intent intent) {
        // The id is the router's hashCode, the same key RouterRegistry uses for its routers map,
        // so a target screen can find its router from the "route" extra.
        int id = router.hashCode();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("route", id);
        intent.putExtras(bundle);
        routeIds.add(id);
    }
}
