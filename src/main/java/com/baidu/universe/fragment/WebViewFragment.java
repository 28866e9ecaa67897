package com.baidu.universe.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.component.CommonDialog;
import com.baidu.universe.config.ForceCheckCache;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.AppUtils;
import com.baidu.universe.util.NetworkUtil;
import com.baidu.universe.webview.AppSelfWebView;
import com.baidu.universe.webview.MessageListener;
import com.baidu.universe.webview.WebViewWrapper;

import java.util.UUID;

import org.json.JSONObject;

public class WebViewFragment extends PermissionFragment implements AppSelfWebView.WebViewCallBack {
    private String url;
    private AppSelfWebView webView;
    private String sessionId;
    private String schemeHost;
    private String lastSchemeHost;
    private static final String EMPTY = "";

    /**
     * Queues a download with the system DownloadManager after these checks, in order. A context
     * must exist. On a connection other than Wi-Fi without allowMetered, a dialog asks about
     * mobile data, and its positive button calls this method again with allowMetered true. Both
     * the page url and the download url must start with https. While allowMetered stays false, the
     * request itself is barred from metered networks. The file goes to the public Downloads folder
     * under a name guessed from the URL, Content-Disposition and MIME type.
     */
    private void startDownload(
            final Context context,
            final String url,
            final String userAgent,
            final String contentDisposition,
            final String mimeType,
            final long contentLength,
            final boolean allowMetered) {

        if (getContext() == null) {
            return;
        }

        if (!allowMetered && !NetworkUtil.isWifiConnected(getContext().getApplicationContext())) {
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setMessage("当前是数据网络，继续下载将消耗流量，是否继续？");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startDownload(context, url, userAgent, contentDisposition, mimeType,
                            contentLength, true);
                }
            }).setNegativeButton("", null).create().show();

            return;
        }

        if (TextUtils.isEmpty(this.url) || !this.url.startsWith("https")) {
            Toast.makeText(getContext(), "发起下载失败：不安全的网页", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(url) || !url.startsWith("https")) {
            Toast.makeText(getContext(), "发起下载失败：不安全的地址", Toast.LENGTH_LONG).show();
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(allowMetered);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(false);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        String guessFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessFileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 将下载请求放入队列
        try {
            // enqueue may throw SecurityException, which is caught and reported with a toast.
            downloadManager.enqueue(request);
            Toast.makeText(context, "开始下载,请下拉消息栏查看", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "下载失败,权限异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so the only way out is to confirm, which finishes the hosting Activity.
     */
    private void showExitDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setMessage("").setCancelable(false).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_my, container, false);
        // The layout root must be a WebViewWrapper, since it is cast directly to reach its
        // webView.
        WebViewWrapper wrapper = (WebViewWrapper)layoutView;
        this.webView = wrapper.webView;

        this.webView.setFragment(this);
        this.webView.setWebViewCallBack(this);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.loadUrl(this.url);
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
               // Page downloads always start with allowMetered false, so on mobile data the user
               // is asked first.
               startDownload(getContext(), url, userAgent, contentDisposition, mimetype, contentLength,
                       false);
            }
        });
        return layoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 is handled; it delivers the picked file to whichever upload callback
        // the WebView holds for this API level.
        if (requestCode != 1) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ValueCallback uploadMessage = this.webView.getUploadMessageHoneycomb();
            if (uploadMessage == null) {
                return;
            }
            // Before Lollipop the callback gets a single Uri, or null when cancelled or without an
            // intent, and is then cleared so it is not answered twice.
            uploadMessage.onReceiveValue(
                    intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
            this.webView.clearUploadMessage();
            return;
        }
        ValueCallback uploadMessageLollipop = this.webView.getUploadMessageLollipop();
        if (uploadMessageLollipop == null) {
            return;
        }
        String dataString = intent == null ? null : intent.getDataString();
        // From Lollipop on, the callback takes an array: one Uri when the intent carries data, and
        // null otherwise.
        uploadMessageLollipop.onReceiveValue(
                dataString != null ? new Uri[] { Uri.parse(dataString) } : null);
        this.webView.clearUploadMessageLollipop();
    }

    @Override
    public void dispatchRoute(final MessageListener msgListener, JSONObject params,
            String module, String action, String ptl) {
        if (params != null && params.length() > 0) {
            try {
                JSONObject jsonObject = params.optJSONObject("right");
                if (jsonObject != null) {
                    String title = jsonObject.optString("title");
                    String imageUrl = jsonObject.optString("icon");
                    final String target = jsonObject.optString("target");
                    listener.showDialog(title, imageUrl, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject jObject = new JSONObject();
                                jObject.put("path", target);
                                String uriString = "router://push/1/?" + jObject.toString();
                                UrlRouter.create(getContext())
                                        .setAction("com.android.universe.RECEIVER")
                                        .setTarget("none").setCallback(msgListener).navigateToUrl(
                                        uriString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else if (params != null && params.length() == 0) {
            listener.showDialog("", "", null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean handleUrlOverride(WebView webView, String url) {
        if (listener != null) {
            listener.onUriReceived(Uri.parse("webview://overrideurl?url=" + Uri.encode(url)));
        }
        if (url.startsWith("")) {
            return false;
        }
        String schemeHost = AppUtils.getSchemeHost(url);
        ForceCheckCache.getInstance(getContext()).addEntry(this.sessionId, schemeHost);
        if (!ForceCheckCache.getInstance(getContext()).isAllowed(this.sessionId, schemeHost)) {
            showExitDialog();
            return true;
        } else if (!handleSpecialUrl(webView, url)) {
            return false;
        } else {
            return true;
        }
    }

    private boolean handleSpecialUrl(WebView webView, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                AppUtils.openUri(getActivity(), url);
                return true;
            } else if (url.startsWith("intent://")) {
                AppUtils.openSchemeUrl(getActivity(), url);
                return true;
            } else if (!url.startsWith("http") && !url.startsWith("")) {
                String redirectUrl = AppUtils.openAppOrGetRedirect(getActivity(), url);
                if (!TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWebviewReset() {
        // Clears back history and loads the start page again; it does nothing once the view is
        // destroyed or the url is empty.
        if(this.webView != null && !TextUtils.isEmpty(this.url)) {
            this.webView.clearHistory();
            this.webView.loadUrl(this.url);
            this.webView.reload();
        }
    }

    @Override
    public boolean isBackHandled() {
        // Steps back in WebView history when it can; false leaves the back press to the host.
        if (this.webView == null || !this.webView.canGoBack()) {
            return false;
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public void onPageStart() {
    }

    @Override
    public void onTabTapped() {
        if (this.webView != null) {
            // Calls the page's tab-tap hook and ignores its result.
            this.webView.evaluateJavascript("javascript:uniTabTabNativeCallBack()", new ValueCallback() {
                public void handleResult(String result) {
                }

                @Override
                public void onReceiveValue(Object obj) {
                    handleResult((String) obj);
                }
            });
        }
    }

    @Override
    public void onPageFinish() {
        if (this.webView != null) {
            this.webView.evaluateJavascript("javascript:window.uniTabShowX", new ValueCallback() {
                public void handleResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        int index = result.indexOf("");
                        if (index > 0 && listener != null) {
                            listener.onUriReceived(Uri.parse("title://web/shwox"));
                        }
                    }
                }

                @Override
                public void onReceiveValue(Object obj) {
                    handleResult((String) obj);
                }
            });
        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (listener != null && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
            listener.onUriReceived(Uri.parse("title://web/rec?title=" + Uri.encode(title)));
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String urlParam = getArguments().getString("url");
            // Only relative paths are accepted. An empty value, or one starting with http or ftp,
            // shows a toast and leaves url empty, while page/index becomes the H5 base URL
            // followed by page/index. An empty url later makes startDownload refuse and
            // onWebviewReset do nothing.
            if (TextUtils.isEmpty(urlParam) || urlParam.startsWith("http") || urlParam.startsWith("ftp")) {
                Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
                urlParam = "";
            } else {
                urlParam = UrlConstants.getH5BaseUrl() + urlParam;
            }
            this.url = urlParam;
            // A random UUID per fragment instance keys this page's ForceCheckCache entries.
            this.sessionId = UUID.randomUUID().toString() + EMPTY;
            this.schemeHost = AppUtils.getSchemeHost(this.url);
            this.lastSchemeHost = this.schemeHost;
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // Reloads the start page whenever the login state changes.
        onWebviewReset();
    }

    @Override
    public void onDestroyView() {
        // Detaches every callback, blanks the page, removes the WebView from its parent and
        // destroys it. Setting the field to null makes later calls such as isBackHandled,
        // onTabTapped and onWebviewReset do nothing.
        super.onDestroyView();
        if (this.webView != null) {
            this.webView.setActivity(null);
            this.webView.setFragment(null);
            this.webView.setWebViewCallBack(null);
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ViewGroup viewGroup = (ViewGroup) this.webView.getParent();
            viewGroup.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }
}
