/*
 * Collects static helpers and one process-wide instance used by the host activity and the WebView
 * bridge. Static fields hold the WebView that callJsFunc targets by default and the main-thread
 * timer for the load-timeout error page. The instance holds the auth token read by TokenService,
 * the payment handler, and the IWXAPI object with its app id and key. Results for the page, such
 * as login data and picked images, are wrapped as {action, params} JSON, base64 encoded, and
 * handed to the page's onNativeCallback through loadUrl.
 */
package com.talraro.game.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盒子公共工具：渠道、设备标识、刘海屏、加载超时、JS 回调、支付结果与登录信息
 */
public class GBUtils {
    /** 页面加载超时时间（毫秒），超时后显示错误页 */
    public static final long ERRO_TIME_OUT = 15000;

    private static GBUtils instance;
    /**
     * Set through setWebviewObject. If the one-argument callJsFunc runs while this is null, the
     * post throws inside its try, and the call is only logged.
     */
    private static WebView webView;
    /**
     * Uses the main looper, so the timeout task runs on the UI thread and can change the views.
     */
    private static Handler timeHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one timeout is pending at a time, because startErroTimeCount cancels any previous
     * one.
     */
    private static Runnable erroTask;

    private Handler payHandler;
    /**
     * Starts empty rather than null, so TokenService returns an empty string before any token is
     * set.
     */
    private String authToken = "";
    private IWXAPI mWXAPI;
    private String WXappID;
    private String WXappKEY;

    public static synchronized GBUtils getInstance() {
        if (instance == null) {
            instance = new GBUtils();
        }
        return instance;
    }

