package com.baidu.universe.core;

/**
 * agreed stays false when it is not set.
 */
public class AgreementInfo {

    @com.google.a.a.c_2(a = "agree")
    public boolean agreed;
}
