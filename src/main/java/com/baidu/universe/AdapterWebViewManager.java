/*
 * Keeps one app-wide transparent web view that loads the H5 adapter page once and reloads it
 * whenever a login-state-change or reset-webview broadcast arrives. The web view and its receiver
 * are set up in the constructor, so the first getInstance call creates both.
 */
package com.baidu.universe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.baidu.universe.webview.AppSelfWebView;

public class AdapterWebViewManager extends Handler {

	private static AdapterWebViewManager instance;
	private static Context appContext;
	private boolean adapterLoaded = false;
	private AppSelfWebView webView;

	public synchronized static AdapterWebViewManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdapterWebViewManager(context);
		}
		return instance;
	}

	private AdapterWebViewManager(Context context) {
		// Keeps only the application context, so this static field holds no activity.
		appContext = context.getApplicationContext();
		initWebView();
	}

	private void initWebView() {
		webView = new AppSelfWebView(appContext);
		webView.setBackgroundColor(Color.TRANSPARENT);
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_state_change_action");
		filter.addAction("reset_webview_action");
		appContext.registerReceiver(loginReceiver, filter);
	}

	private void reloadWebView() {
		if (webView != null) {
			webView.reload();
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			reloadWebView();
		}

	};

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		}
	}

	public void loadAdapter() {
		// The flag is set even when webView is null, so a later call never retries the load.
		if (adapterLoaded == false) {
			if (webView != null) {
				webView.loadUrl(UrlConstants.getH5BaseUrl() + "adapter.html");
			}
			adapterLoaded = true;
		}
	}
}
