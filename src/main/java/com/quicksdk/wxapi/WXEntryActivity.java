/*
 * Receives WeChat SDK callbacks and turns a successful login code into an access token and openid
 * for the JavaScript side. onCreate passes its intent to the IWXAPI held by GBUtils, which calls
 * back onReq or onResp on this activity. On errCode 0, a new thread exchanges the code over HTTPS
 * and sends the result as a snsLoginBack action with openType 4. The activity finishes right after
 * onResp while that thread keeps running.
 */
package com.quicksdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talraro.game.unity.GBUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * The three %s placeholders are filled in order with the app id, the app key and the
	 * authorization code.
	 */
	private String mGetAuthInfoUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d("gamebox.onCreate","onCreate");
		GBUtils.getInstance().getmWXAPI().handleIntent(getIntent(), this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are acted on.
	 */
	public void onReq(BaseReq req) {
		
	}


	public void onResp(BaseResp resp) {
		int errorCode = resp.errCode;
		Log.d("gamebox.onResp", ""+errorCode);
		// errCode 0 is success, and the cast assumes every successful response arriving here is a
		// SendAuth.Resp.
		if (errorCode == 0) {
			
			SendAuth.Resp sendAuth = (SendAuth.Resp) resp;
			String code = sendAuth.code;
			
			onWxGranted(code);
		}
		
		// Finishes on every response, whether it succeeded or not.
		finish();

	}


	public void onWxGranted(final String code) {
		
	    // The network call runs off the main thread. Any failure, including a missing access_token
	    // or openid key, is caught and dropped, so in that case no snsLoginBack is sent.
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	            try {
	            	
	                String getAuthInfoUrl = String.format(mGetAuthInfoUrl, GBUtils.getInstance().getWXappID(), GBUtils.getInstance().getWXappKEY(), code);

	                String response = get(new URL(getAuthInfoUrl));
	                JSONObject json = new JSONObject(response);
	                String accessToken = json.getString("access_token");
	                String userOpenId = json.getString("openid");
	                
					JSONObject result = new JSONObject();
	                result.put("action",  "snsLoginBack");
	                JSONObject params = new JSONObject();
	                params.put("accessToken", accessToken);
	                params.put("userOpenId", userOpenId);
	                params.put("openType", 4);
	                result.put("params", params);
	                GBUtils.callJsFunc(result);   
	                } catch (Exception e) {
	            }
	        }
	    }).start();
        
	}
	
	/**
	 * Returns the response body as UTF-8 text, or an empty string on any failure, which makes the
	 * JSONObject parse in onWxGranted throw.
	 */
	public static String get(URL url) 
	{
		String result = "";
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			// Only the connect phase is bounded, at 5000 ms; no read timeout is set.
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream input = conn.getInputStream();
			// 请求成功
			byte[] b = new byte[1024];
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int len;
			while ((len = input.read(b)) != -1) {
				body.write(b, 0, len);
			}
			// The whole body is decoded once, so a multi-byte UTF-8 character split across two
			// reads stays whole.
			result = new String(body.toByteArray(), Charset.forName("utf-8"));
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection, and with it its input stream, is closed on the error path too.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

}
