package com.quicksdkzxing;

import android.content.Context;

/**
 * 替身：扫码库的初始化，这里没有要做的。
 */
public class ZXingLibrary {
    /**
     * Empty here, unlike the zxing library's initDisplayOpinion, which records screen density and
     * size for the scan view.
     */
    public static void initDisplayOpinion(Context context) {
    }
}
