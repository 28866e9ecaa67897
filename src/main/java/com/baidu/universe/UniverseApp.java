/*
 * Application entry that publishes itself as the global context and then sets up according to the
 * process. A process with an empty name is killed, and other non-main processes only create the
 * passport manager. The main process runs version, push and account setup, registers ActivityStack
 * for lifecycle callbacks and starts the splash, bridge and adapter web view managers. It also
 * installs a route interceptor that sends logged-out users to login first.
 */
package com.baidu.universe;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.universe.config.SplashAdManager;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.core.login.LoginCallbackManager;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.push.PushHelper;
import com.baidu.universe.pushcontrol.VersionRecorder;
import com.baidu.universe.receiver.JSBridgeRouterCBManager;
import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.AppUtils;

public class UniverseApp extends Application {

    private static UniverseApp instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext returns this application to everything started below.
        instance = this;
        String processName = AppUtils.getCurrentProcessName(getApplicationContext());
        // True only when the process name is empty, because an empty name cannot equal the package
        // name.
        if (!TextUtils.equals(processName, getPackageName()) && TextUtils.isEmpty(processName)) {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
        if (!TextUtils.equals(processName, getPackageName()))
        {
            PassportManager.getInstance(this);
            return;
        }
        // A failure in these three steps is printed, and startup still goes on with the managers
        // below.
        try
        {
            new VersionRecorder(getApplicationContext()).checkVersionUpgrade();
            //在主进程中注册PUSH服务
            PushHelper.getInstance(this).startPush();
            com.baidu.ufosdk.f_2.a(getApplicationContext());
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        AccountManager.getInstance(this);
        // From here on, ActivityStack sees every activity created in this process.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        SplashManager.getInstance(this).refresh();
        JSBridgeRouterCBManager.getInstance(this);
        SplashAdManager.getInstance(this);
        AdapterWebViewManager.getInstance(getApplicationContext());
        // 未登录时拦截 "login" 路由，登录成功后继续跳转
        RouterRegistry.getInstance().addInterceptor(new RouterRegistry.RouteInterceptor() {
            @Override
            public String getTarget() {
                return "login";
            }

            @Override
            public boolean intercept(final UrlRouter router) {
                // When logged out, starts login, returns true to hold the route and navigates it
                // once the listener reports success; when logged in, returns false so the route
                // proceeds.
                if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    LoginCallbackManager.getInstance(getApplicationContext()).login();
                    LoginCallbackManager.getInstance(getApplicationContext()).setLoginListener(
                            new LoginCallbackManager.LoginListener() {
                                @Override
                                public void onLoginResult(boolean loggedIn) {
                                    if (loggedIn && router != null) {
                                        router.navigate();
                                    }
                                }
                            });
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
