/*
 * Collects a numeric pay password for a coin payment and relays its MD5 hash to the JavaScript
 * side through GBUtils. onCreate registers handler as the pay handler with GBUtils, fills the
 * amount and balance labels from intent extras, and opens the keyboard on the password field. When
 * the field reports itself full, the params extra gets a payPass entry and is sent as a
 * completePayPassword action. isOrdering then blocks further submissions until the handler gets
 * message 1 or 2. The forget link and the close button each send their own action and finish, and
 * the back key is swallowed.
 */
package com.quicksdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.talraro.game.PassWordEditText;
import com.talraro.game.unity.GBUtils;

import org.json.JSONObject;

public class SdkCoinPayActivity extends Activity {
	private TextView amountText;
	private TextView banlanceText;
	private Button close;
	private PassWordEditText passWordEditText;
	private TextView forgetText;
	/**
	 * Set when a password is sent and cleared only from the handler, so refilling the field cannot
	 * post a second completePayPassword while one is pending.
	 */
	private boolean isOrdering = false;
	 /**
	  * Created with the no-argument constructor while the activity is being built, so it is bound
	  * to the main thread's looper.
	  */
	 Handler handler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            // Codes other than 1 and 2 are ignored and leave isOrdering set.
	            switch (msg.what) { 
	            	case 1:
	            		finish();      
		                isOrdering=false;
	            		break;
	            	case 2:
	            		// The handler already runs on the main thread, so runOnUiThread executes
	            		// this at once rather than queueing it.
	            		runOnUiThread(new Runnable() {
		         			 	
		      			  		public void run() {
		      			  		isOrdering=false;
				            	passWordEditText.setText("");
		      			  		}
		         	 	    });
	            		
	            		break;	
	            }
	        }  
	    };
	    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);  
		        setContentView(GBUtils.getResId(this, "R.layout.qg_fragment_sdkcoins_pay_layout"));  
		        // Must happen before any password can be entered, because the replies that reset
		        // isOrdering reach this screen only through this handler.
		        GBUtils.getInstance().setPayHandler(handler);
		        amountText=findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_amount")); 
		        banlanceText=findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_balance")); 
		        passWordEditText=findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_edit")); 
		        forgetText=findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_forgetPassword")); 
		        close=findViewById(GBUtils.getResId(this, "R.id.qg_sdkcoins_close")); 
		        String amount=this.getIntent().getStringExtra("amount");
		        String banlance=this.getIntent().getStringExtra("banlance");
		        // Both labels are filled only when both extras are present; otherwise they keep
		        // their layout text. A balance of 12 shows as 余额(12).
		        if(null != amount&&null != banlance){
		        	 amountText.setText(amount);  
				     banlanceText.setText("余额("+banlance+")");	  					
		        }
		        passWordEditText.setOnPasswordFullListener(new PassWordEditText.PasswordFullListener() {  
	 		   @Override  
	 		   public void passwordFull(String value) {  
		        	if(!isOrdering){
		        		isOrdering=true;
		        	    try {
							JSONObject result = new JSONObject();
						    // The params extra must be a JSON object string; if it is missing or
						    // malformed the constructor throws and the catch below only logs it.
						    JSONObject params = new JSONObject(SdkCoinPayActivity.this.getIntent().getStringExtra("params"));//父窗口传来的打开窗口参数
						    // Only the MD5 of the entered digits goes into the payload, under
						    // payPass, next to the caller's own params.
						    params.put("payPass", GBUtils.getInstance().getMD5Str(value));  	
							result.put("action",  "completePayPassword");
			        	    result.put("params", params);
			                // callJsFunc is posted to the UI thread after the JSON is built.
			                runOnUiThread(new Runnable() {
			         			 	
			      			  		public void run() {
			      			  		GBUtils.getInstance().callJsFunc(result);   
			      			  		}
			         	 	});
			     	        // The screen stays open until payResult: 1 closes it, 2 empties it for another try.
						} catch (Exception e) {
							Log.e("gamebox","Password full erro:"+e.toString());
							e.printStackTrace();
						}
		        	  
		        		
		        	}
	 		    
	 		   }  
	 		   @Override  
	 		   public void passwordChanged(String value) {  
	 		  
	 		   }  
	 		  });
		        // This link sends a payCancel action; finish runs whether or not building or
		        // sending it threw.
		        forgetText.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try {
							JSONObject result = new JSONObject();
							result.put("action","payCancel");
							GBUtils.getInstance().callJsFunc(result);
							passWordEditText.setText("");
						} catch (Exception e) {
							Log.e("gamebox","payCancel erro:"+e.toString());
							e.printStackTrace();
						}
						finish();
						
					}
		        	
		        });
		        // Sends closePayPassWindow and clears the field, then finishes even if that threw.
		        close.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						try {
							JSONObject result = new JSONObject();
							result.put("action",  "closePayPassWindow");
							GBUtils.getInstance().callJsFunc(result);   
							passWordEditText.setText("");
						} catch (Exception e) {
							Log.e("gamebox","setPayPass erro:"+e.toString());
							e.printStackTrace();
						}
						finish();
						
					}
		        	
		        });
		        // Numeric-only input, capped at PassWordEditText.PASSWORD_LENGTH characters by the
		        // length filter.
		        passWordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				passWordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PassWordEditText.PASSWORD_LENGTH)});
				passWordEditText.setFocusable(true);
				passWordEditText.setFocusableInTouchMode(true);
				passWordEditText.requestFocus();
				// 自动打开键盘
				    InputMethodManager imm = (InputMethodManager) passWordEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
					// toggleSoftInput and showSoftInput force the keyboard open as the screen
					// appears, and the soft-input mode set below keeps it shown.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					imm.showSoftInput(passWordEditText, 0);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					
		    }
	    
	    /**
	     * Back is consumed, so the screen leaves only through close, the forget link or handler
	     * message 1.
	     */
	    @Override    
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	               if (keyCode == KeyEvent.KEYCODE_BACK ) {    
	            	   return true;  
	                } else {// 如果不是back键正常响应   
	                	return super.onKeyDown(keyCode, event);  
	                 }  
	             }    

	}
