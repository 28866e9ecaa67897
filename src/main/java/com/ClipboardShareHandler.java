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

/**
 * Copies the share link to the clipboard and shows a toast; share never calls the listener and
 * ignores the silent flag.
 */
public class ClipboardShareHandler
  implements ISocialShareHandler
{
  Context context;

  public ClipboardShareHandler(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void share(ShareContent paramShareContent, IBaiduListener paramIBaiduListener, boolean paramBoolean)
  {
    // A short_link value of 1 hands the work to the short-link callback, and this method returns
    // without copying.
    int i = SocialShareConfig.getInstance(this.context).getInt("short_link");
    boolean bool = false;
    if (i == 1)
      bool = true;
    if (bool)
    {
      SocialShareStatisticsManager.getInstance(this.context).getShortUrl(paramShareContent.getLinkUrl(), "YOUR_BAIDU_API_KEY", "share", paramShareContent.getStatisticDelegate().getAppId(), paramShareContent.getShareMediaType(), paramShareContent.getShareSource(), paramShareContent.getTheme(), paramShareContent.getCookie(), new ClipboardShortLinkListener(this, paramShareContent.getLinkUrl(), paramShareContent));
      return;
    }
    // Without shortening, the original link is copied as given.
    WrappedClipboardManager.newInstance(this.context).setText(paramShareContent.getLinkUrl());
    String str = SocialShareConfig.getInstance(this.context).getString("copy_link_success");
    Toast.makeText(this.context, str, 0).show();
  }
}
