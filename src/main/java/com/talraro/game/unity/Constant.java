/*
 * Holds app-wide static settings: server addresses, product and channel identifiers, and the names
 * used to keep a device identifier both in a file under external storage and under a stored key.
 */
package com.talraro.game.unity;

import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * These fields are not final, so other code can reassign them at runtime, and the new value is
     * seen through the class everywhere.
     */
    public static String BOX_HOST = "http://sdkapi.samplegame.example/";
    public static String DEFAULT_REFERER =  "http://quickgame.sdk.quicksdk.net/gameCenter/wxReferer?frsite=qgame";


	public static String PRODUCT_ID = "YOUR_PRODUCT_ID";
	/**
	 * Default to "0" and stay reassignable so they can be set once known.
	 */
	public static String channelCode = "0";
	public static String OAID="0";
	public static String REYUN_KEY="0";
	public static String TOUTIAO_APPID="YOUR_TOUTIAO_APPID";
	public static final String signkey = "YOUR_SIGN_KEY";
    public static String TOUTIAO_APPNAME="samplegame";
	/**
	 * 设备标识前缀
	 */
	public static final String DEVICEID_PREFIX = "device_id";
	/**
	 * 保存设备标识的本地文件名
	 */
	public static final String DEVICEID_FILENAME = "device_id";
	/**
	 * DeviceID 文件全路径
	 */
	public static final String DEVICEID_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "quickgame"+File.separator;
	/**
	 * DeviceID 保存文件SpKey
	 */
	public static final String DEVICEID_KEY = "device_id";
}
