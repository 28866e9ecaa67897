// Stand-in for the sign-in SDK's account-center result.
package com.baidu.sapi2.result;

public class AccountCenterResult extends SapiResult {
}
