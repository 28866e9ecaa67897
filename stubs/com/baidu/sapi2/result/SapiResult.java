// Stand-in for the sign-in SDK's call result: a result code and message; every result the
// stand-in gives says that the sign-in service is not available here.
package com.baidu.sapi2.result;

public class SapiResult {
    public static final int ERROR_CODE_NOT_AVAILABLE = -10001;

    public int getResultCode() {
        return ERROR_CODE_NOT_AVAILABLE;
    }

    public String getResultMsg() {
        return "Sign-in is not available here";
    }
}
