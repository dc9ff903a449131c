package io.dcloud.application;

import android.app.Application;

/**
 * 替身：DCloud 宿主运行时的 Application，这里只是一个普通 Application。
 */
public class DCloudApplication extends Application {
}
