/*
 * Application-wide account facade over PassportManager and the account HTTP API. Login state,
 * login, logout and the current user come from the passport manager. checkSysAuth,
 * confirmAgreement and editName enqueue Retrofit calls and turn each outcome into a single
 * callback method. The singleton keeps the application context, and the static API service is
 * built when the first getInstance call constructs the object.
 */
package com.baidu.universe.core;

import android.content.Context;

import retrofit2.Response;

import com.baidu.universe.ApiResponse;
import com.baidu.universe.device.HttpClient;
import com.baidu.universe.device.ResultCallback;
import com.baidu.universe.pass.Account;
import com.baidu.universe.pass.LoginCallback;
import com.baidu.universe.pass.PassportManager;

public class AccountManager {

    private static AccountManager instance;
    /**
     * Static but assigned in the constructor, so it stays null until getInstance has run once.
     */
    private static AccountApi accountApi;
    private Context context;
    private PassportManager passManager;

    private AccountManager() {

    }

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        passManager = PassportManager.getInstance(this.context);
        // The constructor runs only once, because getInstance creates the object only when none
        // exists.
        accountApi = HttpClient.getInstance(context).createService(AccountApi.class);
    }

    /**
     * Synchronized lazy singleton; the context argument matters only on the first call.
     */
    public synchronized static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public interface AgreementCallback {
        void onResult(boolean agreed, String description);
    }

    /**
     * Does nothing when logged out, and in that case the callback is never invoked.
     */
    public void checkSysAuth(final ResultCallback<ApiResponse<UserInfoResponse>, Object> callback) {
        if(passManager.isLoggedIn()) {
            retrofit2.Call<ApiResponse<UserInfoResponse>> call = accountApi.getSysAuthCheck();
            call.enqueue(new retrofit2.Callback<ApiResponse<UserInfoResponse>>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse<UserInfoResponse>> call, Response<ApiResponse<UserInfoResponse>> response) {
                    // An HTTP error gives onFailure with the status code, an empty body gives
                    // onError, and error_no 0 gives onSuccess. Any other error_no gives
                    // onFailureWithData, so HTTP 200 with error_no 5 yields onFailureWithData(5,
                    // desc, null).
                    if(response.isSuccessful()) {
                        if (response.body() == null) {
                            if (callback != null) {
                                callback.onError(new IllegalAccessException("返回数据为空"));
                            }
                            return;
                        }
                        if (response.body().isSuccess()) {
                            if(callback != null) {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailureWithData(response.body().errorNo, response.body().description, null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(response.code(), "请求失败");
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse<UserInfoResponse>> call, Throwable t) {
                  // Transport errors, such as having no connection, pass the Throwable to onError.
                  if (callback != null) {
                    callback.onError(t);
                  }
                }
            });
        }
    }

    public void login(LoginCallback<Account, Object> callback) {
        passManager.login(callback);
    }

    /**
     * Sends even when logged out, unlike the other two calls, and reports every outcome through
     * onResult when a callback is given.
     */
    public void confirmAgreement(String page, final AgreementCallback callback) {
        retrofit2.Call<ApiResponse<Void>> call = accountApi.confirmAgreement(page);
        call.enqueue(new retrofit2.Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (callback == null) {
                    return;
                }
                // These defaults hold unless HTTP succeeded with a body; in that case agreed
                // mirrors isSuccess and description comes from the body, which may be null. HTTP
                // 500 gives onResult(false, fixed failure text).
                boolean hasAgreed = false;
                String description = "请求失败";
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        hasAgreed = response.body().isSuccess();
                        description = response.body().description;
                    }
                }
                callback.onResult(hasAgreed, description);
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<Void>> call, Throwable t) {
                if(callback != null) {
                    // The cause's message is appended to the fixed failure text.
                    callback.onResult(false, "请求失败 " + t.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same login check and outcome mapping as checkSysAuth, sending the new name as the
     * uname field.
     */
    public void editName(String name, final ResultCallback<ApiResponse<UserInfoResponse>, Object> callback) {
        if(passManager.isLoggedIn()) {
            retrofit2.Call<ApiResponse<UserInfoResponse>> call = accountApi.editName(name);
            call.enqueue(new retrofit2.Callback<ApiResponse<UserInfoResponse>>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse<UserInfoResponse>> call, Response<ApiResponse<UserInfoResponse>> response) {
                    if(response.isSuccessful()) {
                        if (response.body() == null) {
                            if (callback != null) {
                                callback.onError(new IllegalAccessException("返回数据为空"));
                            }
                            return;
                        }
                        if (response.body().isSuccess()) {
                            if(callback != null) {
                                callback.onSuccess(response.body());
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailureWithData(response.body().errorNo, response.body().description, null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(response.code(), "请求失败");
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse<UserInfoResponse>> call, Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }

    /**
     * 广播登录状态改变
     * @param loggedIn
     */
    public void setLoggedIn(boolean loggedIn) {
        // Only broadcasts the new state; it does not log in or out through the passport manager.
        passManager.broadcastLoginState(loggedIn);
    }

    public boolean isLoggedIn() {
        return passManager.isLoggedIn();
    }

    /**
     * Logs out first, then broadcasts false so listeners see the state after it has changed.
     */
    public void logout() {
        passManager.logout();
        passManager.broadcastLoginState(false);
    }

    /**
     * Returns an empty string when there is no current user.
     */
    public String getUserName(){
        Account curr = passManager.getCurrentUser();
        if(curr != null) {
            return curr.getDisplayName();
        } else {
            return "";
        }
    }

    /**
     * Uses the same fallback as getUserName, for the user id.
     */
    public String getUserId(){
        Account curr = passManager.getCurrentUser();
        if(curr != null) {
            return curr.getUid();
        } else {
            return "";
        }
    }
}
