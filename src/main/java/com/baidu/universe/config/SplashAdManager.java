/*
 * Holds the splash ad list and picks currentAd, the ad whose time window contains now.
 * Construction first restores ads from the splash_ad_cache preferences file and selects from them,
 * then asks SplashManager for fresh ads. On success the new list replaces the old one, is written
 * back to the cache, has its images preloaded through Glide, and selection runs again. Each ad's
 * bitmap is filled later by Glide callbacks, so currentAd may have no bitmap when read.
 */
package com.baidu.universe.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.universe.pass.LoginCallback;
import com.baidu.universe.util.PrefsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 说明：启动页广告管理类
 */
public class SplashAdManager {
    private static SplashAdManager instance;
    private Context context;
    private List<SplashAd> ads = new ArrayList<>();
    public SplashAd currentAd;

    private SplashAdManager(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * The first call creates the instance and starts the fetch; later calls return it and ignore
     * their context.
     */
    public static SplashAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdManager(context);
        }
        return instance;
    }

    private void init() {
        // Loading the cache and making the first selection happen synchronously, so an ad saved by
        // a previous run is available before the network answers.
        loadCache();
        selectCurrentAd(); // 先选出来
        // 缓存数据fetch，取出并备用
        SplashManager.getInstance(context).fetchSplashConfig(new LoginCallback<SplashAdResponse, Object>() {
            @Override
            public void onSuccess(SplashAdResponse response) {
                // A null response or null list keeps the current ads. An empty list replaces them,
                // but saveCache returns early, so the old cache file stays.
                if (response != null) {
                    if (response.ads != null) {
                        ads = response.ads;
                        saveCache();
                        preloadImages();
                        selectCurrentAd(); // 再选出来
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code, Object extra) {
            }
        });
    }

    /**
     * skipMemoryCache with DiskCacheStrategy.DATA keeps the downloaded source on disk, so later
     * loads of the same URL can be served from disk.
     */
    private void preloadImages() {
        if (ads.size() == 0) {
            return;
        }
        for (int i = 0; i < ads.size(); i++) {
            final SplashAd ad = ads.get(i);
            if (ad != null) {
                Glide.with(context).asBitmap().load(ad.imageUrl)
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                                        Transition<? super Bitmap> transition) {
                                ad.bitmap = resource;
                            }
                        });
            }
        }
    }

    /**
     * The file is cleared before writing so stale ads do not survive. Ads failing isValid are
     * dropped, which leaves gaps in the keys: k0 and k2 when the second ad is invalid.
     */
    private void saveCache() {
        if(ads.size() == 0) return;
        PrefsUtil.clearPrefs(context, "splash_ad_cache");
        for (int i = 0; i < ads.size(); i++) {
            SplashAd ad = ads.get(i);
            if (ad != null && ad.isValid()) {
                PrefsUtil.putPrefInFile(context, "splash_ad_cache",
                        "k" + i, ad.toJson());
            }
        }
    }

    /**
     * Every non-empty string in the file becomes an ad, in whatever order the returned map
     * iterates, not key order. An empty file leaves ads unchanged.
     */
    private void loadCache() {
        List<SplashAd> list = new ArrayList<>();
        Map<String, ?> all = PrefsUtil.getAllPrefs(context, "splash_ad_cache");
        Set<String> keys = all.keySet();
        for (String key : keys) {
            String json = (String) all.get(key);
            if (!TextUtils.isEmpty(json)) {
                SplashAd ad = new SplashAd();
                ad.fromJson(json);
                list.add(ad);
            }
        }
        if (list.size() > 0) {
            ads = list;
        }
    }

    // 查看是否有合适广告显示
    private void selectCurrentAd() {
        // Times are compared in seconds. The loop does not stop at a match, so the last matching
        // ad wins: at now 150 with windows 100–200 and 120–300, the second is chosen. If none
        // matches, currentAd keeps its previous value.
        long now = System.currentTimeMillis() / 1000;
        for (SplashAd ad : ads) {
            if (ad != null) {
                if (now >= ad.startTime && now < ad.endTime) {
                    currentAd = ad;
                    Glide.with(context).asBitmap().load(ad.imageUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ad.bitmap = resource;
                                }
                            });
                }
            }
        }
    }
}
