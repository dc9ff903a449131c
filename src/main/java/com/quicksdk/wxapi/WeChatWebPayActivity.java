package com.quicksdk.wxapi;

/**
 * 微信网页支付：与支付宝网页支付同一界面，以 "referer" 作为 Referer 加载 "url"
 */
public class WeChatWebPayActivity extends AliWebPayActivity {
}
