/*
 * Exposes a bound service whose binder answers getName with the token the GBUtils singleton holds
 * at call time. The answer is an empty string until setAuthToken has run in this process.
 */
package com.talraro.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talraro.game.GetToken;
import com.talraro.game.unity.GBUtils;

/**
 * AIDL 服务：把 openApp 保存的授权信息交给绑定的应用
 */
public class TokenService extends Service {

    private final GetToken.Stub binder = new GetToken.Stub() {
        @Override
        public String getName() {
            return GBUtils.getInstance().getAuthToken();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
