// Stand-in for the sign-in SDK's account record: the signed-in user's names and session key.
package com.baidu.sapi2;

public class SapiAccount {
    public String username;
    public String bduss;
    public String uid;
    public String displayname;
}
