// Stand-in for the sign-in SDK's real-name status request.
package com.baidu.sapi2.dto;

public class RealNameDTO {
    public String bduss;
}
