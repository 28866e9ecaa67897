/*
 * Gson model for the gravitation part of the start config: content plus timestamp strings.
 */
package com.baidu.universe.config;

import com.google.gson.annotations.SerializedName;

public class Gravitation {
    @SerializedName("content")
    public String content;
    @SerializedName("timestamp")
    public String timestamp;
}
