/*
 * Robolectric tests of the payment actions of the JObject bridge: dopay and its routing by
 * payType, the callAliPay and callWxPay web flows, purchase reporting, the password screen in
 * SdkCoinPayActivity, and the two web pay screens. Each test sends JSON through AppHarness.call on
 * a MainActivity, then checks the activity that was started, the JavaScript or actions sent back
 * to the main WebView, or lines found with AppHarness.logged. The password screen reaches the page
 * only through actions, and the page's payResult answer decides whether the screen closes.
 */
package com.talraro.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quicksdk.wxapi.AliWebPayActivity;
import com.quicksdk.wxapi.SdkCoinPayActivity;
import com.quicksdk.wxapi.WeChatWebPayActivity;
import com.talraro.game.unity.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talraro.game.AppHarness.call;
import static com.talraro.game.AppHarness.logged;
import static com.talraro.game.AppHarness.mainWebview;
import static com.talraro.game.AppHarness.start;
import static com.talraro.game.AppHarness.waitForAction;
import static com.talraro.game.AppHarness.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private MainActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        activity = start(MainActivity.class, null);
        web = mainWebview(activity);
    }

    /** dopay 后页面收到 startCheckPay，返回宿主启动的页面 */
    private ShadowActivity.IntentForResult dopay(int payType, String payUrl, String extra) throws Exception {
        // Pay parameters are sent base64 encoded, and NO_WRAP keeps line breaks out of the JSON
        // string. For payType 2 the order number is "NO2", and the startCheckPay action sent back
        // to the page must carry the same number and type.
        String payParams = Base64.encodeToString(payUrl.getBytes("utf-8"), Base64.NO_WRAP);
        call(activity, "{\"action\":\"dopay\",\"params\":{\"payParams\":\"" + payParams + "\",\"payType\":\"" + payType
                + "\",\"orderNo\":\"NO" + payType + "\"" + extra + "}}");
        JSONObject check = waitForAction(web, "startCheckPay").getJSONObject("params");
        assertEquals("NO" + payType, check.getString("orderNo"));
        assertEquals(String.valueOf(payType), check.getString("payType"));
        // Returns the next activity started for a result; the tests read its component, extras and
        // request code.
        return shadowOf(activity).getNextStartedActivityForResult();
    }


    @Test
    public void dopayRoutesEachPayType() throws Exception {
        // Type 1 ends with the cancel toast, which arrives asynchronously, so the loop idles the
        // main looper up to 250 × 20 ms until a toast appears.
        dopay(1, "alipay_sdk=demo&order=1", "");
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        // Type 2 opens AliWebPayActivity with the URL as an extra and request code 21.
        ShadowActivity.IntentForResult ali = dopay(2, "https://mclient.alipay.com/h5pay?id=2", "");
        assertEquals(AliWebPayActivity.class.getName(), ali.intent.getComponent().getClassName());
        assertEquals("https://mclient.alipay.com/h5pay?id=2", ali.intent.getStringExtra("url"));
        assertEquals(21, ali.requestCode);

        // Type 88 opens WeChatWebPayActivity with request code 22 and passes the wxReferer from
        // params as the referer extra.
        ShadowActivity.IntentForResult wx = dopay(88, "https://wx.tenpay.com/pay?id=88", ",\"wxReferer\":\"http://ref.example/\"");
        assertEquals(WeChatWebPayActivity.class.getName(), wx.intent.getComponent().getClassName());
        assertEquals("https://wx.tenpay.com/pay?id=88", wx.intent.getStringExtra("url"));
        assertEquals("http://ref.example/", wx.intent.getStringExtra("referer"));
        assertEquals(22, wx.requestCode);

        // Type 10 hands the weixin: URL to the system as ACTION_VIEW.
        ShadowActivity.IntentForResult app = dopay(10, "weixin://app/pay?id=10", "");
        assertEquals(Intent.ACTION_VIEW, app.intent.getAction());
        assertEquals("weixin://app/pay?id=10", app.intent.getDataString());

        // Type 167 is read with getNextStartedActivity instead of the for-result queue the helper
        // uses; its alipays: URL also goes out as ACTION_VIEW.
        call(activity, "{\"action\":\"dopay\",\"params\":{\"payParams\":\""
                + Base64.encodeToString("alipays://platformapi/startapp?id=167".getBytes("utf-8"), Base64.NO_WRAP)
                + "\",\"payType\":\"167\",\"orderNo\":\"NO167\"}}");
        waitForAction(web, "startCheckPay");
        Intent alipays = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipays.getAction());
        assertEquals("alipays://platformapi/startapp?id=167", alipays.getDataString());

        // Type 7 passes the decoded params to WechatPayPlugin, seen here only through its log
        // line.
        dopay(7, "wechat_pre_sign_7", "");
        assertTrue(logged("WechatPayPlugin", "pay wechat_pre_sign_7"));
    }

    @Test
    public void callAliPayAnswersAndThePageGetsTheResult() throws Exception {
        String url = "https://mclient.alipay.com/h5pay?id=3";
        // callAliPay answers status 1 at once; the result reaches the page later as
        // onAliPayCallback with code 6001 and the quoted URL.
        JSONObject answer = new JSONObject(call(activity, "{\"action\":\"callAliPay\",\"data\":{\"url\":\"" + url + "\"}}"));
        assertEquals(1, answer.getInt("status"));
        List<String> page = waitForPage(web, "onAliPayCallback(");
        assertTrue(page.contains("onAliPayCallback(6001," + JSONObject.quote(url) + ")"));
        // 别的应用发来的回调广播收不到
        AppHarness.install("com.other.app");
        activity.createPackageContext("com.other.app", 0).sendBroadcast(new Intent("ALIPAYCALLBACK").putExtra("code", "1);x(").putExtra("url", ""));
        // drain returns what the page was sent since the last read, so an empty list means the
        // broadcast never reached it.
        assertTrue(AppHarness.drain(web).isEmpty());
    }

    @Test
    public void callWxPayShowsOtherWebviewAndAWeixinLinkReachesTheSystem() {
        // callWxPay shows otherWebview and loads the URL with a fixed Referer header.
        call(activity, "{\"action\":\"callWxPay\",\"data\":{\"url\":\"https://wx.tenpay.com/cgi?id=9\"}}");
        WebView other = activity.findViewById(R.id.otherWebview);
        assertEquals(View.VISIBLE, other.getVisibility());
        assertEquals("https://wx.tenpay.com/cgi?id=9", shadowOf(other).getLastLoadedUrl());
        assertEquals("http://h5.sdk.quicksdk.net", shadowOf(other).getLastAdditionalHttpHeaders().get("Referer"));

        WebViewClient client = shadowOf(other).getWebViewClient();
        // checkActivities(true) makes starting an unresolvable intent fail, which takes the path
        // with the install-the-app toast. With it off, the weixin: link starts, otherWebview is
        // hidden and the page gets onWxPayOpendCallback with the quoted link.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(other, "weixin://wap/pay?prepayid=0"));
        assertEquals("请先安装微信app", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(other, "weixin://wap/pay?prepayid=9"));
        assertEquals("weixin://wap/pay?prepayid=9", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, other.getVisibility());
        assertEquals("onWxPayOpendCallback(" + JSONObject.quote("weixin://wap/pay?prepayid=9") + ")", shadowOf(web).getLastEvaluatedJavascript());

        // Other https links stay in otherWebview and are loaded with BOX_HOST as the Referer.
        assertTrue(client.shouldOverrideUrlLoading(other, "https://wx.tenpay.com/next"));
        assertEquals(Constant.BOX_HOST, shadowOf(other).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void paymentReports() {
        // One payment action reports to every tracker checked below; the amount "6" appears as 6.0
        // or 6, and the order number appears in each line.
        call(activity, "{\"action\":\"payment\",\"data\":{\"uid\":\"u1\",\"amount\":\"6\",\"orderNo\":\"NO6\"}}");
        assertTrue(logged("Tracking", "setPaymentStart NO6 other RMB 6.0"));
        assertTrue(logged("Tracking", "setPayment NO6 other RMB 6.0"));
        assertTrue(logged("AppLog", "onEventPurchase NO6 平台币 1 1 gamebox_pay ¥ true 6"));
        assertTrue(logged("MobclickAgent", "onEvent purchase"));
    }

    private SdkCoinPayActivity openPayScreen() {
        // doInputPayPass starts the password screen; the test builds SdkCoinPayActivity from that
        // same intent.
        call(activity, "{\"action\":\"doInputPayPass\",\"params\":{\"amount\":\"6.00\",\"userWalletAmount\":\"10.00\",\"orderNo\":\"NO1\"}}");
        Intent open = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SdkCoinPayActivity.class, open).setup().get();
    }

    @Test
    public void payScreenSendsTheMd5AndPayResultDecides() throws Exception {
        SdkCoinPayActivity pay = openPayScreen();
        // Amount and wallet balance come from the params, with the balance shown as "余额(…)".
        assertEquals("6.00", ((TextView) pay.findViewById(R.id.qg_sdkcoins_amount)).getText().toString());
        assertEquals("余额(10.00)", ((TextView) pay.findViewById(R.id.qg_sdkcoins_balance)).getText().toString());

        PassWordEditText edit = pay.findViewById(R.id.qg_sdkcoins_edit);
        // Entering six digits shows six dots and sends completePayPassword with the order number
        // and a 32-character hex value. The typed digits must not appear anywhere in the action,
        // and the screen stays open.
        edit.setText("123456");
        assertEquals("●●●●●●", edit.getTransformationMethod().getTransformation(edit.getText(), edit).toString());
        JSONObject sent = waitForAction(web, "completePayPassword");
        assertEquals("e10adc3949ba59abbe56e057f20f883e", sent.getJSONObject("params").getString("payPass"));
        assertEquals("NO1", sent.getJSONObject("params").getString("orderNo"));
        assertFalse(sent.toString().contains("123456"));
        assertFalse(pay.isFinishing());

        // payResult is handled on the main looper, hence idle(). "false" clears the field and
        // keeps the screen, and a second entry sends a different value.
        call(activity, "{\"action\":\"payResult\",\"params\":{\"result\":\"false\",\"msg\":\"密码错误\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", edit.getText().toString());
        assertFalse(pay.isFinishing());
        edit.setText("654321");
        sent = waitForAction(web, "completePayPassword");
        assertEquals("c33367701511b4f6020ec61ded352059", sent.getJSONObject("params").getString("payPass"));

        // "true" finishes the screen.
        call(activity, "{\"action\":\"payResult\",\"params\":{\"result\":\"true\",\"msg\":\"ok\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void closeAndForgetPasswordTellThePage() throws Exception {
        SdkCoinPayActivity pay = openPayScreen();
        // Close sends closePayPassWindow and forget-password sends payCancel; both finish the
        // screen.
        pay.findViewById(R.id.qg_sdkcoins_close).performClick();
        waitForAction(web, "closePayPassWindow");
        assertTrue(pay.isFinishing());

        pay = openPayScreen();
        pay.findViewById(R.id.qg_sdkcoins_forgetPassword).performClick();
        waitForAction(web, "payCancel");
        assertTrue(pay.isFinishing());
    }

    /**
     * Opens a web pay screen with an intent from dopay. Its WebView is the first child of the
     * content view and loads the url extra with the expected Referer (null means none). https
     * links return false so the WebView loads them itself, while an app link goes to the system
     * and finishes the screen.
     */
    private void checkPayScreen(Class<? extends Activity> type, Intent intent, String referer, String appLink) {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertEquals(referer, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://mclient.alipay.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, appLink));
        assertEquals(appLink, shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payWebScreensLoadTheirUrlAndHandAppLinksToTheSystem() throws Exception {
        // The type 2 screen sends no Referer; the type 88 screen, given no wxReferer, falls back
        // to Constant.DEFAULT_REFERER.
        checkPayScreen(AliWebPayActivity.class, dopay(2, "https://mclient.alipay.com/h5pay?id=2", "").intent,
                null, "alipays://platformapi/startapp?id=2");
        checkPayScreen(WeChatWebPayActivity.class, dopay(88, "https://wx.tenpay.com/pay?id=88", "").intent,
                Constant.DEFAULT_REFERER, "weixin://wap/pay?prepayid=88");
    }
}
