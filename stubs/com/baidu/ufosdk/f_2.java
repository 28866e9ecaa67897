// Stand-in for the feedback SDK: keeps the user's id, cuid and name and opens a feedback web
// page for the app id it is given, with those as query parameters.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class f_2 {
    private static String userId;
    private static String cuid;
    private static String userName;

    // Init: nothing to set up; the page is opened on demand.
    public static void a(Context context) {
        Log.d("ufosdk", "feedback ready for " + context.getPackageName());
    }

    public static void a(String id) {
        userId = id;
    }

    public static void b(String id) {
        cuid = id;
    }

    public static void c(String name) {
        userName = name;
    }

    public static Intent a(Context context, int appId, int flag) {
        Uri.Builder uri = Uri.parse("https://feedback.example/").buildUpon()
                .appendQueryParameter("appid", String.valueOf(appId));
        if (userId != null) {
            uri.appendQueryParameter("uid", userId);
        }
        if (cuid != null) {
            uri.appendQueryParameter("cuid", cuid);
        }
        if (userName != null) {
            uri.appendQueryParameter("uname", userName);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
