/*
 * Connects the JavaScript bridge to the native share UI for one Activity. doShare gets a
 * data-exchange listener from the overridable onFetchShareListener hook. It then passes that
 * listener and the parsed content to SocialShareHelper.shareToBaiduSDKUI, which builds and shows
 * the share.
 */
package com.baidu.cloudsdk.social.share.open;

import android.app.Activity;

import com.ShareFetchListener;
import com.baidu.cloudsdk.common.util.Validator;

public class ShareJSDispatcher extends ShareJavaScriptInterface implements INoProGuard {
	
	private Activity activity;

	public ShareJSDispatcher(Activity context, IShareJsListener listener) {
		super(listener);
		Validator.notNull(context,"Context should not be NULL.");
		this.activity = context;
	}

	// Static accessor for the dispatcher's activity.
	public static Activity getActivity(ShareJSDispatcher dispatcher) {
		return dispatcher.activity;
	}
	
	@Override
	public void doShare(BaiduShareContent share) {
		Validator.notNull(share,"Share Content is NULL.");
		WebSocialShareDataExchangeListener shareListener = onFetchShareListener(share);
		Validator.notNull(shareListener, "Listener is null！");
		// isSystemShareFirst is always passed as true from here.
		SocialShareHelper.shareToBaiduSDKUI(activity,true, shareListener, share);
	}

	/**
	 * Subclasses may override this to supply their own listener. The default wraps this dispatcher
	 * in a ShareFetchListener, which can reach the activity through getActivity.
	 */
	protected WebSocialShareDataExchangeListener onFetchShareListener(BaiduShareContent share) {
		ShareFetchListener listener = new ShareFetchListener(this);
		return listener;
	}
}
