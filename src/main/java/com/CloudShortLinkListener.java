/*
 * Resumes a cloud share once short link generation finishes. It writes the original link into the
 * content's statistics, along with whether a short link was created. For a created link it also
 * stores the part after the last slash. It then sets the content's link to the delivered value and
 * passes the handler, content, session and listener to CloudShareHandler.a.
 */
package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.shortlink.ShortLinkGenListener;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.handler.CloudShareHandler;
import com.baidu.cloundsdk.social.statistics.StatisticsActionData;

public class CloudShortLinkListener extends ShortLinkGenListener
{
  final ShareContent content;
  final CloudShareHandler handler;
  final IBaiduListener listener;
  final SessionManager.Session session;

  public CloudShortLinkListener(CloudShareHandler handler, String paramString, ShareContent content, SessionManager.Session session, IBaiduListener listener)
  {
    super(paramString);
    this.handler = handler;
    this.content = content;
    this.session = session;
    this.listener = listener;
  }

  @Override
  public void onDelieverShortLink(String shortLink, boolean shortLinkCreated)
  {
    StatisticsActionData actionData = this.content.getStatisticDelegate().getActionData();
    actionData.setShareOriginalURL(this.content.getLinkUrl());
    actionData.setShortLinkCreate(shortLinkCreated);
    // The statistics keep only the last segment, e.g. s/q1 gives q1, while the content receives
    // the full link.
    if (shortLinkCreated)
    {
      int lastSlashIndex = shortLink.lastIndexOf("/");
      int length = shortLink.length();
      CharSequence lastSegment = shortLink.subSequence(lastSlashIndex + 1, length);
      actionData.setShortLinkURL(String.valueOf(lastSegment));
    }
    this.content.setLinkUrl(shortLink);
    CloudShareHandler.a(this.handler, this.content, this.session, this.listener);
  }
}
