// Stand-in for the sign-in SDK's real-name status result: neither level is verified here.
package com.baidu.sapi2.result;

public class AccountRealNameResult extends SapiResult {
    public boolean juniorRealNameSuc;
    public boolean seniorRealNameSuc;
}
