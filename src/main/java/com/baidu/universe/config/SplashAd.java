/*
 * Model for one splash ad: Gson fills it from the server, and it round-trips through JSON strings
 * for the local cache. toJson and fromJson use the same keys as the annotations, so cached and
 * fetched ads look alike. The bitmap is never serialized and is set only after an image load.
 * isValid gates what gets cached.
 */
package com.baidu.universe.config;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：启动页广告Model
 */
public class SplashAd {
    @SerializedName("img")
    public String imageUrl;
    @SerializedName("goto_url")
    public String gotoUrl;
    @SerializedName("stime")
    public long startTime;  // 单位秒
    @SerializedName("etime")
    public long endTime;    // 单位秒
    @SerializedName("action")
    public String action;
    @SerializedName("type")
    public String type;
    public Bitmap bitmap;

    /**
     * Returns an empty string if JSONObject rejects a value; loadCache skips empty strings, so
     * such an ad is simply lost from the cache.
     */
    public String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("img", imageUrl);
            o.put("goto_url", gotoUrl);
            o.put("stime", startTime);
            o.put("etime", endTime);
            o.put("action", action);
            o.put("type", type);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getString throws on a missing img, goto_url, action or type, which stops parsing and leaves
     * the later fields unchanged. stime and etime default to 0 when absent, which makes isValid
     * fail.
     */
    public void fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            imageUrl = o.getString("img");
            gotoUrl = o.getString("goto_url");
            startTime = o.optLong("stime");
            endTime = o.optLong("etime");
            action = o.getString("action");
            type = o.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        if(TextUtils.isEmpty(imageUrl)) return false;
        // Example: stime 100 with etime 100 is rejected, while stime 100 with etime 200 passes.
        if(startTime <= 0 || endTime <= 0 || endTime <= startTime) return false;
        return true;
    }

    @Override
    public String toString() {
        // ctime is the current epoch second, printed beside stime and etime for comparison.
        return "img:" + imageUrl + ", goto_url:" + gotoUrl + ", stime:" + startTime
                + ", ctime:" + System.currentTimeMillis()/1000 + ", etime:" + endTime
        + ", action:" + action + ", type:" + type;
    }
}
