/*
 * Fluent builder that turns a Uri into an Intent and dispatches it to an activity or a broadcast
 * receiver inside this app. The constructor creates an Intent with the NEW_PAGE action and
 * attaches the caller's referrer Route; setAction, setTarget and setCallback must be called before
 * navigating, because navigateTo reads the action and target at that point. navigateTo copies the
 * Uri's parameters into extras, strips the query from the Intent data, lets matching registered
 * interceptors cancel the navigation, tags the Intent with the router id, and then resolves an
 * explicit component for the chosen action.
 */
package com.baidu.universe.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Url跳转路由器,最高级别抽象, 基于Uri实现的路由器
 *
 *
 */
public final class UrlRouter {
    private Context context;
    private Intent intent;
    /**
     * Only stored here; setCallback also registers this router so it can be found again by
     * hashCode.
     */
    public Object callback;
    public Uri uri;

    private UrlRouter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!");
        }
        this.context = context;
        intent = new Intent("com.android.universe.NEW_PAGE");
        RouteUtils.putReferrer(this.context, intent);
    }

    public static UrlRouter create(Context context) {
        return new UrlRouter(context);
    }

    /**
     * 设置回调对象, 并将当前路由登记到注册表
     */
    public UrlRouter setCallback(Object callback) {
        this.callback = callback;
        // The callback code is this router's hashCode, the same key RouterRegistry.addRouter uses,
        // so a receiving screen can look the router up with it.
        intent.putExtra("UrlRouter.CB.CODE",
                hashCode());
        RouterRegistry.getInstance().addRouter(this);

        return this;
    }

    public UrlRouter setAction(String action) {
        intent.setAction(action);
        return this;
    }

    /**
     * 路由跳转
     */
    public final boolean navigate() {

        if (uri == null) {
            return false;
        }
        return navigateTo(uri);
    }

    public final boolean navigateToUrl(String url) {
        return !TextUtils.isEmpty(url) && navigateTo(Uri.parse(url));
    }

    public final boolean navigateTo(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The field keeps the original Uri, query included; startActivity later reads "reqcode"
        // from it after the intent data has lost its query.
        this.uri = uri;
        // Limits resolution to this app's own package.
        intent.setPackage(context.getApplicationContext().getPackageName());
        RouteUtils.putUriParams(uri, intent);
        uri = Uri.parse(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        intent.setData(uri);
        boolean isHomePage = isHomePage(uri);
        // The home page skips every interceptor, so navigating home cannot be blocked.
        if (RouterRegistry.getInstance().interceptors != null && !isHomePage) {
            for (RouterRegistry.RouteInterceptor interceptor : RouterRegistry
                    .getInstance().interceptors) {
                // Only interceptors whose target equals this router's target run; the first that
                // returns true cancels the navigation with false, and nothing is started.
                if (TextUtils.equals(target, interceptor.getTarget())
                        && interceptor.intercept(this)) {
                    return false;
                }
            }
        }
        if (isHomePage) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        RouteUtils.putRouteId(this, intent);
        // Only the NEW_PAGE and RECEIVER actions dispatch; any other action set through setAction
        // makes navigation return false.
        if (TextUtils.equals(intent.getAction(), "com.android.universe.NEW_PAGE")) {
            return startActivity();
        } else if (TextUtils.equals(intent.getAction(), "com.android.universe.RECEIVER")) {
            return sendToReceiver();
        } else {
            return false;
        }
    }

    public UrlRouter setTarget(String target) {
        this.target = target;
        return this;
    }

    /**
     * Default target, so interceptors registered for "login" apply to every router that does not
     * call setTarget.
     */
    public String target = "login";

    private boolean startActivity() {
        ResolveInfo resolveInfo = RouteUtils.resolveActivity(context,
                intent);
        if (resolveInfo == null) {
            return false;
        }
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        intent.setClassName(packageName, className);
        // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; if the
        // support-library call throws, a plain startActivity is tried instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                android.support.v4.content.ContextCompat.startActivities(
                        context, new Intent[]{intent} );
            } catch (Exception e) {
                context.startActivity(intent);
            }
            return true;
        } else if (context instanceof Activity) {
            String rc = uri.getQueryParameter("reqcode");
            // A missing "reqcode" counts as 0; for example reqcode=5 starts the activity for
            // result with request code 5, while 0 or a negative value starts it normally.
            int code = Integer.parseInt(TextUtils.isEmpty(rc) ? "0" : rc);
            if (code > 0) {
                android.support.v4.app.ActivityCompat.startActivityForResult((Activity) context, intent, code, null);
            } else {
                android.support.v4.app.ActivityCompat.startActivity(context, intent, null);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean sendToReceiver() {
        ResolveInfo resolveInfo = null;
        // A failure while resolving the receiver is logged and treated like no match, so the
        // method returns false.
        try {
            resolveInfo = RouteUtils.resolveReceiver(context,
                    intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resolveInfo == null) {
            return false;
        }
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        intent.setClassName(packageName, className);
        context.sendBroadcast(intent);
        return true;
    }

    private boolean isHomePage(Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "portalapp")
                && TextUtils.equals(uri.getHost(),
                "home")
                && TextUtils.equals(
                RouteUtils.getCleanPath(uri), "homepage")) {
            return true;
        } else {
            return false;
        }
    }
}
