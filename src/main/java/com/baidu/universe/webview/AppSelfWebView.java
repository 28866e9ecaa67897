/*
 * A WebView subclass that, at construction, installs its own chrome client, page client, settings,
 * download listener and a JavaScript bridge, and keeps per-page state in fields that all of those
 * callbacks share. A load runs from loadUrl or reload into onPageStarted, which resets the page
 * check and records currentUrl. onLoadResource, onPageCommitVisible or onPageFinished then post
 * pageCheckRunnable after 100 ms, and that runnable tells the OnPageFinishedListener unless a load
 * error was flagged. Errors, and titles that look like error pages, both go through
 * onReceivedError, which hands the failure to the wrapper and hides the view. Bridge calls from
 * the page become route URLs, are dispatched natively, and are answered through the page's
 * uniJsNativeCallBack on the main thread.
 */
package com.baidu.universe.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.universe.component.CommonDialog;
import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSelfWebView extends FixedWebView {
    /**
     * Single-Uri upload callback saved by the openFileChooser overloads; the host reads it through
     * getUploadMessageHoneycomb when its result for request code 1 arrives, then calls
     * clearUploadMessage.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri upload callback saved by onShowFileChooser; read through getUploadMessageLollipop
     * and cleared with clearUploadMessageLollipop.
     */
    private ValueCallback<Uri[]> uploadMessageLollipopValue;
    /**
     * Set only when a constructor receives an Activity, or through setActivity. While it is null,
     * geolocation is denied, SSL errors are cancelled and form resubmission is refused without a
     * dialog.
     */
    protected Activity activity;
    /**
     * Application context stored by initSelf; syncCookies passes it to
     * CookieSyncManager.createInstance.
     */
    protected Context context = null;
    protected Fragment fragment;
    /**
     * Keeps pageCheckRunnable from being posted more than once per page by onLoadResource and
     * onPageFinished; onPageStarted sets it back to false.
     */
    protected boolean pageCheckScheduled = false;
    /**
     * URL that was showing just before the latest loadUrl call.
     */
    protected String previousUrl = null;
    protected WebChromeClient chromeClient;
    protected WebViewClient webViewClient;
    private boolean sslErrorShown = false;
    /**
     * Optional host UI for the loading and error states; every use checks it for null.
     */
    protected WebViewWrapper wrapper;
    /**
     * Last URL starting with "http" (any case) seen by onPageStarted; it is updated only while a
     * webViewCallBack is set.
     */
    private String lastHttpUrl;
    /**
     * Main-looper handler. Bridge calls arrive off the UI thread, so both routing and JavaScript
     * replies are posted here.
     */
    private Handler handler;
    /** 当前加载页面的URL */
    private String currentUrl;
    /**
     * Set by onReceivedError and cleared by loadUrl and reload. While it is true, onLoadResource
     * leaves the error view alone, and the page check skips the finished notification unless a
     * goBack is pending.
     */
    protected boolean loadError = false;
    /**
     * Kept so that a second SSL error arriving while this dialog is showing is cancelled instead
     * of opening another dialog.
     */
    private CommonDialog sslErrorDialog;
    /**
     * A non-null value means a resubmission dialog is open; both messages are cleared together
     * once one of them is sent.
     */
    private Message dontResendMessage;
    private Message resendMessage;
    private boolean resubmitPending = false;

    private boolean autoScrollEnabled = true;

    /**
     * Each constructor passes the application context to super and keeps the original context only
     * when it is an Activity, so dialogs and startActivityForResult still have a window-bound
     * host.
     */
    public AppSelfWebView(Context context) {
        super(context.getApplicationContext());
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initSelf(context.getApplicationContext());
    }

    public AppSelfWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initSelf(context.getApplicationContext());
    }

    public AppSelfWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initSelf(context.getApplicationContext());
    }

    /**
     * Asks whether to re-post form data. If a dialog is already pending, the new request is
     * declined at once by sending dontResend. Otherwise OK sends resend, while Cancel or dismissal
     * sends dontResend. Each path clears both stored messages, so only one message goes out per
     * dialog and the next resubmission can show a fresh one.
     */
    private void showResubmitDialog(final WebView view, final Message dontResend, final Message resend) {
        if (dontResendMessage != null) {
            dontResend.sendToTarget();
            return;
        }

        dontResendMessage = dontResend;
        resendMessage = resend;

        new CommonDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(WebViewResources.StringResources.browserFrameFormResubmitMessage)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (resendMessage != null) {
                                    resendMessage.sendToTarget();
                                    resendMessage = null;
                                    dontResendMessage = null;
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (dontResendMessage != null) {
                            dontResendMessage.sendToTarget();
                            resendMessage = null;
                            dontResendMessage = null;
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {


            public void onCancel(DialogInterface dialog) {
                if (dontResendMessage != null) {
                    dontResendMessage.sendToTarget();
                    resendMessage = null;
                    dontResendMessage = null;
                }
            }
        }).show();
    }

    /**
     * Runs only for non-empty URLs that contain the host substring, and only below API 21, where
     * CookieSyncManager must be told to sync; on newer platforms it does nothing.
     */
    private void syncCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(".webhost.example")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(context).sync();
                }
            }
        }
    }

    private void addJsBridge() {
        Object object = new Object() {
            /**
             * Js调用
             */
            public void handleBridgeCall(String params, final MessageListener listener) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String ptl = jsonObject.optString("ptl");
                    final String module = jsonObject.optString("module");
                    final String action = jsonObject.optString("action");
                    JSONObject paramsObj = jsonObject.getJSONObject("params");

                    paramsObj.put("cph", getHost());
                    String url = module + "://" + action + "/" + ptl + "/?" + paramsObj.toString();

                    // With no context the call returns quietly, and the listener is never
                    // answered.
                    if (getContext() == null) {
                        return;
                    }

                    // A router/conf call goes to webViewCallBack.dispatchRoute on the main thread
                    // instead of UrlRouter, but only when a callback is set. The null check
                    // repeats inside the runnable because the callback may be cleared before the
                    // post runs.
                    if (TextUtils.equals(action, "conf") && TextUtils.equals(module, "router")) {
                        if (webViewCallBack != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webViewCallBack != null) {
                                        webViewCallBack.dispatchRoute(listener, paramsObj, module, action, ptl);
                                    }
                                }
                            });
                            return;
                        }
                    }

                    // Every other call is routed as a URL to a receiver action, with the listener
                    // as callback. If navigation fails, the listener gets error -2 and the router
                    // is dropped from the registry.
                    UrlRouter router = UrlRouter.create(getContext());
                    boolean navigated = router.setAction("com.android.universe.RECEIVER")
                            .setTarget("none")
                            .setCallback(listener)
                            .navigateToUrl(url);
                    if (!navigated) {
                        if (router.callback instanceof MessageListener) {
                            ((MessageListener) router.callback).onMessage(new JSONObject("{error:'-2',msg:'service not found',result:''}").toString());
                            RouterRegistry.getInstance().removeRouter(router);
                        }
                    }
                } catch (JSONException e) {
                    // The reply is built from a fixed JSON literal; if even that fails to parse,
                    // the nested catch falls back to an error -3 reply.
                    e.printStackTrace();
                    try {
                        listener.onMessage(new JSONObject("{error:'-1',msg:'param error',result:''}").toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        try {
                            listener.onMessage(new JSONObject("{error:'-3',msg:'unknow error',result:''}").toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }

            // Entry point from page script. The native result is JSON-quoted into a JavaScript
            // string literal and passed with callBackId to the page's uniJsNativeCallBack, posted
            // to the main thread because evaluateJavascript must run there.
            @JavascriptInterface
            @Keep
            public void callHandler(String params, final String callBackId) {
                handleBridgeCall(params, new MessageListener() {
                    @Override
                    public void onMessage(String result) {
                        String compatibleJs = JSONObject.quote(result);
                        final String jsUrl = "javascript:uniJsNativeCallBack('" + callBackId + "', " + compatibleJs + ")";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(jsUrl, null);
                            }
                        });
                    }
                });
            }
        };
        addJavascriptInterface(object, "UniJsBridge");
    }

    private void initWebSettings() {
        WebSettingsConfigurator.getInstance().configure(this.getContext(), getSettings());
    }

    /**
     * Sums the UTF-16 code units of the current page's host. The hex round trip returns each
     * char's own value, so for host "ab" the sum is 97 + 98 = 195 and the result is "195h". It
     * returns "" when currentUrl is empty or has no host.
     */
    private String getHost() {
        String url = currentUrl;
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        int tempNum = 0;
        for (int i = 0; i < host.length(); ++i) {
            tempNum += Integer.parseInt(Integer.toHexString(host.charAt(i)), 16);
        }

        return tempNum + "h";
    }

    /**
     * The client is also stored in chromeClient so that onReceivedError can push an empty title
     * through it.
     */
    private void initChromeClient() {
        SafeChromeClient safeChromeClient = new SafeChromeClient(this) {

            @Override
            public void onCloseWindow(WebView window) {
                // A page's window.close() finishes the hosting activity, if there is one.
                if(activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onExceededDatabaseQuota(final String url, final String databaseIdentifier,
                                                final long currentQuota, final long estimatedSize, final long totalUsedQuota,
                                                final WebStorage.QuotaUpdater quotaUpdater) {
                WebSettingsConfigurator.getInstance().onExceededDatabaseQuota(AppSelfWebView.this, url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            }

            // Without an activity the origin is denied and the answer is not retained. With one, a
            // non-cancelable dialog grants on OK and denies on Cancel, again with retain false, so
            // the question comes back on the next request.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                if (activity == null) {
                    callback.invoke(origin, false, false);
                } else {
                    DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                        }
                    };
                    new CommonDialog.Builder(activity).setMessage(origin + " 请求获取您的位置信息")
                            .setPositiveButton(android.R.string.ok, answer)
                            .setNegativeButton(android.R.string.cancel, answer)
                            .setCancelable(false)
                            .create()
                            .show();
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webViewCallBack != null) {
                    webViewCallBack.onProgressUpdate(newProgress);
                }
                // Progress of 95 or more counts as loaded enough to hide the wrapper's loading
                // state.
                if (newProgress >= 95) {
                    if (wrapper != null) {
                        wrapper.hideLoading();
                    }
                }
                // The cookie sync runs only when the reported progress is exactly 95.
                if (newProgress == 95) {
                    // Catch unexpected errors when accessing
                    // CookieSyncManager
                    try {
                        CookieSyncManager.getInstance().sync();
                    } catch (final Throwable e) {
                    }
                }
            }

            @Override
            public void onReachedMaxAppCacheSize(final long spaceNeeded, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
                WebSettingsConfigurator.getInstance().onReachedMaxAppCacheSize(AppSelfWebView.this, spaceNeeded, totalUsedQuota, quotaUpdater);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that match known error-page texts are treated as failed loads and routed
                // into webViewClient.onReceivedError. That method sends an empty title back here,
                // and the isEmpty check stops it from looping.
                if (!TextUtils.isEmpty(title)) {
                    if (title.contains("网页无法打开") || title.contains("找不到网页")
                            || title.contains("Web page not available")) {
                        webViewClient.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "", getUrl());
                    } else if (title.contains("Not Found")) {
                        webViewClient.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "", getUrl());
                    }
                }
                if (webViewCallBack != null) {
                    webViewCallBack.onTitleChanged(title);
                }
            }

            // Saves the callback and opens an image picker under request code 1. Returning true
            // means the host activity must later complete and clear the saved callback.
            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageLollipopValue = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择上传图片");
                activity.startActivityForResult(chooserIntent, 1);
                return true;
            }

            // These overloads match the platform's hidden older file-chooser hooks, which nothing
            // here calls directly; @Keep stops them from being stripped or renamed.
            @Keep
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "选择上传图片"), 1);
            }

            @Keep
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "选择上传图片"), 1);
            }

            @Override
            @Keep
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(i, "选择上传图片"), 1);
            }

        };

        setWebChromeClient(safeChromeClient);
        chromeClient = safeChromeClient;
    }

    private void initDownloadListener() {
        // Downloads are ignored, so links that trigger a download do nothing.
        setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // 不处理下载
            }
        });
    }

    /**
     * Protected so a subclass can install a different client. The client is stored in
     * webViewClient because the chrome client's title check reuses its error path.
     */
    protected void initWebViewClient() {
        WebViewClient safeWebViewClient = new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // resubmitAllowed comes from FixedWebView. A dialog needs an activity, so without
                // one the re-post is always declined.
                if (!resubmitAllowed || activity == null) {
                    dontResend.sendToTarget();
                } else {
                    showResubmitDialog(view, dontResend, resend);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Each loaded resource hides a stale error view, unless this load has already
                // failed.
                if(null != wrapper && !loadError) {
                    wrapper.hideError();
                }

                // 页面已就绪时延迟执行页面检查
                if (!pageCheckScheduled && isPageLoadReady()) {
                    pageCheckScheduled = true;
                    postDelayed(pageCheckRunnable, 100);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Called when the page first becomes visible; it posts the check whatever the
                // flag's current value.
                pageCheckScheduled = true;
                postDelayed(pageCheckRunnable, 100);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                // js注入window.NAFV
                evaluateJavascript("window.NAFV = '2'", null);
                if(!pageCheckScheduled) {
                    pageCheckScheduled = true;
                    postDelayed(pageCheckRunnable, 100);
                }
                // The title is read after loading finishes, reported to the callback, and then run
                // through the same error-title check as onReceivedTitle.
                String title = view.getTitle();
                if (webViewCallBack != null) {
                    webViewCallBack.onPageFinish();
                    if (!TextUtils.isEmpty(title)) {
                        webViewCallBack.onTitleChanged(title);
                    }
                }
                if (loadListener != null) {
                    loadListener.onPageLoaded(view, url);
                }

                if (!TextUtils.isEmpty(title)) {
                    if (title.contains("网页无法打开") || title.contains("找不到网页")
                            || title.contains("Web page not available")) {
                        webViewClient.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "", getUrl());
                    } else if (title.contains("Not Found")) {
                        webViewClient.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "", getUrl());
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // js注入window.NAFV
                evaluateJavascript("window.NAFV = '2'", null);

                // The view is made visible again here because onReceivedError hides it.
                setVisibility(View.VISIBLE);

                // Per-page reset: a new check may be scheduled, currentUrl feeds getHost for
                // bridge calls, and any check still pending from the previous page is removed.
                pageCheckScheduled = false;
                currentUrl = url;

                removeCallbacks(pageCheckRunnable);

                // Catch unexpected errors when accessing CookieSyncManager
                try {
                    CookieSyncManager.getInstance().resetSync();
                } catch (final Throwable e) {
                }
                super.onPageStarted(view, url, favicon);
                if (webViewCallBack != null) {
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.equals(lastHttpUrl) && url.toLowerCase().startsWith("http")) {
                            lastHttpUrl = url;
                        }
                    }
                    webViewCallBack.onPageStart();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Flags the failure before the page check runs, so no finished notification goes
                // out for a failed page. The empty title clears any title the callback was shown.
                loadError = true;
                if (null != chromeClient) {
                    chromeClient.onReceivedTitle(AppSelfWebView.this, "");
                }

                if (wrapper != null) {
                    wrapper.showError(errorCode, description, failingUrl);
                }
                setVisibility(View.GONE);
            }

            // Every path cancels the SSL handler, so the page never proceeds past a certificate
            // error. Without an activity, or while a dialog is already up, it cancels at once.
            // Otherwise the message is chosen from the primary error, falling back to a generic
            // failure. OK cancels and dismisses, while Cancel also finishes the activity.
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler sslHandler, SslError error) {
                if (activity == null) {
                    sslHandler.cancel();
                    return;
                }
                if (sslErrorDialog != null && sslErrorDialog.isShowing()) {
                    sslHandler.cancel();
                } else {
                    if (activity instanceof Activity) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                        int messageId = WebViewResources.StringResources.ssl_certificate_failed;
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_IDMISMATCH:
                                messageId = WebViewResources.StringResources.ssl_certificate_hostname_mismatch;
                                break;
                            case SslError.SSL_EXPIRED:
                                messageId = WebViewResources.StringResources.ssl_certificate_expired;
                                break;
                            case SslError.SSL_NOTYETVALID:
                                messageId = WebViewResources.StringResources.ssl_certificate_not_yet_valid;
                                break;
                            case SslError.SSL_UNTRUSTED:
                                messageId = WebViewResources.StringResources.ssl_certificate_not_trusted;
                                break;
                        }
                        sslErrorDialog = builder.setTitle(WebViewResources.StringResources.ssl_certificate_error)
                                .setMessage(messageId)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sslHandler.cancel();
                                        sslErrorDialog.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                sslHandler.cancel();
                                                activity.finish();
                                            }
                                        })
                                .create();
                    }
                }
                // Shows the dialog once it has been created and is not already showing.
                if (sslErrorDialog != null && !sslErrorDialog.isShowing()) {
                    sslErrorDialog.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // The callback gets the first chance at every navigation; returning true stops the
                // WebView from loading the URL itself.
                if (webViewCallBack != null && webViewCallBack.handleUrlOverride(view,url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
        this.setWebViewClient(safeWebViewClient);
        this.webViewClient = safeWebViewClient;
    }

    /**
     * Skipped in the layout editor. The handler is created before the bridge is registered because
     * bridge replies post to it.
     */
    protected void initSelf(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        initChromeClient();
        initWebViewClient();
        initWebSettings();
        initDownloadListener();
        scrollListener = null;
        removeLegacyJsInterfaces();
        handler = new Handler(Looper.getMainLooper());

        addJsBridge();
    }

    /**
     * Treats the page as ready once progress is above 20 and a URL is set; for example, progress
     * 21 with any URL returns true.
     */
    protected boolean isPageLoadReady() {
        String url = getUrl();
        return getProgress() > 20 && !TextUtils.isEmpty(url);
    }

    public void clearUploadMessage() {
        uploadMessage = null;
    }

    public void clearUploadMessageLollipop() {
        uploadMessageLollipopValue = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public ValueCallback<Uri> getUploadMessageHoneycomb() {
        return uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageLollipop() {
        return uploadMessageLollipopValue;
    }

    /**
     * Marks the next page check to send the finished notification even if loadError is still set,
     * and to hide the error view.
     */
    @Override
    public void goBack() {
        super.goBack();
        goBackPending = true;
    }

    /**
     * url must not be null, since startsWith is called on it. Only http: and https: loads show the
     * loading state, so javascript: and other schemes leave the wrapper as it is.
     */
    @Override
    public void loadUrl(String url) {
        syncCookies(url);
        //只有在加载web页面时显示加载状态
        if (url.startsWith("http:")|| url.startsWith("https:")) {
            if (wrapper!=null) {
                wrapper.showLoading();
                wrapper.hideError();
            }
        }
        // Records the outgoing URL and clears the error flag before loading. Exceptions thrown by
        // the platform load are printed and swallowed.
        previousUrl = getUrl();
        loadError = false;
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only downward scrolls of more than 5 px reach the listener: y = 120 after oldy = 110 gives
     * 10 and notifies, while any upward scroll never does.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        if (null != scrollListener) {
            if ((y - oldy) > 5) {
                scrollListener.onScrolled(this, y);
            }

        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private boolean goBackPending = false;
    private OnPageFinishedListener pageFinishedListener = null;

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        this.pageFinishedListener = listener;
    }

    /**
     * Posted 100 ms after a page becomes ready. It does nothing once the activity is finishing.
     * Otherwise it notifies on a successful load or after goBack, and clears goBackPending so that
     * only one check sees it.
     */
    Runnable pageCheckRunnable = new Runnable() {
        @Override
        public void run() {
            //  Activity已结束时不再更新视图
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            }

            if ((goBackPending || !loadError) && null != pageFinishedListener) {
                pageFinishedListener.onPageFinished();
            }
            if (goBackPending) {
                if (null != wrapper) {
                    wrapper.hideError();
                }
                goBackPending = false;
            }
        }
    };
    private OnScrollListener scrollListener;
    private OnWebViewLoadListener loadListener;
    protected WebViewCallBack webViewCallBack;


    /**
     * Shows loading and clears the error state before reloading, just as loadUrl does for http(s)
     * URLs.
     */
    @Override
    public void reload() {
        if (null != wrapper) {
            wrapper.showLoading();
            wrapper.hideError();
        }
        loadError = false;
        super.reload();
    }

    public void setOnWebViewLoadListener(OnWebViewLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;

    }

    public void setWebViewCallBack(WebViewCallBack webViewCallBack) {
        this.webViewCallBack = webViewCallBack;
    }

    public void setWrapper(WebViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public interface OnWebViewLoadListener {
        public void onPageLoaded(WebView view, String url);

    }

    /**
     * Host hooks. dispatchRoute is posted to the main handler, and the other methods are called
     * from WebView callbacks.
     */
    public interface WebViewCallBack {
        public void onPageStart();

        public void onPageFinish();

        /**
         * Returning true consumes the navigation in shouldOverrideUrlLoading.
         */
        public boolean handleUrlOverride(WebView view, String url);

        public void onTitleChanged(String title);

        public void onProgressUpdate(int newProgress);

        public void dispatchRoute(MessageListener listener, JSONObject params, String module, String action, String ptl);
    }

    public interface OnScrollListener {
        public void onScrolled(WebView view, int scrollY);
    }

    public interface OnPageFinishedListener {
        public void onPageFinished();
    }
}
