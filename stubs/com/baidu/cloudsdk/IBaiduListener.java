// Stand-in for the share SDK's share result listener (callers pass none).
package com.baidu.cloudsdk;

public interface IBaiduListener {
}
