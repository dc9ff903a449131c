package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * 替身：支付宝支付 SDK 的 H5 支付回调。
 */
public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
