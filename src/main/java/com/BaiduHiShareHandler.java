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

/**
 * Shares to the Baidu Hi app through an intent and reports the outcome from onActivityResult; the
 * app must be installed and recent enough.
 */
public class BaiduHiShareHandler extends BaseShareHandler
{
  private String clientId;

  public BaiduHiShareHandler(Context paramContext, IBaiduListener paramIBaiduListener, int paramInt)
  {
    super(paramContext, paramIBaiduListener, paramInt, MediaType.BAIDU.toString());
    this.clientId = SocialConfig.getInstance(paramContext).getClientId(MediaType.BAIDU);
  }

  /**
   * Height that keeps the aspect ratio for a given width, e.g. 300x200 at width 150 gives
   * 150*200/300 = 100. Division truncates; zero width throws.
   */
  private int calculateScaledHeight(Bitmap paramBitmap, int paramInt)
  {
    int i = paramBitmap.getWidth();
    return paramInt * paramBitmap.getHeight() / i;
  }

  /**
   * Width for a given height, e.g. 200x400 at height 150 gives 150*200/400 = 75. Zero height
   * throws ArithmeticException.
   */
  private int calculateScaledWidth(Bitmap paramBitmap, int paramInt)
  {
    return paramInt * paramBitmap.getWidth() / paramBitmap.getHeight();
  }

  // Scales the bitmap so that its longer side is 150 pixels, then compresses it
  private byte[] compressBitmap(Bitmap paramBitmap)
  {
    if (paramBitmap != null)
    {
      int i = paramBitmap.getWidth();
      int j = paramBitmap.getHeight();
      int k = 150;
      int m;
      // Square or landscape images fix the width at 150; portrait ones fix the height, k keeping
      // its initial 150. E.g. 600x300 becomes 150x75.
      if (i >= j)
      {
        k = calculateScaledHeight(paramBitmap, 150);
        m = 150;
      }
      else
      {
        m = calculateScaledWidth(paramBitmap, 150);
      }
      // A bitmap already at the target size is compressed directly, without a scaled copy.
      if ((paramBitmap.getWidth() == m) && (paramBitmap.getHeight() == k))
        return WXMediaMessage.getCompressedImageData(paramBitmap);
      Bitmap localBitmap = Bitmap.createScaledBitmap(paramBitmap, m, k, true);
      byte[] arrayOfByte = WXMediaMessage.getCompressedImageData(localBitmap);
      // Only the scaled copy is recycled; the caller's bitmap is left untouched.
      localBitmap.recycle();
      return arrayOfByte;
    }
    // A null bitmap yields null, which sendIntent treats as no thumbnail data.
    return null;
  }

