package com.qk.plugin.customservice;

import android.app.Activity;
import android.util.Log;

/**
 * 替身：客服插件。launch 与 showCustomService 只记录收到的用户与角色信息。
 */
public class QKCustomService {
    private static final String TAG = "QKCustomService";
    private static final QKCustomService INSTANCE = new QKCustomService();

    public static QKCustomService getInstance() {
        return INSTANCE;
    }

    public void launch(Activity activity, CustomServiceBean bean) {
        Log.d(TAG, "launch " + bean);
    }

    public void showCustomService(Activity activity, CustomServiceBean bean) {
        Log.d(TAG, "showCustomService " + bean);
    }
}
