/*
 * Robolectric tests of the page bridge's pay, share, login, sound, update and app-launch calls;
 * each opens WebViewActivity with no url first and destroys it afterwards. WeChat is simulated
 * from both sides: install() registers a WeChat package carrying the signature and SDK version the
 * SDK checks, and wx() replays a WeChat answer into the entry activities. Outcomes are read from
 * started intents, toasts and the scripts sent to the page.
 */
package com.qualanex.yibeike.ui.common;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.qualanex.toolslibrary.library.update.UpdateActivity;
import com.qualanex.yibeike.R;
import com.qualanex.yibeike.wxapi.*;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import static android.Manifest.permission.*;
import static com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayShareTest extends AppTestBase {
    /**
     * A complete WeChat pay order; payReq() expects exactly these seven values back in the
     * request.
     */
    static final String BEAN = "{'appid':'wx1','partnerid':'m','prepayid':'p1','noncestr':'n','timestamp':'1','package':'P','sign':'s'}";

    @Before
    public void open() {
        startPage(null);
    }

    @After
    public void end() {
        // Clears the Alipay status set in alipayPaidOrNot so it does not carry into other tests.
        PayTask.setResultStatusForTest(null);
        controller.destroy();
    }

    private void has(String... s) {
        // An order-free check that each script appears somewhere in the log; on failure the
        // message shows the whole log.
        assertTrue(js().toString(), js().containsAll(Arrays.asList(s)));
    }

    private void wx(Class<? extends Activity> c, BaseResp r) {
        Bundle b = new Bundle();
        // Writes the answer into a Bundle as the extras the entry activity reads.
        r.toBundle(b);
        // The token key, SDK version, app package and checksum extras make the SDK accept the
        // intent; create() runs onCreate, which dispatches to onResp.
        Robolectric.buildActivity(c, new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 1, "com.tencent.mm"))).create();
    }

    private void install(String name, int wxSdk) throws Exception {
        // Reads the signature the SDK compares against, so the installed package passes its
        // signature check.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        Bundle m = p.applicationInfo.metaData = new Bundle();
        // The SDK version decides what the bridge allows: a low value counts as installed but too
        // old for pay.
        m.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", wxSdk);
        m.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        // A later install of the same name acts as an upgrade, as wepayAndPayCallback relies on.
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    private PayReq payReq() {
        Intent i = started();
        // The pay request must go to WeChat's package.
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        PayReq r = new PayReq();
        // Decodes the extras back into a PayReq so its fields can be compared with BEAN one by
        // one.
        r.fromBundle(i.getExtras());
        assertEquals("wx1 m p1 n 1 P s", String.join(" ", r.appId, r.partnerId, r.prepayId, r.nonceStr, r.timeStamp, r.packageValue, r.sign));
        return r;
    }

    private Intent shared() {
        // Share is started for a result with request code 200, which is
        // ShareActivity.REQUEST_CODE.
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(200, r.requestCode);
        return r.intent;
    }

    @Test
    public void openAppViewsUrlAndChecksDouyin() throws Exception {
        // An ordinary scheme URI is viewed directly, with no install check.
        page().openApp("taobao://item?id=1");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW + " taobao://item?id=1", i.getAction() + " " + i.getDataString());
        String dy = "snssdk1128://aweme/detail/1";
        // The Douyin URI is checked against the Douyin package first: while it is absent, a toast
        // and no intent.
        page().openApp(dy);
        assertEquals("未安装抖音APP", toast());
        assertNull(started());
        install("com.ss.android.ugc.aweme", 0);
        page().openApp(dy);
        assertEquals(dy, started().getDataString());
    }

    @Test
    public void helloAndWxpayPayFromAppResponse() throws Exception {
        String pay = "{'app_response':" + BEAN + "}";
        // hello accepts the order wrapped in app_response; with no WeChat installed it shows the
        // version-too-low toast, not the not-installed one wepay gives.
        page().hello(pay);
        assertEquals("微信版本过低,请升级", toast());
        install("com.tencent.mm", PAY_SUPPORTED_SDK_INT);
        page().wxpay(pay);
        payReq();
    }

    @Test
    public void wepayAndPayCallback() throws Exception {
        // Three stages: no WeChat, a WeChat version the test expects to be too old for pay, then a
        // supported one that receives the request.
        page().wepay(BEAN, "77");
        assertEquals("您未安装微信~", toast());
        install("com.tencent.mm", 570425344);
        page().wepay(BEAN, "77");
        assertEquals("微信版本过低,请升级", toast());
        install("com.tencent.mm", PAY_SUPPORTED_SDK_INT);
        page().wepay(BEAN, "77");
        payReq();
        // A fresh PayResp has errCode 0, which is a paid result.
        PayResp r = new PayResp();
        wx(WXPayEntryActivity.class, r);
        // A paid result sends both the auth check for order 77 and payresult(1).
        has("javascript:window.check_authresult(77)", "javascript:payresult(1)");
        js().clear();
        // A nonzero code, here -2, gives payresult(0) and no success script.
        r.errCode = -2;
        wx(WXPayEntryActivity.class, r);
        has("javascript:payresult(0)");
        assertFalse(js().contains("javascript:payresult(1)"));
    }

    /**
     * Records the selection arguments of the last query made to it; every other operation does
     * nothing.
     */
    public static class WxProvider extends ContentProvider {
        static String[] args;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { args = a; return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void wxLoginAndMiniProgram() throws Exception {
        page().wxLogin();
        // Login goes to WeChat with scope snsapi_userinfo and state login_state.
        Intent i = started();
        SendAuth.Req q = new SendAuth.Req(i.getExtras());
        assertEquals("com.tencent.mm snsapi_userinfo login_state", i.getComponent().getPackageName() + " " + q.scope + " " + q.state);
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = "c1";
        wx(WXEntryActivity.class, r);
        // The answer's code reaches the page as wxlogin with JSON text.
        has("javascript:wxlogin({\"code\":\"c1\"})");
        install("com.tencent.mm", 0);
        // Registers the provider under the authority the SDK queries to open a mini program.
        Robolectric.buildContentProvider(WxProvider.class).create("com.tencent.mm.sdk.comm.provider");
        page().openWxProgram("gh_1", "pages/a", 2);
        // The mini-program id, path and type 2 arrive as query arguments two to four.
        assertArrayEquals(new String[]{"placehold", "gh_1", "pages/a", "2", ""}, WxProvider.args);
    }

    @Test
    public void alipayPaidOrNot() {
        // With no status forced, the payment ends unpaid: a toast and payresult(0) only.
        page().alipay("{'url':'order=1'}", "5");
        assertEquals("取消支付", toast());
        assertEquals(Arrays.asList("javascript:payresult(0)"), js());
        js().clear();
        PayTask.setResultStatusForTest("9000");
        page().alipay("{'url':'order=1'}", "5");
        assertEquals("支付成功", toast());
        // With status 9000 the auth check for order 5 comes first, then payresult(1), in that
        // order.
        assertEquals(Arrays.asList("javascript:window.check_authresult(5)", "javascript:payresult(1)"), js());
    }

    @Test
    public void playsSounds() {
        List<DataSource> played = new ArrayList<>(), want = new ArrayList<>();
        // Records each data source the media player is given; a 100 ms duration lets it prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // "1" plays the success sound and "0" the failed sound, then the login sound plays, in
        // that order.
        page().playsound("1");
        page().playsound("0");
        page().playLoginSuccess();
        // Raw resources resolve to android.resource URIs, so the expected sources are built the
        // same way.
        for (int id : new int[]{R.raw.success, R.raw.failed, R.raw.loginsuccess})
            want.add(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id));
        assertEquals(want, played);
    }

    @Test
    public void checkAppByEmptyName() {
        // An empty package name is rejected with a toast.
        page().checkAppByName("");
        assertEquals("包名不能为空", toast());
    }

    @Test
    public void setStatusColor() {
        page().setStatusColor("#ff0000");
        // "#ff0000" parses to Color.RED.
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void versionOpensUpdateThatDownloadsAndInstalls() throws Exception {
        // isUpdate 0 starts nothing.
        page().version("{'isUpdate':0}");
        assertNull(started());
        // A real file reached through a file URI lets the download run locally.
        File apk = File.createTempFile("new", ".apk");
        Files.write(apk.toPath(), "APK".getBytes());
        page().version("{'isUpdate':1,'forceUpdate':1,'downurl':'" + apk.toURI() + "','updateDescription':'fix','newVersion':'2.0'}");
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, started()).setup().get();
        // The update screen holds a title, the description and one button under the content view.
        ViewGroup v = (ViewGroup) ((ViewGroup) u.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("发现新版本 2.0", ((TextView) v.getChildAt(0)).getText().toString());
        assertEquals("fix", ((TextView) v.getChildAt(1)).getText().toString());
        assertEquals(3, v.getChildCount());
        // Clicking the button starts the download; up to 500 polls, 10 ms apart, wait for the
        // install intent.
        v.getChildAt(2).performClick();
        Intent i = null;
        for (int n = 0; n < 500 && i == null; n++) {
            Thread.sleep(10);
            idle();
            i = shadowOf(u).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", i.getAction() + " " + i.getType());
        // The install intent views the downloaded file as an APK, and that file holds the same
        // bytes.
        assertEquals("APK", new String(Files.readAllBytes(new File(i.getData().getPath()).toPath())));
    }

    @Test
    public void shareLinkAndAnswers() {
        page().share("{'title':'T','remark':'R','logo':'L','url':'U'}");
        // A link share keeps type 0 and passes on all four fields.
        Intent i = shared();
        assertEquals("T R L U", String.join(" ", i.getStringExtra("title"), i.getStringExtra("remark"), i.getStringExtra("logo"), i.getStringExtra("url")));
        // Result 800 with type 1 asks for an image share to moments; with no WeChat installed this
        // gives the not-installed toast.
        activity.onActivityResult(200, 800, new Intent().putExtra("type", 1).putExtra("url", "/a.png"));
        assertEquals("您还未安装微信客户端", toast());
        activity.onActivityResult(801, 0, null);
        wx(WXEntryActivity.class, new SendMessageToWX.Resp());
        // After an unrelated request code and a WeChat share answer, the page must have received
        // both callback scripts.
        has("javascript:sharelocalback()", "javascript:shareback()");
    }

    @Test
    public void shareLocalImageAndScreenshot() {
        // Storage permissions are granted so the local-share path is not stopped by a permission
        // request.
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        page().sharelocal("/sdcard/a.png");
        Intent i = shared();
        // A local file goes out as an image share, type 1, with its path.
        assertEquals("1 /sdcard/a.png", i.getIntExtra("type", 0) + " " + i.getStringExtra("url"));
        // A nonzero size gives the screenshot something to draw; the PNG must then exist as a
        // file.
        activity.webView.setMinimumWidth(50);
        activity.webView.setMinimumHeight(80);
        page().share_screenshot_local();
        i = shared();
        String png = i.getStringExtra("url");
        assertEquals(1, i.getIntExtra("type", 0));
        assertTrue(png, png.endsWith(".png") && new File(png).isFile());
    }

    @Test
    public void qqOpensChat() {
        page().qq("{\"num\":123}");
        Intent i = started();
        // The num field becomes the uin of a QQ chat URI.
        assertEquals(Intent.ACTION_VIEW + " mqqwpa://im/chat?chat_type=wpa&uin=123", i.getAction() + " " + i.getDataString());
    }
}
