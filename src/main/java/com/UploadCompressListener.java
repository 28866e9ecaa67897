/*
 * Continues a batch cloud share once image compression finishes. It chooses between the plain
 * share URL and the upload URL, then passes that URL with the media type, parameters and listener
 * to CloudBatchShareHandler.a.
 */
package com;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.bshare.http.MultipartRequestParams;
import com.baidu.cloudsdk.common.bshare.imgloader.CompressBitmapTask;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.share.handler.CloudBatchShareHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UploadCompressListener
  implements CompressBitmapTask.ICompressBitmapListener
{
  final CloudBatchShareHandler handler;
  final IBaiduListener listener;
  final MediaType mediaType;
  final MultipartRequestParams params;

  public UploadCompressListener(CloudBatchShareHandler handler, MultipartRequestParams params, MediaType mediaType, IBaiduListener listener)
  {
    this.handler = handler;
    this.params = params;
    this.mediaType = mediaType;
    this.listener = listener;
  }

  @Override
  public void onComplete(ByteArrayOutputStream compressedImage)
  {
    String shareUrl = this.handler.getShareUrl();
    // With a compressed picture the upload URL is used instead
    if ((compressedImage != null) && (compressedImage.size() != 0))
    {
      // The bytes are copied into a stream under the pic key; a null or empty result keeps the
      // plain share URL and adds no picture.
      this.params.put("pic", new ByteArrayInputStream(compressedImage.toByteArray()));
      shareUrl = this.handler.getShareUploadUrl();
      try
      {
        // Closing a ByteArrayOutputStream has no effect, so ignoring the IOException leaves the
        // share unaffected.
        compressedImage.close();
      }
      catch (IOException e)
      {
      }
    }
    CloudBatchShareHandler.a(this.handler, shareUrl, this.mediaType, this.params, this.listener);
  }
}
