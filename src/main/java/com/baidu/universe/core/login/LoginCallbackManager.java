/*
 * Runs the passport login through AccountManager and reports the outcome once to every waiting
 * listener. Listeners come as a list through addListener plus one slot through setLoginListener.
 * login starts the flow and, on success, marks the account logged in; notifyResult then posts to
 * the main thread, snapshots and clears all listeners, and calls each of them.
 */
package com.baidu.universe.core.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.universe.core.AccountManager;
import com.baidu.universe.pass.Account;
import com.baidu.universe.pass.LoginCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the passport login and tells the waiting listeners its result once.
 */
public class LoginCallbackManager {

    private static LoginCallbackManager instance;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept apart from listeners; notifyResult calls it last, after those added with addListener.
     */
    private LoginListener loginListener;
    private List<LoginListener> listeners = new ArrayList<LoginListener>();

    private LoginCallbackManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginCallbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginCallbackManager(context);
        }
        return instance;
    }

    public interface LoginListener {
        void onLoginResult(boolean loggedIn);
    }

    /**
     * Replaces the single listener set by this method; those added with addListener stay.
     */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
        loginListener = null;
    }

    public void login() {
        // Each call starts another AccountManager flow; the first result empties the listeners, so
        // a second result finds nobody to tell.
        AccountManager.getInstance(context).login(new LoginCallback<Account, Object>() {
            @Override
            public void onSuccess(Account account) {
                // The login broadcast makes the web views reload.
                AccountManager.getInstance(context).setLoggedIn(true);
                notifyResult(true);
            }

            @Override
            public void onFailure(String msg, int code, Object extra) {
                notifyResult(false);
            }
        });
    }

    /**
     * Posted, so a listener set right after login() hears a result that came at once.
     */
    private void notifyResult(final boolean loggedIn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken and the listeners cleared before any call, so a listener
                // that registers again or calls login from its callback waits for the next result,
                // and the loop never sees the list change.
                List<LoginListener> current = new ArrayList<LoginListener>(listeners);
                if (loginListener != null) {
                    current.add(loginListener);
                }
                clearListeners();
                for (LoginListener listener : current) {
                    listener.onLoginResult(loggedIn);
                }
            }
        });
    }
}
