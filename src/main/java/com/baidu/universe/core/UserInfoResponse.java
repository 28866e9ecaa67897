/*
 * Gson result of the account calls, wrapping the userinfo object as an AgreementInfo.
 */
package com.baidu.universe.core;

public class UserInfoResponse {

    @com.google.gson.annotations.SerializedName(value = "userinfo")
    public AgreementInfo userInfo;
}
