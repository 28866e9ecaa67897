/*
 * Retrofit interface for the three splash endpoints: start config, splash ad list and force-check
 * report. Each call returns the ApiResponse envelope, whose result carries the typed model.
 */
package com.baidu.universe.config;

import com.baidu.universe.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SplashApi {
    // 获取启动配置
    @GET(value = "universe/page/startconf")
    Call<ApiResponse<SplashConfig>> getStartConfig();

    // 获取开屏广告页
    @Headers("Cache-Control:public, max-age=3600")
    @GET(value = "universe/page/splashconf")
    Call<ApiResponse<SplashAdResponse>> getSplashConfig();

    // 强制检查上报
    @FormUrlEncoded
    @POST(value = "universe/page/forcecheck")
    Call<ApiResponse<Blacklist>> postForceCheck(@Field(value = "hostpaths") String hostpaths,
                                                          @Field(value = "sno") String sno);
}
