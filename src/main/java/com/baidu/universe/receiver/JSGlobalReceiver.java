/*
 * Serves the "getGlobal" and "setGlobal" bridge actions by reading or writing the globalMessage
 * string held on the JSBridgeRouterCBManager singleton, so the value is shared by every caller in
 * the process. The receiver is synchronous, so the base class dispatches the result right after
 * handleAction returns. getGlobal returns the value under "globalMsg", and setGlobal only sets
 * error 0.
 */
package com.baidu.universe.receiver;

import android.os.Bundle;

import org.json.JSONObject;

public class JSGlobalReceiver extends BaseBroadcastReceiver {

    @Override
    public void handleAction(String action, Bundle extras) {
        // Read for every action but used only by setGlobal; a missing extra stores null.
        final String globalMessage = extras.getString("globalMsg");
        switch (action) {
            case "getGlobal":
                try {
                    setErrorCode(0);
                    JSONObject json = new JSONObject();
                    json.put("globalMsg", JSBridgeRouterCBManager.getInstance(context).globalMessage);
                    setResult(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "setGlobal":
                try {
                    JSBridgeRouterCBManager.getInstance(context).globalMessage = globalMessage;
                    setErrorCode(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unknown actions answer with error -2 through reportNotFound.
            default:
                reportNotFound();
                return;
        }
    }
}
