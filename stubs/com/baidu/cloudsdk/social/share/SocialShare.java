// Stand-in for the share SDK's share entry: no share targets' SDKs here, so the content goes to
// other apps as an ACTION_SEND through the system chooser.
package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.IShareUIListener;

public class SocialShare {
    private final Context context;

    public enum Theme {
        LIGHT
    }

    private SocialShare(Context context) {
        this.context = context;
    }

    public static SocialShare getInstance(Context context) {
        return new SocialShare(context);
    }

    public void show(View anchor, ShareContent content, Theme theme, IBaiduListener listener,
            IShareUIListener uiListener, boolean flag) {
        send(content);
    }

    // The chooser lets the user pick the app; the platform name picks nothing here.
    public void share(ShareContent content, String platform, IBaiduListener listener) {
        send(content);
    }

    private void send(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        String text = content.getContent();
        if (!TextUtils.isEmpty(content.getLinkUrl())) {
            text = TextUtils.isEmpty(text) ? content.getLinkUrl() : text + " " + content.getLinkUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Uri image = content.getImageUri();
        if (image != null && !TextUtils.isEmpty(image.toString())) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(intent, content.getTitle()));
    }
}
