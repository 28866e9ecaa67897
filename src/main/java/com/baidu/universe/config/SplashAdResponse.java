/*
 * Gson wrapper for the ad list returned by getSplashConfig.
 */
package com.baidu.universe.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SplashAdResponse {
    @SerializedName("ads")
    public List<SplashAd> ads;
}
