// Stand-in for the share SDK's configuration of the share panel's targets.
package com.baidu.cloudsdk.social.share;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialShareConfig {
    private static SocialShareConfig instance;

    public static synchronized SocialShareConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SocialShareConfig();
        }
        return instance;
    }

    // The stand-in's panel is the system chooser, which lists the apps that take the content,
    // not media types; there is nothing to remove from it.
    public void removeSupportedMediaTypes(MediaType type) {
    }
}
