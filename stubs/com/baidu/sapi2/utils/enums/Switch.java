// Stand-in for the sign-in SDK's on/off setting.
package com.baidu.sapi2.utils.enums;

public enum Switch {
    OFF
}
