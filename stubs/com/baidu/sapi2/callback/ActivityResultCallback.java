// Stand-in for the sign-in SDK's hook for results of activities the app starts for its pages.
package com.baidu.sapi2.callback;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
