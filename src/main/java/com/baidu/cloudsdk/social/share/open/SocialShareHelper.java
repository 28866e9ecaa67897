/*
 * Turns a BaiduShareContent into the SDK's ShareContent, then either opens the share panel or
 * shares straight to one platform. shareToBaiduSDKUI creates a new helper for each request and
 * sets its data-exchange listener. webInvokeSocialShareSDKUI records the activity and content,
 * asks the listener for a capture bitmap and a theme, and builds the ShareContent with defaults.
 * It then sends it by mediaType. The listeners created at construction receive this helper and
 * read its state through the static accessors, which return null until webInvokeSocialShareSDKUI
 * has run.
 */
package com.baidu.cloudsdk.social.share.open;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ShareBaiduListener;
import com.ShareUiListener;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.IShareUIListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShareConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SocialShareHelper {
    private WebSocialShareDataExchangeListener listener;
    private IBaiduListener baiduListener = new ShareBaiduListener(this);
    private IShareUIListener shareUiListener = new ShareUiListener(this);
    /**
     * Set only when the icon bitmap was used as image data, because no image URL was given.
     */
    private Bitmap bitmap;
    private Context context;
    private BaiduShareContent content;

    // Static accessors for the helper's state.
    public static Context getContext(SocialShareHelper helper) {
        return helper.context;
    }

    public static WebSocialShareDataExchangeListener getListener(SocialShareHelper helper) {
        return helper.listener;
    }

    public static BaiduShareContent getShareContent(SocialShareHelper helper) {
        return helper.content;
    }

    /**
     * Applies fallbacks: an empty title gets a fixed default title, a null description becomes an
     * empty string, and an empty link gets a fixed default URL. An image URL takes priority, and
     * the icon bitmap is used as image data only when the image URL is empty.
     */
    private ShareContent buildShareContent(Activity activity, String title, String description, Bitmap icon, String linkUrl, int type, String imageUrl, String iconUrl, String appId, String audioUrl,
                                           String source) {
        ShareContent shareContent = new ShareContent();
        if (TextUtils.isEmpty(title)) {
            title = "来自手机百度客户端";
        }
        shareContent.setTitle(title);

        if (description != null) {
            shareContent.setContent(description);
        } else {
            shareContent.setContent("");
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            shareContent.setImageUri(Uri.parse(imageUrl));
        } else {
            if (icon != null) {
                this.bitmap = icon;
                shareContent.setImageData(bitmap);
            }
        }

        if (TextUtils.isEmpty(linkUrl)) {
            linkUrl = "http://mo.baidu.com/baidusearch";
        }
        shareContent.setLinkUrl(linkUrl);

        // Maps the numeric type onto fixed per-channel type codes. A type that matches none of the
        // three branches, or an audio type with an empty audioUrl, sets no codes.
        if (type == ShareType.IMAGE.getVal()) {
            shareContent.setWXMediaObjectType(2);
            shareContent.setQQRequestType(5);
            shareContent.setBaiduHiType(2);
        } else if (type == ShareType.DEFAULT.getVal()) {
            shareContent.setWXMediaObjectType(5);
            shareContent.setQQRequestType(1);
            shareContent.setBaiduHiType(1);
        } else if (type == ShareType.AUDIO.getVal()) {
            if (!TextUtils.isEmpty(audioUrl)) {
                shareContent.setWXMediaObjectType(3);
                shareContent.setWXMediaUrl(audioUrl);
            }
        }
        // The only caller here passes null for appId.
        shareContent.setLightAppId(appId);

        if (!TextUtils.isEmpty(iconUrl)) {
            shareContent.setThumbImageUri(Uri.parse(iconUrl));
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            shareContent.setAudioUrl(audioUrl);
        }
        if (!TextUtils.isEmpty(source)) {
            shareContent.setShareSource(source);
        }
        // A JSONException here only affects logging; the built content is still returned.
        try {
            Log.d("SocialShareHelper", shareContent.toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareContent;
    }

    public static void shareToBaiduSDKUI(Activity activity, boolean isSystemShareFirst, WebSocialShareDataExchangeListener listener, BaiduShareContent shareContent) {
        SocialShareHelper socialHelper = new SocialShareHelper();
        socialHelper.setCallbackListener(listener);
        socialHelper.webInvokeSocialShareSDKUI(activity, isSystemShareFirst, shareContent);
    }

    public void setCallbackListener(WebSocialShareDataExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * mediaType must not be null, because it is compared with equals. parseJsonData always sets
     * it, since that key is required.
     */
    public void webInvokeSocialShareSDKUI(Activity activity, boolean isSystemShareFirst, BaiduShareContent shareData) {
        this.context = activity;
        this.content = shareData;
        String title = shareData.getTitle();
        String description = shareData.getContent();
        String mediaType = shareData.getMediaType();
        String linkUrl = shareData.getLinkUrl();
        String imageUrl = shareData.getImageUrl();
        String iconUrl = shareData.getIconUrl();
        String panel = shareData.getPannel();
        String audioUrl = shareData.getAudioUrl();
        String shareSource = shareData.getSource();

        // type stays 0 unless the share type is exactly "image" (1) or "audio" (2). Because the
        // comparison is case-sensitive, "Image" stays 0. These numbers are then compared with
        // ShareType values in buildShareContent.
        int type = 0;
        try {
            String typeVal = shareData.getShareType();
            if (TextUtils.equals("image", typeVal)) {
                type = 1;
            } else if (TextUtils.equals("audio", typeVal)) {
                type = 2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type = ShareType.DEFAULT.getVal();
        }

        // The capture is used only when the content has no imageUrl.
        Bitmap bitmap = null;
        if (null != listener) {
            bitmap = listener.onFetchCapture();
        }

        // With no listener, or a null theme from it, the light theme is used.
        SocialShare.Theme theme = listener != null ? listener.onFetchTheme() : null;
        if (theme == null) {
            theme = SocialShare.Theme.LIGHT;
        }

        ShareContent content = buildShareContent(activity, title, description, bitmap, linkUrl, type, imageUrl, iconUrl, null, audioUrl, shareSource);

        try {
            if (mediaType.equals("all")) {
                ArrayList<MediaType> gridListItems = null;
                // Entries that MediaType.fromString rejects are skipped one by one, so a
                // three-name array with one bad name gives a two-item list. A panel that does not
                // parse, or an empty array, leaves the list null. The list is created only when
                // len > 0, and that is also the only case in which the loop runs.
                if (!TextUtils.isEmpty(panel)) {
                    try {
                        JSONArray jArray = new JSONArray(panel);
                        if (jArray != null) {
                            int len = jArray.length();
                            if (len > 0) {
                                gridListItems = new ArrayList<MediaType>();
                            }
                            for (int i = 0; i < len; ++i) {
                                try {
                                    gridListItems.add(MediaType.fromString(jArray.optString(i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty list sets the supported media types in the shared config; otherwise
                // SocialShareConfig.clean is called instead.
                if (gridListItems != null && gridListItems.size() > 0) {
                    SocialShareConfig config = SocialShareConfig.getInstance(activity.getApplicationContext());
                    config.setSupportedMediaTyps(gridListItems);
                } else {
                    SocialShareConfig.clean();
                }

                SocialShare socialShare = SocialShare.getInstance(activity);
                // The panel is anchored on the activity window's decor view.
                socialShare.show(activity.getWindow().getDecorView(), content, theme, baiduListener, shareUiListener, false);
            } else {
                SocialShare socialShare = SocialShare.getInstance(activity);
                // Shares directly to the single platform named by mediaType, with no panel.
                socialShare.share(content, mediaType, baiduListener, true);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onShareFail();
            }
        }
    }
}
