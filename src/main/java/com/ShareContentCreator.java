package com;

import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloundsdk.social.statistics.StatisticsBean;

/**
 * Rebuilds ShareContent from a parcel; every read must follow exactly the order in which the
 * fields were written.
 */
public final class ShareContentCreator
  implements Parcelable.Creator
{
  public ShareContent readShareContent(Parcel paramParcel)
  {
    String str1 = paramParcel.readString();
    String str2 = paramParcel.readString();
    String str3 = paramParcel.readString();
    String str4 = paramParcel.readString();
    String str5 = paramParcel.readString();
    // This int is the WX media object type, applied further down.
    int i = paramParcel.readInt();
    String str6 = paramParcel.readString();
    String str7 = paramParcel.readString();
    Uri localUri1 = (Uri)paramParcel.readParcelable(Uri.class.getClassLoader());
    Location localLocation = (Location)paramParcel.readParcelable(Location.class.getClassLoader());
    Uri localUri2 = (Uri)paramParcel.readParcelable(Uri.class.getClassLoader());
    // Ints and a string interleave here: compress quality, content path, then QQ flag, QQ request,
    // QZone request and Baidu Hi type.
    int j = paramParcel.readInt();
    String str8 = paramParcel.readString();
    int k = paramParcel.readInt();
    int m = paramParcel.readInt();
    int n = paramParcel.readInt();
    int i1 = paramParcel.readInt();
    String str9 = paramParcel.readString();
    String str10 = paramParcel.readString();
    String str11 = paramParcel.readString();
    String str12 = paramParcel.readString();
    String str13 = paramParcel.readString();
    String str14 = paramParcel.readString();
    StatisticsBean localStatisticsBean = (StatisticsBean)paramParcel.readParcelable(StatisticsBean.class.getClassLoader());
    // Byte arrays are written as a length followed by the data; a length of 0 means none
    int i2 = paramParcel.readInt();
    byte[] arrayOfByte1;
    if (i2 != 0)
    {
      arrayOfByte1 = new byte[i2];
      paramParcel.readByteArray(arrayOfByte1);
    }
    else
    {
      arrayOfByte1 = null;
    }
    int i3 = paramParcel.readInt();
    byte[] arrayOfByte2;
    if (i3 != 0)
    {
      arrayOfByte2 = new byte[i3];
      paramParcel.readByteArray(arrayOfByte2);
    }
    else
    {
      arrayOfByte2 = null;
    }
    ShareContent localShareContent = new ShareContent(str1, str2, str3, localUri1);
    // The fifth string is passed first and the fourth second, the reverse of their read order.
    localShareContent.setEmailBody(str5, str4);
    localShareContent.setLocation(localLocation);
    localShareContent.setThumbImageUri(localUri2);
    localShareContent.setCompressDataQuality(j);
    localShareContent.setWXMediaContentPath(str8);
    localShareContent.setWXMediaObjectType(i);
    localShareContent.setWXMediaUrl(str6);
    localShareContent.setWXMediaLowBandUrl(str7);
    localShareContent.setQQFlagType(k);
    localShareContent.setQQRequestType(m);
    localShareContent.setQZoneRequestType(n);
    localShareContent.setBaiduHiType(i1);
    localShareContent.setLightAppId(str9);
    localShareContent.setBduss(str10);
    localShareContent.setAudioUrl(str11);
    localShareContent.setWXTimelineTitle(str12);
    localShareContent.setCookie(str13);
    localShareContent.setTheme(str14);
    // Setters run only for arrays actually read, so a zero length leaves the content without that
    // data.
    if (arrayOfByte1 != null)
      localShareContent.setWXMediaContent(arrayOfByte1);
    if (arrayOfByte2 != null)
      localShareContent.setThumbImage(arrayOfByte2);
    // The statistics bean is attached only after every other field is set.
    ShareContent.a(localShareContent, localStatisticsBean);
    return localShareContent;
  }

  /**
   * Backs newArray; returns an array of the given size filled with nulls.
   */
  public ShareContent[] newShareContentArray(int paramInt)
  {
    return new ShareContent[paramInt];
  }

  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return readShareContent(paramParcel);
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return newShareContentArray(paramInt);
  }
}
