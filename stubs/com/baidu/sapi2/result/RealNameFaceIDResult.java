// Stand-in for the sign-in SDK's face check result for a user with a real name on record.
package com.baidu.sapi2.result;

public class RealNameFaceIDResult extends SapiResult {
    public String authSid;
    public String callBackKey;
}
