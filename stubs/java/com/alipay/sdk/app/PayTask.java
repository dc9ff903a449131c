package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：支付宝支付 SDK 的 PayTask。这里没有支付宝，任何支付都回答未支付（6001，用户取消）。
 */
public class PayTask {
    private static final String TAG = "PayTask";
    static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.d(TAG, "payV2 " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /**
     * Returns true for every URL, while the Alipay SDK returns false for URLs it does not take
     * over.
     */
    public boolean payInterceptorWithUrl(final String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Log.d(TAG, "payInterceptorWithUrl " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(UNPAID, url));
            }
        }).start();
        return true;
    }
}
