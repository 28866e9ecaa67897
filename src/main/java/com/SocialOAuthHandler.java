package com;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.cloudsdk.Build;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.bshare.http.RequestParams;
import com.baidu.cloudsdk.common.util.Utils;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;
import com.baidu.cloudsdk.social.oauth.SocialOAuthStatisticsManager;
import com.baidu.cloudsdk.social.share.uiwithlayout.SocialOAuthDialog;

import java.security.SecureRandom;

/**
 * Builds the OAuth authorize request and shows it in a dialog over the activity; the factory
 * returns subclasses of it for some media types.
 */
public class SocialOAuthHandler
{
  protected SocialOAuthActivity activity;
  protected String clientId;
  protected String bduss;
  protected SocialOAuthDialog dialog;
  public IBaiduListener listener;
  public String mediaType;
  protected String statisticAppId;

  /**
   * Argument order is client id, media type, statistics app id, bduss, listener; the factory
   * passes them in this order.
   */
  public SocialOAuthHandler(SocialOAuthActivity paramSocialOAuthActivity, String paramString1, String paramString2, String paramString3, String paramString4, IBaiduListener paramIBaiduListener)
  {
    this.activity = paramSocialOAuthActivity;
    this.clientId = paramString1;
    this.mediaType = paramString2;
    this.statisticAppId = paramString3;
    this.bduss = paramString4;
    this.listener = paramIBaiduListener;
  }

  // Random value sent as the OAuth "state" parameter
  private String createState()
  {
    return Utils.md5(String.valueOf(new SecureRandom().nextInt()));
  }

  public void authorize()
  {
    showDialog();
  }

  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
  }

  public void showDialog()
  {
    RequestParams localRequestParams = new RequestParams();
    localRequestParams.put("client_id", this.clientId);
    localRequestParams.put("client_type", "android");
    localRequestParams.put("media_type", this.mediaType);
    localRequestParams.put("redirect_uri", "oob");
    localRequestParams.put("response_type", "token");
    localRequestParams.put("display", "mobile");
    localRequestParams.put("secure", "1");
    // Optional parameters are left out when null or empty rather than sent blank.
    if (!TextUtils.isEmpty(this.statisticAppId))
      localRequestParams.put("statis_appid", this.statisticAppId);
    if (!TextUtils.isEmpty(this.bduss))
      localRequestParams.put("bduss", this.bduss);
    // One state string is both sent in the request and handed to the dialog, so both hold the same
    // value.
    String str = createState();
    localRequestParams.put("state", str);
    SocialOAuthStatisticsManager.setCommonParams(this.activity, localRequestParams);
    // A finishing activity gets no dialog; nothing is shown and the listener is not called.
    if (!this.activity.isFinishing())
    {
      try
      {
        this.dialog = new SocialOAuthDialog(this.activity, "https://openapi.baidu.com/social/oauth/2.0/authorize", localRequestParams, str, this.listener);
        this.dialog.show();
        return;
      }
      catch (Exception localException)
      {
        // A failure building or showing the dialog is only logged, and only in debug builds; the
        // listener is not told.
        if (Build.DEBUG)
          Log.e(SocialOAuthHandler.class.getSimpleName(), localException.getMessage());
      }
    }
  }

  public void release()
  {
    // Only a showing dialog is dismissed; after the activity is cleared, showDialog would fail on
    // the null activity.
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.activity = null;
  }
}
