package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.shortlink.ShortLinkGenListener;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.handler.CloudShareHandler;
import com.baidu.cloundsdk.social.statistics.StatisticsActionData;

/**
 * Receives the shortened link, records it for statistics, then resumes the cloud share with the
 * stored session.
 */
public class CloudShortLinkListener extends ShortLinkGenListener
{
  final ShareContent content;
  final CloudShareHandler handler;
  final IBaiduListener listener;
  final SessionManager.Session session;

  public CloudShortLinkListener(CloudShareHandler paramCloudShareHandler, String paramString, ShareContent paramShareContent, SessionManager.Session paramSession, IBaiduListener paramIBaiduListener)
  {
    super(paramString);
    this.handler = paramCloudShareHandler;
    this.content = paramShareContent;
    this.session = paramSession;
    this.listener = paramIBaiduListener;
  }

  @Override
  public void onDelieverShortLink(String paramString, boolean paramBoolean)
  {
    StatisticsActionData localStatisticsActionData = this.content.getStatisticDelegate().getActionData();
    // The original URL must be read before setLinkUrl below overwrites it.
    localStatisticsActionData.setShareOriginalURL(this.content.getLinkUrl());
    localStatisticsActionData.setShortLinkCreate(paramBoolean);
    if (paramBoolean)
    {
      // Keeps only the last path segment, e.g. "a/b/xyz" gives "xyz"; with no slash the whole
      // string is kept.
      int i = paramString.lastIndexOf("/");
      int j = paramString.length();
      CharSequence localCharSequence = paramString.subSequence(i + 1, j);
      localStatisticsActionData.setShortLinkURL(String.valueOf(localCharSequence));
    }
    // The link is replaced by the delivered string whatever the flag says.
    this.content.setLinkUrl(paramString);
    CloudShareHandler.a(this.handler, this.content, this.session, this.listener);
  }
}
