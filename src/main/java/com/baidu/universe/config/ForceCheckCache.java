/*
 * Keeps one process-wide record of reported values per key, plus a map of locations the server has
 * blacklisted, and uses both to answer whether a value at a location may proceed. addEntry appends
 * a value to its key's entry and posts the accumulated values only while SplashManager reports
 * force check open. A successful response marks that entry disallowed and files it under each
 * returned string. isAllowed then combines the location's status with the value's own entry.
 */
package com.baidu.universe.config;

import android.content.Context;

import com.baidu.universe.device.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class ForceCheckCache {
    private static ForceCheckCache instance;
    private Context context;
    private Map<String, CacheEntry> entries;
    private Map<String, CacheEntry> blacklisted;

    private ForceCheckCache(Context context) {
        this.context = context.getApplicationContext();
        entries = new HashMap<>();
        blacklisted = new HashMap<>();
    }

    public static synchronized ForceCheckCache getInstance(Context context) {
        if (instance == null) {
            instance = new ForceCheckCache(context);
        }
        return instance;
    }

    /**
     * Values build up as a comma-prefixed string: starting from "", adding "a" then "b" gives
     * ",a,b". That whole string is posted as hostpaths, with the key as sno.
     */
    public void addEntry(String key, String value) {
        CacheEntry entry = null;
        if (entries.get(key) != null) {
            entry = entries.get(key);
        } else {
            entry = new CacheEntry();
            entries.put(key, entry);
        }
        entry.key = key;
        entry.values += "," + value;
        // Until SplashManager has loaded a config whose forcecheck flag is open, nothing is
        // reported and no blacklist is learned.
        if (SplashManager.getInstance(context).isForceCheckOpen()) {
            final CacheEntry cache = entry;
            SplashManager.getInstance(context).requestForceCheck(entry.values, entry.key, new ResultCallback<Blacklist, Object>() {
                @Override
                public void onSuccess(Blacklist data) {
                    if (data != null) {
                        if (data.blacklist != null) {
                            // Every returned string maps to this same entry object, so its allowed
                            // flag now also affects isAllowed lookups of this entry's key.
                            for (String s : data.blacklist) {
                                cache.allowed = false;
                                blacklisted.put(s, cache);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {

                }

                @Override
                public void onFailureWithData(int code, String message, Object data) {

                }

                @Override
                public void onError(Throwable t) {

                }
            });
        }
    }

    /**
     * The result is true only when the location is not blacklisted and the value's entry, if one
     * exists, is still allowed; unknown values and locations both give true.
     */
    public boolean isAllowed(String value, String location) {
        boolean result = true;
        if (blacklisted.get(location) == null || blacklisted.get(location).allowed) {

        } else {
            result = false;
        }
        if (entries.get(value) == null) {
            return result;
        } else {
            if (result && entries.get(value).allowed) {
                return true;
            }
        }
        return false;
    }

    class CacheEntry {
        String key;
        String values = "";
        boolean allowed = true;
    }
}
