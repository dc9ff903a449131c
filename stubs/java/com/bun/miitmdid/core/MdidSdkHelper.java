package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * 替身：MSA OAID SDK。替身设备在本进程内保持同一个 OAID，并立即交给回调。
 */
public class MdidSdkHelper {
    private static final String DEVICE_OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                // Always true here; the MSA SDK reports false on devices without OAID support.
                return true;
            }

            @Override
            public String getOAID() {
                return DEVICE_OAID;
            }
        });
        return 0;
    }
}
