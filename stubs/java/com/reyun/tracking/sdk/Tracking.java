package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * 替身：热云数据统计 SDK。每个调用只记录名称和参数。
 */
public class Tracking {
    private static final String TAG = "Tracking";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.d(TAG, "initWithKeyAndChannelId " + appKey + " " + channelId);
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.d(TAG, "setLoginSuccessBusiness " + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.d(TAG, "setPaymentStart " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.d(TAG, "setPayment " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
    }

    public static void exitSdk() {
        Log.d(TAG, "exitSdk");
    }
}
