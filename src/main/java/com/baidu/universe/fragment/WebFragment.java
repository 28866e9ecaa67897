/*
 * Hosts a JS-bridge web view and connects it to the host. onCreate builds the URL from the
 * arguments, and onCreateView loads it, so onCreate must run first. Navigations and page titles
 * are forwarded to the listener as URIs. Calls to the "unicaller" bridge handler are turned into
 * route URLs and sent through Router. File-chooser results from onActivityResult are delivered
 * back to the web view's pending upload callback.
 */
package com.baidu.universe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppConstants;
import com.baidu.universe.route.Router;
import com.baidu.universe.webview.AppSelfWebView;
import com.baidu.universe.webview.WebViewWrapper;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends BaseFragment
        implements AppSelfWebView.WebViewCallBack {

    private String url;
    private AppSelfWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        WebViewWrapper wrapper = view.findViewById(R.id.webviewwrapper);
        // The web view is the instance exposed by the wrapper in the layout, not one created here.
        webView = wrapper.webView;
        webView.setFragment(this);
        webView.setDefaultHandler(new DefaultHandler());

        // The bridge handler is registered before loadUrl, so scripts on the page can call it as
        // soon as the page runs.
        setupJsBridge();

        webView.setWebViewCallBack(this);
        webView.setBackgroundColor(0); // 设置背景色
        // url is still null when the fragment had no arguments.
        webView.loadUrl(url);
        return view;
    }

    @Override
    public boolean isBackHandled() {
        // Back first steps through web history. It returns false only on the first page, so the
        // host then handles back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (listener != null) {
            listener.onFragmentInteraction(Uri.parse("webview://overrideurl" + "?url=" + url));
        }
        // Returning false lets the WebView load the URL itself; the listener is only notified.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. On API 21+ the Uri[] callback receives the chosen data
        // string, or null when there is no data, and resultCode is not checked. Older versions use
        // the single-Uri callback and pass null unless the result is RESULT_OK.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 21) {
                ValueCallback<Uri[]> uploadMessage = webView.getUploadMessageLollipop();
                if (uploadMessage == null) {
                    return;
                }
                Uri[] results = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadMessage.onReceiveValue(results);
                // Clearing after delivery stops a later result from being sent to a callback that
                // has already been answered.
                webView.clearUploadMessageLollipop();
            } else {
                ValueCallback<Uri> uploadMessage = webView.getUploadMessageHoneycomb();
                if (uploadMessage == null) {
                    return;
                }
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();
                uploadMessage.onReceiveValue(result);
                webView.clearUploadMessageHoneycomb();
            }
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (listener != null) {
            listener.onFragmentInteraction(Uri.parse("title://web/rec" + "?title=" + title));
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public boolean hasCustomTitle() {
        return false;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Turns "unicaller" bridge calls into "module://action/ptl/?params" routes
    private void setupJsBridge() {
        webView.registerHandler("unicaller", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    // optString returns "" for a missing key, so absent fields leave empty
                    // segments in the URL instead of failing.
                    String ptl = object.optString("ptl");
                    String module = object.optString("module");
                    String action = object.optString("action");
                    JSONObject params = object.optJSONObject("params");
                    StringBuilder sb = new StringBuilder();
                    if (params != null) {
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            sb.append(key);
                            sb.append("=" + Uri.encode(params.getString(key)));
                            if (keys.hasNext()) {
                                sb.append("&");
                            }
                        }
                    }
                    String url = module + "://" +
                            action + "/" + ptl + "/?" + sb.toString();
                    // Routes only while the fragment has a context, r() returns false, and the
                    // activity is not finishing; otherwise the call is dropped and the JS callback
                    // is never answered.
                    if (getContext() != null && !r()) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        // The bridge callback is passed to Router so the routed action can reply
                        // to the page.
                        Router.from(getContext()).setAction("com.android.universe.RECEIVER")
                                .setMode("none").setCallback(function).route(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument "feedback" selects a fixed feedback-page URL. Any other value is
            // appended to AppConstants.getBaseUrl(); for example, "a/b" becomes the base URL
            // followed by "a/b".
            if (TextUtils.equals("feedback",
                    getArguments().getString("url"))) {
                url = "http://ufosdk.baidu.com/?m=Client&a=postViewNew&appid=YOUR_APP_ID&hasTitleBar=false" +
                        "&channelld=33274";
            } else {
                url = AppConstants.getBaseUrl() +
                        getArguments().getString("url");
            }
        }
    }
}
