// Stand-in for the sign-in SDK's face registration callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface RegisterUserFaceIDCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);
}
