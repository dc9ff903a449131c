package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * 替身：QQ 互联 SDK。login 只记录调用；登录结果由结果 Intent 的 "key_response"（JSON 文本）带回。
 */
public class Tencent {
    private static final String TAG = "Tencent";
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Log.d(TAG, "login " + appId + " " + scope);
        return 0;
    }

    /**
     * Unlike the QQ SDK, which routes results by request code, both codes are ignored here, and a
     * missing or unparsable key_response reports onCancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
            return true;
        } catch (Exception e) {
            listener.onCancel();
            return false;
        }
    }
}
