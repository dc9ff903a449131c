/*
 * Hosts the app's main screen: two WebViews, one loading the hosted H5 home page with parameters
 * built from device and channel data, the other holding payment or secondary pages opened from it.
 * onCreate adjusts orientation on API 26, lays out under the system bars and records the deep-link
 * path. It then builds the WebViews at once when phone-state and storage permissions are held, or
 * later from the permission callback. It also starts analytics and customer-service SDKs and binds
 * TokenService, whose binder becomes the GetToken in getToken. The page reaches native code
 * through a QuickJsInterface registered as JObject, and native results such as scans or picked
 * images are pushed back into the page through GBUtils.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.talraro.game.service.TokenService;
import com.talraro.game.unity.Constant;
import com.talraro.game.unity.GBUtils;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.quicksdkzxing.CaptureActivity;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.PandoraEntry;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuickGame调用(以下调用都可根据实际情况修改)
 */
public class MainActivity extends PandoraEntry{
    private WebView otherWebview,mainWebview;
    private String oaidname;
    /**
     * Deep-link path; it stays empty for a normal launch. When it is non-empty, callAuth=1 is
     * added to the page URL and the load-error timer is skipped.
     */
    private String path = "";
    /**
     * Null until onServiceConnected runs.
     */
    private GetToken getToken;
    private QuickJsInterface jsInterface;
    //开机动画
    private ImageView splashImage;
    /**
     * Both maps are keyed by the full remote URL, with a relative asset path as the value; they
     * are filled in initCachedFiles.
     */
    private HashMap<String,String> cachedFilesJs = new HashMap<>();
    private HashMap<String,String> cachedFilesCss = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the setRequestedOrientation override below, which ignores requests on the
        // same API level; done before super.onCreate.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        reSetStatusBar();
        //深度链接初始化
        Uri uri = getIntent().getData();
        if(uri != null){
            path = uri.getPath();
            Log.i("gamebox","host = " + uri.getHost() + " path = " + uri.getPath() + " query = " + uri.getQuery());
        }
        // If the permission check or tracking init throws, the catch still builds the page, unless
        // it was already built before the throw.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //如果所需的权限都已经有了，那么直接调用SDK
                initMainWebview();
            } else {
                //否则去请求权限，这里请求了两个权限，可以在下面的方法中看到它的回调方法是怎么做的
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            //热云数据初始化
            Tracking.initWithKeyAndChannelId(getApplication(), Constant.REYUN_KEY, GBUtils.initChannelID(this));
        }catch (Exception e){
            if (mainWebview == null) {
                initMainWebview();
            }
        }
        // These steps run whether or not the permissions were granted.
        initCachedFiles();
        //融合客服SDK接入
        CustomServiceBean bean = new CustomServiceBean();
        QKCustomService.getInstance().launch(this,bean);
        //AIDL进程通信
        bindTokenService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides. For example, phone state granted and storage denied loads
        // the page; phone state denied loads it too, through the else branch. A denied camera
        // request does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果请求到了权限，那么直接再次调用SDK方法。
        //grantResults[0]是第一个权限的
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //相机权限被同意之后，直接打开扫码，否则初始化主页面。
            if (permissions[0].contains(Manifest.permission.CAMERA)) {
                callQRCamera(MainActivity.this);
            } else{
                initMainWebview();
            }
        } else {
            //如果拒绝了读取手机状态权限的申请，那么为了确保用户继续使用SDK，我们需要再次调用一次SDK
            if (permissions.length > 0 && !permissions[0].contains(Manifest.permission.CAMERA)) {
                initMainWebview();
            }
        }

    }

    /**
     * Builds a non-cancelable dialog whose WebView loads a fixed page; both buttons have null
     * listeners, so either one only dismisses the dialog.
     */
    public void showPrivace(){
        WebView webView ;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_layout,null);
        webView = view.findViewById(R.id.dialog_content);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.quicksdk.com/");
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("同意",null);
        builder.setNegativeButton("退出", null);
        builder.show();
    }

    public void callQRCamera(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // Request code 10009 is matched in onActivityResult to read the scan result.
        activity.startActivityForResult(intent,10009);
    }

    /**
     * 重写状态栏
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attrs =  getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN so the status bar is shown; together with LAYOUT_FULLSCREEN
        // below, content draws behind a transparent status bar.
        attrs.flags = attrs.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        //设置底部导航条的颜色
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));

        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            ///设置内容侵入刘海区域：
            lp.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
    public void initCachedFiles(){
        // Maps remote framework and layer stylesheets to bundled copies under www/.
        cachedFilesCss.put(Constant.BOX_HOST + "static/framework7/dist/css/framework7.min.css", "www/css/framework7.min.css");
        cachedFilesCss.put(Constant.BOX_HOST + "static/js/layerMobile/need/layer.css?2.0", "www/css/layer.css");

        cachedFilesJs.put(Constant.BOX_HOST + "static/js/zepto.min.js", "www/js/zepto.min.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/js/layerMobile/layer.js", "www/js/layer.js");
        cachedFilesJs.put(Constant.BOX_HOST + "static/framework7/dist/js/framework7.min.js", "www/js/framework7.min.js");
    }
    private RelativeLayout erroLayout;
    private Button qg_web_load_erro_retry;
    /**
     * Builds and configures both WebViews, wires the JS bridge and the retry button, and starts
     * loading the home page; it is reached from onCreate or from the permission callback.
     */
    private void initMainWebview(){
        String deviceId = GBUtils.deviceUniqueId(this);
        Log.e("gameBox","deviceId: "+deviceId);

        mainWebview = findViewById(R.id.mainWebview);
        //允许第三方Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mainWebview, true);
        }
        //native进行url参数拼接传给H5(默认域名)
        int notchHeigth = 20;
        // Example result with no notch and no deep link: BOX_HOST +
        // /app/index?manageUid=1&productCode=...&channelCode=...&theme=pointRecommand&statusBarHeight=20&deviceId=...&cps_id=...
        // ; the height value must be appended right after statusBarHeight=.
        String mainURL = Constant.BOX_HOST + "/app/index?manageUid=1"+
                "&productCode=" + Constant.PRODUCT_ID +
                "&channelCode=" + GBUtils.initChannelID(this) +
                "&theme=pointRecommand" +
                "&statusBarHeight=";
        if(GBUtils.hasNotchScreen(this)){
            mainURL += GBUtils.getNotchHeigth(this) + "&deviceId=" + deviceId;
        }else {
            mainURL += notchHeigth + "&deviceId=" + deviceId;
        }
        if(!path.equals("")){
            mainURL += "&callAuth=1";
        }
        // Channel id read from the manifest meta-data key UMENG_CHANNEL.
        String cpsId = GBUtils.getMetaData(this,"UMENG_CHANNEL");
        mainURL += "&cps_id="+cpsId;
        Log.e("gameBox","mainURL: "+ mainURL);
        
        //在原有UA后追加标识
        mainWebview.getSettings().setUserAgentString(mainWebview.getSettings().getUserAgentString() + ",QuickBrowserAndroid");
        //开启JS支持
        mainWebview.getSettings().setJavaScriptEnabled(true);
        //禁止缩放
        mainWebview.getSettings().setSupportZoom(false);
        //缩放操作
        mainWebview.getSettings().setBuiltInZoomControls(false);
        //开启本地DOM存储
        mainWebview.getSettings().setDomStorageEnabled(true);
        //构建cache缓存目录
        File cacheRoot = getApplicationContext().getExternalCacheDir();
        // Falls back to the internal cache when getExternalCacheDir returns null, for example when
        // external storage is unavailable; both WebViews share this webcache directory.
        String cacheDirPath = (cacheRoot != null ? cacheRoot : getCacheDir()).getAbsolutePath()+"/webcache";
        File file = new File(cacheDirPath);
        if(!file.exists())
            //创建文件夹
            file.mkdirs();
        //设置cache路径，缓存应用资源
        mainWebview.getSettings().setAppCachePath(cacheDirPath);
        mainWebview.getSettings().setDatabaseEnabled(true);
        mainWebview.getSettings().setAllowFileAccess(true);
        mainWebview.getSettings().setAppCacheEnabled(true);
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebview.setHorizontalScrollBarEnabled(false);
        mainWebview.setVerticalScrollBarEnabled(false);
        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());
        mainWebview.setWebViewClient(new MyH5WebviewClient());

        // Secondary view: zoom enabled, no chrome client and no JObject bridge.
        otherWebview = findViewById(R.id.otherWebview);
        otherWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        otherWebview.getSettings().setJavaScriptEnabled(true);
        otherWebview.getSettings().setDomStorageEnabled(true);
        otherWebview.getSettings().setDatabaseEnabled(true);
        otherWebview.getSettings().setAllowFileAccess(true);
        otherWebview.getSettings().setAppCacheEnabled(true);
        otherWebview.getSettings().setSupportZoom(true);
        otherWebview.getSettings().setAppCachePath(cacheDirPath);
        otherWebview.getSettings().setBuiltInZoomControls(true);
        otherWebview.setWebViewClient(new MyWebviewClient());
        // The bridge holds both WebViews and this activity, so page calls can drive otherWebview
        // and the activity.
        jsInterface = new QuickJsInterface();
        jsInterface.setWebviewObject(mainWebview);
        jsInterface.setOtherWebview(otherWebview);
        jsInterface.setMainActivity(this);
        // Only mainWebview exposes the bridge, under the name JObject.
        mainWebview.addJavascriptInterface(jsInterface,"JObject");
        GBUtils.getInstance().setWebviewObject(mainWebview);

        erroLayout = findViewById(R.id.qg_web_load_erro_layout);
        qg_web_load_erro_retry = findViewById(R.id.qg_web_load_erro_retry);
        splashImage = findViewById(R.id.splashImage);
        // Error timer only for normal launches; it toggles between the splash image and the error
        // layout.
        if(path.equals("")){
            GBUtils.startErroTimeCount(this,splashImage,erroLayout);
        }
        // Retry reloads only when the network is available, hiding the error layout once the
        // reload starts.
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GBUtils.isNetAvailable(MainActivity.this)){
                    mainWebview.reload();
                    erroLayout.setVisibility(View.GONE);
                }else{
                    Toast.makeText(MainActivity.this,"网络异常，请检查您的网络环境",Toast.LENGTH_LONG).show();
                }
            }
        });
        mainWebview.loadUrl(mainURL);
        
    }
    //返回按钮监听
    @Override
    public void onBackPressed() {
        // Back handling is handed entirely to the bridge; super is not called, so the key does not
        // finish the activity on its own.
        jsInterface.notifyWhithBackButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("gamebox","onConfigurationChanged");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("gamebox","onStop");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 all orientation requests are dropped; other levels pass through.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //do nothing;
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
    /**
     * API 26 系统禁用方向检测，避免出现
     * java.lang.IllegalStateException: Only fullscreen opaque activities can request orientation
     * 异常
     */
    private boolean fixOrientation() {
        try {
            // Reads the private Activity field by reflection; any failure is caught and yields
            // false, and onCreate ignores the return value.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void finish() {
        super.finish();
        // Fade-in animation for the entering activity, none for the exit.
        overridePendingTransition(R.anim.activity_fade_in,0);
    }

    /**
     * 自定义Webview
     */
    private class MyWebviewClient extends WebViewClient {
        /**
         * Used by otherWebview. For a WeChat pay URL it starts the external app, then blanks and
         * hides the view and notifies the page; if no app handles the URL, it shows a toast and
         * leaves the view as is. Any other URL is reloaded in place with BOX_HOST as Referer.
         * Returning true means the default load is replaced by this one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox","shouldOverrideUrlLoading22:  "+ url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                    return true;
                }
                otherWebview.loadUrl("");
                otherWebview.setVisibility(View.INVISIBLE);
                jsInterface.callJsWXOpend(url);
                return true;
            } else {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }
    }

    //没有调用GBUtils的对微信和支付宝网页拦截情况
    private class MyH5WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox","shouldOverrideUrlLoading:  "+ url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")
                    || url.startsWith("https://openapi.")
                    || url.startsWith("https://myclient.alipay"))  {
                Log.e("gamebox","启动支付宝");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return true;
            } else if (url.startsWith("https://wx.tenpay")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Payment pages load in otherWebview with DEFAULT_REFERER instead of in the main
                // page.
                extraHeaders.put("Referer", Constant.DEFAULT_REFERER);
                Log.d("gamebox","Refr:  "+ extraHeaders.get("Referer").toString());
                mainWebview.getSettings().setJavaScriptEnabled(true);
                otherWebview.loadUrl(url,extraHeaders);
                return true;
            } else if (!Uri.parse(Constant.BOX_HOST).getHost().equals(Uri.parse(url).getHost())) {
                //站外页面交给系统浏览器打开，不带JObject
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("gamebox", "no app for " + url);
                }
            } else {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", Constant.BOX_HOST);
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if(!url.contains(Constant.BOX_HOST)){
                if(url.contains(".png")){
                }
            }
            Log.i("Console","onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Lists assets/localsource on every request and compares the last URL path segment
                // case-insensitively. A query string stays in that segment, so .../layer.css?2.0
                // does not match layer.css. A matching name with none of the four extensions keeps
                // the loop going. Any exception, such as a failed asset open, is swallowed and the
                // request goes to the network.
                String[] childFiles = GBUtils.getFileNamesArray(MainActivity.this,"localsource");
                //按文件名从assets/localsource中返回本地资源
                String[] nameArray = url.split("/");
                if(childFiles.length != 0) {
                    for (int i = 0; i < childFiles.length; i++) {
                        if (nameArray[nameArray.length - 1].equalsIgnoreCase(childFiles[i])) {
                            if (childFiles[i].contains(".png")) {
                                return new WebResourceResponse("image/png", "utf-8", getBaseContext().getAssets().open("localsource/" + childFiles[i]));
                            }else if(childFiles[i].contains(".css")){
                                return new WebResourceResponse("text/css", "utf-8", getBaseContext().getAssets().open("localsource/" + childFiles[i]));
                            }else if(childFiles[i].contains(".js")){
                                return new WebResourceResponse("application/x-javascript", "utf-8", getBaseContext().getAssets().open("localsource/" + childFiles[i]));
                            }else if(childFiles[i].contains(".gif")){
                                return new WebResourceResponse("image/gif", "utf-8", getBaseContext().getAssets().open("localsource/" + childFiles[i]));
                            }
                        }
                    }
                }else {
                    Log.e("gamebox","未导入assets资源");
                }
            }catch (Exception e){
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * 有关WebView调用JS如下函数具体用法请参考Demo和官方API，本处只提供参考调用
     */
    private class MyH5WebviewChromeClient extends WebChromeClient {
        //捕获JS的console消息并输出到日志
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Output is written to Logcat in the form [LEVEL] message(source:line).
            Log.i("Console",
                    "["+consoleMessage.messageLevel()+"] " + consoleMessage.message() + "("
                            + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber()+ ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked-image result is forwarded to the page even when data is null.
        if (requestCode == 10002) {
            GBUtils.uploadImagePath(data,"50","writeThread",mainWebview);
        }
        if (requestCode == 11101) {
            // Routes the Tencent SDK result to the listener supplied by GBUtils.
            Tencent.onActivityResultData(requestCode, resultCode, data, GBUtils.getInstance().initIUListener());
        }
        // result_type 1 gives the scanned text and 2 gives QR Fail; any other type, or null data,
        // leaves the string empty and nothing is sent. A null bundle returns at once.
        if(requestCode == 10009){
            String scanResult = "";
            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle == null){
                    return;
                }
                if(bundle.getInt("result_type") == 1){
                    scanResult = bundle.getString("result_string");
                }else if(bundle.getInt("result_type") == 2){
                    scanResult = "QR Fail";
                }
            }
            try {
                if(!scanResult.equals("")){

                        // Sends {"action":"callQRCamera","params":{"data":<scan>}} to the page.
                        JSONObject jsonData = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        jsonData.put("data", scanResult);
                        jsonObject.put("action", "callQRCamera");
                        jsonObject.put("params", jsonData);
                        Log.e("gamebox", "callQRCamera jsonObject: " + jsonObject.toString());
                        GBUtils.callJsFunc(jsonObject,mainWebview);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection connection;

    public void bindTokenService(){
        // asInterface yields the Stub itself if the service shares this process, or a Proxy if it
        // runs in another process.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                getToken = GetToken.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent();
        intent.setAction("com.gamebox.getToken");
        intent.setPackage(getPackageName());
        Log.e("执行","执行AIDL");
        // BIND_AUTO_CREATE starts TokenService if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, TokenService.class),connection,Context.BIND_AUTO_CREATE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox","onResume");
        // Analytics pause and resume calls are paired across onPause and onResume.
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("gamebox","onResume");
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }
}
