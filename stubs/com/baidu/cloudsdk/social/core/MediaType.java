// Stand-in for the share SDK's share targets.
package com.baidu.cloudsdk.social.core;

public enum MediaType {
    SINAWEIBO,
    WEIXIN_FRIEND,
    WEIXIN_TIMELINE,
    QQFRIEND,
    QZONE,
    CUSTOM1
}
