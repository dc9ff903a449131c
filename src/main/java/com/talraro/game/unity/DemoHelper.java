/*
 * Fetches the device OAID through MdidSdkHelper. getDeviceIds starts the SDK with this object as
 * listener and only logs the returned code. onSupport later passes the OAID to the callback given
 * at construction.
 */
package com.talraro.game.unity;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 通过 MSA SDK 获取设备 OAID，并交给 AppIdsUpdater
 */
public class DemoHelper implements IIdentifierListener {
    private AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater callback) {
        appIdsUpdater = callback;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        Log.d("gamebox", "MdidSdkHelper InitSdk: " + code);
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // A null or unsupported supplier produces no callback at all, so callers receive nothing
        // rather than an empty id.
        if (supplier == null || !supplier.isSupported()) {
            return;
        }
        if (appIdsUpdater != null) {
            appIdsUpdater.onIdsValid(supplier.getOAID());
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String ids);
    }
}
