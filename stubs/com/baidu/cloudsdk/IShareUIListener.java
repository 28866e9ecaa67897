// Stand-in for the share SDK's share panel listener (callers pass none).
package com.baidu.cloudsdk;

public interface IShareUIListener {
}
