package com.baidu.universe.core;

/**
 * The user info payload carries only the agreement state.
 */
public class UserInfoResponse {

    @com.google.a.a.c_2(a = "userinfo")
    public AgreementInfo userInfo;
}
