// Stand-in for the sign-in SDK's sign-in page request.
package com.baidu.sapi2.dto;

public class WebLoginDTO {
    public String loginType;
}
