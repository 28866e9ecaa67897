/*
 * Listener that, when the wrapped step completes, starts sharing the stored content through the
 * given CloudShareHandler. It passes on the inherited mListener and the silent flag it holds.
 */
package com;

import com.baidu.cloudsdk.DefaultBaiduListener;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.handler.CloudShareHandler;

public class ShareCompleteListener extends DefaultBaiduListener
{
  final ShareContent content;
  final CloudShareHandler handler;
  final boolean silent;

  public ShareCompleteListener(CloudShareHandler handler, IBaiduListener listener, ShareContent content, boolean silent)
  {
    super(listener);
    this.handler = handler;
    this.content = content;
    this.silent = silent;
  }

  @Override
  public void onComplete()
  {
    this.handler.share(this.content, this.mListener, this.silent);
  }
}
