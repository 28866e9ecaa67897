// Stand-in for the sign-in SDK's account-center callback.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountCenterResult;

public interface AccountCenterCallback {
    void onFinish(AccountCenterResult result);

    void onSocialBind(String url);
}
