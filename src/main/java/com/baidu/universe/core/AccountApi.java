package com.baidu.universe.core;

import c.b.e;
import c.b.f;
import c.b.o;

import com.baidu.universe.ApiResponse;

/**
 * Every call returns an ApiResponse wrapper, so callers check isSuccess() before reading result.
 */
public interface AccountApi {
    // 获取用户信息
    @f(a = "universe/useraccount/sysauthcheck")
    c.b_2<ApiResponse<UserInfoResponse>> getSysAuthCheck();

    // 确认是否同意用户协议
    @e
    @o(a = "universe/usersetting/agmconfirm")
    c.b_2<ApiResponse<Void>> confirmAgreement(@c.b.c_2(a = "page") String page);

    // 编辑用户名
    @e
    @o(a = "universe/userprofile/nameedit")
    c.b_2<ApiResponse<UserInfoResponse>> editName(@c.b.c_2(a = "uname") String name);
}
