/*
 * Sets up process-wide tracking, analytics and device-ID lookup when the app starts, before any
 * activity. onCreate loads the msaoaidsec native library and starts tracking. It then runs the
 * OAID helper, QR display setup and the two analytics SDKs in one try block, where the first
 * failure is logged and skips the rest. The OAID arrives later through DemoHelper's callback,
 * which stores it in oaidName and Constant.OAID and clears the first-run flag.
 */
package com.talraro.game;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.talraro.game.unity.DemoHelper;
import com.talraro.game.unity.Constant;
import com.talraro.game.unity.GBUtils;
import com.quicksdkzxing.ZXingLibrary;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.application.DCloudApplication;

public class GameApplication extends DCloudApplication {


   /**
    * Set in onCreate; getContext returns null before that.
    */
   private static Context context;
   private GetToken getToken;
   private static DemoHelper demoHelper;
   private static MainActivity mainActivity;
   /**
    * Stays "0" until the OAID callback delivers an ID.
    */
   public static String oaidName="0";    //设备OAID

   public static final String TAG = "GameApplication";

   @Override
   public void onCreate() {
      super.onCreate();
       context = getApplicationContext();
       System.loadLibrary("msaoaidsec");
       Tracking.initWithKeyAndChannelId(this,Constant.REYUN_KEY, GBUtils.initChannelID(this));
       Tracking.setDebugMode(true);


       try {
           Log.d("gamebox", "init zxing");
           initMsa(this);
           ZXingLibrary.initDisplayOpinion(this);
           InitConfig config=new InitConfig(Constant.TOUTIAO_APPID,GBUtils.initChannelID(this));
           config.setUriConfig(0);

           config.setEnablePlay(true);
           config.setAbEnable(true);
           config.setAutoStart(true);
           AppLog.init(this,config); //字节跳动埋点

           UMConfigure.setLogEnabled(false);
           UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

       }catch (Exception e){
           Log.e("gamebox","初始化异常："+e.toString());
       }
   }

   public static Context getContext(){
       return context;
   }


    public void initMsa(Application application) {



        //通道名
        Constant.channelCode = GBUtils.initChannelID(this);
        try {


            //初始化OAID获取
            demoHelper = new DemoHelper(
                    new DemoHelper.AppIdsUpdater() {
                        @Override
                        public void onIdsValid(String ids) {
                            //获取OAID参数
                            oaidName= ids;
                            Log.e("idsGameOAID", oaidName);
                            //记录首次启动
                            firstRun();
                        }
                    });
            demoHelper.getDeviceIds(application);


        }catch (Exception e){
           Log.e("gamebox", "init MSA  Erro: "+e.toString());
           e.printStackTrace();
        }

    }

    /***
     * 设置SharedPreferences的key
     */
     private void firstRun(){
         SharedPreferences setting = getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
         // The First flag in the FirstRun preferences reads true until the first OAID callback.
         // commit writes it synchronously, so later reads see false.
         Boolean user_first = setting.getBoolean("First", true);
         Constant.OAID=oaidName;
         Log.e("ids:GameOAIDFirstRun",Constant.OAID);
         if (user_first) {//第一次
             setting.edit().putBoolean("First", false).commit();
         }
     }

}
