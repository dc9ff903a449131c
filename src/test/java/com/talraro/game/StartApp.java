/*
 * Starts the app as the launcher would: the package manager supplies the launch intent, and setup
 * drives the activity it names to the resumed state. The permissions of its last request are then
 * granted, and the granted answer is delivered by hand, since nothing else answers it here. Only
 * then is the state printed, so the output reflects the app after the grant.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动器（不是测试）：像 Android 一样启动应用——Manifest 中的 Application，再是启动 Intent 的 Activity；
 * 首次启动时像用户一样同意权限，然后打印主页面加载的 URL、JObject 是否注册以及各视图是否显示。
 * 运行：mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the launcher class; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        // Every requested permission is granted in the shadow application and reported as
        // PERMISSION_GRANTED under request code 1, as if the user had agreed.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
            int[] results = new int[asked.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(1, asked, results);
        }

        WebView main = activity.findViewById(R.id.mainWebview);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("main URL: " + shadowOf(main).getLastLoadedUrl());
        System.out.println("JObject registered: " + (shadowOf(main).getJavascriptInterface("JObject") != null));
        print(activity, "splashImage", R.id.splashImage);
        print(activity, "qg_web_load_erro_layout", R.id.qg_web_load_erro_layout);
        print(activity, "mainWebview", R.id.mainWebview);
        print(activity, "otherWebview", R.id.otherWebview);
    }

    private static void print(Activity activity, String name, int id) {
        // Prints true only for VISIBLE; INVISIBLE and GONE both print false.
        System.out.println(name + " shown: " + (activity.findViewById(id).getVisibility() == View.VISIBLE));
    }
}
