/*
 * Exposes registered Java objects to page JavaScript through window.prompt calls. When the page
 * logs a console line starting with "app_init:", handleConsoleMessage calls injectInterfaces,
 * which builds a script defining one window object per registered name; each function on it calls
 * prompt with an "appclient:" JSON payload. handlePrompt then parses that payload, finds the
 * object by name and calls the matching @JavascriptInterface method by reflection, returning its
 * result as the prompt's value. Objects must be added with addInterface before injection, because
 * the script is built from the map at that moment.
 */
package com.baidu.universe.webview;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    public static final String TAG = "d";
    /**
     * Maps the window property name used in JavaScript to the Java object whose annotated methods
     * are exposed; adding a name again replaces the earlier object.
     */
    private HashMap<String, Object> interfaces;
    private JsSecurityWebView webView;

    public JsBridge(JsSecurityWebView webView) {
        interfaces = new HashMap();
        this.webView = webView;
    }

    /**
     * Picks the parameter type used for the reflective lookup from a parsed JSON argument: Integer
     * becomes int, Boolean becomes boolean, and any other value maps to String. For example, args
     * [3, true, "x"] look for (int, boolean, String).
     */
    private Class getValueClass(Object object) {
        Class myClass = object.getClass();
        if (myClass == Integer.class) return Integer.TYPE;
        if (myClass == Boolean.class) return Boolean.TYPE;

        return String.class;
    }


    private void reportInvocation(String obj, String func, Object[] args, int argsLength) {

    }

    /**
     * Confirming makes the page's prompt call return resultStr; cancelling makes it return null.
     */
    private void sendResult(JsPromptResult result, boolean sendSuccess, int code, String msg, String resultStr) {
        if (sendSuccess) {
            result.confirm(resultStr);
        } else {
            result.cancel();
        }
    }

    private void sendResult(JsPromptResult result, boolean sendSuccess, String resultStr) {
        this.sendResult(result, sendSuccess, -1, null, resultStr);
    }

    @SuppressLint("NewApi")
    private void appendInterfaceScript(StringBuilder jsCode, Object value, String key) throws JSONException {
        if (jsCode == null) return;
        if (value == null) return;
        if (TextUtils.isEmpty(key)) return;

        Class valueClass = value.getClass();
        jsCode.append("if(typeof(window." + key + ")=='undefined'){");
        jsCode.append("window.");
        jsCode.append(key);
        jsCode.append("={");

        // getMethods returns public methods, inherited ones included, and only those carrying
        // @JavascriptInterface are emitted. Overloads share one JavaScript function, because only
        // the first method seen for each name is kept.
        Method[] methods = valueClass.getMethods();
        HashSet methodNames = new HashSet();
        for (Method m : methods) {
            JavascriptInterface annotation = m.getAnnotation(JavascriptInterface.class);
            if (annotation != null) {
                String methodName = m.getName();
                if (!methodNames.contains(methodName)) {
                    methodNames.add(methodName);
                    //json format: {key:function(){...},...}
                    jsCode.append(methodName);
                    jsCode.append(":function(){");
                    if (m.getReturnType() != Void.TYPE) {
                        jsCode.append("return ");
                    }
                    //prompt("appclient:" + JSON.stringify({obj:key, func:methodName, args:Array.prototype.slice.call(arguments)}))
                    jsCode.append("prompt(\'");
                    jsCode.append("appclient:");
                    jsCode.append("\'+");

                    jsCode.append("JSON.stringify({");
                    jsCode.append("obj").append(":\'").append(key).append("\',");
                    jsCode.append("func").append(":\'").append(methodName).append("\',");
                    jsCode.append("args").append(":Array.prototype.slice.call(arguments)");
                    jsCode.append("})");


                    jsCode.append(");");
                    jsCode.append("},");
                }
            }
        }
        // Drops the comma after the last function. When no method qualified, the last character is
        // '{', nothing is removed, and the result is an empty object.
        int pos = jsCode.length() - 1;
        if (jsCode.charAt(pos) == ',') {
            jsCode.deleteCharAt(pos);
        }
        jsCode.append("};");
        jsCode.append("}");
    }

    @SuppressLint("NewApi")
    private boolean invokeMethod(JsPromptResult result, boolean doSuccess, String obj, String func, Object[] args) {
        Class paramTypes[] = null;
        Object jsb = this.interfaces.get(obj);
        if (jsb == null) {
            this.sendResult(result, doSuccess, null);
            return true;
        }

        // A payload with neither func nor args is answered with "true" once the object is found,
        // so the page can check whether a name is registered.
        if (args == null && func == null) {
            this.sendResult(result, doSuccess, Boolean.TRUE.toString());
            return true;
        }

        // With no arguments, paramTypes stays null, which getMethod treats as an empty parameter
        // list.
        int argsLength = args != null ? args.length : 0;
        if (argsLength > 0 && args != null) {
            paramTypes = new Class[argsLength];
            for (int k = 0; k < argsLength; k++) {
                paramTypes[k] = this.getValueClass(args[k]);
            }
        }

        try {
            // The lookup needs an exact signature match against the types from getValueClass. A
            // missing method, or a null func (NullPointerException), goes to the catch and
            // confirms with null.
            Method m = jsb.getClass().getMethod(func, paramTypes);
            JavascriptInterface annotation = m.getAnnotation(JavascriptInterface.class);
            if (annotation == null) {
                this.sendResult(result, doSuccess, null);
                return true;
            }
            Object ret = m.invoke(jsb, args);
            // A null return becomes an empty string; any other value is passed back through
            // toString.
            result.confirm(ret == null || ret.getClass() == Void.TYPE ? "" : ret.toString());
            return true;
        } catch (NoSuchMethodException | NullPointerException e) {
            this.sendResult(result, doSuccess, null);
            return true;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            this.sendResult(result, doSuccess, null);
            return true;
        }
    }

    /**
     * Returns false for an empty message or one without the "appclient:" prefix, so the WebView
     * shows its normal prompt dialog. Every prefixed message returns true.
     */
    private boolean handleAppClientPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        String payload;
        if (!message.startsWith("appclient:")) {
            return false;
        }
        payload = message.substring("appclient:".length());
        try {
            JSONObject jsonObject = new JSONObject(payload);
            // "obj" is required: a missing obj or invalid JSON reaches the JSONException path,
            // which cancels the prompt. "func" and "args" are optional.
            String obj = jsonObject.getString("obj");

            String func = jsonObject.optString("func", null);
            JSONArray jsonArrays = jsonObject.optJSONArray("args");
            Object[] args = null;
            int argsLength = 0;
            if (jsonArrays != null) {
                argsLength = jsonArrays.length();
                args = new Object[argsLength];
                for (int i = 0; i < argsLength; i++) {
                    // Elements keep their JSON types (Integer, Boolean, String, Double, JSONObject
                    // and so on), which getValueClass later maps to parameter types.
                    args[i] = jsonArrays.get(i);
                }
                //call:report
                this.reportInvocation(obj, func, args, argsLength);
            }
            return this.invokeMethod(result, true, obj, func, args);
        } catch (JSONException e) {
            result.cancel();
        }
        return true;
    }

    private void runJavascript(String script) {
        this.webView.loadUrl("javascript:" + script);
    }

    public void addInterface(Object object, final String name) {
        this.interfaces.put(name, object);
    }

    public void injectInterfaces(String response) {
        String name;
        Object jsb;
        Iterator iterator = this.interfaces.keySet().iterator();
        StringBuilder jsCode = new StringBuilder();
        jsCode.append("(function JsAddJavascriptInterface_(){");
        // An error while building one object's script is swallowed, and the script built so far
        // still runs.
        try {
            while (iterator.hasNext()) {
                name = (String) iterator.next();
                jsb = this.interfaces.get(name);
                this.appendInterfaceScript(jsCode, jsb, name);
            }
        } catch (NoClassDefFoundError e) {
        } catch (Exception e) {
        }
        // The quoted response is appended as a final string-literal statement; then the function
        // is closed and called at once.
        jsCode.append(JSONObject.quote(response)).append("}").append(")()");
        this.runJavascript(jsCode.toString());
    }

    public boolean handleConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        // The text after "app_init:" is passed to injectInterfaces. Other console messages return
        // false, so default logging still happens.
        if (message != null && message.startsWith("app_init:")) {
            String ret = message.substring("app_init:".length());
            this.injectInterfaces(ret);
            return true;
        }
        return false;
    }

    public boolean handlePrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only WebViews that implement JsInterfaceMarker are served; prompts from any other view
        // are left to default handling.
        boolean maybeAppClient = view instanceof JsBridge.JsInterfaceMarker;
        if (!maybeAppClient) {
            return false;
        }
        return this.handleAppClientPrompt(url, message, defaultValue, result);
    }

    /**
     * Empty marker interface that a WebView implements to opt into prompt-based bridging.
     */
    public static interface JsInterfaceMarker {

    }
}
