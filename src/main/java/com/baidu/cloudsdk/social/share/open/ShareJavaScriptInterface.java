/*
 * Base for the object that WebView JavaScript reaches under the name in JAVASCRIPT_INTERFACE_NAME.
 * A page calls callShare with a JSON share description. A request that parses is handed to a task
 * posted on the main looper. A parse failure is sent back by running the page's named callback
 * through IShareJsListener.loadUrl. Subclasses decide how to share in doShare.
 */
package com.baidu.cloudsdk.social.share.open;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ShareJsDispatchTask;
import com.baidu.android.common.logger.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareJavaScriptInterface implements INoProGuard {

	public static final String JAVASCRIPT_INTERFACE_NAME = "BaiduShare";
	public interface IShareJsListener{
		void loadUrl(String url);
	}

	private final IShareJsListener listener;

	public ShareJavaScriptInterface(IShareJsListener listener){
		this.listener = listener;
	}
	
	@JavascriptInterface
	public void callShare(String jsonData,String jsAuth, String callback){
		// An empty or null jsonData does nothing, and the callback is not run.
		if(!TextUtils.isEmpty(jsonData)){
			try {
				BaiduShareContent share = new BaiduShareContent();
				share.parseJsonData(jsonData);
				// Tags the request as coming from the web bridge. An absent source becomes the
				// empty string from optString, giving just "webjs_".
				share.setSource("webjs_"+share.getSource());
				// Bridge methods run on a WebView background thread, so the share is posted to the
				// main looper, where UI can be shown.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new ShareJsDispatchTask(this, share));
			} catch (JSONException e) {
				e.printStackTrace();
				// The error message is quoted as a JavaScript string literal, so a message
				// containing quotes still gives a valid call argument.
				notifyCallback(callback, JSONObject.quote(e.getMessage()));				
			}
		}
	}

	public abstract void doShare(BaiduShareContent share);

	/**
	 * For callback "onDone" and result "\"err\"", this loads javascript:onDone("err");. When no
	 * listener is set, the call is only logged.
	 */
	public void notifyCallback(String callback, String result) {
		String callbackJS = "javascript:" + callback + "(" + result + ");";
		DebugLog.log("ShareJavaScriptInterface", "share result:" + callbackJS);
		if(this.listener != null){
			this.listener.loadUrl(callbackJS);
		}
	}
}
