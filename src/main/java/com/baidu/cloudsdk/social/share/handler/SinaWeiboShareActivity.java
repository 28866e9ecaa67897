/*
 * A transparent full-screen activity that takes a ShareContent from its launching intent, sends it
 * to Weibo through WbShareHandler and passes the outcome to a static IBaiduListener. setListener
 * must be called before the activity starts. If the extra is missing, the activity finishes
 * without sharing. The Weibo result comes back through onNewIntent, and doResultIntent turns it
 * into one of the three callbacks. Each callback finishes the activity and then notifies the
 * listener.
 */
package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.FinishClickListener;

import java.util.ArrayList;

public class SinaWeiboShareActivity extends Activity implements WbShareCallback {
	public static final String KEY_SHARE_CONTENT = "key_share_content";
	private static final String className = "com.baidu.cloudsdk.social.share.handler.SinaWeiboShareActivity";
	private WbShareHandler weiboShareHandler;
	/**
	 * Static, so the last setListener call applies to every instance. It is not cleared after a
	 * callback fires.
	 */
	private static IBaiduListener listener;

	private ShareContent shareContent;

	/**
	 * The message always carries all three parts, even when the content has no text or images to
	 * fill them.
	 */
	private void shareToWeibo(ShareContent content) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = buildTextObject(content);
		weiboMessage.imageObject = buildImageObject(content);
		weiboMessage.multiImageObject = buildMultiImageObject(content);
		weiboShareHandler.shareMessage(weiboMessage, false);
	}

	private TextObject buildTextObject(ShareContent content) {
		TextObject object = new TextObject();
		object.text = content.getContent();
		object.title = content.getTitle();
		object.actionUrl = content.getLinkUrl();
		return object;
	}

	/**
	 * The thumbnail is set only when byte data exists, and the full image only when getImageData
	 * returns something.
	 */
	private ImageObject buildImageObject(ShareContent content) {
		ImageObject object = new ImageObject();

		if (content.getThumbImage() != null) {
			byte[] buff = content.getThumbImage();
			object.setThumbImage(BitmapFactory.decodeByteArray(buff, 0,
					buff.length));
		}

		if (content.getImageData() != null) {
			object.setImageObject(content.getImageData());
		}

		return object;
	}

	/**
	 * The thumbnail Uri goes before the image Uri; with neither set, the list is empty.
	 */
	private MultiImageObject buildMultiImageObject(ShareContent content) {
		MultiImageObject object = new MultiImageObject();
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		if (content.getThumbImageUri() != null) {
			imageList.add(content.getThumbImageUri());
		}

		if (content.getImageUri() != null) {
			imageList.add(content.getImageUri());
		}

		object.setImageList(imageList);
		return object;

	}

	public static synchronized void setListener(IBaiduListener listener) {
		SinaWeiboShareActivity.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View maskView = new View(this);
		maskView.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		maskView.setLayoutParams(layoutParams);
		// The mask covers the whole window and takes clicks, which go to a listener built with
		// this activity.
		maskView.setOnClickListener(new FinishClickListener(this));
		setContentView(maskView);

		shareContent = getIntent().getParcelableExtra(
				KEY_SHARE_CONTENT);

		if (shareContent == null) {
			finish();
			return;
		}

		// The app is registered before shareToWeibo sends anything.
		weiboShareHandler = new WbShareHandler(this);
		weiboShareHandler.registerApp();

		weiboShareHandler.setProgressColor(-13388315);

		shareToWeibo(shareContent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo returns its result as a new intent to this activity, and doResultIntent routes it
		// to the callbacks below.
		weiboShareHandler.doResultIntent(intent, this);
	}

	@Override
	public void onWbShareFail() {
		finish();
		if (listener != null) {
			// Failure reaches the listener as a BaiduException whose message is a fixed
			// Chinese-language text.
			listener.onError(new BaiduException("分享失败"));
		}
	}

	@Override
	public void onWbShareCancel() {
		finish();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onWbShareSuccess() {
		finish();
		if (listener != null) {
			listener.onComplete();
		}
	}
}
