// Stand-in for the sign-in SDK's real-name status callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountRealNameResult;

public interface AccountRealNameCallback {
    void onFinish(AccountRealNameResult result);
}
