// Stand-in for the sign-in SDK's account manager: there is no sign-in service here, so no session
// exists at start; only a test's own setSession call puts one in, and logout clears it.
package com.baidu.sapi2;

public class SapiAccountManager {
    private static SapiAccountManager instance;
    private static SapiAccount session;
    private final SapiAccountService accountService = new SapiAccountService();

    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    public static synchronized SapiAccountManager getInstance() {
        if (instance == null) {
            instance = new SapiAccountManager();
        }
        return instance;
    }

    // No other app shares a sign-in here, so the listener is never called.
    public static void registerReceiveShareListener(ReceiveShareListener listener) {
    }

    // For tests only: puts in the session a real sign-in would have made.
    public static void setSession(SapiAccount account) {
        session = account;
    }

    // The stand-in uses none of the configuration.
    public void init(SapiConfiguration config) {
    }

    public SapiAccount getSession() {
        return session;
    }

    public boolean isLogin() {
        return session != null;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public void logout() {
        session = null;
    }
}
