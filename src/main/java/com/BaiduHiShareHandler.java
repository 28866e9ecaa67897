/*
 * Shares a link or an image to the Baidu Hi app by launching its share activity with an explicit
 * intent, then turns the activity's result into listener callbacks. share stores the listener and
 * content, may swap the link for a short link through BaiduHiShortLinkListener, and then runs
 * doShare. doShare checks that the app is installed and new enough before it builds a thumbnail. A
 * thumbnail comes from ready bytes, from an in-memory bitmap scaled to 150 pixels, or from a local
 * image loaded asynchronously through ShareImageLoadListener, and each path ends in sendIntent.
 * share must run first, because sendIntent writes the content type onto the stored mShareContent.
 */
package com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.Build;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.bshare.imgloader.AsyncImageLoader;
import com.baidu.cloudsdk.common.bshare.imgloader.ImageManager;
import com.baidu.cloudsdk.common.util.Utils;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.baidu.cloudsdk.social.share.handler.SocialShareStatisticsManager;
import com.baidu.cloudsdk.social.share.handler.WXMediaMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduHiShareHandler extends BaseShareHandler
{
  /**
   * Client id configured for MediaType.BAIDU, sent to the app as the apiKey extra.
   */
  private String clientId;

  public BaiduHiShareHandler(Context context, IBaiduListener listener, int paramInt)
  {
    super(context, listener, paramInt, MediaType.BAIDU.toString());
    this.clientId = SocialConfig.getInstance(context).getClientId(MediaType.BAIDU);
  }

  /**
   * Height that keeps the bitmap's aspect ratio at the given width; integer division truncates, so
   * 640x427 at width 150 gives 64050 / 640 = 100.
   */
  private int calculateScaledHeight(Bitmap bitmap, int width)
  {
    int bitmapWidth = bitmap.getWidth();
    return width * bitmap.getHeight() / bitmapWidth;
  }

  /**
   * Width that keeps the aspect ratio at the given height, truncated the same way; e.g. 300x600 at
   * height 150 gives 45000 / 600 = 75.
   */
  private int calculateScaledWidth(Bitmap bitmap, int height)
  {
    return height * bitmap.getWidth() / bitmap.getHeight();
  }

  // Scales the bitmap so that its longer side is 150 pixels, then compresses it
  private byte[] compressBitmap(Bitmap bitmap)
  {
    // The input bitmap is not recycled here, only the scaled copy made below is; a null bitmap
    // gives null data.
    if (bitmap != null)
    {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int targetHeight = 150;
      int targetWidth;
      // Square or landscape images fix the width at 150; portrait ones fix the height, targetHeight keeping
      // its initial 150. E.g. 600x300 becomes 150x75.
      if (width >= height)
      {
        targetHeight = calculateScaledHeight(bitmap, 150);
        targetWidth = 150;
      }
      else
      {
        targetWidth = calculateScaledWidth(bitmap, 150);
      }
      // An image already at the target size, such as 150x100, is compressed as it is, so no copy
      // is made or recycled.
      if ((bitmap.getWidth() == targetWidth) && (bitmap.getHeight() == targetHeight))
        return WXMediaMessage.getCompressedImageData(bitmap);
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
      byte[] compressedData = WXMediaMessage.getCompressedImageData(scaledBitmap);
      // The scaled copy is recycled right after compression because only its bytes are kept.
      scaledBitmap.recycle();
      return compressedData;
    }
    return null;
  }

  /**
   * Checks by package name; a missing package raises NameNotFoundException, which maps to false.
   */
  private boolean isBaiduHiInstalled()
  {
    PackageManager packageManager = this.mContext.getPackageManager();
    try
    {
      packageManager.getPackageInfo("com.baidu.hi", 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return false;
  }

  private void prepareImage(ShareContent content)
  {
    byte[] thumbData;
    // An in-memory bitmap takes priority over an image URI; remote URIs are not loaded here, since
    // sendIntent passes them on as thumbUrl.
    if (content.getImageData() != null)
    {
      thumbData = compressBitmap(content.getImageData());
    }
    else
    {
      // A local image is loaded first; the intent is sent once it is available
      if ((content.getImageUri() != null) && (!Utils.isUrl(content.getImageUri())))
      {
        ImageManager.getInstance().loadImage(this.mContext, content.getImageUri(), new ShareImageLoadListener(content));
        // Returns without sending; ShareImageLoadListener later sends the intent or reports an
        // error when loading finishes.
        return;
      }
      thumbData = null;
    }
    sendIntent(content, thumbData);
  }

  /**
   * Builds the explicit share intent for the com.baidu.hi package and starts it with the stored
   * request code, so the outcome arrives in onActivityResult. Type 1 shares a link, type 2 an
   * image, and any other type is reported as an error without launching.
   */
  private void sendIntent(ShareContent content, byte[] thumbData)
  {
    Intent intent = new Intent();
    intent.setPackage("com.baidu.hi");
    intent.setAction("com.baidu.hi.action.share");
    intent.putExtra("title", content.getTitle());
    intent.putExtra("desc", content.getContent());
    if (content.getBaiduHiType() == 1)
    {
      // Writes the content type onto mShareContent, which share sets, rather than onto the
      // argument.
      this.mShareContent.setShareContentType("url");
      intent.putExtra("linkUrl", content.getLinkUrl());
    }
    else if (content.getBaiduHiType() == 2)
    {
      this.mShareContent.setShareContentType("image");
      // Image sharing needs a newer app than link sharing (version code 67, or version name 3.9);
      // an older app ends the share with a toast and an error.
      if (!supportsImageShare())
      {
        Toast.makeText(this.mContext, SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_image_version"), 0).show();
        if (this.mListener != null)
          this.mListener.onError(new BaiduException("current baidu hi not installed"));
        return;
      }
      // Image bytes win over the URI: the bytes go as contentData, while a URI is sent as a string
      // under linkUrl.
      if (content.getImageData() != null)
        intent.putExtra("contentData", content.getCompressedImageData());
      else if (content.getImageUri() != null)
        intent.putExtra("linkUrl", content.getImageUri().toString());
      // With neither source present, the extras built so far are dropped and only an error is
      // reported.
      if ((content.getImageUri() == null) && (content.getImageData() == null))
      {
        if (this.mListener != null)
          this.mListener.onError(new BaiduException("baidu hi image share invalid param , image uri or data can't be null"));
        return;
      }
    }
    else
    {
      if (this.mListener != null)
        this.mListener.onError(new BaiduException("invalid baidu hi share type"));
      return;
    }
    intent.putExtra("type", content.getBaiduHiType());
    // Only a remote image URI is passed as thumbUrl.
    if ((content.getImageUri() != null) && (Utils.isUrl(content.getImageUri())))
      intent.putExtra("thumbUrl", content.getImageUri().toString());
    if (thumbData != null)
      intent.putExtra("thumbData", thumbData);
    intent.putExtra("apiKey", this.clientId);
    // The context must be an Activity; a ClassCastException is caught here just like a failed
    // launch and reported as a start failure.
    try
    {
      ((Activity)this.mContext).startActivityForResult(intent, this.mRequestCode);
      return;
    }
    catch (Exception e)
    {
      if (this.mListener != null)
        this.mListener.onError(new BaiduException("start baidu hi failed"));
    }
  }

  // Uses the version code when present, otherwise the version name
  private boolean supportsImageShare()
  {
    PackageManager packageManager = this.mContext.getPackageManager();
    boolean supported = false;
    try
    {
      PackageInfo packageInfo = packageManager.getPackageInfo("com.baidu.hi", 0);
      String versionName = packageInfo.versionName;
      // With a version code of 0 or less, the name is parsed as major.minor; e.g. 3.10 gives major
      // 3 and minor 10, which is at least 3.9 and so supported.
      if (packageInfo.versionCode > 0)
      {
        if (packageInfo.versionCode >= 67)
          supported = true;
        return supported;
      }
      String[] versionParts = versionName.split("\\.");
      int major = Integer.parseInt(versionParts[0]);
      int minor = Integer.parseInt(versionParts[1]);
      if ((major > 3) || ((major == 3) && (minor >= 9)))
        supported = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return supported;
  }

  // Uses the version code when present, otherwise the version name
  private boolean supportsUrlShare()
  {
    PackageManager packageManager = this.mContext.getPackageManager();
    boolean supported = false;
    try
    {
      PackageInfo packageInfo = packageManager.getPackageInfo("com.baidu.hi", 0);
      String versionName = packageInfo.versionName;
      // Link sharing needs version code 59, or by name 4.3 or later; e.g. 4.2 fails and 5.0
      // passes.
      if (packageInfo.versionCode > 0)
      {
        if (packageInfo.versionCode >= 59)
          supported = true;
        return supported;
      }
      String[] versionParts = versionName.split("\\.");
      int major = Integer.parseInt(versionParts[0]);
      int minor = Integer.parseInt(versionParts[1]);
      if ((major > 4) || ((major == 4) && (minor >= 3)))
        supported = true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return supported;
  }

  /**
   * The order matters: the app must be installed and must support link sharing before any
   * thumbnail work starts. Ready thumbnail bytes skip image preparation. Failures, including
   * ActivityNotFoundException, go to the passed listener rather than to mListener.
   */
  void doShare(ShareContent content, IBaiduListener listener)
  {
    try
    {
      if (!isBaiduHiInstalled())
      {
        String tip = SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_tip");
        Toast.makeText(this.mContext, tip, 0).show();
        listener.onError(new BaiduException("current baidu hi not installed"));
        return;
      }
      if (!supportsUrlShare())
      {
        Toast.makeText(this.mContext, SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_version"), 0).show();
        listener.onError(new BaiduException("current baidu hi not valid"));
        return;
      }
      if (content.getThumbImage() == null)
      {
        prepareImage(content);
        return;
      }
      sendIntent(content, content.getThumbImage());
      return;
    }
    catch (ActivityNotFoundException e)
    {
      listener.onError(new BaiduException("no baidu hi app installed"));
      return;
    }
    catch (Exception e)
    {
      listener.onError(new BaiduException(e));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Debug-only logging of the raw result and of any error extras.
    if (Build.DEBUG)
    {
      Log.d("BaiduHiShareHandler", "requestCode = " + requestCode + " resultCode =" + resultCode);
      if (data != null)
      {
        Log.d("BaiduHiShareHandler", String.valueOf(data.getStringExtra("errorMsg")));
        Log.d("BaiduHiShareHandler", String.valueOf(data.getIntExtra("errorCode", -1)));
      }
    }
    // The codes -1, 0 and 1 are Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER. Other
    // codes or other request codes notify no listener here, and the superclass is called in every
    // case.
    if (requestCode == this.mRequestCode)
      if (resultCode == -1)
      {
        // Success reports a JSON object that holds only the mediatype, set to MediaType.BAIDUHI.
        JSONObject result = new JSONObject();
        try
        {
          result.put("mediatype", MediaType.BAIDUHI.toString());
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        if (this.mListener != null)
          this.mListener.onComplete(result);
      }
      else if (resultCode == 0)
      {
        if (this.mListener != null)
          this.mListener.onCancel();
      }
      else if ((resultCode == 1) && (this.mListener != null))
      {
        String errorMsg = "share to Baidu hi failed";
        int errorCode = -1;
        // Without result data, the default message and error code -1 are kept.
        if (data != null)
        {
          errorMsg = data.getStringExtra("errorMsg");
          errorCode = data.getIntExtra("errorCode", -1);
        }
        this.mListener.onError(new BaiduException(errorCode, errorMsg));
      }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void share(ShareContent content, IBaiduListener listener, boolean paramBoolean)
  {
    // Stored for the asynchronous callbacks and for sendIntent, which read mListener and
    // mShareContent.
    this.mListener = listener;
    this.mShareContent = content;
    // For link shares, a thumbnail URI becomes the image URI. sendIntent then sends it as thumbUrl
    // when it is remote, and prepareImage can load it when it is local.
    if ((this.mShareContent.getBaiduHiType() == 1) && (this.mShareContent.getThumbImageUri() != null))
    {
      this.mShareContent.setImageUri(this.mShareContent.getThumbImageUri());
      this.mShareContent.setShareContentType("url");
    }
    // A short_link setting of 1 shortens the link first; BaiduHiShortLinkListener then calls
    // doShare with the short link, so the share continues asynchronously.
    int shortLinkConfig = SocialShareConfig.getInstance(this.mContext).getInt("short_link");
    boolean needShortLink = false;
    if (shortLinkConfig == 1)
      needShortLink = true;
    if (needShortLink)
    {
      SocialShareStatisticsManager.getInstance(this.mContext).getShortUrl(content.getLinkUrl(), "YOUR_BAIDU_API_KEY", "share", content.getStatisticDelegate().getAppId(), content.getShareMediaType(), content.getShareSource(), content.getTheme(), content.getCookie(), new BaiduHiShortLinkListener(this, content.getLinkUrl(), content, listener));
      return;
    }
    doShare(content, listener);
  }

  /**
   * Carries the content through asynchronous image loading so that the intent can be sent once the
   * bitmap arrives.
   */
  class ShareImageLoadListener
    implements AsyncImageLoader.IAsyncImageLoaderListener
  {
    private ShareContent shareContent;

    public ShareImageLoadListener(ShareContent shareContent)
    {
      this.shareContent = shareContent;
    }

    @Override
    public void onComplete(Bitmap bitmap)
    {
      // A null or already recycled bitmap cannot be scaled, so the share ends with an error
      // instead.
      if ((bitmap != null) && (!bitmap.isRecycled()))
      {
        BaiduHiShareHandler.this.sendIntent(this.shareContent, BaiduHiShareHandler.this.compressBitmap(bitmap));
        return;
      }
      if (BaiduHiShareHandler.this.mListener != null)
        BaiduHiShareHandler.this.mListener.onError(new BaiduException("failed to load image uri "));
    }
  }
}
