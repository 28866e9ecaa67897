/*
 * Retrofit declarations for three account endpoints, resolved against the HTTP client's base URL;
 * every reply is an ApiResponse, and the two POSTs send form-encoded fields.
 */
package com.baidu.universe.core;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.baidu.universe.ApiResponse;

public interface AccountApi {
    // 获取用户信息
    @GET(value = "universe/useraccount/sysauthcheck")
    retrofit2.Call<ApiResponse<UserInfoResponse>> getSysAuthCheck();

    // 确认是否同意用户协议
    @FormUrlEncoded
    @POST(value = "universe/usersetting/agmconfirm")
    retrofit2.Call<ApiResponse<Void>> confirmAgreement(@retrofit2.http.Field(value = "page") String page);

    // 编辑用户名
    @FormUrlEncoded
    @POST(value = "universe/userprofile/nameedit")
    retrofit2.Call<ApiResponse<UserInfoResponse>> editName(@retrofit2.http.Field(value = "uname") String name);
}
