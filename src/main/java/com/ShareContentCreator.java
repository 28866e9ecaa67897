/*
 * Rebuilds ShareContent objects from a Parcel for the Parcelable machinery. Values are read in one
 * fixed sequence of strings, ints, parcelables and length-prefixed byte arrays. The writing side
 * must use exactly the same order and types, or every later value shifts. The values go through
 * the ShareContent constructor and setters, and the statistics bean is passed last, together with
 * the content, to ShareContent.a.
 */
package com;

import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloundsdk.social.statistics.StatisticsBean;

public final class ShareContentCreator
  implements Parcelable.Creator
{
  /**
   * The first three strings and the first URI go to the constructor; the fourth and fifth strings
   * feed setEmailBody, with the fifth passed first.
   */
  public ShareContent readShareContent(Parcel parcel)
  {
    String str1 = parcel.readString();
    String str2 = parcel.readString();
    String str3 = parcel.readString();
    String str4 = parcel.readString();
    String str5 = parcel.readString();
    int wxMediaObjectType = parcel.readInt();
    String wxMediaUrl = parcel.readString();
    String wxMediaLowBandUrl = parcel.readString();
    Uri localUri1 = parcel.readParcelable(Uri.class.getClassLoader());
    Location location = parcel.readParcelable(Location.class.getClassLoader());
    Uri thumbImageUri = parcel.readParcelable(Uri.class.getClassLoader());
    int compressDataQuality = parcel.readInt();
    String wxMediaContentPath = parcel.readString();
    int qqFlagType = parcel.readInt();
    int qqRequestType = parcel.readInt();
    int qzoneRequestType = parcel.readInt();
    int baiduHiType = parcel.readInt();
    String lightAppId = parcel.readString();
    String bduss = parcel.readString();
    String audioUrl = parcel.readString();
    String wxTimelineTitle = parcel.readString();
    String cookie = parcel.readString();
    String theme = parcel.readString();
    // Uses StatisticsBean's own class loader so that the bean's class can be resolved while
    // unparcelling.
    StatisticsBean statisticsBean = (StatisticsBean)parcel.readParcelable(StatisticsBean.class.getClassLoader());
    // Byte arrays are written as a length followed by the data; a length of 0 means none
    int wxMediaContentLength = parcel.readInt();
    byte[] wxMediaContent;
    // An empty array and a missing one both come back as null, and their setters are then skipped
    // below.
    if (wxMediaContentLength != 0)
    {
      wxMediaContent = new byte[wxMediaContentLength];
      parcel.readByteArray(wxMediaContent);
    }
    else
    {
      wxMediaContent = null;
    }
    int thumbImageLength = parcel.readInt();
    byte[] thumbImage;
    if (thumbImageLength != 0)
    {
      thumbImage = new byte[thumbImageLength];
      parcel.readByteArray(thumbImage);
    }
    else
    {
      thumbImage = null;
    }
    ShareContent shareContent = new ShareContent(str1, str2, str3, localUri1);
    shareContent.setEmailBody(str5, str4);
    shareContent.setLocation(location);
    shareContent.setThumbImageUri(thumbImageUri);
    shareContent.setCompressDataQuality(compressDataQuality);
    shareContent.setWXMediaContentPath(wxMediaContentPath);
    shareContent.setWXMediaObjectType(wxMediaObjectType);
    shareContent.setWXMediaUrl(wxMediaUrl);
    shareContent.setWXMediaLowBandUrl(wxMediaLowBandUrl);
    shareContent.setQQFlagType(qqFlagType);
    shareContent.setQQRequestType(qqRequestType);
    shareContent.setQZoneRequestType(qzoneRequestType);
    shareContent.setBaiduHiType(baiduHiType);
    shareContent.setLightAppId(lightAppId);
    shareContent.setBduss(bduss);
    shareContent.setAudioUrl(audioUrl);
    shareContent.setWXTimelineTitle(wxTimelineTitle);
    shareContent.setCookie(cookie);
    shareContent.setTheme(theme);
    if (wxMediaContent != null)
      shareContent.setWXMediaContent(wxMediaContent);
    if (thumbImage != null)
      shareContent.setThumbImage(thumbImage);
    ShareContent.a(shareContent, statisticsBean);
    return shareContent;
  }

  /**
   * Typed array for Parcelable.Creator.newArray; every entry starts as null.
   */
  public ShareContent[] newShareContentArray(int size)
  {
    return new ShareContent[size];
  }

  /**
   * Delegates so that the raw Creator interface returns a ShareContent.
   */
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return readShareContent(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newShareContentArray(size);
  }
}
