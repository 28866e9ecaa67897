/*
 * Resumes a Baidu Hi share once short link generation finishes. It records the original link in
 * the share statistics and, when a short link was created, that link's last path segment. It then
 * replaces the content's link and runs doShare.
 */
package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.shortlink.ShortLinkGenListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloundsdk.social.statistics.StatisticsActionData;

class BaiduHiShortLinkListener extends ShortLinkGenListener
{
  final ShareContent content;
  final BaiduHiShareHandler handler;
  final IBaiduListener listener;

  BaiduHiShortLinkListener(BaiduHiShareHandler handler, String paramString, ShareContent content, IBaiduListener listener)
  {
    super(paramString);
    this.handler = handler;
    this.content = content;
    this.listener = listener;
  }

  @Override
  public void onDelieverShortLink(String shortLink, boolean shortLinkCreated)
  {
    StatisticsActionData actionData = this.content.getStatisticDelegate().getActionData();
    actionData.setShareOriginalURL(this.content.getLinkUrl());
    actionData.setShortLinkCreate(shortLinkCreated);
    if (shortLinkCreated)
    {
      // Keeps the part after the last slash, e.g. a/b/xyz gives xyz; with no slash, lastIndexOf
      // returns -1 and the whole link is kept.
      int lastSlashIndex = shortLink.lastIndexOf("/");
      int length = shortLink.length();
      CharSequence lastSegment = shortLink.subSequence(lastSlashIndex + 1, length);
      actionData.setShortLinkURL(String.valueOf(lastSegment));
    }
    this.content.setLinkUrl(shortLink);
    this.handler.doShare(this.content, this.listener);
  }
}
