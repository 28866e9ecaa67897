/*
 * Runs an OAuth authorization inside a dialog. authorize builds the request parameters, including
 * a fresh random state, and shows a SocialOAuthDialog aimed at the social authorize endpoint,
 * which is given the stored listener. onActivityResult does nothing at this level. release
 * dismisses a showing dialog and clears the activity, so authorize must not be called after
 * release.
 */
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

public class SocialOAuthHandler
{
  protected SocialOAuthActivity activity;
  protected String clientId;
  protected String bduss;
  protected SocialOAuthDialog dialog;
  public IBaiduListener listener;
  public String mediaType;
  protected String statisticAppId;

  public SocialOAuthHandler(SocialOAuthActivity activity, String clientId, String mediaType, String statisticAppId, String bduss, IBaiduListener listener)
  {
    this.activity = activity;
    this.clientId = clientId;
    this.mediaType = mediaType;
    this.statisticAppId = statisticAppId;
    this.bduss = bduss;
    this.listener = listener;
  }

  // Random value sent as the OAuth "state" parameter
  private String createState()
  {
    // MD5 of a random int from SecureRandom, so each dialog gets a new value; the same value is
    // also handed to the dialog.
    return Utils.md5(String.valueOf(new SecureRandom().nextInt()));
  }

  public void authorize()
  {
    showDialog();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  public void showDialog()
  {
    RequestParams params = new RequestParams();
    params.put("client_id", this.clientId);
    params.put("client_type", "android");
    params.put("media_type", this.mediaType);
    // response_type token asks for an access token directly, as in the OAuth implicit flow, and
    // oob means there is no redirect URI.
    params.put("redirect_uri", "oob");
    params.put("response_type", "token");
    params.put("display", "mobile");
    params.put("secure", "1");
    // The optional statistics app id and bduss are sent only when non-empty.
    if (!TextUtils.isEmpty(this.statisticAppId))
      params.put("statis_appid", this.statisticAppId);
    if (!TextUtils.isEmpty(this.bduss))
      params.put("bduss", this.bduss);
    String state = createState();
    params.put("state", state);
    SocialOAuthStatisticsManager.setCommonParams(this.activity, params);
    // A finishing activity cannot host a dialog, so nothing is shown and the listener is not
    // called; failures while building or showing the dialog are only logged, and only in debug
    // builds.
    if (!this.activity.isFinishing())
    {
      try
      {
        this.dialog = new SocialOAuthDialog(this.activity, "https://openapi.baidu.com/social/oauth/2.0/authorize", params, state, this.listener);
        this.dialog.show();
        return;
      }
      catch (Exception e)
      {
        if (Build.DEBUG)
          Log.e(SocialOAuthHandler.class.getSimpleName(), e.getMessage());
      }
    }
  }

  public void release()
  {
    if ((this.dialog != null) && (this.dialog.isShowing()))
      this.dialog.dismiss();
    this.activity = null;
  }
}
