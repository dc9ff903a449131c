package com.tencent.tauth;

/**
 * 替身：QQ 互联 SDK 的登录回调。
 */
public interface IUiListener {
    /**
     * The real interface also has onError(UiError); this stub omits it.
     */
    void onComplete(Object response);

    void onCancel();
}
