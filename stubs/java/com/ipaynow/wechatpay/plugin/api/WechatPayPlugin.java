package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 替身：现在支付的微信支付插件。这里只记录调用，不支付。
 */
public class WechatPayPlugin {
    private static final String TAG = "WechatPayPlugin";
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Context context) {
        Log.d(TAG, "init");
        return this;
    }

    public WechatPayPlugin setCallResultActivity(Activity activity) {
        Log.d(TAG, "setCallResultActivity " + activity);
        return this;
    }

    public void pay(String preSign) {
        Log.d(TAG, "pay " + preSign);
    }
}
