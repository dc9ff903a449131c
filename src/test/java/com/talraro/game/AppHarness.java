/*
 * Helps Robolectric tests drive the app. start resets process-wide state, grants startup
 * permissions and runs an activity through setup. call then invokes the JObject bridge on the main
 * WebView the way page script would. Effects on the page are seen by draining the main looper one
 * task at a time and recording each new evaluated script or loaded URL. waitForPage and
 * waitForAction poll this for up to 500 rounds of 20 ms, about 10 seconds, so results from
 * background threads have time to arrive, and nativeCallback decodes the base64 JSON the app
 * sends.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.qd.download.db.DBHelper;
import com.qd.download.service.DownloadService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试辅助：像宿主一样启动页面，像 H5 一样调用 JObject，记下页面收到的回调
 */
final class AppHarness {
    static final String CALLBACK = "javascript:onNativeCallback('";
    /**
     * Granted before the activity is built, so checks for these permissions during setup see them
     * as granted.
     */
    static final String[] STARTUP_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 每个测试像新进程一样开始：数据库单例、下载目录与 FileProvider 的根目录跟着本测试的应用目录 */
    static void newProcess() {
        try {
            // Reads private static fields by reflection. A renamed field becomes an
            // IllegalStateException that fails the test at once.
            Field instance = DBHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        DownloadService.DownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamebox/download/";
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with the shadow PackageManager, so lookups such as
        // checkAppInstalled find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static boolean logged(String tag, String message) {
        // Matches a substring against every message logged under the tag so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // newProcess runs before the activity is built, so each start begins from reset state.
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP_PERMISSIONS);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static WebView mainWebview(Activity activity) {
        return activity.findViewById(R.id.mainWebview);
    }

    static String call(Activity activity, String json) {
        // If no interface was added under JObject, this is null and the call throws
        // NullPointerException.
        QuickJsInterface bridge = (QuickJsInterface) shadowOf(mainWebview(activity)).getJavascriptInterface("JObject");
        return bridge.callAndroidFunction(json);
    }

    /** 执行主线程上已到期的任务，逐个记下页面收到的脚本与 URL */
    static List<String> drain(WebView web) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowWebView shadow = shadowOf(web);
        List<String> seen = new ArrayList<>();
        // Starts from the current values, so only changes after this call are reported.
        String js = shadow.getLastEvaluatedJavascript();
        String url = shadow.getLastLoadedUrl();
        // Running one task at a time lets consecutive scripts or URLs each be seen, where running
        // all at once would keep only the last. A string identical to the one just before it looks
        // unchanged and is not recorded.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (shadow.getLastEvaluatedJavascript() != null && !shadow.getLastEvaluatedJavascript().equals(js)) {
                js = shadow.getLastEvaluatedJavascript();
                seen.add(js);
            }
            if (shadow.getLastLoadedUrl() != null && !shadow.getLastLoadedUrl().equals(url)) {
                url = shadow.getLastLoadedUrl();
                seen.add(url);
            }
        }
        return seen;
    }

    /** 等后台线程把以 prefix 开头的回调交给页面，返回期间页面收到的全部回调 */
    static List<String> waitForPage(WebView web, String prefix) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            seen.addAll(drain(web));
            // Keeps every callback seen while waiting, in arrival order, including those that do
            // not match the prefix.
            for (String s : seen) {
                if (s.startsWith(prefix)) {
                    return seen;
                }
            }
            Thread.sleep(20);
        }
        fail("page never got " + prefix + ", only " + seen);
        return seen;
    }

    /** 解出 onNativeCallback 带给页面的 JSON */
    static JSONObject nativeCallback(String url) throws Exception {
        if (!url.startsWith(CALLBACK)) {
            fail("not a native callback: " + url);
        }
        // Removes the CALLBACK prefix and the trailing two characters, quote and parenthesis. For
        // example, javascript:onNativeCallback('abc') yields abc.
        String data = url.substring(CALLBACK.length(), url.length() - 2);
        return new JSONObject(new String(Base64.decode(data, Base64.NO_WRAP), "utf-8"));
    }

    /** 等页面收到 action 的 onNativeCallback */
    static JSONObject waitForAction(WebView web, String action) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String s : drain(web)) {
                // URLs that are not callbacks are ignored. Callbacks for other actions in the same
                // drain are dropped and cannot be found by a later wait.
                if (s.startsWith(CALLBACK) && nativeCallback(s).getString("action").equals(action)) {
                    return nativeCallback(s);
                }
            }
            Thread.sleep(20);
        }
        fail("page never got action " + action);
        return null;
    }
}
