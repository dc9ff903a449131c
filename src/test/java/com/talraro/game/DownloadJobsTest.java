/*
 * Robolectric tests of the download and app-info actions that the page sends through the JObject
 * bridge. A local HTTP server serves a fixed 64 KB body as game.apk. The bridge starts
 * DownloadService with intents; the tests take those intents from the shadow application and pass
 * them to a single DownloadService built by Robolectric, then wait for the JavaScript callbacks
 * the service sends to the main WebView. The server records each Range header and can hold back
 * the second half of the body until released, so a download can be paused midway and its resume
 * checked. Finished downloads are also written straight into the download database to test answers
 * that need no network.
 */
package com.talraro.game;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.qd.download.db.ThreadDAOImple;
import com.qd.download.entitis.ThreadInfo;
import com.qd.download.service.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talraro.game.service.TokenService;
import com.talraro.game.unity.GBUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.talraro.game.AppHarness.call;
import static com.talraro.game.AppHarness.mainWebview;
import static com.talraro.game.AppHarness.start;
import static com.talraro.game.AppHarness.waitForPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Package of the test game; its file is DownloadPath + PKG + ".apk".
     */
    private static final String PKG = "com.demo.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The body served as game.apk. setUp fills it so that bytes differ along its length, and a
     * chunk written at the wrong offset breaks the comparison.
     */
    private final byte[] body = new byte[64 * 1024];
    /**
     * Range header of each request in arrival order, or "null" when none was sent. Server threads
     * write it, hence a concurrent list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * halfSent opens once the held first half has been flushed, and release lets the held handler
     * send the rest.
     */
    private final CountDownLatch halfSent = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * When set, a request without Range gets only the first half until release opens. The server
     * thread reads it, hence volatile.
     */
    private volatile boolean holdHalf;
    private HttpServer server;
    /**
     * Built from the first delivered intent and then reused, so every later intent, pause
     * included, reaches the same service instance.
     */
    private ServiceController<DownloadService> service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // Byte i holds i * 7 cut to 8 bits; for example, i = 37 gives 259, which is stored as
            // 3.
            body[i] = (byte) (i * 7);
        }
        // Port 0 lets the OS pick a free port; url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    ranges.add(String.valueOf(range));
                    // The offset is all the digits of the header, so "bytes=32768-" gives 32768,
                    // and that request gets status 206 and 65536 - 32768 = 32768 bytes.
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                    exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                    OutputStream out = exchange.getResponseBody();
                    // Only a request without Range is held. It sends half, signals, waits up to 10
                    // s, then continues from the half, so the whole body is still sent.
                    if (holdHalf && range == null) {
                        out.write(body, 0, body.length / 2);
                        out.flush();
                        halfSent.countDown();
                        release.await(10, TimeUnit.SECONDS);
                        from = body.length / 2;
                    }
                    out.write(body, from, body.length - from);
                    out.close();
                } catch (Exception e) {
                    // Any exception closes the exchange instead of escaping the handler.
                    exchange.close();
                }
            }
        });
        server.start();
        activity = start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        // Opening release first frees any handler that is still held, so it does not sit out its
        // 10 s wait; stop(0) then waits for no exchange.
        release.countDown();
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /**
     * Builds a bridge request whose data object holds packageName, downUrl, an icon URL and
     * showName. The strings are inserted without escaping, so they must not contain quotes.
     */
    private String data(String action, String pkg, String url) {
        return "{\"action\":\"" + action + "\",\"data\":{\"packageName\":\"" + pkg + "\",\"downUrl\":\"" + url
                + "\",\"icon\":\"http://127.0.0.1/icon.png\",\"showName\":\"Demo\"}}";
    }

    /** 下一个交给 DownloadService 的 Intent（绑定 TokenService 的记录跳过） */
    private Intent nextDownloadIntent() {
        // Started services are taken in order, skipping any whose component is not
        // DownloadService; null means none is left.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (next != null && !next.getComponent().getClassName().equals(DownloadService.class.getName()));
        return next;
    }

    /** 像系统一样把 JObject 启动的下载服务 Intent 交给 DownloadService */
    private void deliverToService() {
        Intent next = nextDownloadIntent();
        // The service is created once, from the first intent. Each intent, that first one
        // included, then goes through startCommand with flags 0 and start id 1.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, next).create();
        }
        service.withIntent(next).startCommand(0, 1);
    }

    /**
     * Asks the bridge for the state of one download URL and parses the answer; the tests read
     * "status" and "rate" from it.
     */
    private JSONObject states(String url) throws Exception {
        return new JSONObject(call(activity, "{\"action\":\"getAppDownloadStates\",\"data\":{\"downUrl\":\"" + url + "\"}}"));
    }

    private File apk(String pkg) {
        return new File(DownloadService.DownloadPath + pkg + ".apk");
    }

    @Test
    public void downloadApkDownloadsReportsAndInstalls() throws Exception {
        WebView web = mainWebview(activity);
        // A new download is answered at once with "100"; the file arrives later through the
        // service.
        assertEquals("100", call(activity, data("downloadApk", PKG, url())));
        deliverToService();
        // waitForPage collects the page's evaluated JavaScript until onDownLoadSuccess( appears.
        // Progress is sent with two decimals, so a full download shows 100.00.
        List<String> page = waitForPage(web, "onDownLoadSuccess(");
        assertTrue(page.toString(), page.contains("onDownProcessChange(\"" + PKG + "\",100.00)"));
        assertTrue(page.contains("onDownLoadSuccess(\"" + PKG + "\"," + JSONObject.quote(url()) + ")"));
        assertArrayEquals(body, Files.readAllBytes(apk(PKG).toPath()));
        // A completed download reports status 2, and its row stays in the running-task list with
        // end equal to the body length and isDownloaded 1.
        assertEquals(2, states(url()).getInt("status"));

        JSONObject task = new JSONArray(call(activity, "{\"action\":\"getRuningDownTask\"}")).getJSONObject(0);
        assertEquals(PKG, task.getString("packageName"));
        assertEquals(body.length, task.getInt("end"));
        assertEquals(1, task.getInt("isDownloaded"));

        // installApk answers "{status:true}" and opens the system installer with a content URI
        // from the app's fileprovider authority.
        assertEquals("{status:true}", call(activity, data("installApk", PKG, url())));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.talraro.game.fileprovider", installer.getData().getAuthority());
    }

    @Test
    public void pausedDownloadReportsItsRateAndGoesOnFromThere() throws Exception {
        // The second half is held back so that the download is still running when the pause
        // arrives.
        holdHalf = true;
        call(activity, data("downloadApk", PKG, url()));
        deliverToService();
        assertTrue(halfSent.await(10, TimeUnit.SECONDS));
        // The service may still be writing the first half, so the file length is polled up to 250
        // × 20 ms, or 5 s, until it reaches 32768 bytes.
        for (int i = 0; i < 250 && apk(PKG).length() < body.length / 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("100", call(activity, data("pauseDownloadApk", PKG, url())));
        // The pause intent reaches the same service before the server is released, so the rest of
        // the body is sent to a download that is already paused.
        deliverToService();
        release.countDown();
        double rate = 0;
        // Rate is polled until it passes 50. The next asserts require status 1 and a rate below
        // 100, so the pause must take effect before the file is complete.
        for (int i = 0; i < 250 && rate <= 50; i++) {
            Thread.sleep(20);
            rate = Double.parseDouble(states(url()).getString("rate"));
        }
        assertEquals(1, states(url()).getInt("status"));
        assertTrue("rate " + rate, rate > 50 && rate < 100);
        Thread.sleep(200);

        // The offset saved in the thread table for this URL is where a resumed download must
        // start.
        int finished = new ThreadDAOImple(app).queryThreads(url()).get(0).getFinished();
        call(activity, data("downloadApk", PKG, url()));
        deliverToService();
        waitForPage(mainWebview(activity), "onDownLoadSuccess(");
        // The last request must carry "bytes=<finished>-", and the joined file must still equal
        // the body, so the resumed bytes were appended at the right place.
        assertEquals("bytes=" + finished + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(apk(PKG).toPath()));
        assertEquals(2, states(url()).getInt("status"));
    }

    /**
     * Writes a finished download: a 3-byte file at the package's APK path and a thread row for the
     * URL, which the bridge then reports as finished without any server.
     */
    private void saveFinished(String pkg, String url) throws Exception {
        File file = apk(pkg);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        new ThreadDAOImple(app).insertThread(new ThreadInfo(0, url, 0, 3, 3, pkg, file.getPath(), 1, "", pkg));
    }

    @Test
    public void finishedDownloadsAnswerAtOnceAndAreRemoved() throws Exception {
        // Port 1 marks URLs that are never fetched. A finished entry gets "{status:true}" and the
        // success callback at once, and no DownloadService intent is started.
        saveFinished("com.demo.a", "http://127.0.0.1:1/a.apk");
        assertEquals("{status:true}", call(activity, data("downloadApk", "com.demo.a", "http://127.0.0.1:1/a.apk")));
        assertEquals("onDownLoadSuccess(\"com.demo.a\"," + JSONObject.quote("http://127.0.0.1:1/a.apk") + ")",
                shadowOf(mainWebview(activity)).getLastEvaluatedJavascript());
        assertNull(nextDownloadIntent());

        // delApk removes the file, after which the state lookup reports status 0.
        call(activity, "{\"action\":\"delApk\",\"data\":{\"packageName\":\"com.demo.a\"}}");
        assertFalse(apk("com.demo.a").exists());
        assertEquals(0, states("http://127.0.0.1:1/a.apk").getInt("status"));

        saveFinished("com.demo.b", "http://127.0.0.1:1/b.apk");
        saveFinished("com.demo.c", "http://127.0.0.1:1/c.apk");
        // clearAllEndApk takes a list of packages and removes each file and row, which leaves the
        // running-task list empty.
        call(activity, "{\"action\":\"clearAllEndApk\",\"data\":{\"packs\":[\"com.demo.b\",\"com.demo.c\"]}}");
        assertFalse(apk("com.demo.b").exists() || apk("com.demo.c").exists());
        assertEquals("[]", call(activity, "{\"action\":\"getRuningDownTask\"}"));

        saveFinished("com.demo.d", "http://127.0.0.1:1/d.apk");
        // With the file deleted outside the bridge, the state falls back to 0 while the row is
        // still listed; deleteDownload with that row's id removes it.
        apk("com.demo.d").delete();
        assertEquals(0, states("http://127.0.0.1:1/d.apk").getInt("status"));
        String id = new JSONArray(call(activity, "{\"action\":\"getRuningDownTask\"}")).getJSONObject(0).getString("id");
        call(activity, "{\"action\":\"deleteDownload\",\"data\":{\"id\":\"" + id + "\"}}");
        assertEquals("[]", call(activity, "{\"action\":\"getRuningDownTask\"}"));
    }

    private ComponentName installGame() {
        // Registers a launcher activity for PKG with the shadow package manager, so a lookup of
        // the package's launch intent finds it.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    @Test
    public void openAppStoresTheTokenThatTokenServiceAnswers() throws Exception {
        ComponentName main = installGame();
        call(activity, "{\"action\":\"openApp\",\"data\":{\"packageName\":\"" + PKG + "\"}}");
        // openApp starts the registered launcher activity of the package.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        TokenService tokenService = Robolectric.buildService(TokenService.class).create().get();
        // The binder that TokenService returns for the getToken action is used through the
        // GetToken stub; getName returns login JSON with an empty authToken and a username key.
        GetToken token = GetToken.Stub.asInterface(tokenService.onBind(new Intent("com.gamebox.getToken")));
        JSONObject login = new JSONObject(token.getName());
        assertEquals("", login.getString("authToken"));
        assertTrue(login.has("username"));
    }

    @Test
    public void appInfoJobs() throws Exception {
        AppHarness.install("com.demo.installed");
        // isApkInstall answers "1" or "0" as text.
        assertEquals("1", call(activity, "{\"action\":\"isApkInstall\",\"data\":{\"packageName\":\"com.demo.installed\"}}"));
        assertEquals("0", call(activity, "{\"action\":\"isApkInstall\",\"data\":{\"packageName\":\"com.demo.none\"}}"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives "5"; no active network gives "0".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("5", call(activity, "{\"action\":\"getNetType\"}"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", call(activity, "{\"action\":\"getNetType\"}"));

        assertEquals("1", call(activity, "{\"action\":\"getVersion\"}"));

        // copyText returns "1" and puts the text on the primary clip.
        assertEquals("1", call(activity, "{\"action\":\"copyText\",\"data\":{\"text\":\"礼包码 ABC\"}}"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearCacheEmptiesWhatGetWebViewCacheSizeCounts() throws Exception {
        // The size counts both the webcache folder in the external cache and the webviewCache
        // folder in the internal cache. Two 1000-byte files add exactly 2000, and clearCache
        // brings the size back to its starting value.
        long before = Long.parseLong(call(activity, "{\"action\":\"getWebViewCacheSize\"}"));
        File web = new File(app.getExternalCacheDir(), "webcache/page.bin");
        File internal = new File(app.getCacheDir(), "webviewCache/page.bin");
        for (File file : new File[]{web, internal}) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1000]);
            out.close();
        }
        assertEquals(before + 2000, Long.parseLong(call(activity, "{\"action\":\"getWebViewCacheSize\"}")));
        assertEquals("1", call(activity, "{\"action\":\"clearCache\"}"));
        assertFalse(web.exists() || internal.exists());
        assertEquals(before, Long.parseLong(call(activity, "{\"action\":\"getWebViewCacheSize\"}")));
    }

    @Test
    public void pageUiJobs() {
        // pageLoaded hides the splash, sends onPageLoadSuccess() to the page and stops the load
        // timeout, so the error layout stays hidden past ERRO_TIME_OUT.
        assertEquals("1", call(activity, "{\"action\":\"pageLoaded\"}"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splashImage).getVisibility());
        assertEquals("onPageLoadSuccess()", shadowOf(mainWebview(activity)).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GBUtils.ERRO_TIME_OUT + 1000));
        assertEquals(View.GONE, activity.findViewById(R.id.qg_web_load_erro_layout).getVisibility());

        // These UI actions read "params" instead of "data". fontColor "0" sets the
        // light-status-bar flag; an empty colors value keeps the last status bar color, and
        // fontColor "1" clears the flag.
        call(activity, "{\"action\":\"setActionBarColor\",\"params\":{\"colors\":\"#123456\",\"fontColor\":\"0\"}}");
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        call(activity, "{\"action\":\"setActionBarColor\",\"params\":{\"colors\":\"\",\"fontColor\":\"1\"}}");
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        call(activity, "{\"action\":\"setNavigationBarColor\",\"params\":{\"color\":\"#654321\"}}");
        assertEquals(Color.parseColor("#654321"), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void showNotificationPostsANotificationThatOpensTheGame() {
        installGame();
        // showNotification posts exactly one notification with the given title and text and a
        // content intent; installGame first makes the package launchable.
        call(activity, "{\"action\":\"showNotification\",\"params\":{\"title\":\"下载完成\",\"content\":\"点击打开\",\"package\":\"" + PKG + "\"}}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("下载完成", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击打开", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(posted.get(0).contentIntent);
    }
}
