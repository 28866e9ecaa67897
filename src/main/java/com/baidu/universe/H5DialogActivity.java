/*
 * Loads the page path from the "url" extra, appended to UrlConstants' H5 base, into a transparent
 * AppSelfWebView and then waits for the popdown broadcast. When it arrives, popDownReceiver copies
 * op and ret, adds the code taken from the opener's intent, broadcasts them on the SCAN action and
 * finishes. onDestroy unregisters the receiver and destroys the web view.
 */
package com.baidu.universe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.duUniverse.R;
import com.baidu.universe.webview.AppSelfWebView;

/**
 * Shows an H5 page (the "url" extra, relative to the H5 base) as a dialog over the current
 * screen. The page closes it with the ui "popdown" action, whose op and ret go back to the page
 * that opened it.
 */
public class H5DialogActivity extends BaseActivity {

    private AppSelfWebView webView;

    /**
     * the caller's UrlRouter.CB.CODE
     */
    private int callbackCode;

    /**
     * ui "popdown": answers the caller through JSBridgeRouterCBManager and closes the dialog.
     */
    private BroadcastReceiver popDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent result = new Intent("com.baidu.universe.dialog.android.SCAN");
            // Limits the answer to receivers inside this app.
            result.setPackage(getPackageName());
            result.putExtra("op", intent.getStringExtra("op"));
            result.putExtra("ret", intent.getStringExtra("ret"));
            result.putExtra("UrlRouter.CB.CODE", callbackCode);
            sendBroadcast(result);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_dialog);
        // -1 when the opener sent no code; the value is sent back unchanged either way.
        callbackCode = getIntent().getIntExtra("UrlRouter.CB.CODE", -1);
        webView = findViewById(R.id.h5_dialog_web);
        // the page draws the dialog; the dimmed window shows around it
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(UrlConstants.getH5BaseUrl() + getIntent().getStringExtra("url"));
        registerReceiver(popDownReceiver, new IntentFilter("pop_down_action_4_h5_dialog"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(popDownReceiver);
        webView.destroy();
    }
}
