package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * 替身：字节跳动 AppLog 埋点 SDK。每个调用只记录名称和参数。
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.d(TAG, "init " + config);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }
}
