/*
 * Robolectric tests of what happens when the app starts and what its main screens do: the values
 * the Application sets, the page URL that MainActivity and GameActivity load, the device id, the
 * wait for permissions, the load-error layout, and how each WebViewClient routes links and local
 * resources. Most tests open an activity through AppHarness.start and then read the shadow of its
 * main WebView for loaded URLs, request headers and evaluated JavaScript. Timed behaviour is
 * driven by idling the main looper for spans around GBUtils.ERRO_TIME_OUT rather than by waiting
 * in real time.
 */
package com.talraro.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talraro.game.unity.Constant;
import com.talraro.game.unity.GBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import static com.talraro.game.AppHarness.call;
import static com.talraro.game.AppHarness.mainWebview;
import static com.talraro.game.AppHarness.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Robolectric has already run this Application's onCreate, so the first test reads its effects
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the page URL the app must load: the fixed query parameters, then this device's id,
     * then the caller's tail, with cps_id always last. With the tail "&callAuth=1" the URL ends in
     * "deviceId=<id>&callAuth=1&cps_id=1001", so any added parameter has to sit before cps_id.
     */
    private String expectedUrl(String tail) {
        return Constant.BOX_HOST + "/app/index?manageUid=1&productCode=" + Constant.PRODUCT_ID + "&channelCode=1001"
                + "&theme=pointRecommand&statusBarHeight=20&deviceId=" + GBUtils.deviceUniqueId(app) + tail + "&cps_id=1001";
    }

    @Test
    public void appStartSetsOaidAndClearsFirstRun() {
        // Start-up must replace the "0" OAID and copy the same value into
        // GameApplication.oaidName.
        assertNotEquals("0", Constant.OAID);
        assertEquals(Constant.OAID, GameApplication.oaidName);
        assertEquals("1001", Constant.channelCode);
        // The FirstRun flag is read with a default of true, so this passes only if start-up stored
        // false.
        assertTrue(!app.getSharedPreferences("FirstRun", 0).getBoolean("First", true));
    }

    @Test
    public void mainActivityLoadsMainUrlAndRegistersJObject() {
        MainActivity activity = start(MainActivity.class, null);
        WebView web = mainWebview(activity);
        // The page must load exactly the built URL with an empty tail and expose QuickJsInterface
        // as JObject, the name the bridge tests call; the splash stays visible until the page
        // reports that it has loaded.
        assertEquals(expectedUrl(""), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JObject") instanceof QuickJsInterface);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImage).getVisibility());
    }

    @Test
    public void deviceIdStaysTheSameAndComesBackFromItsFile() {
        String id = GBUtils.deviceUniqueId(app);
        // The id carries the fixed prefix and stays the same across calls.
        assertTrue(id.startsWith(Constant.DEVICEID_PREFIX));
        assertEquals(id, GBUtils.deviceUniqueId(app));
        // 清掉 SharedPreferences 后从本地文件取回
        app.getSharedPreferences(Constant.DEVICEID_KEY, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, GBUtils.deviceUniqueId(app));
        // 两处都没有时新建
        app.getSharedPreferences(Constant.DEVICEID_KEY, Context.MODE_PRIVATE).edit().clear().commit();
        // Once the preference and the file at DEVICEID_PATH + DEVICEID_FILENAME are both gone, a
        // new id is made, so it must differ from the old one.
        new File(Constant.DEVICEID_PATH + Constant.DEVICEID_FILENAME).delete();
        assertNotEquals(id, GBUtils.deviceUniqueId(app));
    }

    @Test
    public void deepLinkAddsCallAuthAndStartsNoErrorTimer() {
        // A VIEW intent carrying the auth login deep link adds "&callAuth=1" to the page URL.
        MainActivity activity = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gamebox://auth/login")));
        assertEquals(expectedUrl("&callAuth=1"), shadowOf(mainWebview(activity)).getLastLoadedUrl());
        // Idling one second past ERRO_TIME_OUT shows the error layout in the error-layout test, so
        // GONE here shows that no timeout fires on this path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GBUtils.ERRO_TIME_OUT + 1000));
        assertEquals(View.GONE, activity.findViewById(R.id.qg_web_load_erro_layout).getVisibility());
    }

    @Test
    public void withoutPermissionsNothingLoadsUntilTheResultComes() {
        // A plain buildActivity().setup() grants nothing, so MainActivity asks for
        // STARTUP_PERMISSIONS and loads nothing while it waits.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(mainWebview(activity)).getLastLoadedUrl());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(AppHarness.STARTUP_PERMISSIONS, asked);
        // 请求被打断时两个数组都为空
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // An empty result, as when the request is interrupted, must not start loading.
        assertNull(shadowOf(mainWebview(activity)).getLastLoadedUrl());
        // 拒绝时同样加载主页面
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(expectedUrl(""), shadowOf(mainWebview(activity)).getLastLoadedUrl());
    }

    @Test
    public void errorLayoutShowsAfterTheWaitAndRetryDependsOnNetwork() {
        MainActivity activity = start(MainActivity.class, null);
        View erro = activity.findViewById(R.id.qg_web_load_erro_layout);
        // One second before ERRO_TIME_OUT the error layout is still hidden; two seconds later, one
        // second past the timeout, it is shown and the splash is made INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GBUtils.ERRO_TIME_OUT - 1000));
        assertEquals(View.GONE, erro.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, erro.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splashImage).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current connection is saved so that it can be restored for the second retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, retry only shows the network toast and leaves the error layout
        // up.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.qg_web_load_erro_retry).performClick();
        assertEquals("网络异常，请检查您的网络环境", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, erro.getVisibility());

        // Back online, retry reloads the main WebView exactly once and hides the layout.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.qg_web_load_erro_retry).performClick();
        assertEquals(1, shadowOf(mainWebview(activity)).getReloadInvocations());
        assertEquals(View.GONE, erro.getVisibility());
    }

    @Test
    public void backButtonReachesThePage() {
        MainActivity activity = start(MainActivity.class, null);
        // Back is not handled natively; the activity evaluates onBackPressed() in the page.
        activity.onBackPressed();
        assertEquals("onBackPressed()", shadowOf(mainWebview(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void localSourceFilesAreServedFromAssets() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        WebView web = mainWebview(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The interceptor maps static/img/LOGO.png on the app host to the bundled asset
        // localsource/logo.png, byte for byte, as image/png. Any other path gets null, which
        // leaves the WebView to fetch it over the network.
        WebResourceResponse response = client.shouldInterceptRequest(web, Constant.BOX_HOST + "static/img/LOGO.png");
        assertEquals("image/png", response.getMimeType());
        assertArrayEquals(read(app.getAssets().open("localsource/logo.png")), read(response.getData()));
        assertNull(client.shouldInterceptRequest(web, Constant.BOX_HOST + "static/img/other.png"));
    }

    @Test
    public void payLinksLeaveTheMainPage() {
        MainActivity activity = start(MainActivity.class, null);
        WebView web = mainWebview(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin: link is not loaded in the page: the client returns true and hands the link to
        // the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", system.getDataString());

        // An https pay page goes to the separate otherWebview, with Constant.DEFAULT_REFERER as
        // its Referer.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?id=2"));
        WebView other = activity.findViewById(R.id.otherWebview);
        assertEquals("https://wx.tenpay.com/pay?id=2", shadowOf(other).getLastLoadedUrl());
        assertEquals(Constant.DEFAULT_REFERER, shadowOf(other).getLastAdditionalHttpHeaders().get("Referer"));

        // Links on the app's own host stay in the main WebView and are loaded with BOX_HOST as the
        // Referer.
        assertTrue(client.shouldOverrideUrlLoading(web, Constant.BOX_HOST + "app/next"));
        assertEquals(Constant.BOX_HOST, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        outsideSiteGoesToTheBrowser(activity);
    }

    @Test
    public void gameActivityLoadsTheSameUrl() {
        // GameActivity must build the same URL and bridge as MainActivity and route outside links
        // the same way.
        GameActivity activity = start(GameActivity.class, null);
        assertEquals(expectedUrl(""), shadowOf(mainWebview(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(mainWebview(activity)).getJavascriptInterface("JObject") instanceof QuickJsInterface);
        outsideSiteGoesToTheBrowser(activity);
    }

    /** 站外页面不进带 JObject 的主页面 */
    private void outsideSiteGoesToTheBrowser(Activity activity) {
        // The last loaded URL is read first so that the check can show the outside link did not
        // replace it; the link must arrive instead as the data of a started activity.
        WebView web = mainWebview(activity);
        String last = shadowOf(web).getLastLoadedUrl();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
        assertEquals(last, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void showPrivaceShowsItsPage() {
        MainActivity activity = start(MainActivity.class, null);
        // showPrivace opens an AlertDialog whose dialog_content WebView loads the fixed privacy
        // site.
        activity.showPrivace();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.dialog_content);
        assertEquals("https://www.quicksdk.com/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void gameWebViewNeverScrolls() {
        // GameWebView pins its scroll position, so scrollTo(30, 40) leaves both offsets at 0.
        GameWebView web = new GameWebView(app);
        web.scrollTo(30, 40);
        assertEquals(0, web.getScrollX());
        assertEquals(0, web.getScrollY());
    }

    @Test
    public void bridgeAnswersUnknownAndMalformedCalls() {
        MainActivity activity = start(MainActivity.class, null);
        // The bridge answers "no" for an unknown action, "0" for text that is not JSON, and "0"
        // for downloadApk sent without its data object.
        assertEquals("no", call(activity, "{\"action\":\"nothing\"}"));
        assertEquals("0", call(activity, "{action"));
        assertEquals("0", call(activity, "{\"action\":\"downloadApk\"}"));
    }

    /**
     * Reads a stream to the end in 1 KB chunks and then closes it, so that asset bytes and
     * response bytes can be compared as arrays.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