    /**
     * 渠道号：Manifest 中的 UMENG_CHANNEL，没有时用默认渠道
     */
    public static String initChannelID(Context context) {
        String channel = getMetaData(context, "UMENG_CHANNEL");
        // A missing key and a failed lookup both give an empty string, which selects the default
        // channel.
        return channel.equals("") ? Constant.channelCode : channel;
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values can be numbers, so String.valueOf turns an integer 1001 into
            // "1001".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备唯一标识：先读 SharedPreferences，再读本地文件，都没有时新建并保存到两处
     */
    public static String deviceUniqueId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constant.DEVICEID_KEY, Context.MODE_PRIVATE);
        String deviceId = sp.getString(Constant.DEVICEID_KEY, "");
        if (!deviceId.equals("")) {
            return deviceId;
        }
        File file = new File(Constant.DEVICEID_PATH + Constant.DEVICEID_FILENAME);
        try {
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                reader.close();
                // Only the first line is used, trimmed, so an empty or blank file counts as having
                // no id.
                deviceId = line == null ? "" : line.trim();
            }
        } catch (Exception e) {
            Log.e("gamebox", "read deviceId erro: " + e.toString());
        }
        if (deviceId.equals("")) {
            // A new id is the prefix plus the 32 hex digits of a random UUID with its dashes
            // removed. A failed write is only logged, and the id then survives only in
            // preferences.
            deviceId = Constant.DEVICEID_PREFIX + UUID.randomUUID().toString().replace("-", "");
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(deviceId.getBytes("utf-8"));
                out.close();
            } catch (Exception e) {
                Log.e("gamebox", "save deviceId erro: " + e.toString());
            }
        }
        // This runs on every path past the first check. An id found in the file is therefore
        // copied into preferences, and later calls return early. commit writes synchronously.
        sp.edit().putString(Constant.DEVICEID_KEY, deviceId).commit();
        return deviceId;
    }

    /** 刘海信息：窗口还未显示（onCreate 中）时从屏幕取得 */
    private static DisplayCutout getCutout(Activity activity) {
        // From Q onward the cutout comes from the Display, which works before the window is
        // attached. On P the root insets are null until the view is attached, which gives null.
        // Below P there is no cutout API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasNotchScreen(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // Only a cutout that pushes content down from the top counts; a cutout on a side edge does
        // not.
        return cutout != null && cutout.getSafeInsetTop() > 0;
    }

    /**
     * 刘海高度（dp）
     */
    public static int getNotchHeigth(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            return 0;
        }
        // Pixels are divided by density and truncated. For example, 88 px at density 2.75 gives 32
        // dp, and 90 px gives 32.7, which truncates to 32.
        return (int) (cutout.getSafeInsetTop() / activity.getResources().getDisplayMetrics().density);
    }

    /**
     * This is an instance method, but it writes the static field, so the last WebView set is
     * shared by every caller.
     */
    public void setWebviewObject(WebView webview) {
        webView = webview;
    }

    /**
     * 页面在超时时间内没有通知 pageLoaded 时，隐藏启动图并显示错误页
     */
    public static void startErroTimeCount(Activity activity, final ImageView splashImage, final RelativeLayout erroLayout) {
        // Cancels first, so restarting the count never leaves two tasks pending.
        stopErroTimeCount();
        erroTask = new Runnable() {
            @Override
            public void run() {
                splashImage.setVisibility(View.INVISIBLE);
                erroLayout.setVisibility(View.VISIBLE);
            }
        };
        timeHandler.postDelayed(erroTask, ERRO_TIME_OUT);
    }

    public static void stopErroTimeCount() {
        if (erroTask != null) {
            timeHandler.removeCallbacks(erroTask);
            // Clearing the field makes repeated stops do nothing.
            erroTask = null;
        }
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is null when there is no network, and isConnected must also hold
        // for the method to return true.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String[] getFileNamesArray(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            // A missing folder and an I/O error both give an empty array, never null.
            return names == null ? new String[0] : names;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * 按 "R.type.name" 查资源 id
     */
    public static int getResId(Context context, String name) {
        // Expects at least three dot-separated parts. For example, "R.drawable.icon" looks up name
        // icon of type drawable. Fewer parts throw ArrayIndexOutOfBoundsException, and an unknown
        // name returns 0.
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Flags of 0 check only that the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * 应用缓存大小（字节）：内部缓存与外部缓存（含 webcache）
     */
    public long getTotalCacheSize(Context context) {
        // getExternalCacheDir can be null when external storage is unavailable, and getFolderSize
        // counts null as 0.
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    /**
     * Recurses through folders and sums file lengths. listFiles returns null for an unreadable
     * folder, which adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static void callJsFunc(JSONObject jsonObject) {
        callJsFunc(jsonObject, webView);
    }

    public static void callJsFunc(final JSONObject jsonObject, final WebView view) {
        try {
            Log.d("gamebox", "GBUtils callJsFunc" + jsonObject.toString());
            // Posting runs the script on the view's thread, so callers may be on any thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The JSON is base64 encoded without line breaks, so quotes in it cannot end
                    // the single-quoted script string. getBytes uses the platform default charset,
                    // which is UTF-8 on Android.
                    String s = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                    view.loadUrl("javascript:onNativeCallback('" + s + "')");
                }
            });
        } catch (Exception e) {
            // Only failures before the post are caught here, such as a null view; exceptions
            // inside the posted task are not.
            Log.e("gamebox", "GBUtils 调用JS方法出现异常：" + e.toString());
        }
    }

    public String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, giving
                // 32 characters. Any exception returns an empty string instead.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 打开的支付密码页登记自己的 handler，支付结果由 handMessage 交给它
     */
    public void setPayHandler(Handler handler) {
        payHandler = handler;
    }

    public void handMessage(Message message) {
        // A message that arrives with no handler registered is dropped.
        if (payHandler != null) {
            payHandler.sendMessage(message);
        }
    }

    public IWXAPI getmWXAPI() {
        return mWXAPI;
    }

    public void setmWXAPI(IWXAPI api) {
        mWXAPI = api;
    }

    public String getWXappID() {
        return WXappID;
    }

    public void setWXappID(String appID) {
        WXappID = appID;
    }

    public String getWXappKEY() {
        return WXappKEY;
    }

    public void setWXappKEY(String appKEY) {
        WXappKEY = appKEY;
    }

    /**
     * QQ 登录回调：把 access_token 与 openid 以 snsLoginBack 交给 H5（openType 3 表示 QQ）
     */
    public IUiListener initIUListener() {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    // The response text must be JSON with access_token and openid. A missing field
                    // throws and is only logged, and the page then gets no callback.
                    JSONObject json = new JSONObject(response.toString());
                    JSONObject params = new JSONObject();
                    params.put("accessToken", json.getString("access_token"));
                    params.put("userOpenId", json.getString("openid"));
                    params.put("openType", 3);
                    JSONObject result = new JSONObject();
                    result.put("action", "snsLoginBack");
                    result.put("params", params);
                    callJsFunc(result);
                } catch (Exception e) {
                    Log.e("gamebox", "QQ login erro: " + e.toString());
                }
            }

            @Override
            public void onCancel() {
                Log.d("gamebox", "QQ login cancel");
            }
        };
    }

    /**
     * 把图片选择器返回的图片以 base64 JPEG（质量 rate）通过 selectImage 交给 H5
     */
    public static void uploadImagePath(Intent data, String rate, String type, WebView view) {
        if (data == null) {
            return;
        }
        // This extra is filled by the photo picker. With no data or no list, the method returns
        // without any callback.
        ArrayList<String> paths = data.getStringArrayListExtra("photo_picker_photo_url");
        if (paths == null) {
            return;
        }
        try {
            JSONArray images = new JSONArray();
            for (String path : paths) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Files that fail to decode are skipped, so the images array can be shorter than
                // paths.
                if (bitmap == null) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // rate must parse as an integer; the JPEG quality scale runs from 0 to 100. A
                // value that does not parse throws, is caught below, and no callback is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(rate), out);
                images.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            }
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("images", images);
            JSONObject result = new JSONObject();
            result.put("action", "selectImage");
            result.put("params", params);
            // Sends to the view passed in, not to the stored static WebView.
            callJsFunc(result, view);
        } catch (Exception e) {
            Log.e("gamebox", "uploadImagePath erro: " + e.toString());
        }
    }
}
