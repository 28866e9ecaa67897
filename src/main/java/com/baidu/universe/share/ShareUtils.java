/*
 * Shares a title, text, link and image through the social share SDK. When platform is empty it
 * shows the SDK's share panel on the activity's window; otherwise it sends straight to the named
 * platform. For type "image", the image at imageUrl is first loaded as a bitmap with Glide and the
 * share happens in the load callback. Other types only set a WX media object type code and share
 * at once.
 */
package com.baidu.universe.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ShareUtils {

    public static void share(final Activity activity, String title, String content, String imageUrl, String linkUrl,
            String type, final String platform) {
        SocialShareConfig config = SocialShareConfig.getInstance(activity.getApplicationContext());
        config.removeSupportedMediaTypes(MediaType.CUSTOM1);
        final ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        // The image URI is set for every type; for images the loaded bitmap is added as well.
        shareContent.setImageUri(Uri.parse(imageUrl));
        shareContent.setLinkUrl(linkUrl);
        if (TextUtils.equals(type, "image")) {
            // These codes apply only to image shares. Text uses 1, and any other type, including
            // null, uses 5.
            shareContent.setWXMediaObjectType(2);
            shareContent.setQZoneRequestType(0);
            shareContent.setQQRequestType(5);

            // The load uses the activity, so Glide ties it to the activity's lifecycle and drops it
            // when the activity is destroyed; the callback only shows UI on a live activity.
            Glide.with(activity)
                    .asBitmap()
                    .load(Uri.parse(imageUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The bitmap is attached before sharing, so the content carries the
                            // loaded image data and not only its URI.
                            shareContent.setImageData(bitmap);
                            // Same choice as the immediate path: an empty or null platform shows
                            // the panel, and anything else shares directly.
                            if (TextUtils.isEmpty(platform)){
                                SocialShare
                                    .getInstance(activity)
                                    .show(activity.getWindow().getDecorView(), shareContent,
                                            SocialShare.Theme.LIGHT, null, null, false);
                            }else {
                                SocialShare
                                    .getInstance(activity)
                                    .share(shareContent, platform, null);
                            }
                        }
                    });
            return; // 图片加载完成后再分享
        } else if (TextUtils.equals(type, "text")) {
            shareContent.setWXMediaObjectType(1);
        } else {
            shareContent.setWXMediaObjectType(5);
        }
        // An empty or null platform opens the light-themed share panel anchored on the decor view;
        // otherwise the content goes straight to that platform with no listener.
        if (TextUtils.isEmpty(platform)){
            SocialShare
                    .getInstance(activity)
                    .show(activity.getWindow().getDecorView(), shareContent,
                            SocialShare.Theme.LIGHT, null, null, false);
        }else {
            SocialShare
                    .getInstance(activity)
                    .share(shareContent, platform, null);
        }
    }

}
