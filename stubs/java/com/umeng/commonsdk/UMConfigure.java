package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * 替身：友盟统计的初始化。每个调用只记录名称和参数。
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d(TAG, "init " + deviceType + " " + pushSecret);
    }
}
