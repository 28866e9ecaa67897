/*
 * WebChromeClient that first offers console messages and JavaScript prompts to the controller from
 * getSafeJSController. It falls back to the WebChromeClient defaults when no controller is set or
 * the controller declines the event.
 */
package com.baidu.universe.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SafeChromeClient extends WebChromeClient {

    private static final String TAG = "b";
    private final JsSecurityWebView jsWebView;

    public SafeChromeClient(final JsSecurityWebView jsWebView) {
        this.jsWebView = jsWebView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (jsWebView.getSafeJSController() == null) {
            return super.onConsoleMessage(consoleMessage);
        }
        // A true return from the controller means the event was consumed; otherwise the default
        // handling decides.
        return !jsWebView.getSafeJSController().handleConsoleMessage(consoleMessage) ?
                super.onConsoleMessage(consoleMessage) : true;

    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The controller is fetched on every call, so one set after this client was created is
        // still used.
        if (jsWebView.getSafeJSController() == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return !jsWebView.getSafeJSController().handlePrompt(view, url, message, defaultValue, result) ?
                super.onJsPrompt(view, url, message, defaultValue, result) : true;
    }
}
