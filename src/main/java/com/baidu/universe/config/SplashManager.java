/*
 * Process-wide owner of the SplashApi service: it issues the three splash requests asynchronously
 * through Retrofit and keeps the latest start config in memory. refresh loads that config and
 * isForceCheckOpen reads it, so ForceCheckCache reporting stays off until a refresh has completed
 * with the flag set. The ad and force-check requests store nothing here. They hand the envelope's
 * result to the caller's callback, with code -1 for a missing body and -2 for an HTTP error or
 * transport failure.
 */
package com.baidu.universe.config;

import android.content.Context;

import com.baidu.universe.ApiResponse;
import com.baidu.universe.device.HttpClient;
import com.baidu.universe.device.ResultCallback;
import com.baidu.universe.pass.LoginCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 说明：Splash网络请求和数据保存
 */
public class SplashManager {
    private static SplashManager instance;
    private Context context;
    private SplashApi api;
    private SplashConfig config;
    private boolean configLoaded;

    private SplashManager() {}

    private SplashManager(Context context) {
        this.context = context.getApplicationContext();
        // The service comes from the shared HttpClient, so requests follow that client's
        // configuration.
        api = HttpClient.getInstance(this.context).createService(SplashApi.class);
    }

    /**
     * The first call fixes the context; later calls return the same instance whatever context they
     * pass.
     */
    public static synchronized SplashManager getInstance(Context context) {
        if (instance == null) {
            instance = new SplashManager(context);
        }
        return instance;
    }

    // 获取StartConfig
    private void fetchConfig(final LoginCallback<SplashConfig, Object> callback) {
        Call<ApiResponse<SplashConfig>> call = api.getStartConfig();
        call.enqueue(new Callback<ApiResponse<SplashConfig>>() {
            @Override
            public void onResponse(Call<ApiResponse<SplashConfig>> call, Response<ApiResponse<SplashConfig>> response) {
                // Only a successful response with a result replaces the stored config; any failure
                // leaves the previous config in place.
                if (response.isSuccessful()) {
                    // If the body is present but its result is null, the stored config is kept,
                    // yet the callback still gets onSuccess with null.
                    if (response.body() != null) {
                        if (response.body().result != null) {
                            config = response.body().result;
                            configLoaded = true;
                        }
                        if (callback != null) {
                            callback.onSuccess(response.body().result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("无body", -1, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("respone 失败", -2, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SplashConfig>> call, Throwable throwable) {
                if (callback != null) {
                    // The throwable's message is passed as the extra object, so callers get a
                    // String or null rather than the exception.
                    callback.onFailure("onFailure 失败", -2, throwable.getMessage());
                }
            }
        });
    }

    /**
     * Null until the first fetchConfig that succeeds with a non-null result.
     */
    public SplashConfig getConfig() {
        return config;
    }

    // 获取开屏广告
    public void fetchSplashConfig(final LoginCallback<SplashAdResponse, Object> callback) {
        // Success hands over the result even when it is null; SplashAdManager treats a null result
        // as no update.
        Call<ApiResponse<SplashAdResponse>> call = api.getSplashConfig();
        call.enqueue(new Callback<ApiResponse<SplashAdResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<SplashAdResponse>> call, Response<ApiResponse<SplashAdResponse>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onSuccess(response.body().result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("无body", -1, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("respone 失败", -2, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SplashAdResponse>> call, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure("onFailure 失败", -2, throwable.getMessage());
                }
            }
        });
    }

    // 上传强制检查黑名单
    public void requestForceCheck(String hostPaths,
                                  String sno,
                                  final ResultCallback<Blacklist, Object> callback) {
        // Outcomes map as in the other requests, but every failure goes to onFailureWithData with
        // the code first.
        Call<ApiResponse<Blacklist>> call = api.postForceCheck(hostPaths, sno);
        call.enqueue(new Callback<ApiResponse<Blacklist>>() {
            @Override
            public void onResponse(Call<ApiResponse<Blacklist>> call, Response<ApiResponse<Blacklist>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (callback != null) {
                            callback.onSuccess(response.body().result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailureWithData(-1, "无body", null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailureWithData(-2, "respone 失败", null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Blacklist>> call, Throwable throwable) {
                if (callback != null) {
                    callback.onFailureWithData(-2, "onFailure 失败", throwable.getMessage());
                }
            }
        });
    }

    /**
     * No callback is passed, so the only effect is updating config, which isForceCheckOpen reads.
     */
    public void refresh() {
        fetchConfig(null);
    }

    /**
     * Returns false while no config is loaded or it lacks a forcecheck object, so reporting
     * defaults to off.
     */
    public boolean isForceCheckOpen() {
        if (config != null) {
            if (config.forceCheck != null) {
                return config.forceCheck.open;
            }
        }
        return false;
    }
}
