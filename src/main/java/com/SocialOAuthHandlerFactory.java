/*
 * Creates the OAuth handler for a media type. SinaWeibo and QZone get their own handlers, and
 * every other type gets the generic SocialOAuthHandler carrying the type string as passed. Each
 * handler receives the activity, client id, statistics app id, bduss and listener stored at
 * construction.
 */
package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;

public class SocialOAuthHandlerFactory
{
  private SocialOAuthActivity activity;
  private String bduss;
  private String clientId;
  private IBaiduListener listener;
  private String statisticAppId;

  public SocialOAuthHandlerFactory(SocialOAuthActivity activity, String clientId, String statisticAppId, String bduss, IBaiduListener listener)
  {
    this.activity = activity;
    this.clientId = clientId;
    this.listener = listener;
    this.statisticAppId = statisticAppId;
    this.bduss = bduss;
  }

  public SocialOAuthHandler createHandler(String mediaType)
  {
    switch (MediaType.fromString(mediaType))
    {
    case SINAWEIBO:
      return new SinaWeiboShareHandler(this.activity, this.clientId, this.statisticAppId, this.bduss, this.listener);
    case QZONE:
      return new QZoneShareHandler(this.activity, this.clientId, this.statisticAppId, this.bduss, this.listener);
    default:
      return new SocialOAuthHandler(this.activity, this.clientId, mediaType, this.statisticAppId, this.bduss, this.listener);
    }
  }
}
