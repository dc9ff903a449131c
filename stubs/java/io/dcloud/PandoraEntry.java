package io.dcloud;

import android.app.Activity;

/**
 * 替身：DCloud 宿主运行时的入口 Activity，这里只是一个普通 Activity。
 */
public class PandoraEntry extends Activity {
}
