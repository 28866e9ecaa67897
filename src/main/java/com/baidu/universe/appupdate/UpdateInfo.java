/*
 * Holds the backend's description of the newest offered version, filled by Gson from the annotated
 * JSON keys; AppUpdateManager compares versionCode with the installed one and resolves url against
 * the API base.
 */
package com.baidu.universe.appupdate;

import com.google.gson.annotations.SerializedName;

/**
 * The newest version the backend offers, parsed by Gson.
 */
public class UpdateInfo {
    @SerializedName("force")
    public int force;
    @SerializedName("vercode")
    public int versionCode;
    @SerializedName("vername")
    public String versionName;
    @SerializedName("verbrief")
    public String brief;
    @SerializedName("verinfo")
    public String info;
    // 安装包地址，可为相对API地址的路径
    @SerializedName("url")
    public String url;

    /**
     * 1 means the user must update.
     */
    public boolean isForce() {
        return force == 1;
    }
}
