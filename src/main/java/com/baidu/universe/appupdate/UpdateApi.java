package com.baidu.universe.appupdate;

import com.baidu.universe.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit service for the app update check.
 */
public interface UpdateApi {
    // 检查新版本
    @GET(value = "universe/version/checkupdate")
    Call<ApiResponse<UpdateInfo>> checkUpdate();
}
