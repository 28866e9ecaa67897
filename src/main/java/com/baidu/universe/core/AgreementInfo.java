/*
 * Gson model holding the agree flag from the server's userinfo object.
 */
package com.baidu.universe.core;

public class AgreementInfo {

    @com.google.gson.annotations.SerializedName(value = "agree")
    public boolean agreed;
}
