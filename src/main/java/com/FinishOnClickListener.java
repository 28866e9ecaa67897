/*
 * Click listener that closes the given OAuth activity by calling finish whenever the view is
 * clicked.
 */
package com;

import android.view.View;

import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;

public class FinishOnClickListener implements View.OnClickListener
{
  final SocialOAuthActivity activity;

  public FinishOnClickListener(SocialOAuthActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
