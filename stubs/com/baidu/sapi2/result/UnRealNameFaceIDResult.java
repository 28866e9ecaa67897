// Stand-in for the sign-in SDK's face check result for a user without a real name on record.
package com.baidu.sapi2.result;

public class UnRealNameFaceIDResult extends SapiResult {
    public String registerResult;
    public String callBackKey;
}
