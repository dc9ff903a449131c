package com.bun.miitmdid.interfaces;

/**
 * 替身：MSA OAID SDK 的设备标识回调。
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
