// Stand-in for the sign-in SDK's entry point: sign-in, face check, real-name and account-center
// pages are not available here, so each call answers its failure or finish callback at once.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.callback.AccountRealNameCallback;
import com.baidu.sapi2.callback.ActivityResultCallback;
import com.baidu.sapi2.callback.ImageCropCallback;
import com.baidu.sapi2.callback.RegisterUserFaceIDCallback;
import com.baidu.sapi2.callback.VerifyUserFaceIDCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.FaceIDRegDTO;
import com.baidu.sapi2.dto.FaceIDVerifyDTO;
import com.baidu.sapi2.dto.RealNameDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.result.AccountRealNameResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {
    private static PassportSDK instance;

    public static synchronized PassportSDK getInstance() {
        if (instance == null) {
            instance = new PassportSDK();
        }
        return instance;
    }

    public void startLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        listener.onFailure(new WebAuthResult());
    }

    public void verifyUserFaceId(VerifyUserFaceIDCallback callback, FaceIDVerifyDTO dto) {
        callback.onFailure(new SapiResult());
    }

    public void registerUserFaceID(RegisterUserFaceIDCallback callback, FaceIDRegDTO dto) {
        callback.onFailure(new SapiResult());
    }

    public void loadAccountRealName(AccountRealNameCallback callback, RealNameDTO dto) {
        callback.onFinish(new AccountRealNameResult());
    }

    public void loadAccountCenter(AccountCenterCallback callback, AccountCenterDTO dto) {
        callback.onFinish(new AccountCenterResult());
    }

    // No account-center page here asks for an image crop or an activity result.
    public void setImageCropCallback(ImageCropCallback callback) {
    }

    public void setActivityResultCallback(ActivityResultCallback callback) {
    }
}
