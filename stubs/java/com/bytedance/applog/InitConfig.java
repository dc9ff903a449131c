package com.bytedance.applog;

import android.util.Log;

/**
 * 替身：字节跳动 AppLog 的初始化配置。每个调用只记录名称和参数。
 */
public class InitConfig {
    private static final String TAG = "AppLog";

    public InitConfig(String appId, String channel) {
        Log.d(TAG, "InitConfig " + appId + " " + channel);
    }

    public void setUriConfig(int uriConfig) {
        Log.d(TAG, "setUriConfig " + uriConfig);
    }

    public void setEnablePlay(boolean enable) {
        Log.d(TAG, "setEnablePlay " + enable);
    }

    public void setAbEnable(boolean enable) {
        Log.d(TAG, "setAbEnable " + enable);
    }

    public void setAutoStart(boolean autoStart) {
        Log.d(TAG, "setAutoStart " + autoStart);
    }
}
