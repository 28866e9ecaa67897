/*
 * Transparent web page that waits for a local notice_close_action_br broadcast carrying its own
 * pageid. The broadcast's ret string is parsed as JSON, wrapped as {error: 0, msg: ok, result:
 * {ret: ...}} and passed to the MessageListener callback of the router registered under the
 * callback code from the intent. The router is then removed and the page finishes. Back presses do
 * nothing.
 */
package com.baidu.universe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.duUniverse.R;
import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.webview.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the transparent activity for web page.
 */
public class SecondActivity4WebTransparent extends SecondActivity4WebOther {

    private View rootContent;

    /**
     * current callback code.
     */
    private int callbackCode;

    /**
     * current page id.
     */
    private String pageId;

    /**
     * current web background.
     */
    private View webBackground;

    /**
     * @param json json
     * @return return value
     */
    private String buildResultJson(JSONObject json) {
        // Returns an empty string if building the JSON throws.
        String js = "";
        try {
            JSONObject result = new JSONObject();
            result.put("error", 0);
            result.put("msg", "ok");
            result.put("result", json);
            js = result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * when page onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webBackground = findViewById(R.id.web_bg);
        rootContent = findViewById(R.id.rootcontentview);
        pageId = getIntent().getStringExtra("pageid");
        // The UrlRouter.CB.CODE extra must be a decimal integer string; parseInt throws for a
        // missing or non-numeric value and onCreate fails.
        callbackCode = Integer.parseInt(getIntent().getStringExtra("UrlRouter.CB.CODE"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("notice_close_action_br");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(resultReceiver, filter);
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(resultReceiver);
    }

    @Override
    public void onBackPressed() {
        // back is ignored; the page closes on the result broadcast
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideTitleBar();
        try {
            // findViewById returns null when the layout has no web_bg_half, and the resulting
            // exception is only logged.
            findViewById(R.id.web_bg_half).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied again on every resume, after hideTitleBar.
        webBackground.setBackgroundColor(Color.TRANSPARENT);
        rootContent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * get Result Receiver
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other page ids are ignored, so several such pages can wait at once.
            if (TextUtils.equals(pageId, intent.getStringExtra("pageid"))) {
                String result = intent.getStringExtra("ret");
                UrlRouter router = RouterRegistry.getInstance().getRouter(callbackCode);
                if (router != null) {
                    try {
                        if (router.callback != null) {
                            JSONObject ret = new JSONObject();
                            // A ret that is not a JSON object throws here; the exception is logged
                            // and no callback runs, but the router is still removed and the page
                            // still finishes.
                            ret.put("ret", new JSONObject(result));
                            if (router.callback instanceof MessageListener) {
                                ((MessageListener) router.callback).onMessage(buildResultJson(ret));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RouterRegistry.getInstance().removeRouter(router);
                finish();
            }
        }
    };

    /**
     * Sets no window flags before the content view is inflated.
     */
    @Override
    public void applyWindowFlags() {

    }

}
