package com.bun.miitmdid.interfaces;

/**
 * 替身：MSA OAID SDK 提供的设备标识。
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
