// Stand-in for the Baidu auto-update SDK's UICheckUpdateCallback (com.baidu.autoupdatesdk).
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
