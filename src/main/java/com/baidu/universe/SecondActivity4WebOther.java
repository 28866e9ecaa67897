package com.baidu.universe;

/**
 * The web page screen opened by UrlConstants.uriOther; it behaves as SecondActivity4Web.
 */
public class SecondActivity4WebOther extends SecondActivity4Web {
}
