package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.shortlink.ShortLinkGenListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloundsdk.social.statistics.StatisticsActionData;

/**
 * Receives the shortened link, records it for statistics, then continues the Baidu Hi share with
 * the new link.
 */
class BaiduHiShortLinkListener extends ShortLinkGenListener
{
  final ShareContent content;
  final BaiduHiShareHandler handler;
  final IBaiduListener listener;

  BaiduHiShortLinkListener(BaiduHiShareHandler paramBaiduHiShareHandler, String paramString, ShareContent paramShareContent, IBaiduListener paramIBaiduListener)
  {
    super(paramString);
    this.handler = paramBaiduHiShareHandler;
    this.content = paramShareContent;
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
      // Stores only the last path segment, e.g. "a/b/xyz" gives "xyz"; with no slash the index is
      // -1 and the whole string is kept.
      int i = paramString.lastIndexOf("/");
      int j = paramString.length();
      CharSequence localCharSequence = paramString.subSequence(i + 1, j);
      localStatisticsActionData.setShortLinkURL(String.valueOf(localCharSequence));
    }
    // The link is replaced by the delivered string whatever the flag says.
    this.content.setLinkUrl(paramString);
    this.handler.doShare(this.content, this.listener);
  }
}
