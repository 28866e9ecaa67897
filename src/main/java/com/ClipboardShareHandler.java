/*
 * Shares by copying the content's link to the clipboard and showing a success toast. When the
 * short_link setting is 1, the copy is deferred: the link is sent off for shortening,
 * ClipboardShortLinkListener receives the result, and nothing is copied during this call.
 */
package com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.util.WrappedClipboardManager;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.baidu.cloudsdk.social.share.handler.ISocialShareHandler;
import com.baidu.cloudsdk.social.share.handler.SocialShareStatisticsManager;

public class ClipboardShareHandler
  implements ISocialShareHandler
{
  Context context;

  public ClipboardShareHandler(Context context)
  {
    this.context = context;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void share(ShareContent content, IBaiduListener listener, boolean paramBoolean)
  {
    int shortLinkConfig = SocialShareConfig.getInstance(this.context).getInt("short_link");
    boolean needShortLink = false;
    if (shortLinkConfig == 1)
      needShortLink = true;
    if (needShortLink)
    {
      SocialShareStatisticsManager.getInstance(this.context).getShortUrl(content.getLinkUrl(), "YOUR_BAIDU_API_KEY", "share", content.getStatisticDelegate().getAppId(), content.getShareMediaType(), content.getShareSource(), content.getTheme(), content.getCookie(), new ClipboardShortLinkListener(this, content.getLinkUrl(), content));
      return;
    }
    // Copies the link unchanged, and the toast shows the configured copy_link_success text.
    WrappedClipboardManager.newInstance(this.context).setText(content.getLinkUrl());
    String message = SocialShareConfig.getInstance(this.context).getString("copy_link_success");
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.context, message, 0).show();
  }
}
