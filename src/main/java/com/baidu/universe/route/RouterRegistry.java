/*
 * Process-wide registry of routers and route interceptors, built lazily on the first getInstance
 * call. Routers are stored under their hashCode by UrlRouter.setCallback, so they can be looked up
 * from an int carried in an Intent. UrlRouter.navigateTo walks the interceptor list before it
 * starts any non-home navigation.
 */
package com.baidu.universe.route;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由注册表
 *
 */
public final class RouterRegistry {

    /**
     * An interceptor only runs for routers whose target string equals getTarget(); returning true
     * from intercept stops that navigation.
     */
    public static interface RouteInterceptor {
        boolean intercept(UrlRouter router);

        String getTarget();
    }

    private static RouterRegistry instance;
    private Map<Integer, UrlRouter> routers;
    public List<RouteInterceptor> interceptors;

    private RouterRegistry() {
        routers = new HashMap<Integer, UrlRouter>();
        interceptors = new ArrayList<RouteInterceptor>();
    }

    public static RouterRegistry getInstance() {
        if (instance == null) {
            instance = new RouterRegistry();
        }
        return instance;
    }

    public UrlRouter getRouter(int key) {
        return routers.get(key);
    }

    public void addRouter(UrlRouter router) {
        // Two routers with the same hashCode share a slot, and the later one replaces the earlier.
        routers.put(router.hashCode(), router);
    }

    public void addInterceptor(RouteInterceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<RouteInterceptor>();
        }
        // An interceptor must name a non-empty target, or it is rejected with a RuntimeException
        // before it is added.
        if (TextUtils.isEmpty(interceptor.getTarget())) {
            throw new RuntimeException("");
        }
        // Adding the same interceptor again (by equals) has no effect, so it is never consulted
        // twice.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public void removeRouter(UrlRouter router) {
        if (router == null) {
            return;
        }
        routers.remove(router.hashCode());
    }
}
