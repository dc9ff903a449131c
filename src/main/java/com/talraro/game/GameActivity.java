/*
 * Runs the app's main screen as two WebViews. The primary one loads the box home page and exposes
 * the JObject bridge; the secondary one takes payment pages handed over from the primary one.
 * onCreate prepares the window, then builds both WebViews right away when phone-state and storage
 * permissions are already granted, or later from onRequestPermissionsResult. Results of activities
 * started for the page (photo, QQ callback, QR scan) come back through onActivityResult and are
 * pushed into the primary page via GBUtils. The TokenService binding made in onCreate is held in
 * conn until onDestroy releases it.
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

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {
    /**
     * mainWebview carries the home page and the JObject bridge. otherWebview gets its loads from
     * the main client's tenpay branch and is also handed to jsInterface.
     */
    private WebView mainWebview, otherWebview;
    // ui
    private ImageView splashImage;
    /**
     * Error overlay passed to the splash timer; the retry listener hides it again after a reload.
     */
    private RelativeLayout erroLayout;
    private Button qg_web_load_erro_retry;
    private QuickJsInterface jsInterface;
    // oaid信息
    private String oaidname;
    // AIDL
    private GetToken getToken;

    // 获取intent内容
    private String path="";
    /**
     * Keys are full remote URLs under BOX_HOST, including any query such as ?2.0; values are
     * relative www/ asset paths. Both maps are filled once by initCachedFiles.
     */
    private HashMap<String,String> cachedFilesJs=new HashMap<>();
    private HashMap<String,String> cachedFilesCss=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only on API 26, where fixOrientation resets the stored
        // orientation to unspecified; setRequestedOrientation below drops calls on the same level.
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.O ){
            fixOrientation();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        reSetStatusBar();

        // A launch Uri's path is kept in path. A non-empty path later adds callAuth=1 to the home
        // URL and skips the splash error timer.
        Uri data = getIntent().getData();
        if (data != null) {
            path =  data.getPath();
            Log.i("gamebox","host = " + data.getHost() + " path = " + data.getPath() + " query = " + data.getQuery());
        }



        // With both permissions granted the WebViews are built now; otherwise request code 1 is
        // sent and onRequestPermissionsResult builds them. If anything here throws, the catch
        // still builds them unless mainWebview was already assigned.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                // 已授权 , true.
                initMainWebview();
            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
            //进行埋点
            Tracking.initWithKeyAndChannelId(getApplication(), Constant.REYUN_KEY,GBUtils.initChannelID(this));
        }catch (Exception e){
            if (mainWebview == null) {
                initMainWebview();
            }
        }

        initCachedFiles();
	//接入启点客服
        CustomServiceBean bean=new CustomServiceBean();
        // Starts the customer-service plugin with a default bean, independent of whether the
        // WebViews exist yet.
        QKCustomService.getInstance().launch(GameActivity.this,bean);
        //绑定AIDL
        bindTokenService();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the startup request and a camera request end here, and only permissions[0] and
        // grantResults[0] are inspected. A granted camera opens the scanner, and any other grant
        // builds the WebViews. When a non-camera first permission is denied, the WebViews are
        // still built, so the app runs without phone-state or storage access; a denied camera
        // request does nothing. Example: startup request with READ_PHONE_STATE denied takes the
        // else-if branch and calls initMainWebview.
        if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(permissions[0].contains(Manifest.permission.CAMERA) ){
                callQRCamera(this);
            }else{
                initMainWebview();
            }
        }else if(permissions.length > 0 && !permissions[0].contains(Manifest.permission.CAMERA)){
            initMainWebview();
        }

    }

    /**
     * @描述 显示隐私提醒
     */

    public void showPrivace(){
        // Shows a dialog that cannot be cancelled; its embedded WebView loads a fixed page. Both
        // buttons have null listeners, so either one only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View view=inflater.inflate(R.layout.dialog_layout, null);
        WebView webView=view.findViewById(R.id.dialog_content);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.quicksdk.com/");
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("同意",null);
        builder.setNegativeButton("退出",null);
        builder.show();
    }

    /**
     * Uses request code 10009, which onActivityResult matches to send the scanned text to the
     * page.
     */
    public void callQRCamera(Activity mainAct ){


        mainAct.startActivityForResult(new Intent(mainAct,CaptureActivity.class), 10009);  //再次扫一扫

    }


    /**
     * @描述 重制状下栏颜色
     */

    public void reSetStatusBar(){
        // Clears FLAG_FULLSCREEN so the status bar shows, then lays content out behind it with a
        // transparent bar and hides the navigation bar. The page learns the bar height from
        // statusBarHeight in the home URL.
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor (Color.parseColor("#000000"));
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // From API 28 content also extends into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置页面全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

   public void initCachedFiles(){
        // Entries are plain puts, so calling this again just overwrites the same keys.
        cachedFilesCss.put(Constant.BOX_HOST+"static/framework7/dist/css/framework7.min.css","www/css/framework7.min.css");
        cachedFilesCss.put(Constant.BOX_HOST+"static/js/layerMobile/need/layer.css?2.0","www/css/layer.css");
        cachedFilesJs.put(Constant.BOX_HOST+"static/js/zepto.min.js","www/js/zepto.min.js");
        cachedFilesJs.put(Constant.BOX_HOST+"static/js/layerMobile/layer.js","www/js/layer.js");
        cachedFilesJs.put(Constant.BOX_HOST+"static/framework7/dist/js/framework7.min.js","www/js/framework7.min.js");
    }

    /**
     * @描述 初始化loadWebview
     */

    private void initMainWebview() {
        // Builds and loads the primary WebView and wires the secondary one. It is reached from
        // onCreate, its catch block or onRequestPermissionsResult, and each call reconfigures the
        // same layout views and registers the bridge and retry listener again.
        String deviceId = GBUtils.deviceUniqueId(this);
        Log.e("gameBox", "deviceId: "+deviceId );
        mainWebview = findViewById(R.id.mainWebview);
        // setAcceptThirdPartyCookies exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mainWebview, true);
        }
        // Query parameters are appended in this order: productCode, channelCode, theme,
        // statusBarHeight (notch height, or 20 without a notch), deviceId, callAuth=1 only for a
        // Uri launch, then cps_id from the UMENG_CHANNEL meta-data. Example, normal launch without
        // notch: ...&theme=pointRecommand&statusBarHeight=20&deviceId=<id>&cps_id=<channel>.
        String mainGameURL = Constant.BOX_HOST + "/app/index?manageUid=1&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + GBUtils.initChannelID(this) + "&theme=pointRecommand" + "&statusBarHeight=";
        if (GBUtils.getInstance().hasNotchScreen(this)){
            mainGameURL += GBUtils.getInstance().getNotchHeigth(this) + "&deviceId=" + deviceId;
        }else {
            mainGameURL += "20"+"&deviceId=" + deviceId;
        }
        if (!path.equals("")){
            mainGameURL += "&callAuth=1";
        }
        mainGameURL +="&cps_id="+ GBUtils.getMetaData(this,"UMENG_CHANNEL");
        Log.e("gameBox", "mainGameURL: "+mainGameURL);
        mainWebview.getSettings().setUserAgentString(mainWebview.getSettings().getUserAgentString() + ",QuickBrowserAndroid");
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setSupportZoom(false);
        mainWebview.getSettings().setBuiltInZoomControls(false);
        mainWebview.getSettings().setDomStorageEnabled(true);
        // The cache lives in <external cache dir>/webcache. If getExternalCacheDir returns null
        // because external storage is unavailable, the internal cache dir is used. Both WebViews
        // share this path.
        File webviewCacheRoot = getApplicationContext().getExternalCacheDir();
        final String webviewCachePath= (webviewCacheRoot != null ? webviewCacheRoot : getCacheDir()).getAbsolutePath()+"/webcache";
        File webviewCacheDir=new File(webviewCachePath);

        if (!webviewCacheDir.exists()){
            //如果不存在缓存目录文件夹，生产文件夹
            webviewCacheDir.mkdirs();
        }
        mainWebview.getSettings().setAppCachePath(webviewCachePath);
        mainWebview.getSettings().setDatabaseEnabled(true);
        mainWebview.getSettings().setAllowFileAccess(true);
        mainWebview.getSettings().setAppCacheEnabled(true);
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebview.setHorizontalScrollBarEnabled(false);//水平不显示
        mainWebview.setVerticalScrollBarEnabled(false); //垂直不显示
        mainWebview.setWebChromeClient(new MyH5WebviewChromeClient());
        mainWebview.setWebViewClient(new MyH5WebviewClient());

        // Unlike the main view, otherWebview allows zoom, gets no chrome client and no JObject
        // bridge.
        otherWebview = findViewById(R.id.otherWebview);
        //设置其他WebView
        otherWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        otherWebview.getSettings().setJavaScriptEnabled(true);
        otherWebview.getSettings().setDomStorageEnabled(true);
        otherWebview.getSettings().setDatabaseEnabled(true);
        otherWebview.getSettings().setAllowFileAccess(true);
        otherWebview.getSettings().setAppCacheEnabled(true);
        otherWebview.getSettings().setSupportZoom(true);
        otherWebview.getSettings().setAppCachePath(webviewCachePath);
        otherWebview.getSettings().setBuiltInZoomControls(true);
        otherWebview.setWebViewClient(new MyWebviewClient());

        // The bridge holds both WebViews and this activity but is registered only on mainWebview,
        // so pages in otherWebview cannot call it. GBUtils is given the same main WebView.
        jsInterface = new QuickJsInterface();
        jsInterface.setWebviewObject(mainWebview);
        jsInterface.setOtherWebview(otherWebview);
        jsInterface.setMainActivity(this);
        mainWebview.addJavascriptInterface(jsInterface, "JObject");
        GBUtils.getInstance().setWebviewObject(mainWebview);
        // UI
        erroLayout = findViewById(R.id.qg_web_load_erro_layout);
        qg_web_load_erro_retry = findViewById(R.id.qg_web_load_erro_retry);
        splashImage = findViewById(R.id.splashImage);
        // 绑定启动页内容
        if (path.equals("")) {
            GBUtils.startErroTimeCount(this,splashImage,erroLayout);
        }
        // Retry reloads only when GBUtils reports a network. Otherwise the overlay stays visible
        // and a toast is shown.
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GBUtils.isNetAvailable(GameActivity.this)){
                    mainWebview.reload();
                    erroLayout.setVisibility(View.GONE);
                }else {
                    Toast.makeText(GameActivity.this, "网络异常，请检查您的网络环境", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Loading comes last, after both clients and the bridge are attached, so the first page
        // already has them.
        mainWebview.loadUrl(mainGameURL);
    }


    @Override
    public void onBackPressed() {
        // Back is handed to the page through the bridge instead of finishing the activity.
        // jsInterface is only assigned once initMainWebview has run.
        jsInterface.notifyWhithBackButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("gamebox", "onConfigurationChanged");

    }



    @Override
    protected void onStop() {
        super.onStop();

        Log.d("gamebox", "onStop");
    }


    //8.0系统忽略方向设置
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 every orientation request is ignored, keeping the unspecified value written by
        // fixOrientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }


    // 8.0系统重置方向
    private boolean fixOrientation() {
        // Reads Activity's private mActivityInfo by reflection and sets its screenOrientation to
        // UNSPECIFIED. If the field is missing or inaccessible it logs and returns false; onCreate
        // ignores the result either way.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo)field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade-in animation applies to the activity shown next,
        // with no exit animation.
        overridePendingTransition(R.anim.activity_fade_in, 0);
    }


    /**
     * @描述 H5拍照将回调结果传到JS端
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each request code is tested separately. For 10002 the result intent goes to GBUtils
        // along with the main WebView, which passes the photo result to the page.
        if (requestCode == 10002) {
            GBUtils.getInstance().uploadImagePath(intent,"50","writeThread",mainWebview);
        }
        //QQ回调返回
        if (requestCode == 11101){
            // The QQ callback result is forwarded to the Tencent SDK with the listener built by
            // GBUtils.
            Tencent.onActivityResultData(requestCode,resultCode,intent,GBUtils.getInstance().initIUListener());
        }

        //扫描二维码返回
        if (requestCode == 10009) {
            // scanString stays empty unless result_type is 1 (the scanned text) or 2 (the literal
            // "QR Fail"). A null intent or any other type sends nothing, and a missing bundle
            // returns early. Example: type 1 with "abc" produces
            // {"action":"callQRCamera","params":{"data":"abc"}} for callJsFunc.
            String scanString="";
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    scanString = bundle.getString("result_string");
                } else if (bundle.getInt("result_type") == 2) {
                    scanString = "QR Fail";
                }
            }
            try {
                if (!scanString.equals("")){
                    JSONObject jsonObject=new JSONObject();
                    //扫码参数
                    JSONObject params=new JSONObject();
                    params.put("data",scanString);
                    jsonObject.put("action","callQRCamera");
                    jsonObject.put("params",params);
                    Log.e("gamebox", "callQRCamera jsonObject: "+jsonObject.toString() );
                    GBUtils.getInstance().callJsFunc(jsonObject,mainWebview);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * AIDL绑定
     *
     */

    private ServiceConnection conn;

    /**
     * Binds TokenService explicitly with BIND_AUTO_CREATE, so the service is created if it is not
     * running. getToken stays null until onServiceConnected delivers the binder.
     */
    public void bindTokenService() {

        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                getToken = GetToken.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        Intent intent = new Intent();
        intent.setAction("com.gamebox.getToken");
        intent.setPackage(getPackageName());
        bindService(new Intent(this, TokenService.class), conn, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate through bindTokenService.
        unbindService(conn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("gamebox", "onPause");
        // AppLog and MobclickAgent get matching onPause and onResume calls, so each SDK sees when
        // the activity is visible.
        AppLog.onPause(this);
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.d("gamebox", "onResume");
        AppLog.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * @描述 H5调起使用
     */
    private class MyH5WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GameActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.") || url.startsWith("https://myclient.alipay")) {
                Log.e("gamebox", "启动支付宝");
                try {
                    // Any exception here, not only a missing app, brings up the install dialog.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(GameActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return true;
            }

            if (url.startsWith("https://wx.tenpay")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Referer", Constant.DEFAULT_REFERER);
                Log.d("gamebox", "Refr:  " + map.get("Referer").toString());
                mainWebview.getSettings().setJavaScriptEnabled(true);
                otherWebview.loadUrl(url, map);
                return true;
            }

            //站外页面交给系统浏览器打开，不带JObject
            if (!Uri.parse(Constant.BOX_HOST).getHost().equals(Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("gamebox", "no app for " + url);
                }
                return true;
            }

            // Reloading by hand is how the Referer header gets attached; returning true stops the
            // original load, so the URL is not fetched twice.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", Constant.BOX_HOST);
            view.loadUrl(url, extraHeaders);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (!url.contains(Constant.BOX_HOST)&&url.contains(".png")){
            }
           Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Serves a request from assets/localsource when the URL's last segment equals a
                // bundled file name, ignoring case. The MIME type comes from the name containing
                // .png, .css, .js or .gif, checked in that order. Example: .../img/Logo.PNG
                // matches asset logo.png and is returned as image/png. A query string stays in the
                // last segment, so a.js?v=1 does not match a.js. No match, another type, or any
                // exception falls through to the normal load.
                String[] list = GBUtils.getFileNamesArray(GameActivity.this, "localsource");
                String[] nameArray=url.split("/");

                if (list.length!=0){
                    for (int i = 0; i < list.length; i++) {
                        if (nameArray[nameArray.length-1].equalsIgnoreCase(list[i])){
                            if (list[i].contains(".png")){
                                return new WebResourceResponse("image/png", "utf-8", getBaseContext().getAssets().open("localsource/" + list[i]));
                            }
                            if (list[i].contains(".css")){
                                return new WebResourceResponse("text/css", "utf-8", getBaseContext().getAssets().open("localsource/" + list[i]));
                            }
                            if (list[i].contains(".js")){
                                return new WebResourceResponse("application/x-javascript", "utf-8", getBaseContext().getAssets().open("localsource/" + list[i]));
                            }
                            if (list[i].contains(".gif")){
                                return new WebResourceResponse("image/gif", "utf-8", getBaseContext().getAssets().open("localsource/" + list[i]));
                            }
                        }

                    }
                }else {
                    Log.e("gamebox","未导入assets资源");
                }

            } catch (Exception e) {

            }

            return super.shouldInterceptRequest(view, url);
        }


    }

    private class MyH5WebviewChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Copies page console output to logcat with its level, source and line.
            Log.i("Console", "["+consoleMessage.messageLevel()+"] " + consoleMessage.message()+"("+consoleMessage.sourceId()+":"+consoleMessage.lineNumber()+")");
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * @描述 其他WebView使用
     */

    private class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In otherWebview a weixin pay link is opened externally. On success otherWebview is
            // cleared and hidden and the bridge is told through callJsWXOpend; a missing app only
            // shows a toast and leaves the view as it is. Other URLs reload in place with BOX_HOST
            // as Referer.
            Log.e("gamebox", "shouldOverrideUrlLoading22:  " + url);
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(GameActivity.this, "请先安装微信app", Toast.LENGTH_SHORT).show();
                    return true;
                }
                otherWebview.loadUrl("");
                otherWebview.setVisibility(View.INVISIBLE);
                jsInterface.callJsWXOpend(url);
                return true;
            }
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", Constant.BOX_HOST);
            view.loadUrl(url, extraHeaders);
            return true;
        }
    }

}
