/*
 * A WebView base class that routes JavaScript interfaces by platform level and pins some defaults.
 * addJavascriptInterface gives objects to the platform on API 19 and later, but below that hands
 * them to a JsBridge created lazily by getSafeJSController. removeLegacyJsInterfaces drops three
 * built-in interface names on API 11 through 18. Both loadUrl overloads turn off password saving
 * before every load, and the plain setWebChromeClient always throws, so a chrome client can only
 * be a SafeChromeClient.
 */
package com.baidu.universe.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

public abstract class JsSecurityWebView extends WebView implements JsBridge.JsInterfaceMarker {

    public JsSecurityWebView(Context context) {
        super(context);
    }

    public JsSecurityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created on first use by getSafeJSController; it stays null on API 19 and later unless that
     * method is called.
     */
    private JsBridge safeJsController = null;

    public JsSecurityWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(final Object obj, final String interfaceName) {
        // From API 19 the object goes to the platform, which on those levels exposes only methods
        // annotated @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.addJavascriptInterface(obj, interfaceName);
        } else {
            getSafeJSController().addInterface(obj, interfaceName);
        }
    }

    public void removeLegacyJsInterfaces() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    public JsBridge getSafeJSController() {
        if (safeJsController == null) {
            safeJsController = new JsBridge(this);
        }
        return safeJsController;
    }

    @Override
    public void loadUrl(final String url) {
        final WebSettings settings = this.getSettings();
        if (settings != null) {
            // Repeated on every load, so password saving is off for each page whichever overload
            // is used.
            settings.setSavePassword(false);
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        final WebSettings settings = this.getSettings();
        if (settings != null) {
            settings.setSavePassword(false);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void setOverScrollMode(final int overscrollMode) {
        try {
            // Any exception from the platform setter is printed and swallowed instead of reaching
            // the caller.
            super.setOverScrollMode(overscrollMode);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always throws; use {@link #setWebChromeClient(SafeChromeClient)} instead.
     */
    @Deprecated
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        throw new JsSecurityException("use JsSecurityWebView#setWebChromeClient(SafeChromeClient) instead");
    }

    /**
     * The only way to install a chrome client; Java picks this overload when the argument's static
     * type is SafeChromeClient.
     */
    public void setWebChromeClient(final SafeChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * A non-static inner class, so each instance belongs to a JsSecurityWebView; as a
     * SecurityException it is unchecked.
     */
    public class JsSecurityException extends SecurityException {
        public JsSecurityException(final String message) {
            super(message);
        }
    }
}
