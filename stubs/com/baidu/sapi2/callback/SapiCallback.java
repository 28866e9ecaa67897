// Stand-in for the sign-in SDK's account service callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface SapiCallback<R extends SapiResult> {
    void onSuccess(R result);

    void onFailure(R result);

    void onStart();

    void onFinish();
}
