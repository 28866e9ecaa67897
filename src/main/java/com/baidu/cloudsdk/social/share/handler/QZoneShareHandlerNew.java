package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.util.log.LogUtils;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.common.bshare.imgloader.AsyncImageLoader;
import com.baidu.cloudsdk.common.bshare.imgloader.ImageManager;
import com.baidu.cloudsdk.common.util.GetTimgTask;
import com.baidu.cloudsdk.common.util.Utils;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.util.PackageUtils;
import com.baidu.cloudsdk.social.core.util.RequestCodeManager;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.ShortUrlListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QZoneShareHandlerNew implements ISocialShareHandler {
	private static final String TAG = QZoneShareHandlerNew.class
			.getSimpleName();

	/**
	 * Shared by all instances and keyed by the request code as a string. registerListener and
	 * unregisterListener synchronize on this map; clean empties it.
	 */
	private static Map listenerMap = new HashMap();

	/**
	 * Computed once at class load from the external storage root. buildShareUri writes the
	 * thumbnail bytes here before passing the file path to the scheme URI.
	 */
	private static final String imageCacheDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/baidu/.imagecache/";
	/**
	 * Static, so each share() call overwrites the code left by the previous one, whatever the
	 * instance. getLatestRequestListener treats the default 0 as "no share started yet".
	 */
	private static int requestCode;
	private Context context;
	private IBaiduListener listener;
	private ShareContent shareContent;
	private String appId;
	private String appName;

	/**
	 * Continues a share once a network image has been downloaded. If the download succeeds, it
	 * swaps the content's image Uri for the local cached file, so buildShareUri can resolve a real
	 * file path.
	 */
	class QZoneImageLoadListener implements AsyncImageLoader.IAsyncImageLoaderListener {
		private Uri imageUri;

		public QZoneImageLoadListener(Uri imageUri) {
			this.imageUri = imageUri;
		}

		@Override
		public void onComplete(Bitmap bitmap) {
			// On a null or recycled bitmap the original network Uri is kept. The share still goes
			// ahead below, so a failed download never blocks the launch.
			if (bitmap != null && !bitmap.isRecycled()) {
				// get the cached file, and update the imageUri
				Uri newUri = Uri.parse(ImageManager.getInstance().getCachedFilePath(imageUri));
				shareContent.setImageUri(newUri);
			}
			shareByScheme();
		}
	}

	/**
	 * Assigns the content to the given handler and returns the same object, so the call can be
	 * used inline.
	 */
	public static ShareContent setShareContent(QZoneShareHandlerNew handler,
			ShareContent content) {
		handler.shareContent = content;
		return content;
	}

	public QZoneShareHandlerNew(Context context, String appId, String appName) {
		this.context = context;
		this.appId = appId;
		this.appName = appName;
	}

	/**
	 * Builds the mqqapi scheme string; every text value except share_id is base64-encoded through
	 * Utils. Title is cut to 40 characters and description to 80 with no ellipsis, so a
	 * 50-character title keeps its first 40.
	 */
	private String buildShareUri(ShareContent content) {
		String title = content.getTitle();
		String desc = content.getContent();
		String url = content.getLinkUrl();
		Uri imageUri = content.getImageUri();
		String audioUrl = content.getAudioUrl();
		byte[] thumbImage = content.getThumbImage();
		StringBuilder builder = new StringBuilder();
		builder.append("mqqapi://share/to_qzone?src_type=app&version=1&file_type=news");

		if (!TextUtils.isEmpty(title)) {
			if (title.length() > 40) {
				title = title.substring(0, 40);
			}
			builder.append("&title=").append(Utils.base64Encode(title));
		}

		if (!TextUtils.isEmpty(desc)) {
			if (desc.length() > 80) {
				desc = desc.substring(0, 80);
			}
			builder.append("&description=").append(Utils.base64Encode(desc));
		}

		// request type 2: audio share
		if (content.getQZoneRequestType() == 2) {
			if (!TextUtils.isEmpty(audioUrl)) {
				builder.append("&url=").append(Utils.base64Encode(audioUrl));
			}
		} else {
			if (!TextUtils.isEmpty(url))
				builder.append("&url=").append(Utils.base64Encode(url));
		}

		if (content.getQZoneRequestType() == 2) {
			if (imageUri != null) {
				builder.append("&image_url=").append(
						Utils.base64Encode(imageUri.toString()));
			}
		} else {
			// Thumbnail bytes win over the image Uri. They are written to one fixed file name, so
			// each share overwrites the previous temp image. The path is added only if the file
			// exists after saving.
			if (thumbImage != null) {
				// 本地缓存图片
				String path = imageCacheDir + Utils.md5("QQtemp") + ".png";
				Utils.saveImagetoPath(thumbImage, path);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					builder.append("&image_url=").append(
							Utils.base64Encode(path));
					builder.append("&file_data=").append(
							Utils.base64Encode(path));
				}
			} else if (imageUri != null) {
				// 本地图片
				String path = Utils.getRealPathFromUri((Activity) context,
						imageUri);
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					builder.append("&image_url=").append(
							Utils.base64Encode(path));
					builder.append("&file_data=").append(
							Utils.base64Encode(path));
				}
			}
		}

		if (!TextUtils.isEmpty(appName)) {
			String name = appName;
			int appNameLimit = 20;
			// Names longer than 20 characters keep their first 20 plus "...", so a 25-character
			// name becomes 23 characters.
			if (name.length() > appNameLimit)
				name = name.substring(0, appNameLimit) + "...";
			builder.append("&app_name=").append(Utils.base64Encode(name));
		}
		builder.append("&share_id=").append(appId); 
		builder.append("&req_type=").append(Utils.base64Encode(String.valueOf(content.getQQRequestType())));
		
		builder.append("&cflag=").append(Utils.base64Encode(String.valueOf(content.getQZoneRequestType())));
				

		String ret = builder.toString();
		LogUtils.debug(TAG, "shareQQ: data = " + ret);
		return ret;
	}

	/**
	 * Local or absent images launch at once. A network image with request type 2 also launches at
	 * once, because its URL goes straight into image_url, and the content type is set to "audio"
	 * only after the launch. For other types the launch waits for the download callback.
	 */
	private void prepareImageShare(ShareContent content,
			IBaiduListener listener) {

		Uri imageUri = content.getImageUri();
		// 网络图片，要下载后才能分享
		if (Utils.isUrl(imageUri)) {
			if (content.getQZoneRequestType() == 2) {
				shareByScheme();
				shareContent.setShareContentType("audio");
			} else {
				// begin the download of the image
				// in timg mode, load the image through the timg uri

				if (SocialShareConfig.getInstance(context).getInt(
						"timg") == 1) {
					String timgImageUriString = GetTimgTask
							.getTimgString(imageUri.toString());
					imageUri = Uri.parse(timgImageUriString);
				}

				ImageManager.getInstance().loadImage(context, imageUri,
						new QZoneImageLoadListener(imageUri));

				// 兼容处理
				if (content.getQQRequestType() == 5) {
					shareContent.setShareContentType("image");
				}
			}
		} else {
			shareByScheme();
		}

	}

	public static void startImageShare(QZoneShareHandlerNew handler,
			ShareContent content, IBaiduListener listener) {
		handler.prepareImageShare(content, listener);
	}

	/**
	 * Uses the ticket as a config key for the toast text and puts it in the error message passed
	 * to the listener.
	 */
	private void notifyLaunchFailed(String ticket, IBaiduListener listener) {
		SocialShareConfig config = SocialShareConfig.getInstance(context);
		String tips = config.getString(ticket);
		Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
		if (listener != null) {
			listener.onError(new BaiduException(
					"start local app for share failed, errcode: " + ticket));
		}
	}

	/**
	 * Reads the installed QQ versionName and compares its first two dot-separated numbers. "4.5.2"
	 * gives false, while "4.6.0" and "5.0" give true. A missing package or a non-numeric part also
	 * gives false.
	 */
	private boolean checkQQVersion() {
		PackageManager pm = context.getPackageManager();
		try {
			// 获取QQ信息
			PackageInfo info = pm.getPackageInfo("com.tencent.mobileqq", 0);
			String version = info.versionName;
			// QQ 4.6以上版本才开始支持分享到QQ
			String[] versions = version.split("\\.");
			int v1 = Integer.parseInt(versions[0]);
			int v2 = Integer.parseInt(versions[1]);
			if (v1 > 4 || (v1 == 4 && v2 >= 6)) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
			// QQ not installed or version not parsable: treated as unsupported
		}

		return false;
	}

	public static boolean isQQVersionSupported(QZoneShareHandlerNew handler) {
		return handler.checkQQVersion();
	}

	public static Context getContext(QZoneShareHandlerNew handler) {
		return handler.context;
	}

	/**
	 * Builds the browser fallback URL. Unlike the scheme, an overlong title or description gets
	 * "..." after the cut, so a 50-character title becomes 43 characters. A network image goes in
	 * imageUrl and any other Uri in imageLocalUrl.
	 */
	private String buildWebUrl(ShareContent content) {
		String title = content.getTitle();
		if (!TextUtils.isEmpty(title) && title.length() > 40) {
			title = title.substring(0, 40) + "...";
		}

		String desc = content.getContent();
		if (!TextUtils.isEmpty(desc) && desc.length() > 80) {
			desc = desc.substring(0, 80) + "...";
		}

		Uri imgUri = content.getImageUri();

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("summary", desc);
		bundle.putString("targetUrl", content.getLinkUrl());
		if (imgUri != null) {
			if (Utils.isUrl(imgUri)) {
				bundle.putString("imageUrl", imgUri.toString());
			} else {
				bundle.putString("imageLocalUrl", imgUri.toString());
			}
		}

		bundle.putString("appName", appName);
		bundle.putString("site", appName);
		bundle.putString("action", "shareToQQ");
		bundle.putString("appId", appId);
		bundle.putInt("type", content.getQZoneRequestType());

		// device info
		bundle.putString("sdkp", "a");
		bundle.putString("sdkv", "2.0");
		bundle.putString("status_os", Build.VERSION.RELEASE);
		bundle.putString("status_machine", Build.MODEL);

		String queryString = Utils.getQueryString(bundle);
		// Turns form-style "+" for spaces into "%20" in the query string.
		queryString = queryString.replace("+", "%20");
		String url = "http://openmobile.qq.com/api/check2?page=qzshare.html&loginpage=loginindex.html&logintype=qzone&"
				+ queryString;
		return url;
	}

	/**
	 * Reads the shareContent and listener fields, so share() must have set them before this runs.
	 */
	private void shareByScheme() {

		// request type 5: image share
		if (shareContent.getQZoneRequestType() == 5
				&& shareContent.getImageUri() == null) {
			listener.onError(new BaiduException(
					"QZoneRequestType is image but no ImageUri set"));
			shareContent.setShareContentType("image");
			return;
		}
		String data = buildShareUri(shareContent);

		Bundle params = new Bundle();
		params.putString("scheme", data);
		params.putString("appid", appId);

		// open qzone
		Uri uri = Uri.parse(data);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		intent.putExtra("key_request_code", requestCode);
		intent.putExtra("key_action", "action_share_qq");
		intent.putExtra("key_params", params);
		intent.putExtra("pkg_name", PackageUtils.getGPTHostPackageName(context));

		// The listener is registered only after startActivity returns. Any exception from the
		// launch, such as no handling activity, switches to the browser path instead.
		try {
			((Activity) context).startActivity(intent);
			String reqCode = String.valueOf(requestCode);
			registerListener(reqCode, listener);
		} catch (Exception e) {
			shareByBrowser(shareContent, listener);
		}
	}

	/**
	 * With default_bdbrowser set to 1, the intent is pinned to an explicit browser component;
	 * otherwise the system picks a handler. On success it registers the instance's listener field;
	 * on failure it reports to the listener parameter.
	 */
	private void shareByBrowser(ShareContent content, IBaiduListener listener) {
		String url = buildWebUrl(content);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.putExtra("from", "baidusocialshare");
		int chromeVersion = SocialShareConfig.getInstance(context)
				.getInt("default_bdbrowser");
		if (chromeVersion == 1) {
			intent.setClassName("com.baidu.browser.apps",
					"com.baidu.browser.framework.BdBrowserActivity");
		}
		try {
			((Activity) context).startActivity(intent);
			String reqCode = String.valueOf(requestCode);
			registerListener(reqCode, this.listener);
		} catch (Exception e) {
			notifyLaunchFailed("no_valid_mobileqq_tip", listener);
		}
	}

	public static void startBrowserShare(QZoneShareHandlerNew handler,
			ShareContent content, IBaiduListener listener) {
		handler.shareByBrowser(content, listener);
	}

	public static void clean() {
		if (listenerMap != null) {
			listenerMap.clear();
		}
	}

	/**
	 * Removes the entry as it returns it, so a second call for the same request code returns null.
	 */
	protected static IBaiduListener getLatestRequestListener() {
		if (requestCode != 0) {
			return unregisterListener(String.valueOf(requestCode));
		}
		return null;
	}

	public static void registerListener(String requestCode,
			IBaiduListener listener) {
		LogUtils.debug(TAG,
				"Register the listener with requestCode " + requestCode);
		synchronized (listenerMap) {
			listenerMap.put(requestCode, listener);
		}
	}

	/**
	 * Returns the listener and removes it from the map; returns null when nothing is registered
	 * under that code.
	 */
	public static IBaiduListener unregisterListener(String requestCode) {
		LogUtils.debug(TAG,
				"Unregister the listener with requestCode " + requestCode);
		synchronized (listenerMap) {
			IBaiduListener listener = (IBaiduListener) listenerMap
					.get(requestCode);
			if (listener != null) {
				listenerMap.remove(requestCode);
				return listener;
			}
		}
		return null;
	}

	/**
	 * Order: save image data, store the fields, take a new request code, show the waiting toast,
	 * then start the share. The fields and code must be set first, because shareByScheme and the
	 * callbacks read them.
	 */
	@Override
	public void share(ShareContent shareContent, final IBaiduListener listener,
			boolean isStrictMode) {

		shareContent.saveImageDataIfNecessary();

		this.listener = listener;
		this.shareContent = shareContent;
		requestCode = RequestCodeManager.nextCode(MediaType.QZONE.toString());
		String tips = SocialShareConfig.getInstance(context).getString(
				"pls_waiting");
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();

		// text share (request type 0): use the thumb image as the image
		if (this.shareContent.getQZoneRequestType() == 0
				&& this.shareContent.getThumbImageUri() != null) {
			shareContent.setImageUri(this.shareContent.getThumbImageUri());
		}

		boolean needShortLink = (SocialShareConfig.getInstance(context)
				.getInt("short_link") == 1);

		if (needShortLink) {
			SocialShareStatisticsManager
					.getInstance(context)
					.getShortUrl(
							shareContent.getLinkUrl(),
							"YOUR_SHORT_URL_API_KEY",
							"share",
							shareContent.getStatisticDelegate().getAppId(),
							shareContent.getShareMediaType(),
							shareContent.getShareSource(),
							shareContent.getTheme(),
							shareContent.getCookie(),
							new ShortUrlListener(this, shareContent
									.getLinkUrl(), shareContent, listener));
		} else {
			// Only exceptions thrown synchronously are reported here; failures inside the
			// asynchronous image callback are not caught by this block.
			try {
				prepareImageShare(shareContent, listener);
				this.shareContent = shareContent;
			} catch (Exception e) {
				listener.onError(new BaiduException(
						"shareToMobileQQ function failed, unexpected error encounted!",
						e));
			}
		}
	}
}
