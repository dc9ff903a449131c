/*
 * Robolectric tests that drive MainActivity with JSON action strings through AppHarness.call and
 * check the social login, sharing, group joining, image picking, QR scanning and customer-service
 * actions. Before every test, setUp builds a new MainActivity and takes its main WebView.
 * waitForAction awaits replies meant for the page on that WebView, by action name. Results are
 * read from toasts, from intents the activity starts, from log lines checked with logged, and from
 * those page messages. The WeChat test answers token requests from a local HTTP server. The picker
 * tests fill the album through FakeMediaStore, and openPicker follows the selectImage request into
 * a PhotoPickerActivity.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import com.qk.plugin.photopicker.utils.ImageItem;
import com.quicksdk.wxapi.PhotoPickerActivity;
import com.quicksdk.wxapi.WXEntryActivity;
import com.quicksdkzxing.CaptureActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talraro.game.unity.GBUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.talraro.game.AppHarness.call;
import static com.talraro.game.AppHarness.logged;
import static com.talraro.game.AppHarness.mainWebview;
import static com.talraro.game.AppHarness.start;
import static com.talraro.game.AppHarness.waitForAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView web;

    /**
     * Runs before every test, so each test starts from a newly built MainActivity; web is the view
     * whose page messages the tests wait for.
     */
    @Before
    public void setUp() {
        activity = start(MainActivity.class, null);
        web = mainWebview(activity);
    }


    @Test
    public void snsWxLoginWithoutWeChatShowsItsToast() {
        // Nothing installs WeChat in this test, and the expected toast asks the user to install
        // the WeChat app first.
        call(activity, "{\"action\":\"snsWxLogin\",\"data\":{\"appId\":\"wx123\",\"appkey\":\"secret9\"}}");
        assertEquals("请先安装微信app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxEntryExchangesTheCodeAndThePageGetsSnsLoginBack() throws Exception {
        // The server's handler thread adds the query string of each request while the test thread
        // reads them, hence a concurrent list.
        final List<String> queries = new CopyOnWriteArrayList<>();
        final StringBuilder nickname = new StringBuilder();
        // 500 copies of a two-character word give a 1000-character nickname, 3000 bytes in UTF-8,
        // so a reader that decoded each chunk separately could cut a three-byte character in half.
        for (int i = 0; i < 500; i++) {
            nickname.append("游戏");
        }
        // Port 0 asks the system for any free loopback port; base then reads back the port
        // actually chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                queries.add(exchange.getRequestURI().getQuery());
                // Every request gets the same reply with tok1, oid1 and the long nickname,
                // whatever its path.
                byte[] reply = ("{\"access_token\":\"tok1\",\"openid\":\"oid1\",\"nickname\":\"" + nickname + "\"}").getBytes("utf-8");
                // The length is the byte count of the UTF-8 reply: the 1000 nickname characters
                // take 3000 bytes, 2000 more than their character count.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // 整个响应一次解码，跨过两次读取的汉字不会乱码
            assertEquals(nickname.toString(), new JSONObject(WXEntryActivity.get(new URL(base + "/"))).getString("nickname"));
            // Cleared so that the first query recorded afterwards is the one sent for the login
            // code.
            queries.clear();

            // The entry activity puts these GBUtils settings into the token request: the expected
            // query carries appid wx123 and secret secret9.
            GBUtils.getInstance().setmWXAPI(WXAPIFactory.createWXAPI(app, "wx123", false));
            GBUtils.getInstance().setWXappID("wx123");
            GBUtils.getInstance().setWXappKEY("secret9");
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            // Reflection points the private URL template at the local server; its three %s slots
            // take appid, secret and code, which here become wx123, secret9 and code42.
            Field url = WXEntryActivity.class.getDeclaredField("mGetAuthInfoUrl");
            url.setAccessible(true);
            url.set(entry, base + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code");
            SendAuth.Resp resp = new SendAuth.Resp();
            // In the WeChat SDK an errCode of 0 means success, so onResp goes on to exchange
            // code42 for a token.
            resp.errCode = 0;
            resp.code = "code42";
            entry.onResp(resp);
            // The entry activity is already finishing, and the page message is awaited rather than
            // read at once; openType 4 marks WeChat, against 3 in the QQ test.
            assertTrue(entry.isFinishing());
            JSONObject back = waitForAction(web, "snsLoginBack").getJSONObject("params");
            assertEquals("tok1", back.getString("accessToken"));
            assertEquals("oid1", back.getString("userOpenId"));
            assertEquals(4, back.getInt("openType"));
            assertEquals("appid=wx123&secret=secret9&code=code42&grant_type=authorization_code", queries.get(0));

            // A second entry activity gets the same response changed to -2, the WeChat SDK's
            // user-cancel code; it must finish without sending a token request.
            WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            resp.errCode = -2;
            cancelled.onResp(resp);
            assertTrue(cancelled.isFinishing());
            // The pause gives a request started in the background time to reach the server; a
            // count still at one means the cancel sent none.
            Thread.sleep(300);
            assertEquals(1, queries.size());
        } finally {
            // In finally, so the port is freed even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void qqLoginResultSendsSnsLoginBack() throws Exception {
        // The logged Tencent login call carries the action's appId together with the scope all.
        call(activity, "{\"action\":\"snsQQLogin\",\"data\":{\"appId\":\"1101\"}}");
        assertTrue(logged("Tencent", "login 1101 all"));
        // 11101 is the QQ SDK's login request code, and key_response carries its JSON answer, from
        // which accessToken and userOpenId are taken.
        activity.onActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"access_token\":\"qqtok\",\"openid\":\"qqoid\"}"));
        JSONObject back = waitForAction(web, "snsLoginBack").getJSONObject("params");
        assertEquals("qqtok", back.getString("accessToken"));
        assertEquals("qqoid", back.getString("userOpenId"));
        assertEquals(3, back.getInt("openType"));
    }

    @Test
    public void shareJoinGroupAndReturnUidRun() {
        // shareToWX answers with an empty string and starts an activity in the WeChat package; the
        // icon, title, description and link are not checked.
        assertEquals("", call(activity, "{\"action\":\"shareToWX\",\"params\":{\"icon\":\"https://img.example/a.png\","
                + "\"title\":\"好游戏\",\"desc\":\"来玩\",\"url\":\"https://share.example/1\"}}"));
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Before QQ is installed, joining a group answers empty and starts nothing; after the
        // install, the same call starts an activity whose data is an mqqopensdkapi URI.
        assertEquals("", call(activity, "{\"action\":\"QQ_joinGroup\",\"params\":{\"key\":\"k1\"}}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppHarness.install("com.tencent.mobileqq");
        call(activity, "{\"action\":\"QQ_joinGroup\",\"params\":{\"key\":\"k1\"}}");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        // One returnUid reaches three trackers: the uid goes to the Tracking and MobclickAgent
        // sign-in calls, and AppLog records a successful registration for channel_login.
        assertEquals("", call(activity, "{\"action\":\"returnUid\",\"data\":{\"uid\":\"u9\"}}"));
        assertTrue(logged("Tracking", "setLoginSuccessBusiness u9"));
        assertTrue(logged("AppLog", "onEventRegister channel_login true"));
        assertTrue(logged("MobclickAgent", "onProfileSignIn u9"));
    }

    /** 替身相册：MediaStore 返回测试写下的图片 */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so that the provider object Robolectric creates sees the files openPicker lists;
         * openPicker clears it first, so the album holds exactly two images.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection names the columns, and each row supplies two values, path
            // then parent folder. The query must therefore ask for exactly two columns, or addRow
            // throws. Selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path, new File(path).getParent()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes b.jpg and then a.jpg and registers the provider under the MediaStore authority. It
     * sends selectImage with the given maxSelectNum, 1 to test the limit or 9 to leave room. It
     * then builds the picker from the very intent MainActivity started, extras included.
     */
    private PhotoPickerActivity openPicker(String maxNum) throws Exception {
        FakeMediaStore.paths.clear();
        for (String name : new String[]{"b.jpg", "a.jpg"}) {
            File file = new File(app.getExternalFilesDir("album"), name);
            FileOutputStream out = new FileOutputStream(file);
            // An 8×8 bitmap compressed at quality 90 gives a small but valid JPEG, which the
            // Base64 check later decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            FakeMediaStore.paths.add(file.getPath());
        }
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        call(activity, "{\"action\":\"selectImage\",\"params\":{\"type\":\"avatar\",\"rate\":\"80\",\"maxSelectNum\":\"" + maxNum + "\"}}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // 10002 is the request code MainActivity starts the picker with; the same code hands the
        // result back later.
        assertEquals(10002, pick.requestCode);
        return Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
    }

    @Test
    public void pickedImagesReachThePageAsBase64() throws Exception {
        PhotoPickerActivity picker = openPicker("1");
        GridView grid = picker.findViewById(R.id.gv_photo_picker);
        Button send = picker.findViewById(R.id.btn_photo_picker_send);
        // Three tiles: position 0 is the camera tile and positions 1 and 2 are the album images;
        // the button shows selected over limit, here 0 of 1.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("发送(0/1)", send.getText().toString());

        // Sending with nothing chosen only shows a toast asking for at least one image and leaves
        // the picker open.
        send.performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Although b.jpg was listed first, position 1 holds a.jpg, so the grid does not keep the
        // provider's row order.
        String first = ((ImageItem) grid.getAdapter().getItem(1)).getImagePath();
        assertTrue(first.endsWith("a.jpg"));
        grid.performItemClick(null, 1, 1);
        assertEquals("发送(1/1)", send.getText().toString());
        // A pick beyond the limit of 1 shows the at-most-one toast and leaves the count at 1/1.
        grid.performItemClick(null, 2, 2);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("发送(1/1)", send.getText().toString());

        send.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(first, result.getStringArrayListExtra("photo_picker_photo_url").get(0));

        // The picker was built on its own rather than started by MainActivity, so its result is
        // handed over by calling onActivityResult with the same request code.
        activity.onActivityResult(10002, Activity.RESULT_OK, result);
        JSONObject selected = waitForAction(web, "selectImage").getJSONObject("params");
        assertEquals("writeThread", selected.getString("type"));
        assertEquals(1, selected.getJSONArray("images").length());
        // Images arrive as Base64 without line breaks; decoded bytes starting with 0xFF 0xD8, the
        // JPEG start-of-image marker, show that JPEG data reached the page.
        byte[] jpeg = Base64.decode(selected.getJSONArray("images").getString(0), Base64.NO_WRAP);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void aCameraPhotoJoinsTheGrid() throws Exception {
        PhotoPickerActivity picker = openPicker("9");
        GridView grid = picker.findViewById(R.id.gv_photo_picker);
        // Without the camera permission, a tap on the camera tile only asks for CAMERA; after the
        // grant, the same tap starts the capture intent with request code 101.
        grid.performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(101, capture.requestCode);
        // The capture writes to a FileProvider URI, and its last path segment is the name of the
        // file the picker later lists.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talraro.game.fileprovider", photo.getAuthority());

        // Camera apps that write to EXTRA_OUTPUT return no data, so the null here mirrors a real
        // result and the picker has to rely on the URI it chose.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        grid = picker.findViewById(R.id.gv_photo_picker);
        // Four tiles now: the camera tile, two album images and the new photo, which is appended
        // at position 3.
        assertEquals(4, grid.getAdapter().getCount());
        String taken = ((ImageItem) grid.getAdapter().getItem(3)).getImagePath();
        assertEquals(photo.getLastPathSegment(), new File(taken).getName());
    }

    @Test
    public void callQRCameraAsksForTheCameraAndTheScanReachesThePage() throws Exception {
        call(activity, "{\"action\":\"callQRCamera\"}");
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is delivered by hand with request code 1; once it is granted,
        // MainActivity starts CaptureActivity with 10009, and a second call starts it at once.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10009, scan.requestCode);

        call(activity, "{\"action\":\"callQRCamera\"}");
        scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // result_type 1 carries the scanned text in result_string, which reaches the page as data;
        // result_type 2 without text gives QR Fail.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://qr.example/1"));
        assertEquals("https://qr.example/1", waitForAction(web, "callQRCamera").getJSONObject("params").getString("data"));

        activity.onActivityResult(10009, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("QR Fail", waitForAction(web, "callQRCamera").getJSONObject("params").getString("data"));
    }

    @Test
    public void customServiceGetsItsBean() {
        // showServiceIM passes only productCode and uid, so username is logged as null and no role
        // fields appear.
        call(activity, "{\"action\":\"showServiceIM\",\"params\":{\"productCode\":\"p1\",\"uid\":\"u1\"}}");
        assertTrue(logged("QKCustomService", "showCustomService uid=u1, username=null, productCode=p1"));

        // openService answers 1 and passes every role field; roleParty and roleServer are logged
        // as rolePartyName and roleServerName, and showUploadPhoto is true though the action does
        // not set it.
        assertEquals("1", call(activity, "{\"action\":\"openService\",\"data\":{\"productCode\":\"p2\",\"uid\":\"u2\","
                + "\"username\":\"name2\",\"roleName\":\"剑客\",\"roleBalance\":\"88\",\"roleId\":\"r2\",\"roleParty\":\"青云\","
                + "\"roleServer\":\"一区\",\"vipLevel\":\"3\"}}"));
        assertTrue(logged("QKCustomService", "showCustomService uid=u2, username=name2, productCode=p2, roleId=r2, roleName=剑客, "
                + "roleBalance=88, rolePartyName=青云, roleServerName=一区, vipLevel=3, showUploadPhoto=true"));
    }
}
