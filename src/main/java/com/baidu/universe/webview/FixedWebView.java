/*
 * A thin layer over JsSecurityWebView that adds the resubmitAllowed flag, which AppSelfWebView's
 * onFormResubmission checks; all three constructors simply pass their arguments through.
 */
package com.baidu.universe.webview;

import android.content.Context;
import android.util.AttributeSet;

public class FixedWebView extends JsSecurityWebView {

    /**
     * When false, form resubmission is always declined without asking the user.
     */
    protected boolean resubmitAllowed = true;

    public FixedWebView(Context context) {
        super(context);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
