/*
 * Gson-bound holder for the strings that ForceCheckCache marks as disallowed locations.
 */
package com.baidu.universe.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Blacklist {
    @SerializedName("blacklist")
    public List<String> blacklist;
}
