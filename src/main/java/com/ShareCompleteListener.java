package com;

import com.baidu.cloudsdk.DefaultBaiduListener;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.handler.CloudShareHandler;

/**
 * On completion, runs the held share on the handler with the base listener and the same silent
 * flag.
 */
public class ShareCompleteListener extends DefaultBaiduListener
{
  final ShareContent content;
  final CloudShareHandler handler;
  /**
   * Passed through unchanged to the share call.
   */
  final boolean silent;

  public ShareCompleteListener(CloudShareHandler paramCloudShareHandler, IBaiduListener paramIBaiduListener, ShareContent paramShareContent, boolean paramBoolean)
  {
    super(paramIBaiduListener);
    this.handler = paramCloudShareHandler;
    this.content = paramShareContent;
    this.silent = paramBoolean;
  }

  @Override
  public void onComplete()
  {
    this.handler.share(this.content, this.mListener, this.silent);
  }
}
