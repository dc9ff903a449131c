/*
 * Bridges a web page running in a WebView to native Android features, so the page can drive APK
 * downloads and installs, payments, social logins, sharing, clipboard, status-bar styling and app
 * exit. JavaScript calls the single entry point with a JSON string whose "action" field picks a
 * branch, and each branch answers with a short string. Results that arrive later are pushed back
 * into the page by evaluating named JavaScript functions. Download progress and completion reach
 * those functions through broadcasts caught by the two inner receivers. The WebView setters and
 * setMainActivity must run before any action arrives, because the activity, DAO, service intent
 * and receivers are all created there.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bytedance.applog.GameReportHelper;
import com.talraro.game.unity.Constant;
import com.talraro.game.unity.GBUtils;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.qd.download.db.DBHelper;
import com.qd.download.db.ThreadDAO;
import com.qd.download.db.ThreadDAOImple;
import com.qd.download.entitis.FileInfo;
import com.qd.download.entitis.ThreadInfo;
import com.qd.download.service.DownloadService;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.quicksdk.wxapi.AliWebPayActivity;
import com.quicksdk.wxapi.PhotoPickerActivity;
import com.quicksdk.wxapi.SdkCoinPayActivity;
import com.quicksdk.wxapi.WeChatWebPayActivity;
import com.quicksdkzxing.CaptureActivity;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickJsInterface {
    /**
     * Page that hosts the bridge; every callJs method and callJsFunc evaluate script in this view,
     * so it must be set before any callback fires.
     */
    private WebView webView;
    /**
     * Second WebView used only by wxLoadUrl to open a payment URL over the main page.
     */
    private WebView otherWebView;
    private Activity activity;
    /**
     * Download-thread records, keyed by download URL, package name or id; used to read progress
     * and to delete stale or finished tasks.
     */
    private ThreadDAO mDao;
    /**
     * Last FileInfo handed to DownloadService; it is replaced on every download or pause request.
     */
    private FileInfo fileInfo;
    /**
     * Single reusable service intent; each request overwrites its action and its "fileInfo" extra
     * before startService, so only the latest values travel.
     */
    private Intent intent;

    private UIRecive mRecive;
    private PackageManager packageManager;
    /**
     * Snapshot of installed packages taken at setup and refreshed when a PACKAGECHANGE broadcast
     * arrives.
     */
    private List<PackageInfo> installedList;


    private ApkRecive aRecive;

    public void setWebviewObject(WebView webview) {
        this.webView = webview;
    }

    public void setOtherWebview(WebView webview) {
        this.otherWebView = webview;
    }

    /**
     * Builds all activity-bound state: the DAO, the package snapshot, the service intent and both
     * receivers. Calling it twice registers a second pair of receivers, and exitApp unregisters
     * only the latest pair.
     */
    public void setMainActivity(Activity activity) {
        this.activity = activity;
        mDao = new ThreadDAOImple(activity);

        packageManager = this.activity.getPackageManager();
        installedList = packageManager.getInstalledPackages(0);

        intent = new Intent(activity, DownloadService.class);

        mRecive = new UIRecive();

        IntentFilter filter = new IntentFilter();
        // These action names must match what DownloadService broadcasts; UIRecive handles only
        // UPDATE and DOWNLOADEND and ignores the other two.
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_DOWNLOADEND");
        filter.addAction("ACTION_FINISHED");
        filter.addAction("ACTION_START");
        activity.registerReceiver(mRecive, filter);

        aRecive = new ApkRecive();

        IntentFilter apkFilter = new IntentFilter();
        apkFilter.addAction("PACKAGECHANGE");  //系统包安装卸载广播
        apkFilter.addAction("ALIPAYCALLBACK");  //支付宝h5回调
        //只收持有本应用签名权限的广播，别的应用发不进来
        activity.registerReceiver(aRecive, apkFilter, "com.talraro.game.permission.CALLBACK", null);
    }


    /**
     * Single dispatcher for all page requests; it runs on a WebView background thread, which is
     * why UI changes below are wrapped in runOnUiThread. A missing JSON key, bad number or other
     * exception returns "0". A branch without its own return falls through to the end and yields
     * "no", as does an unknown action.
     */
    @android.webkit.JavascriptInterface
    public String callAndroidFunction(String params){

        try{
        JSONObject jsonObject = new JSONObject(params);
        String actionName = jsonObject.getString("action");

        Log.e("gameBox","action: "+actionName);
        Log.e("gameBox","params: "+params);

        if (actionName.equals("downloadApk")){
            JSONObject jsonParams = jsonObject.getJSONObject("data");
            String packageName = jsonParams.getString("packageName");
            String downUrl = jsonParams.getString("downUrl");
            String icon = jsonParams.getString("icon");
            String showName = jsonParams.getString("showName");
            // A missing icon or showName here throws and returns "0"; pauseDownloadApk instead
            // treats those two keys as optional.
            return downloadApk(packageName, downUrl, icon, showName);

        } else if (actionName.equals("QQ_joinGroup")) {
            JSONObject groupParams = jsonObject.getJSONObject("params");
            String key = groupParams.getString("key");
            joinQQGroup(this.activity, key);
            return "";
        } else if (actionName.equals("returnUid")) {
            JSONObject uidParams = jsonObject.getJSONObject("data");
            String uid = uidParams.getString("uid");
            // Reports the login uid to three analytics SDKs; the uid is passed through unchanged.
            Tracking.setLoginSuccessBusiness(uid);//sdk上报登录数据
            GameReportHelper.onEventRegister("channel_login", true);
            MobclickAgent.onProfileSignIn(uid);
            return "";
        } else if (actionName.equals("shareToWX")) {
            JSONObject shareParams = jsonObject.getJSONObject("params");
            String imgUrl = shareParams.getString("icon");
            String title = shareParams.getString("title");
            String desc = shareParams.getString("desc");
            String shareUrl = shareParams.getString("url");
            sharedToWx(this.activity, imgUrl, title, desc, shareUrl);
            return "";

        } else if (actionName.equals("selectImage")) {
            //选择图片方法
            JSONObject selectImageParams = jsonObject.getJSONObject("params");
            // type and rate are only stored in the public fields; maxNum is read by getImage,
            // where a non-numeric value throws and this call returns "0".
            type = selectImageParams.getString("type");
            rate = selectImageParams.getString("rate");
            maxNum = selectImageParams.getString("maxSelectNum");
            getImage();
            return "";
        } else if (actionName.equals("setActionBarColor")) {
            //设置状态栏颜色 和 前景色
            JSONObject paramsObject = jsonObject.getJSONObject("params");
            final String color = paramsObject.getString("colors");
            final String fontColor = paramsObject.getString("fontColor");
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty colors string leaves the status bar colour unchanged; any other
                    // value goes to Color.parseColor, which throws on a bad format inside the UI
                    // runnable.
                    if(color != null && !color.equals("")){

                        activity.getWindow().setStatusBarColor(Color.parseColor(color));

                    }

                    // "1" clears the light-status-bar flag so icons draw light over a dark bar.
                    // Any other value replaces the whole system UI visibility with only
                    // LIGHT_STATUS_BAR, dropping flags set earlier, such as the layout flags from
                    // pageLoaded.
                    if (fontColor.equals("1")) {

                        int i = activity.getWindow().getDecorView().getSystemUiVisibility();
                        i &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        activity.getWindow().getDecorView().setSystemUiVisibility(i);
                    } else {

                       activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }

                }
            });


        }

        // From here the branches are separate ifs rather than else-ifs, but only one can match
        // because actionName is a single value; setActionBarColor and setNavigationBarColor fall
        // through and return "no".
        if (actionName.equals("setNavigationBarColor")) {
            //设置底部导航栏颜色
            JSONObject paramsObject = jsonObject.getJSONObject("params");
            final String color = paramsObject.getString("color");

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.getWindow().setNavigationBarColor(Color.parseColor(color));

                }
            });


        }

        if (actionName.equals("pauseDownloadApk")) {
            JSONObject jsonParams = jsonObject.getJSONObject("data");
            String packageName = jsonParams.getString("packageName");
            String downUrl = jsonParams.getString("downUrl");
            String icon ="";
            String showName="";

            // icon and showName are optional for a pause and default to empty strings.
            if (jsonParams.has("icon")) {
                icon =  jsonParams.getString("icon");
            }

            if (jsonParams.has("showName")) {
                showName = jsonParams.getString("showName");
            }

            return pauseDownloadApk(packageName, downUrl, icon, showName);
        }

        if (actionName.equals("installApk")) {
            JSONObject installParams = jsonObject.getJSONObject("data");
            String packageName = installParams.getString("packageName");
            String downUrl = installParams.getString("downUrl");

            return installApk(packageName, downUrl);

        }

        if (actionName.equals("getRuningDownTask")) { //获取正在下载的任务列表
            return getRuningDownTask();
        }

        if (actionName.equals("isApkInstall")) {
            JSONObject jasonData = jsonObject.getJSONObject("data");
            String packageName = jasonData.getString("packageName");
            // Answers "1" or "0" as text so the page can compare strings.
            boolean checkInstall = GBUtils.checkAppInstalled(this.activity,packageName);

            Log.d("gamebox","checkInstall: "+checkInstall);

            return checkInstall ? "1" : "0";
        }

        if (actionName.equals("getAppDownloadStates")) {

            JSONObject jasonData = jsonObject.getJSONObject("data");
            String downUrl = jasonData.getString("downUrl");
            List<ThreadInfo> threadInfos = mDao.queryThreads(downUrl);

            // status 0 means there is no usable download: no record, or a record marked complete
            // whose file is gone. Status 2 means complete with the file present, and status 1
            // means in progress, with rate as a percentage string.
            if (threadInfos.size() == 0) {
                return "{\"status\":0,\"rate\":0}";
            } else {
                final int isDownloaded = threadInfos.get(0).getIsDownloaded();
                final File file = new File(threadInfos.get(0).getSavePath());
                if (1 == isDownloaded && file.exists()) {
                    //下载完成
                    return "{\"status\":2,\"rate\":0}";

                } else if (1 == isDownloaded && !file.exists()) {
                    return "{\"status\":0,\"rate\":0}";
                } else {
                    //下载中
                    float num = (float) threadInfos.get(0).getFinished() / threadInfos.get(0).getEnd() * 100;

                    Log.i("Test", String.format("%.2f", num));

                    return "{\"status\":1,\"rate\":\"" + String.format("%.2f", num) + "\"}";
                }

            }
        }

        if (actionName.equals("openApp")) {

            JSONObject jasonData = jsonObject.getJSONObject("data");
            String packageName = jasonData.getString("packageName");
            // Clears the stored auth token to empty fields before launching another app; any error
            // here is only logged and the launch still proceeds.
            try {
                JSONObject loginInfo = new JSONObject();
                loginInfo.put("authToken", "");
                loginInfo.put("username", "");
                GBUtils.getInstance().setAuthToken(loginInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("gamebox", "getAuthToken Exception：" + e.toString());
            }


            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            // A package with no launcher activity gives a null intent and nothing opens; the
            // branch returns "no" in both cases.
            if (intent != null) {

                activity.startActivity(intent);

            }
        }

        if(actionName.equals("clearCache")){
            activity.deleteDatabase("webview.db");
            activity.deleteDatabase("webviewCache.db");

            // The external cache is used when it exists, otherwise the internal one; the
            // "/webviewCache" folder is always removed from internal storage.
            File cacheRoot = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File cachepath = new File(cacheRoot.getAbsolutePath() + "/webcache");
            File internalCachePath = new File(activity.getCacheDir().getAbsolutePath()  + "/webviewCache");

            if (internalCachePath.exists()) {
                deleteFile(internalCachePath);
            }
            if (cachepath.exists()) {
                deleteFile(cachepath);
            }

            return "1";
            //清除webview缓存
        }

        if (actionName.equals("copyText")) {
            JSONObject jasonData = jsonObject.getJSONObject("data");
            String copyText = jasonData.getString("text");

            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData;
// 创建普通字符型ClipData
             mClipData = ClipData.newPlainText(null, copyText);
// 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);

            return "1";
        }

        if (actionName.equals("deleteDownload")) {
            JSONObject jasonData = jsonObject.getJSONObject("data");
            String id = jasonData.getString("id");

            // The record is deleted by id alone; no APK file is removed, and the branch returns
            // "no".
            mDao.deleteThreadById(id);

        }

        if (actionName.equals("getNetType")) {
            //获取网络类型
            int netType = getNetWorkStatus(activity);
            return Integer.toString(netType);
        }



        if (actionName.equals("getVersion")) {
           return getLocalVersion(activity);
        }

        if (actionName.equals("exitApp")) {
            // Teardown order: analytics exit, both receivers, the shared database, then the
            // activity and the process; the returned "1" is never delivered because System.exit
            // ends the process first.
            Tracking.exitSdk();//sdk退出上报
            activity.unregisterReceiver(mRecive);
            activity.unregisterReceiver(aRecive);
            SQLiteDatabase db = DBHelper.getInstance(activity).getReadableDatabase();
            db.close();
            activity.finish();
            System.exit(0);
            return "1";
        }

        if(actionName.equals("clearWebViewCache")){

             // Empties only the main WebView's cache, including disk files because of the true
             // argument; the branch returns "no".
             webView.clearCache(true);

        }

        if(actionName.equals("getWebViewCacheSize")){

            try {
                Log.e("gamebox", "cacheSize" + GBUtils.getInstance().getTotalCacheSize(activity));
                // The size is computed a second time for the return value, so the logged figure
                // and the returned one come from separate calls.
                return "" + GBUtils.getInstance().getTotalCacheSize(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "0";
        }


        if (actionName.equals("pageLoaded")) {

            // Returns "1" at once; the splash is hidden and the bars restyled later on the UI
            // thread, and onPageLoadSuccess runs only after that.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id is looked up by name at runtime, so a layout without splashImage
                    // yields a null view and the runnable throws.
                    ImageView splashImage = activity.findViewById(GBUtils.getResId(activity, "R.id.splashImage"));//隐藏启动图
                    splashImage.setVisibility(View.INVISIBLE);

                    final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().setAttributes(attrs);
                    activity.getWindow().setNavigationBarColor(Color.parseColor("#f7f7f8"));//设置底部栏颜色

                    Window window = activity.getWindow();
                    View decorView = window.getDecorView();
                    //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);

                    GBUtils.stopErroTimeCount();

                    callJsLoadsuccess();
                }
            });

            return "1";

        }

        if (actionName.equals("doInputPayPass")) {
            JSONObject payParams = jsonObject.getJSONObject("params");
            String amount = payParams.getString("amount");
            String userWalletAmount = payParams.getString("userWalletAmount");

            // The receiving activity reads the wallet balance under the key "banlance" as spelled
            // here, and the full params JSON as a string.
            Intent openPass = new Intent();
            openPass.putExtra("amount", amount);
            openPass.putExtra("banlance", userWalletAmount);
            openPass.putExtra("params", payParams.toString());
            openPass.setClass(activity, SdkCoinPayActivity.class);
            activity.startActivity(openPass);
        }

        if (actionName.equals("payResult")) {
            JSONObject returnParams = jsonObject.getJSONObject("params");
            String paystatus = returnParams.getString("result");
            String payResultMessage = returnParams.getString("msg");

            Message message = new Message();

            // "true" or "0" counts as success (what = 1); any other result, such as "false" or
            // "1", is what = 2, and msg rides along as obj.
            if (paystatus.equals("true")||paystatus.equals("0")) {
                message.what = 1;

            } else {
                message.what = 2;
            }
            message.obj = payResultMessage;
            GBUtils.getInstance().handMessage(message);

        }

        if (actionName.equals("doAppAuth")) {
            JSONObject authParams = jsonObject.getJSONObject("params");
            String authToken = authParams.getString("authToken");

            Intent authIntent = new Intent();
            // A non-empty token is returned with RESULT_FIRST_USER, an empty one as
            // RESULT_CANCELED. Either way the activity finishes and the process exits, so the
            // result goes to whatever started this activity for a result.
            if (authToken != null&&!authToken.equals("")) {
                authIntent.putExtra("authToken", authToken);
                activity.setResult(Activity.RESULT_FIRST_USER, authIntent);
            } else {
                activity.setResult(Activity.RESULT_CANCELED);
            }

            activity.finish();
            System.exit(0);
        }

        if (actionName.equals("backAppAuth")) {
             activity.setResult(Activity.RESULT_CANCELED);

            activity.finish();
            System.exit(0);
        }




        if (actionName.equals("callQRCamera")) {
            try {
                // Request code 1 is shared with downloadApk's permission request. When permission
                // is missing, this call only asks for it and does not open the scanner.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    //申请CAMERA权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    callQRCamera(activity);
                }
            } catch (Exception e) {
            // Only exceptions from the permission check or scanner launch give "Exception";
            // otherwise the branch returns "no".
            return "Exception";
            }
        }


        if (actionName.equals("showNotification")) {
            JSONObject notifyParams = jsonObject.getJSONObject("params");
            final String title = notifyParams.getString("title");
            final String content = notifyParams.getString("content");
            final String packageName = notifyParams.getString("package");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread; the package name, title and content are passed
                    // through without checks.
                    QKNotification.notify(activity,packageName,title,content);
                }
            });


        }


        if (actionName.equals("callAliPay")) {
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String url = paramsdata.getString("url");
            Log.e("gameBox","callAliPay: "+url);
            // payInterceptorWithUrl reports whether the SDK recognised the URL as one it can pay.
            // If so, the result callback later broadcasts ALIPAYCALLBACK with the result code and
            // return URL, ApkRecive picks that up, and callJsAlipayCallback passes it to the page.
            boolean isInterceptor = new PayTask(activity).payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(H5PayResultModel result) {
                    Log.e("gameBox","callAliPay  onPayResult "+result.getResultCode());
                    final String url = result.getReturnUrl();
                    final String resultCode = result.getResultCode();
                    Intent intent = new Intent("ALIPAYCALLBACK");
                    intent.putExtra("code", resultCode);
                    intent.putExtra("url",url);
                    activity.sendBroadcast(intent);

                }
            });

            Log.e("gameBox","callAliPay isIntercepted: "+isInterceptor);

            // status 0 means the SDK did not take the URL and the page must handle it; status 1
            // means the SDK is handling it. Both carry the same message text.
            if (!isInterceptor) {

                return "{\"status\":0,\"message\":\"can not call alipay sdk\"}";
            } else {
                return "{\"status\":1,\"message\":\"can not call alipay sdk\"}";
            }
        }

       if(actionName.equals("callWxPay")){
           JSONObject paramsdata = jsonObject.getJSONObject("data");
           String wxurl = paramsdata.getString("url");
           // Loading must happen on the UI thread, so the URL is wrapped in a Runnable and posted;
           // the branch returns "no".
           wxLoadUrl wxLoadUrl = new wxLoadUrl(wxurl);
           activity.runOnUiThread(wxLoadUrl);
       }

       if (actionName.equals("payment")) {//付款
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String uid = paramsdata.getString("uid");
            String amount = paramsdata.getString("amount");
            String payId = paramsdata.getString("orderNo");
           // amount must parse as a float or the whole call returns "0". The same order number and
           // amount are reported as both payment start and payment success.
           Tracking.setPaymentStart(payId, "other", "RMB", Float.valueOf(amount));  //上报开始下单
           Tracking.setPayment(payId, "other", "RMB", Float.valueOf(amount));  //上报充值成功

           // The amount is truncated for this report: "12.9" is sent as 12.
           GameReportHelper.onEventPurchase(payId, "平台币", "1", 1, "gamebox_pay", "¥", true, Float.valueOf(amount).intValue());   //agent上报充值成功

           HashMap map = new HashMap();
           map.put("uid", uid);
           map.put("amount", amount);
           MobclickAgent.onEvent(activity, "purchase", map);   //友盟上报充值成功
       }

        if (actionName.equals("dopay")) {
            try {
                final JSONObject payParams = jsonObject.getJSONObject("params");
                // payParams arrives Base64-encoded and is decoded with the platform default
                // charset. payType must be an integer string or Integer.valueOf throws, which is
                // logged, and the call still returns "".
                String payParam = new String(Base64.decode(payParams.getString("payParams"), Base64.DEFAULT));
                final String payType = payParams.getString("payType");
                String orderNo = payParams.getString("orderNo");
                String referer = Constant.DEFAULT_REFERER;
                if (payParams.has("wxReferer")) {
                    referer = payParams.getString("wxReferer");
                }

                // The pay view opens first, then the page is told to start polling the order
                // through the onNativeCallback message built by startCheckPay.
                showPayView(activity, payParam, Integer.valueOf(payType), referer);
                startCheckPay(orderNo, payType);//查询订单支付状态
            } catch (Exception e) {

                Log.e("gameBox","dopay Exception: "+e.toString());

            }
            return "";
        }

        if(actionName.equals("delApk")){
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String packageName = paramsdata.getString("packageName");
             // The file name comes from the page, so the canonical-path check below stops names
             // such as "../x" from deleting a file outside the download folder.
             File apkFile = new File(DownloadService.DownloadPath + packageName + ".apk");
             if (isInDownloadDir(apkFile)) {
                 deleteFile(apkFile);
             }
             // getRuningDownTask is re-queried on every pass, so the bound and the element at i
             // reflect deletions made earlier in the same loop.
             for(int i=0;i<mDao.getRuningDownTask().size();i++){
                 if(mDao.getRuningDownTask().get(i).getPackageName().equals(packageName)){
                     mDao.deleteThreadBypkName(packageName);
                 }
             }

        }

        // Both actions run the same cleanup: for each package name, running-task records are
        // dropped and the APK in the download folder is deleted.
        if(actionName.equals("clearAllEndApk") || actionName.equals("clearAllRunningApk")){
             JSONObject paramsdata = jsonObject.getJSONObject("data");
             JSONArray packs = paramsdata.getJSONArray("packs");
             for(int i=0;i<packs.length();i++){
                 for(int j=0;j<mDao.getRuningDownTask().size();j++){
                     // equals compares against the raw array element, so only string entries can
                     // match; a numeric entry such as 123 never matches a package name.
                     if(mDao.getRuningDownTask().get(j).getPackageName().equals(packs.get(i))){
                         mDao.deleteThreadBypkName(packs.get(i).toString());
                     }
                 }
                 // String.valueOf turns any entry into a file name, and isInDownloadDir rejects
                 // names that resolve outside the download folder.
                 File apkFile = new File(DownloadService.DownloadPath + String.valueOf(packs.get(i)) + ".apk");
                 if (isInDownloadDir(apkFile)) {
                     deleteFile(apkFile);
                 }
             }

        }

        if(actionName.equals("snsWxLogin")){
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String appId = paramsdata.getString("appId");
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
            api.registerApp(paramsdata.getString("appId"));

            // When the app is missing, only a toast is shown and no login request is made.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(activity, "请先安装微信app", Toast.LENGTH_SHORT).show();
            } else {

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // The API object, app id and app key are stored on the shared GBUtils instance
                // before the request goes out, so they are already set when the login reply is
                // handled.
                GBUtils.getInstance().setmWXAPI(api);
                GBUtils.getInstance().setWXappID(paramsdata.getString("appId"));
                GBUtils.getInstance().setWXappKEY(paramsdata.getString("appkey"));
                api.sendReq(req);
            }
        }

        if(actionName.equals("snsQQLogin")){
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String appId = paramsdata.getString("appId");

            Tencent mTencent = Tencent.createInstance(appId, activity);
            // The listener comes from GBUtils, so the login result is handled there rather than in
            // this class; the branch returns "no".
            mTencent.login(activity, "all", GBUtils.getInstance().initIUListener());

        }

        if(actionName.equals("showServiceIM")){
            JSONObject paramsdata = jsonObject.getJSONObject("params");
            String productCode = paramsdata.getString("productCode");
            String uid = paramsdata.getString("uid");


            final CustomServiceBean bean = new CustomServiceBean();
            bean.setUid(uid);
            bean.setProductCode(productCode);
            // Unlike openService, this branch sends only uid and product code and returns "no".
            bean.setShowUploadPhoto(true);
             activity.runOnUiThread(new Runnable() {
               @Override
              public void run() {
                  QKCustomService.getInstance().showCustomService(activity, bean);
             }
             });
        }

        if(actionName.equals("openService")){
            JSONObject paramsdata = jsonObject.getJSONObject("data");
            String productCode = paramsdata.getString("productCode");
            String uid = paramsdata.getString("uid");
            String username = paramsdata.getString("username");
            String roleName = paramsdata.getString("roleName");
            String roleBalance = paramsdata.getString("roleBalance");
            String roleId = paramsdata.getString("roleId");
            String roleParty = paramsdata.getString("roleParty");
            String roleServer = paramsdata.getString("roleServer");
            String vipLevel = paramsdata.getString("vipLevel");

            final CustomServiceBean bean = new CustomServiceBean();
            // Every one of these keys is required; a missing one throws and the call returns "0"
            // before the service view opens.
            bean.setUid(uid);//接入方 用户id
            bean.setUsername(username);   //接入方 用户名
            bean.setRoleBalance(roleBalance);//角色充值余额
            bean.setRoleId(roleId);//角色id
            bean.setRoleName(roleName);//角色名
            bean.setRolePartyName(roleParty); //角色帮派名
            bean.setRoleServerName(roleServer);//角色服务器名
            bean.setProductCode(productCode);//产品code标识
            bean.setVipLevel(vipLevel);//接入方 角色等级
            bean.setShowUploadPhoto(true);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QKCustomService.getInstance().showCustomService(activity, bean);
                }
            });

            return "1";
        }


        return "no";

        } catch (Exception e) { //格式错误
            return "0";
        }

    }

    /**
     * Deletes recursively, depth first: files are removed directly; a directory has its children
     * removed first so that the final delete of the now-empty directory can succeed. Missing paths
     * are ignored, and individual delete failures are not reported.
     */
    public void deleteFile(File file) {
        if (file.exists()) { //判断文件是否存在
            if (file.isFile()) { //判断是否是文件
                file.delete(); //删除文件
            } else if (file.isDirectory()) { //否则如果它是一个目录
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { //遍历目录下所有的文件
                    deleteFile(files[i]); //把每个文件用这个方法进行迭代
                }
            }
            file.delete(); //删除文件夹
        }
    }

    /**
     * Accepts a file only if its canonical parent is the folder holding
     * DownloadService.DownloadPath + ".apk". For example, with a download folder of /sdcard/dl,
     * "/sdcard/dl/a.apk" passes while "/sdcard/dl/../a.apk" resolves to /sdcard and fails. Any
     * canonicalisation error counts as outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            File base = new File(DownloadService.DownloadPath + ".apk").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            return base != null && base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recycles the bitmap behind the view so its memory can be reclaimed; the view must not draw
     * that bitmap again afterwards. System.gc is only a request to the collector.
     */
    public void releaseImageViewResouce(ImageView imageView) {

        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        System.gc();
    }

    /**
     * Returns the app's integer versionCode as text, or "0" if the package lookup fails.
     */
    public String getLocalVersion(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager manager = ctx.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.toString(versionCode);
    }

    /**
     * Joins each task's toString with commas inside brackets: three tasks give "[a,b,c]" and none
     * gives "[]". The output is valid JSON only if ThreadInfo.toString produces JSON objects.
     */
    public String getRuningDownTask() {

        List<ThreadInfo> runingDownTask = mDao.getRuningDownTask();
        String list = "[";
        for (int i = 0; i < runingDownTask.size(); i++) {

            list += runingDownTask.get(i).toString();
            if (i < runingDownTask.size() - 1) {
                list += ",";
            }
        }

        list += "]";

        return list;
    }

    public String installApk(String packageName,String downUrl) {

        // Only the first record for the URL is checked. A record for a deleted file is removed so
        // that a later download starts fresh, and any case other than a complete file present
        // returns the failure string.
        List<ThreadInfo> threadInfos = checkIsDownloaded(downUrl);
        if (threadInfos.size() > 0) {
            String savePath = threadInfos.get(0).getSavePath();
            File file = new File(savePath);
            if (threadInfos.get(0).getIsDownloaded() == 1 && file.exists()) {
                installCallSystem(savePath);  //文件已经下载
                return "{status:true}";

            } else {
                if (!file.exists()) { //文件已经删除
                    mDao.deleteThread(downUrl);
                }
            }

        }

        return "{status:false,message:\"package has not exists\"}";

    }

    private void installCallSystem(String savePath) {


        File apkfile = new File(savePath);//savePath是apk下载路径
        //通过Intent安装APK文件
        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkfile);
            intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        }else {
            intentInstall.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
        }
        activity.startActivity(intentInstall);

    }



    /**
     * The permission request is not awaited, and the download starts in the same call even if
     * storage access is still denied.
     */
    public String downloadApk(String packageName, String downUrl, String icon, String showName) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        List<ThreadInfo> threadInfos = checkIsDownloaded(downUrl);
        if (threadInfos.size() > 0) {

            String savePath = threadInfos.get(0).getSavePath();
            if (savePath != null) { //thread存在savepath
                File file = new File(savePath);
                // A finished record with its file present is answered at once with
                // onDownLoadSuccess and no new download. A missing file clears the record. Any
                // other record, such as a partial download, falls through and the service is
                // started again.
                if (threadInfos.get(0).getIsDownloaded() == 1 && file.exists()) {
                    callJsDownSuccess(threadInfos.get(0));
                    return "{status:true}";

                } else if (!file.exists()) {

                    mDao.deleteThread(downUrl);

                }
            }

        }

        // The APK is saved as packageName + ".apk", which matches the file name delApk and
        // clearAll rebuild later from the same package name.
        fileInfo = new FileInfo(0, downUrl, packageName + ".apk", packageName, 0, 0, icon, showName);

        intent.setAction("ACTION_START");
        intent.putExtra("fileInfo", fileInfo);
        activity.startService(intent);

        // "100" only means the start request was handed to the service; progress arrives later
        // through ACTION_UPDATE broadcasts.
        return "100";


    }


    public String pauseDownloadApk(String packageName, String downUrl, String icon, String showName) {

        List<ThreadInfo> threadInfos = checkIsDownloaded(downUrl);
        // Returns "0" when there is no download record for this URL, so no stop request is sent.
        if (threadInfos.size() <= 0) {
            return "0";
        }

        String fileName = getfileName(downUrl);
        fileInfo = new FileInfo(0, downUrl, packageName + ".apk", packageName, 0, 0, icon, showName);

        // The same shared intent is reused with ACTION_STOP; the service matches the task by the
        // FileInfo's URL and package.
        intent.setAction("ACTION_STOP");
        intent.putExtra("fileInfo", fileInfo);
        activity.startService(intent);

        return "100";

    }

    /**
     * JSONObject.quote turns each value into an escaped, quoted JavaScript string literal, so
     * quotes or backslashes in a package name or URL cannot break the script.
     */
    public void callJsDownSuccess(ThreadInfo info) {
        String jscode = "onDownLoadSuccess(" + JSONObject.quote(info.getPackageName()) + "," + JSONObject.quote(info.getUrl()) + ")";
        // Older releases lack evaluateJavascript, so the script runs through a javascript: URL;
        // the result callback is left empty because nothing is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + jscode);
        } else {
            webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }


    public void callJsAlipayCallback(String code,String url){
        // code is inserted as-is while url is quoted, so a code of "9000" reaches onAliPayCallback
        // as the number 9000.
        String jscode = "onAliPayCallback("+code+","+JSONObject.quote(url)+")";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + jscode);
        } else {
            webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    public void callJsWXOpend(String status){
        // The status string reaches onWxPayOpendCallback quoted, as a JavaScript string.
        String jscode = "onWxPayOpendCallback("+JSONObject.quote(status)+")";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + jscode);
        } else {
            webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Tells the page that native setup after load has finished; pageLoaded calls it last in its UI
     * runnable.
     */
    public void callJsLoadsuccess(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + "onPageLoadSuccess()");
        } else {
            webView.evaluateJavascript("onPageLoadSuccess()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Forwards a back press to the page's onBackPressed function.
     */
    public void notifyWhithBackButton(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + "onBackPressed()");
        } else {
            webView.evaluateJavascript("onBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Same script as the ThreadInfo overload; UIRecive uses this one because the broadcast carries
     * only the package name and URL.
     */
    public void callJsDownSuccess(String packagename,String url) {
        String jscode = "onDownLoadSuccess(" + JSONObject.quote(packagename) + "," + JSONObject.quote(url) + ")";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:" + jscode);
        } else {
            webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }



    /**
     * Returns every stored thread record for the URL; callers look only at index 0.
     */
    public List<ThreadInfo> checkIsDownloaded(String downUrl) {

        return mDao.queryThreads(downUrl);
    }

    private String getfileName(String str) {
        return str.substring(str.lastIndexOf("/") + 1);  //apk文件名
    }



    /**
     * 广播接收器
     */

    class UIRecive extends BroadcastReceiver {
        /**
         * Runs on the main thread, so the WebView can be driven directly. ACTION_UPDATE forwards
         * progress, ACTION_DOWNLOADEND forwards completion, and other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_UPDATE".equals(intent.getAction())) {

                float finished = intent.getFloatExtra("finished", 0);//进度
                String packageName = intent.getStringExtra("packageName");
                // Progress is fixed to two decimals, so finished 37.5 for package p becomes
                // onDownProcessChange("p",37.50).
                String jscode = "onDownProcessChange(" + JSONObject.quote(packageName) + "," + String.format("%.2f", finished) + ")";
                Log.d("gamebox","onReceive: "+jscode);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    webView.loadUrl("javascript:" + jscode);
                } else {
                    webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            } else if ("ACTION_DOWNLOADEND".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("packageName");
                String downUrl = intent.getStringExtra("downUrl");

                callJsDownSuccess(packageName,downUrl);


            } else if ("ACTION_FINISHED".equals(intent.getAction())) {
            }
        }
    }


    /**
     * Registered with a permission in setMainActivity, so only broadcasts from holders of that
     * permission arrive. One action refreshes the installed-package snapshot; the other relays a
     * payment result to the page.
     */
    class ApkRecive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PACKAGECHANGE")){
                  installedList = packageManager.getInstalledPackages(0);
            }else if (intent.getAction().equals("ALIPAYCALLBACK")){
                final String code = intent.getStringExtra("code");
                final String url = intent.getStringExtra("url");
                // Relays the code and return URL that the callAliPay callback put in the
                // broadcast.
                callJsAlipayCallback(code,url);
            }
        }
    }

    /**
     * Maps the active network to a code: 0 for none or disconnected, 5 for Wi-Fi, and the mobile
     * class from getNetWorkClass. Other connected types, such as Ethernet, stay at 0.
     */
    public int getNetWorkStatus(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 5;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = getNetWorkClass(context);

        }
        return netType;
    }
    /**
     * Returns 2, 3 or 4 for the listed 2G, 3G and LTE radio types; any unlisted type, newer or
     * unknown, falls to the default 6.
     */
    public int getNetWorkClass(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();

        switch (networkType) {
            //2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            //3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            //LTE
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:

                return 6;
        }
    }

    public boolean joinQQGroup(Activity activity, String key) {

        // The intent is built only when the QQ package is present; otherwise it returns false
        // without trying.
        if (checkApkExist(activity, "com.tencent.mobileqq")) {
            Intent intent = new Intent();
            // The group key is appended raw to the end of the fixed URI, so it must already be
            // URL-safe.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            try {
                // startActivity throws when no installed app handles this URI, which is reported
                // as false.
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                return false;
            }
        } else {
            return false;
        }

    }


    public boolean checkApkExist(Context context, String packagename) {
        // Null or empty names return false without querying the package manager.
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also finds apps removed but with their data kept, so those
            // count as present.
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a webpage message from the title, description and link and sends it to the timeline
     * scene; the request does not wait for a result.
     */
    public void sharedToWx(Activity context, String url, String title, String desc, String shareUrl) {

        IWXAPI api = WXAPIFactory.createWXAPI(context, "", false);
        api.registerApp("");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public void getImage() {
        //选择图片
        Intent intent = new Intent();
        // The result arrives in the activity's onActivityResult under request code 10002; maxNum
        // comes from the selectImage branch and must be numeric.
        intent.setClass(activity, PhotoPickerActivity.class);
        intent.putExtra("maxNum", Integer.valueOf(maxNum));
        activity.startActivityForResult(intent, 10002);

    }


    /**
     * Filled by the selectImage action before getImage is called; only maxNum is read within this
     * class.
     */
    public String type;
    public  String rate;
    public  String maxNum;

    /**
     * Sends {"action":"startCheckPay","params":{"orderNo":…,"payType":…}} to the page so it can
     * begin polling the order status; JSON errors are only logged.
     */
    public void startCheckPay(String orderNo, String payType) {
        JSONObject jsonObject;
        jsonObject = new JSONObject();

        try {

            JSONObject dataObject = new JSONObject();

            dataObject.put("orderNo", orderNo);
            dataObject.put("payType", payType);

            jsonObject.put("action", "startCheckPay");

            jsonObject.put("params", dataObject);

            Log.e("gamebox", "startCheckPay jsonObject: " + jsonObject.toString());


            callJsFunc(jsonObject);
        } catch (Exception e) {
            Log.e("gamebox", "startCheckPay Exception: " + e.toString());
        }
    }

    /**
     * Base64 with NO_WRAP yields only letters, digits, plus, slash and equals, so the payload sits
     * inside the single-quoted JavaScript string without escaping. The page must decode it.
     * Posting to the WebView moves the load onto the UI thread.
     */
    private void callJsFunc(final JSONObject jsonObject) {
        try {
            Log.d("gamebox", "GameSliderBarActivityV2 callJsFunc" + jsonObject.toString());

            webView.post(new Runnable() {
                @Override
                public void run() {
                    String s = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                    webView.loadUrl("javascript:onNativeCallback('" + s + "')");
                }
            });

        } catch (Exception e) {

            Log.e("gamebox", "GameSliderBarActivityV2  调用JS方法出现异常：" + e.toString());

        }
    }

    public void showPayView(Activity activity, String result, int payType, String referer) {
        // Routes by pay type: 1 to the SDK on a worker thread, 2 to the web pay activity, 7 to the
        // plugin, and 10 and 176 to an external app via the URI. 167 may open the URI directly,
        // and the remaining listed codes open the web pay view with their code and referer. Any
        // other value does nothing.
        if (payType == 1) {
            //alipay sdk 支付
            startALiPay(activity, result);

        } else if (payType == 2) {
            //alipay 网页支付
            startAliWebPay(activity, result);
        } else if (payType == 7) {
            //微信sdk支付
            startWeChatPay(activity, result);
        } else if (payType == 10) {
            //基于微信支付打开app支付方式
            startWechatApp(activity, result);
        } else if (payType == 88) {//微信B

            startWeChatWebPay(activity, result, 88, referer);

        } else if (payType == 130) {

           startWeChatWebPay(activity,result,130,referer);

        }else if (payType == 165) {//微信支付H5

            startWeChatWebPay(activity, result, 165, referer);

        } else if (payType == 166) {//微信支付H5

            startWeChatWebPay(activity, result, 166, referer);

        }else if (payType == 167) {//微信支付H5

            startWeChatPay(activity, result, 167, referer);

        } else if (payType == 176) {
            //基于微信支付打开app支付方式
            startWechatApp(activity, result);

        } else if (payType == 182) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 182, referer);

        } else if (payType == 183) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 183, referer);
        } else if (payType == 184) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 184, referer);

        } else if (payType == 193) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 193, referer);

        } else if (payType == 194) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 194, referer);

        } else if (payType == 199) {//微信B H5支付方式

            startWeChatWebPay(activity, result, 199, referer);

        } else if (payType == 201) {

            startWeChatWebPay(activity, result, 201, referer);

        } else if (payType == 202) {

            startWeChatWebPay(activity, result, 202, referer);

        } else if (payType == 203) {

            startWeChatWebPay(activity, result, 203, referer);

        } else if (payType == 208) {

            startWeChatWebPay(activity, result, 208, referer);

        } else if (payType == 221) {

            startWeChatWebPay(activity, result, 221, referer);

        }
    }


    /**
     * Hands the URI to whichever app claims it, with request code 77; if none does, a toast asks
     * the user to install the client, and other errors are only printed.
     */
    public void startWechatApp(Activity context, String repay) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUri = Uri.parse(repay);
            intent.setData(contentUri);
            context.startActivityForResult(intent, 77);

        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Toast.makeText(context, "请安装最新的微信客户端", Toast.LENGTH_LONG).show();
            } else {
                e.printStackTrace();
            }
        }

    }


    /**
     * payV2 blocks until the payment UI closes, so it runs on a new thread and each toast is
     * posted back to the UI thread.
     */
    public void startALiPay(final Activity context, final String payString) {
        //启动支付宝支付
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payString, true);
                String resultStatus = "";
                // Only resultStatus is read from the result map; the result and memo entries are
                // skipped.
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                        Log.e("resultStatus", "resultStatus" + resultStatus);
                    } else if (TextUtils.equals(key, "result")) {
                    } else if (TextUtils.equals(key, "memo")) {
                    }

                }

                // 9000 shows success and 6001 shows cancel; every other value, including an empty
                // status when the key is absent, shows the same failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                        }
                    });

                } else if (TextUtils.equals(resultStatus, "6001")) {//取消
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (TextUtils.equals(resultStatus, "6002")) {//支付错误

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (TextUtils.equals(resultStatus, "6004")) {//支付错误

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (TextUtils.equals(resultStatus, "8000")) {//接口异常

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (TextUtils.equals(resultStatus, "4000")) {//订单支付失败

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (TextUtils.equals(resultStatus, "5000")) {//订单支付失败

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });

                } else {//支付失败

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        }
                    });

                }


            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    public void callQRCamera(Activity activity) {

        Intent webIntent = new Intent(activity, CaptureActivity.class);
        // The scan result comes back to the activity's onActivityResult under request code 10009.
        activity.startActivityForResult(webIntent, 10009);
    }

    public void startAliWebPay(Activity pactivity, String aliUrl) {

        //显示支付宝 WebView支付视图方式
        Intent aliPayIntent = new Intent(activity, AliWebPayActivity.class);

        aliPayIntent.putExtra("url", aliUrl);
        // Opens the web pay view with request code 21.
        activity.startActivityForResult(aliPayIntent, 21);

    }

    public void startWeChatPay(Activity pactivity, String wxUrl, int payType, String referer) {

        // Only pay type 167 with a URI of that scheme is opened directly by the system; every
        // other combination opens the web pay view.
        if (wxUrl.startsWith("alipays://platformapi") && payType == 167) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(wxUrl);
            intent.setData(contentUrl);

            activity.startActivity(intent);

        } else {

            startWeChatWebPay(activity, wxUrl, payType, referer);

        }


    }

    public void startWeChatWebPay(Activity context, String weChatUrl, int payType, String referer) {
        //微信支付H5视图 包含了B支付
        Intent weChatPayIntent = new Intent(activity, WeChatWebPayActivity.class);
        weChatPayIntent.putExtra("url", weChatUrl);
        weChatPayIntent.putExtra("payType", payType);
        weChatPayIntent.putExtra("orderNo", payType);

        // A null referer falls back to the default, and the empty string from dopay's wxReferer is
        // passed through as given.
        if (referer != null) {
            weChatPayIntent.putExtra("referer", referer);
        } else {
            weChatPayIntent.putExtra("referer", Constant.DEFAULT_REFERER);
        }

        Log.e("gamebox", "WeChatWebPayActivity-Oncreat: " + weChatUrl + "  ref:  " + referer);
        // Opens the web pay view with request code 22, which the host activity receives on return.
        activity.startActivityForResult(weChatPayIntent, 22);

    }


    public void startWeChatPay(Activity context, String payString) {
        // The plugin is initialised on every payment before the result activity is set and pay is
        // called.
        WechatPayPlugin.getInstance().init(context);
        WechatPayPlugin.getInstance().setCallResultActivity(context).pay(payString);
    }

    /**
     * Posted with runOnUiThread because WebView loads must happen on the UI thread. It shows the
     * second WebView over the page after starting the load.
     */
    class wxLoadUrl implements Runnable {
        private String wxurl;

        public wxLoadUrl(String s) {
            this.wxurl = s;
        }

        @Override
        public void run() {

            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The page is requested with a fixed Referer header.
            extraHeaders.put("Referer", "http://h5.sdk.quicksdk.net");
            otherWebView.loadUrl(wxurl, extraHeaders);
            otherWebView.setVisibility(View.VISIBLE);
            // bringToFront raises the second WebView above its siblings so it covers the main
            // page.
            otherWebView.bringToFront();
        }
    }


}
