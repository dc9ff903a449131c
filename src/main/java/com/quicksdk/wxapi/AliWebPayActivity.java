/*
 * Shows a payment page in a full-screen WebView built from the launching Intent. onCreate turns on
 * JavaScript and DOM storage, attaches PayWebviewClient and starts the load, and the client then
 * checks each navigation the page makes. Links on other schemes stay in the WebView.
 */
package com.quicksdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页支付：加载 "url"（有 "referer" 时带上 Referer），把 weixin:// 与 alipays:// 链接交给系统后关闭
 */
public class AliWebPayActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PayWebviewClient());
        // The header map is always passed to loadUrl, and it is empty when the Intent carries no
        // referer extra.
        Map<String, String> extraHeaders = new HashMap<>();
        String referer = getIntent().getStringExtra("referer");
        if (referer != null) {
            extraHeaders.put("Referer", referer);
        }
        webView.loadUrl(getIntent().getStringExtra("url"), extraHeaders);
    }

    private class PayWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "pay shouldOverrideUrlLoading:  " + url);
            if (url.startsWith("weixin://") || url.startsWith("alipays:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e("gamebox", "pay app not found: " + e.toString());
                }
                // finish() runs even when startActivity threw, so a missing app closes the page
                // rather than leaving it open.
                finish();
                return true;
            }
            return false;
        }
    }
}
