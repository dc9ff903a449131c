package com.bytedance.applog;

import android.util.Log;

/**
 * 替身：字节跳动 AppLog 的游戏事件上报。每个调用只记录名称和参数。
 */
public class GameReportHelper {
    private static final String TAG = "AppLog";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(TAG, "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "onEventPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
                + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
