/*
 * Gson model for the flag that SplashManager.isForceCheckOpen reads.
 */
package com.baidu.universe.config;

import com.google.gson.annotations.SerializedName;

public class ForceCheck {
    @SerializedName("open")
    public boolean open;
}
