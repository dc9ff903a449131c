package com.quicksdkzxing;

import android.app.Activity;

/**
 * 替身：扫码库的相机扫码界面，这里只是一个普通 Activity；结果以 result_type / result_string 带回。
 */
public class CaptureActivity extends Activity {
}