  /**
   * Any failed package lookup counts as not installed.
   */
  private boolean isBaiduHiInstalled()
  {
    PackageManager localPackageManager = this.mContext.getPackageManager();
    try
    {
      localPackageManager.getPackageInfo("com.baidu.hi", 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return false;
  }

  private void prepareImage(ShareContent paramShareContent)
  {
    byte[] localObject;
    // In-memory image data takes precedence over an image URI.
    if (paramShareContent.getImageData() != null)
    {
      localObject = compressBitmap(paramShareContent.getImageData());
    }
    else
    {
      // A local image is loaded first; the intent is sent once it is available
      if ((paramShareContent.getImageUri() != null) && (!Utils.isUrl(paramShareContent.getImageUri())))
      {
        ImageManager.getInstance().loadImage(this.mContext, paramShareContent.getImageUri(), new ShareImageLoadListener(paramShareContent));
        // Returns early; the intent is sent from ShareImageLoadListener, or an error is reported
        // there.
        return;
      }
      // A remote URL or no image sends no thumbnail bytes; a remote URL is passed as thumbUrl in
      // sendIntent.
      localObject = null;
    }
    sendIntent(paramShareContent, localObject);
  }

  /**
   * Type 1 shares a link, type 2 an image; any other type reports an error to the listener.
   */
  private void sendIntent(ShareContent paramShareContent, byte[] paramArrayOfByte)
  {
    Intent localIntent = new Intent();
    localIntent.setPackage("com.baidu.hi");
    localIntent.setAction("com.baidu.hi.action.share");
    localIntent.putExtra("title", paramShareContent.getTitle());
    localIntent.putExtra("desc", paramShareContent.getContent());
    if (paramShareContent.getBaiduHiType() == 1)
    {
      this.mShareContent.setShareContentType("url");
      localIntent.putExtra("linkUrl", paramShareContent.getLinkUrl());
    }
    else if (paramShareContent.getBaiduHiType() == 2)
    {
      this.mShareContent.setShareContentType("image");
      // Image shares need a newer app than the URL check in doShare; otherwise a toast, an error
      // and no intent.
      if (!supportsImageShare())
      {
        Toast.makeText(this.mContext, SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_image_version"), 0).show();
        if (this.mListener != null)
          this.mListener.onError(new BaiduException("current baidu hi not installed"));
        return;
      }
      // Raw data wins over a URI; a URI goes under the same linkUrl key that link shares use.
      if (paramShareContent.getImageData() != null)
        localIntent.putExtra("contentData", paramShareContent.getCompressedImageData());
      else if (paramShareContent.getImageUri() != null)
        localIntent.putExtra("linkUrl", paramShareContent.getImageUri().toString());
      // With neither image source the error is reported and no intent is sent.
      if ((paramShareContent.getImageUri() == null) && (paramShareContent.getImageData() == null))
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
    localIntent.putExtra("type", paramShareContent.getBaiduHiType());
    // Only remote URLs go as thumbUrl; local images travel as thumbData bytes.
    if ((paramShareContent.getImageUri() != null) && (Utils.isUrl(paramShareContent.getImageUri())))
      localIntent.putExtra("thumbUrl", paramShareContent.getImageUri().toString());
    if (paramArrayOfByte != null)
      localIntent.putExtra("thumbData", paramArrayOfByte);
    localIntent.putExtra("apiKey", this.clientId);
    // mContext must be an Activity; a failed cast is caught below and reported as a start failure.
    try
    {
      ((Activity)this.mContext).startActivityForResult(localIntent, this.mRequestCode);
      return;
    }
    catch (Exception localException)
    {
      if (this.mListener != null)
        this.mListener.onError(new BaiduException("start baidu hi failed"));
    }
  }

  // Uses the version code when present, otherwise the version name
  private boolean supportsImageShare()
  {
    PackageManager localPackageManager = this.mContext.getPackageManager();
    boolean bool = false;
    try
    {
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo("com.baidu.hi", 0);
      String str1 = localPackageInfo.versionName;
      if (localPackageInfo.versionCode > 0)
      {
        // Version code 67 or higher passes. Otherwise the name must be 3.9 or later: "3.10.2"
        // passes, "3.8" fails.
        if (localPackageInfo.versionCode >= 67)
          bool = true;
        return bool;
      }
      // Only a missing package is caught here; a name without two numeric parts throws to the
      // caller.
      String[] arrayOfString = str1.split("\\.");
      int j = Integer.parseInt(arrayOfString[0]);
      int k = Integer.parseInt(arrayOfString[1]);
      if ((j > 3) || ((j == 3) && (k >= 9)))
        bool = true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return bool;
  }

  // Uses the version code when present, otherwise the version name
  private boolean supportsUrlShare()
  {
    PackageManager localPackageManager = this.mContext.getPackageManager();
    boolean bool = false;
    try
    {
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo("com.baidu.hi", 0);
      String str1 = localPackageInfo.versionName;
      if (localPackageInfo.versionCode > 0)
      {
        // Version code 59 or higher passes; otherwise the name must be 4.3 or later, e.g. "4.10"
        // passes, "4.2" fails.
        if (localPackageInfo.versionCode >= 59)
          bool = true;
        return bool;
      }
      String[] arrayOfString = str1.split("\\.");
      int j = Integer.parseInt(arrayOfString[0]);
      int k = Integer.parseInt(arrayOfString[1]);
      if ((j > 4) || ((j == 4) && (k >= 3)))
        bool = true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return bool;
  }

  /**
   * Checks run in order: installed, URL-share version, then thumbnail. Existing thumbnail bytes
   * skip image preparation. The listener must be non-null.
   */
  void doShare(ShareContent paramShareContent, IBaiduListener paramIBaiduListener)
  {
    try
    {
      if (!isBaiduHiInstalled())
      {
        String str = SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_tip");
        Toast.makeText(this.mContext, str, 0).show();
        paramIBaiduListener.onError(new BaiduException("current baidu hi not installed"));
        return;
      }
      if (!supportsUrlShare())
      {
        Toast.makeText(this.mContext, SocialShareConfig.getInstance(this.mContext).getString("no_valid_baiduhi_version"), 0).show();
        paramIBaiduListener.onError(new BaiduException("current baidu hi not valid"));
        return;
      }
      if (paramShareContent.getThumbImage() == null)
      {
        prepareImage(paramShareContent);
        return;
      }
      sendIntent(paramShareContent, paramShareContent.getThumbImage());
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // Covers only synchronous paths; sendIntent catches its own launch failure.
      paramIBaiduListener.onError(new BaiduException("no baidu hi app installed"));
      return;
    }
    catch (Exception localException)
    {
      paramIBaiduListener.onError(new BaiduException(localException));
    }
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    if (Build.DEBUG)
    {
      Log.d("BaiduHiShareHandler", "requestCode = " + paramInt1 + " resultCode =" + paramInt2);
      if (paramIntent != null)
      {
        Log.d("BaiduHiShareHandler", String.valueOf(paramIntent.getStringExtra("errorMsg")));
        Log.d("BaiduHiShareHandler", String.valueOf(paramIntent.getIntExtra("errorCode", -1)));
      }
    }
    // Only this handler's request code counts. -1 (RESULT_OK) completes, 0 (RESULT_CANCELED)
    // cancels, 1 is an error; other codes give no callback. super always runs.
    if (paramInt1 == this.mRequestCode)
      if (paramInt2 == -1)
      {
        JSONObject localJSONObject = new JSONObject();
        try
        {
          localJSONObject.put("mediatype", MediaType.BAIDUHI.toString());
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
        if (this.mListener != null)
          this.mListener.onComplete(localJSONObject);
      }
      else if (paramInt2 == 0)
      {
        if (this.mListener != null)
          this.mListener.onCancel();
      }
      else if ((paramInt2 == 1) && (this.mListener != null))
      {
        String str = "share to Baidu hi failed";
        int i = -1;
        // Without a result intent the error uses code -1 and a fixed message.
        if (paramIntent != null)
        {
          str = paramIntent.getStringExtra("errorMsg");
          i = paramIntent.getIntExtra("errorCode", -1);
        }
        this.mListener.onError(new BaiduException(i, str));
      }
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * Link shares with a thumbnail URI use it as the image. A short_link value of 1 shortens the
   * link first, and doShare runs from the callback.
   */
  @Override
  public void share(ShareContent paramShareContent, IBaiduListener paramIBaiduListener, boolean paramBoolean)
  {
    this.mListener = paramIBaiduListener;
    this.mShareContent = paramShareContent;
    if ((this.mShareContent.getBaiduHiType() == 1) && (this.mShareContent.getThumbImageUri() != null))
    {
      this.mShareContent.setImageUri(this.mShareContent.getThumbImageUri());
      this.mShareContent.setShareContentType("url");
    }
    int i = SocialShareConfig.getInstance(this.mContext).getInt("short_link");
    boolean bool = false;
    if (i == 1)
      bool = true;
    if (bool)
    {
      SocialShareStatisticsManager.getInstance(this.mContext).getShortUrl(paramShareContent.getLinkUrl(), "YOUR_BAIDU_API_KEY", "share", paramShareContent.getStatisticDelegate().getAppId(), paramShareContent.getShareMediaType(), paramShareContent.getShareSource(), paramShareContent.getTheme(), paramShareContent.getCookie(), new BaiduHiShortLinkListener(this, paramShareContent.getLinkUrl(), paramShareContent, paramIBaiduListener));
      return;
    }
    doShare(paramShareContent, paramIBaiduListener);
  }

  /**
   * Sends the intent once a local image has loaded; a null or recycled bitmap is reported as an
   * error and nothing is sent.
   */
  class ShareImageLoadListener
    implements AsyncImageLoader.IAsyncImageLoaderListener
  {
    private ShareContent shareContent;

    public ShareImageLoadListener(ShareContent paramShareContent)
    {
      this.shareContent = paramShareContent;
    }

    @Override
    public void onComplete(Bitmap paramBitmap)
    {
      if ((paramBitmap != null) && (!paramBitmap.isRecycled()))
      {
        BaiduHiShareHandler.this.sendIntent(this.shareContent, BaiduHiShareHandler.this.compressBitmap(paramBitmap));
        return;
      }
      if (BaiduHiShareHandler.this.mListener != null)
        BaiduHiShareHandler.this.mListener.onError(new BaiduException("failed to load image uri "));
    }
  }
}
