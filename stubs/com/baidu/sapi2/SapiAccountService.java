// Stand-in for the sign-in SDK's account service: with no sign-in service here every call answers
// its callback's failure at once.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.CheckUserFaceIdResult;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.SapiResult;

import java.util.List;
import java.util.Map;

/**
 * Each method here ignores its bduss and other arguments, while the real service sends them to the
 * account server.
 */
public class SapiAccountService {

    public void getTplStoken(GetTplStokenCallback callback, String bduss, List<String> tpls) {
        callback.onStart();
        callback.onFailure(new GetTplStokenResult());
        callback.onFinish();
    }

    public void checkUserFaceId(SapiCallback<CheckUserFaceIdResult> callback, String bduss,
            Map<String, String> params) {
        callback.onStart();
        callback.onFailure(new CheckUserFaceIdResult());
        callback.onFinish();
    }

    public void faceLoginSwitch(SapiCallback<SapiResult> callback, String bduss, boolean on,
            String callBackKey) {
        callback.onStart();
        callback.onFailure(new SapiResult());
        callback.onFinish();
    }
}
