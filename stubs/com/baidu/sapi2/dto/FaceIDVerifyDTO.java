// Stand-in for the sign-in SDK's face check request.
package com.baidu.sapi2.dto;

public class FaceIDVerifyDTO {
    public String livingUname;
    public String businessSence;
    public String bduss;
}
