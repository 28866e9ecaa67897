// Stand-in for the sign-in SDK's face-id status result.
package com.baidu.sapi2.result;

public class CheckUserFaceIdResult extends SapiResult {
    public int status;
    public String livingUname;
    public String authsid;
    public String authWidgetURL;
}
