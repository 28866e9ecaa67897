/*
 * FrameLayout that holds an AppSelfWebView filling the frame and lays loading and error views over
 * it. Every constructor, and onFinishInflate for XML inflation, goes through initWebView, which
 * creates the web view once and links it back to this wrapper. showLoading and hideLoading, and
 * showError and hideError, add and remove the overlays. Each overlay is inflated on first use and
 * reused after that.
 */
package com.baidu.universe.webview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WebViewWrapper extends FrameLayout {

    private View errorView;
    private View loadingView;
    private AnimationDrawable loadingAnimation;
    public AppSelfWebView webView;
    private boolean loading;

    public WebViewWrapper(Context context) {
        super(context);
        initWebView();
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();

    }

    private void initWebView() {
        // The null check stops a second web view from being added when onFinishInflate runs after
        // a constructor; setWrapper still runs each time.
        if (null == webView) {
            webView = new AppSelfWebView(getContext());
            addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        webView.setWrapper(this);
    }

    public void showLoading() {
        loading = true;
        if (null == loadingView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(WebViewResources.LayoutResources.web_loading, null);
        }
        // The drawable is fetched and restarted on every call; it must be an AnimationDrawable, or
        // the cast throws.
        loadingAnimation = (AnimationDrawable) ((ImageView) loadingView.findViewById(WebViewResources.IdResources.loading_img)).getDrawable();
        loadingAnimation.start();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last, so as a later child of the FrameLayout it draws over the web view. The index
        // check stops repeated calls from adding the view twice, which would throw because it
        // already has a parent.
        if (indexOfChild(loadingView) < 0) {
            addView(loadingView, params);
        }
    }

    public void showError(int errorCode, String description, String failingUrl) {
        if (null == errorView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            errorView = inflater.inflate(WebViewResources.LayoutResources.web_load_error, null);
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping clears the web view's child views and reloads; the error overlay
                    // itself stays until hideError is called.
                    webView.removeAllViews();
                    webView.reload();
                }
            });
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (indexOfChild(errorView) < 0) {
            addView(errorView, params);
        }
    }

    public void hideLoading() {
        // loadingAnimation is always set whenever loadingView exists, since showLoading creates
        // both together.
        if (loadingView != null) {
            loadingAnimation.stop();
            removeView(loadingView);
            loading = false;
        }
    }

    public void hideError() {
        if (errorView != null) {
            // Removing a view that is not currently a child has no effect, so this can be called
            // when no error is shown.
            removeView(errorView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initWebView();
    }

}
