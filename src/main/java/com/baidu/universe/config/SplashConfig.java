/*
 * Gson model for the start config result; SplashManager stores it and reads forceCheck.open from
 * it.
 */
package com.baidu.universe.config;

import com.google.gson.annotations.SerializedName;

public class SplashConfig {
    @SerializedName("gravitation")
    public Gravitation gravitation;
    @SerializedName("forcecheck")
    public ForceCheck forceCheck;
}
