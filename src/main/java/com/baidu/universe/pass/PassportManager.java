/*
 * Process-wide singleton over the passport SDK. The constructor configures and starts the account
 * manager, tries to fetch the "universe" template stoken and initialises FH. It offers login,
 * logout, session and user queries, the account center, real-name status for a UrlRouter, and a
 * face-ID check. checkFaceId stores the caller's code, asks the service for the user's face-ID
 * status and then verifies, registers or just reports. Each outcome is broadcast to the app's own
 * package by sendFaceIdResult, carrying that stored code. openAccountCenter installs SDK callbacks
 * so crop requests open ImageCropActivity with request 1003; the result returns through the stored
 * cropResult as base64.
 */
package com.baidu.universe.pass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.callback.AccountRealNameCallback;
import com.baidu.sapi2.callback.ActivityResultCallback;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.ImageCropCallback;
import com.baidu.sapi2.callback.RegisterUserFaceIDCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.callback.VerifyUserFaceIDCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.dto.FaceIDRegDTO;
import com.baidu.sapi2.dto.FaceIDVerifyDTO;
import com.baidu.sapi2.dto.RealNameDTO;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.result.AccountRealNameResult;
import com.baidu.sapi2.result.CheckUserFaceIdResult;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.RealNameFaceIDResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.result.UnRealNameFaceIDResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.SapiDeviceUtils;
import com.baidu.sapi2.utils.enums.Switch;
import com.baidu.sofire.ac.FH;
import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.webview.MessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassportManager {

    /**
     * Application context, so the singleton does not hold on to an Activity; used for toasts,
     * broadcasts and SDK setup.
     */
    private Context context;
    private static PassportManager instance;
    /**
     * Filled asynchronously by fetchTplStoken and null until a fetch succeeds.
     */
    private String universeStoken;
    /**
     * Pending SDK crop callback. It is set in onImageCrop, answered when request 1003 returns, and
     * not cleared afterwards.
     */
    private ImageCropCallback.ImageCropResult cropResult;
    /**
     * Code from the most recent checkFaceId. Every face-ID broadcast echoes it, so overlapping
     * checks share the last value.
     */
    private int callbackCode;

    private PassportManager() {
    }

    /**
     * fetchTplStoken runs after initSapi, so its session lookup goes through the account manager
     * already set up with this configuration.
     */
    private PassportManager(Context context) {
        this.context = context.getApplicationContext();
        initSapi();
        fetchTplStoken();
        FH.init(this.context, "", "", 1);
        FH.setAgreePolicy(context, true);
    }

    /**
     * Lazy and synchronized. Only the first caller's context is used; later context arguments are
     * ignored.
     */
    public static synchronized PassportManager getInstance(Context context) {
        if (instance == null) {
            instance = new PassportManager(context);
        }
        return instance;
    }

    /**
     * The context must be an Activity because of the cast. Request code 1003 must match the check
     * in the activity-result callback, and business-from 1 keeps the crop at its own size.
     */
    private void startImageCrop(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageCropActivity.class);
        intent.putExtra("extra_business_from", 1);
        intent.setData(uri);
        ((Activity) context).startActivityForResult(intent, 1003);
    }

    /**
     * Sends !off to the service, so off=true disables face login. It needs a live session, since
     * account.bduss is read. Either way the outcome is only shown as a toast.
     */
    private void setFaceLoginSwitch(final boolean off, String callBackKey) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        SapiAccountManager.getInstance().getAccountService()
                .faceLoginSwitch(new SapiCallback<SapiResult>() {
                    @Override
                    public void onSuccess(SapiResult sapiResult) {
                        Toast.makeText(context, off ? "已关闭刷脸登录" : "已开启刷脸登录",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(SapiResult sapiResult) {
                        Toast.makeText(context, sapiResult.getResultMsg(),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                }, account.bduss, !off, callBackKey);
    }

    /**
     * Maps the SDK result to a broadcast. A real-name result sends realName=true with authSid, and
     * an unreal-name result sends false with registerResult. Any other success, and every failure,
     * sends true with empty id and key.
     */
    private void verifyFaceId(final boolean realName, boolean isFromWeb, String businessFrom,
            final String livingUname, final String bduss) {
        FaceIDVerifyDTO dto = new FaceIDVerifyDTO();
        dto.livingUname = livingUname;
        dto.businessSence = businessFrom;
        dto.bduss = bduss;

        PassportSDK.getInstance().verifyUserFaceId(new VerifyUserFaceIDCallback() {
            @Override
            public void onSuccess(SapiResult sapiResult) {
                if (sapiResult instanceof RealNameFaceIDResult) {
                    RealNameFaceIDResult result = (RealNameFaceIDResult) sapiResult;
                    sendFaceIdResult(true, result.authSid, result.callBackKey,
                            sapiResult.getResultCode(), sapiResult.getResultMsg());

                } else if (sapiResult instanceof UnRealNameFaceIDResult) {
                    UnRealNameFaceIDResult result = (UnRealNameFaceIDResult) sapiResult;
                    sendFaceIdResult(false, result.registerResult, result.callBackKey,
                            sapiResult.getResultCode(), sapiResult.getResultMsg());

                } else {
                    sendFaceIdResult(true, "", "", sapiResult.getResultCode(),
                            sapiResult.getResultMsg());
                }
            }

            @Override
            public void onFailure(SapiResult sapiResult) {
                sendFaceIdResult(true, "", "", sapiResult.getResultCode(), sapiResult.getResultMsg());
            }
        }, dto);
    }

    /**
     * Shows the result message as a toast either way. Only an UnRealNameFaceIDResult with
     * enableFaceLogin goes on to setFaceLoginSwitch; checkFaceId passes false, so that path is not
     * taken from there.
     */
    private void registerFaceId(final boolean enableFaceLogin, final boolean faceLoginOff,
            String businessFrom, String authsid, String livingUname, String authWidgetURL) {
        FaceIDRegDTO dto = new FaceIDRegDTO();
        dto.authsid = authsid;
        dto.livingUname = livingUname;
        dto.businessSence = businessFrom;
        dto.authWidgetURL = authWidgetURL;

        PassportSDK.getInstance().registerUserFaceID(new RegisterUserFaceIDCallback() {
            @Override
            public void onSuccess(SapiResult sapiResult) {
                Toast.makeText(context, sapiResult.getResultMsg(), Toast.LENGTH_SHORT).show();
                if (sapiResult instanceof UnRealNameFaceIDResult) {
                    UnRealNameFaceIDResult result = (UnRealNameFaceIDResult) sapiResult;
                    if (enableFaceLogin) {
                        setFaceLoginSwitch(faceLoginOff, result.callBackKey);
                    }
                }
            }

            @Override
            public void onFailure(SapiResult sapiResult) {
                Toast.makeText(context, sapiResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }, dto);
    }

    /**
     * Does nothing without a session. It asks only for the "universe" template. Failure leaves
     * universeStoken as it was, so a later getUniverseStoken retries.
     */
    private void fetchTplStoken() {
        SapiAccount account = getCurrentSession();
        if (account != null) {
            List<String> tplList = new ArrayList<>();
            tplList.add("universe");
            SapiAccountManager.getInstance().getAccountService()
                    .getTplStoken(new GetTplStokenCallback() {
                        @Override
                        public void onSuccess(GetTplStokenResult result) {
                            // Null if the returned map has no "universe" entry.
                            universeStoken = result.tplStokenMap.get("universe");
                        }

                        @Override
                        public void onFailure(GetTplStokenResult result) {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onStart() {
                        }
                    }, account.bduss, tplList);
        }
    }

    /**
     * Builds the SDK configuration with every SMS-login switch off. It registers an empty share
     * listener, then initialises the account manager last with the built configuration.
     */
    private void initSapi() {
        SapiConfiguration config = new SapiConfiguration.Builder(context)
                .skin("file:///android_asset/sapi_theme/style.css")
                .setProductLineInfo("universe", "1", "")
                .sofireSdkConfig("", "", 200571)
                .smsLoginConfig(
                        new SapiConfiguration.SmsLoginConfig(Switch.OFF, Switch.OFF, Switch.OFF,
                                Switch.OFF, Switch.OFF))
                .build();
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
            }
        });
        SapiAccountManager.getInstance().init(config);
    }

    /**
     * Each setter replaces whatever callback the SDK held, so calling this on every account-center
     * open is harmless.
     */
    private void registerCallbacks() {
        PassportSDK sdk = PassportSDK.getInstance();
        sdk.setImageCropCallback(new ImageCropCallback() {
            @Override
            public void onImageCrop(Context context, Uri uri, int width, int height,
                    ImageCropCallback.ImageCropResult result) {
                // Stored before launching the crop, because the result arrives later through the
                // separate activity-result callback.
                cropResult = result;
                startImageCrop(context, uri);
            }
        });
        sdk.setActivityResultCallback(new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Other request codes are ignored, so only crops started by startImageCrop reach
                // cropResult.
                if (requestCode == 1003) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Assumes a non-null data intent whenever the result is RESULT_OK, as
                        // ImageCropActivity always supplies one.
                        byte[] image = data.getByteArrayExtra(ImageCropActivity.extraImage);
                        // Missing bytes or no pending callback means nothing is reported back to
                        // the SDK.
                        if (image == null || cropResult == null) {
                            return;
                        }
                        String base64 = SapiDeviceUtils.DeviceCrypto.base64Encode(image);
                        cropResult.onImageResult(base64);
                    } else {
                        // Cancel, or any result other than OK, hands null to the SDK so it learns
                        // that no image was produced.
                        if (cropResult != null) {
                            cropResult.onImageResult(null);
                        }
                    }
                }
            }
        });
    }

    private SapiAccount getCurrentSession() {
        return SapiAccountManager.getInstance().getSession();
    }

    /**
     * An empty value starts an asynchronous fetch but returns the current value at once. The first
     * call may return null, and later calls see the token once onSuccess has stored it.
     */
    public String getUniverseStoken() {
        if (TextUtils.isEmpty(universeStoken)) {
            fetchTplStoken();
        }
        return universeStoken;
    }

    /**
     * Without a session it broadcasts rescode -1 and stops. Status 1 verifies with the returned
     * living name, or an empty one. Status 2 starts registration. Any other status shows the
     * message and broadcasts it.
     */
    public void checkFaceId(int code) {
        callbackCode = code;
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        if (account == null) {
            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
            sendFaceIdResult(true, "", "", -1, "");
            return;
        }
        final SapiAccount session = account;
        Map<String, String> params = new HashMap<>();
        params.put("scene", "netdisk_2pwd");
        SapiAccountManager.getInstance().getAccountService()
                .checkUserFaceId(new SapiCallback<CheckUserFaceIdResult>() {
                    @Override
                    public void onSuccess(CheckUserFaceIdResult sapiResult) {
                        if (sapiResult.status == 1) {
                            if (!TextUtils.isEmpty(sapiResult.livingUname)) {
                                verifyFaceId(true, true, "netdisk_2pwd", sapiResult.livingUname,
                                        session.bduss);
                            } else {
                                verifyFaceId(true, true, "netdisk_2pwd", "", session.bduss);
                            }

                        } else if (sapiResult.status == 2) {
                            // Registration is asynchronous, so the broadcast on the next line goes
                            // out before registration finishes and carries the status check's code
                            // and message.
                            registerFaceId(false, false, "netdisk_2pwd", sapiResult.authsid,
                                    sapiResult.livingUname, sapiResult.authWidgetURL);
                            sendFaceIdResult(true, "", "", sapiResult.getResultCode(),
                                    sapiResult.getResultMsg());
                        } else {
                            Toast.makeText(context, sapiResult.getResultMsg(), Toast.LENGTH_LONG)
                                    .show();
                            sendFaceIdResult(true, "", "", sapiResult.getResultCode(),
                                    sapiResult.getResultMsg());
                        }
                    }

                    @Override
                    public void onFailure(CheckUserFaceIdResult result) {
                        sendFaceIdResult(true, "", "", result.getResultCode(), result.getResultMsg());
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                }, account.bduss, params);
    }

    /**
     * An existing session succeeds at once with no UI. Otherwise the web login runs with the SMS
     * login type and re-reads the session on success; if there is still none, it reports code -1.
     * The null check on callback applies only inside the listener.
     */
    public void login(final LoginCallback<Account, Object> callback) {
        PassportSDK sdk = PassportSDK.getInstance();

        WebLoginDTO dto = new WebLoginDTO();
        dto.loginType = "extra_login_with_sms";
        SapiAccount account = getCurrentSession();
        if (account != null) {
            callback.onSuccess(new Account(account.username, account.bduss, account.uid,
                    account.displayname));
        } else {
            sdk.startLogin(context, new WebAuthListener() {
                @Override
                public void beforeSuccess(SapiAccount sapiAccount) {
                }

                @Override
                public void onSuccess(WebAuthResult result) {
                    if (callback != null) {
                        SapiAccount session = getCurrentSession();
                        if (session != null) {
                            callback.onSuccess(new Account(session.username, session.bduss, session.uid, session.displayname));
                        } else {
                            callback.onFailure("", -1, null);
                        }
                    }
                }

                @Override
                public void onFailure(WebAuthResult webAuthResult) {
                    if (callback != null) {
                        callback.onFailure(webAuthResult.getResultMsg(),
                                webAuthResult.getResultCode(), null);
                    }
                }
            }, dto);
        }
    }

    /**
     * The router is removed from RouterRegistry in every path, after the answer or right away when
     * there is no session. For example, a junior-only result posts
     * {"error":0,"msg":"","result":{"junior":"1","senior":"0"}}, but only if router.callback is a
     * MessageListener.
     */
    public void loadRealNameStatus(final UrlRouter router) {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        if (account != null && !TextUtils.isEmpty(account.bduss)) {
            RealNameDTO dto = new RealNameDTO();
            dto.bduss = account.bduss;
            PassportSDK.getInstance().loadAccountRealName(new AccountRealNameCallback() {
                @Override
                public void onFinish(AccountRealNameResult result) {
                    // Catching here keeps a JSON or listener exception from skipping removeRouter
                    // below.
                    try {
                        if (router != null && router.callback != null) {
                            JSONObject realNameStatus = new JSONObject();
                            realNameStatus.put("junior", result.juniorRealNameSuc ? "1" : "0");
                            realNameStatus.put("senior", result.seniorRealNameSuc ? "1" : "0");
                            JSONObject json = new JSONObject();
                            json.put("error", 0);
                            json.put("msg", "");
                            json.put("result", realNameStatus);
                            if (router.callback instanceof MessageListener) {
                                ((MessageListener) router.callback).onMessage(json.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RouterRegistry.getInstance().removeRouter(router);
                }
            }, dto);
        } else {
            try {
                Toast.makeText(context, "", Toast.LENGTH_LONG).show();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            RouterRegistry.getInstance().removeRouter(router);
        }
    }

    /**
     * setPackage limits delivery to receivers in this app.
     */
    public void broadcastLoginState(boolean state) {
        Intent intent = new Intent("login_state_change_action");
        intent.putExtra("login", state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * One broadcast per face-ID outcome. Receivers read realname, rescode and resmsg, with the
     * same authid under both "authid" and "regres".
     */
    public void sendFaceIdResult(boolean realName, String authid, String callBackKey, int rescode,
            String resmsg) {
        Intent intent = new Intent("com.baidu.universe.faceid.android.check");
        intent.putExtra("realname", realName);
        intent.putExtra("authid", authid);
        intent.putExtra("", callBackKey);
        intent.putExtra("regres", authid);
        intent.putExtra("rescode", rescode);
        intent.putExtra("resmsg", resmsg);
        // Echoes the code stored by the latest checkFaceId so the receiver can match the reply to
        // its request.
        intent.putExtra("UrlRouter.CB.CODE", callbackCode);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * True only when a session exists and the manager also reports a login.
     */
    public boolean isLoggedIn() {
        return SapiAccountManager.getInstance().getSession() != null && SapiAccountManager.getInstance().isLogin();
    }

    /**
     * Callbacks are installed first so image crops started inside the account center reach
     * ImageCropActivity. Without a session, bduss is sent as an empty string.
     */
    public void openAccountCenter() {
        registerCallbacks();
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        AccountCenterDTO dto = new AccountCenterDTO();
        dto.refer = AccountCenterDTO.REFER_ACCOUNT_CENTER;
        dto.bduss = account == null ? "" : account.bduss;
        PassportSDK.getInstance().loadAccountCenter(new AccountCenterCallback() {
            @Override
            public void onFinish(AccountCenterResult result) {

            }

            @Override
            public void onSocialBind(String url) {

            }
        }, dto);
    }

    public void logout() {
        SapiAccountManager.getInstance().logout();
    }

    /**
     * Null when not logged in; otherwise a new Account built from the session fields.
     */
    public Account getCurrentUser() {
        if (isLoggedIn()) {
            SapiAccount account = getCurrentSession();
            if (account != null) {
                return new Account(account.username, account.bduss, account.uid,
                        account.displayname);
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when nobody is logged in.
     */
    public String getUserName() {
        Account account = getCurrentUser();
        if (account != null) {
            return account.getUsername();
        }
        return "";
    }

    public String getDeviceToken() {
        return FH.gzfi(context, null, 0);
    }
}
