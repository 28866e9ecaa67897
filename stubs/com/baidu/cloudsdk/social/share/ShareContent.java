// Stand-in for the share SDK's share content: title, text, link and image for the share.
package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;
import android.net.Uri;

public class ShareContent {
    private String title;
    private String content;
    private String linkUrl;
    private Uri imageUri;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    // The settings below are for the target apps' own SDKs; a plain send to another app has
    // no use for them.
    public void setImageData(Bitmap bitmap) {
    }

    public void setWXMediaObjectType(int type) {
    }

    public void setQZoneRequestType(int type) {
    }

    public void setQQRequestType(int type) {
    }
}
