/*
 * Callback with a single method that receives a message string.
 */
package com.baidu.universe.webview;

public abstract interface MessageListener {
    public abstract void onMessage(String message);
}
