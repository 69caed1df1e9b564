/*
 * Robolectric tests of the methods WebViewActivity exposes to the page through page(): clipboard,
 * closing, opening new screens, saving downloaded or base64 images, location, scanning, audio, map
 * navigation, sound events, the refused-location dialog and lifecycle forwarding. Answers to the
 * page are read from js(), new screens from started() or the shadow's started-for-result queue.
 * Gallery records saved images in place of MediaStore. The media() setup resets that record and
 * collects every MediaPlayer created into mp, in creation order.
 */
package com.qualanex.yibeike.ui.common;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualanex.toolslibrary.event.EventFilterBean;
import com.qualanex.toolslibrary.library.zxing.activity.CaptureActivity;
import com.qualanex.toolslibrary.utils.EncryptUtils;
import com.qualanex.toolslibrary.utils.PathUtils;
import com.qualanex.yibeike.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/**
 * The Gallery shadow applies to every test in this class.
 */
@Config(shadows = ToolsTest.Gallery.class)
public class ToolsTest extends AppTestBase {
    /**
     * Robolectric shadow for MediaStore.Images.Media: insertImage only appends the file path to
     * the static ADDED and returns null instead of a URI.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        static final List<String> ADDED = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver r, String p, String n, String d) {
            ADDED.add(p);
            return null;
        }
    }

    private final List<MediaPlayer> mp = new ArrayList<>();

    @Before
    public void media() {
        // Every data source reports MediaInfo(100, 0), a 100 ms duration with no preparation
        // delay, so ShadowMediaPlayer accepts any URL or asset.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> mp.add(p));
        // ADDED is static, so it is cleared before each test for index 0 and the last entry to
        // refer to this test.
        Gallery.ADDED.clear();
    }

    private void open() {
        // Opens the screen with a null URL; the bridge tests need only the page object.
        startPage(null);
    }

    private String lastJs() {
        return js().get(js().size() - 1);
    }

    private ShadowMediaPlayer player(int i) {
        return shadowOf(mp.get(i));
    }

    /**
     * A blank RGB image encoded as PNG; only its width and height matter to the tests.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", o);
        return o.toByteArray();
    }

    private static int[] savedSize() {
        String p = Gallery.ADDED.get(Gallery.ADDED.size() - 1);
        // The saved file must lie directly inside PATH_IMAGE; this needs PATH_IMAGE to end with
        // the separator.
        assertEquals(PathUtils.PATH_IMAGE, new File(p).getParent() + File.separator);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes bounds only, so outWidth and outHeight are filled without loading pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    private ListView naviList() {
        page().goToNavi("{\"end_lat\":\"30.1\",\"end_lng\":\"120.2\"}");
        // The first child of the latest dialog's content view is taken as the list of map choices.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void refuse() {
        page().location();
        // The started-for-result entry is popped so that a later read of the queue sees what the
        // refusal leads to; request 10001 is then answered with -1, PERMISSION_DENIED.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onRequestPermissionsResult(10001, new String[]{ACCESS_FINE_LOCATION}, new int[]{-1});
    }

    @Test
    public void copyCodeFillsClipboard() {
        open();
        page().copyCode("code-42");
        ClipboardManager cm = app().getSystemService(ClipboardManager.class);
        assertEquals("code-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void gobackClosesScreen() {
        open();
        page().goback();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jumptonewpageOpensScreen() {
        open();
        page().jumptonewpage("https://b.example/p");
        Intent i = started();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://b.example/p", i.getStringExtra("url"));
        assertEquals("a=1", i.getStringExtra("cookies"));
    }

    @Test
    public void saveimageDownloadsOnce() throws Exception {
        byte[] png = png(4, 3);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port; hits counts requests so the test can prove
        // the second save makes no download.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        s.start();
        try {
            String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/pic.png";
            grant(WRITE_EXTERNAL_STORAGE);
            open();
            page().saveimage(url);
            // The file is named by the MD5 of the whole URL followed by the last path segment:
            // PATH_IMAGE + md5(url) + pic.png.
            File f = new File(PathUtils.PATH_IMAGE + EncryptUtils.encryptMD5ToString(url) + "pic.png");
            assertArrayEquals(png, Files.readAllBytes(f.toPath()));
            assertEquals(f.getPath(), Gallery.ADDED.get(0));
            assertEquals("图片已保存至" + PathUtils.PATH_IMAGE + "下", toast());
            // A second save of the same URL shows another toast (2 in all) while the server still
            // saw a single request.
            page().saveimage(url);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(1, hits.get());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void savebase64imageScales() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        open();
        String data = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(40, 50));
        page().savebase64image(data);
        // With no size the 40×50 image is saved as 688×960, not keeping its 0.8 ratio; the strings
        // 20 and 30 give 20×30.
        assertArrayEquals(new int[]{688, 960}, savedSize());
        page().savebase64image(data, "20", "30");
        assertArrayEquals(new int[]{20, 30}, savedSize());
    }

    @Test
    public void checkisnativeAnswersOne() {
        open();
        assertEquals(1, page().checkisnative());
    }

    @Test
    public void locationAnswersFixOrZero() {
        grant(ACCESS_FINE_LOCATION);
        open();
        ShadowLocationManager lm = shadowOf(app().getSystemService(LocationManager.class));
        lm.setProviderEnabled(GPS_PROVIDER, false);
        lm.setProviderEnabled(NETWORK_PROVIDER, false);
        page().location();
        // With no enabled provider the page gets status 0 and zero coordinates.
        assertEquals("javascript:savelocation(0,0.0,0.0)", lastJs());
        lm.setProviderEnabled(GPS_PROVIDER, true);
        page().location();
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(30.1);
        l.setLongitude(120.2);
        lm.simulateLocation(l);
        idle();
        // After the simulated GPS fix the page gets 1, then longitude 120.2 before latitude 30.1.
        assertEquals("javascript:savelocation(1,120.2,30.1)", lastJs());
    }

    @Test
    public void scanAnswersPageWithText() {
        grant(CAMERA, READ_EXTERNAL_STORAGE);
        open();
        page().codePay();
        // codePay and scan both use request code 202; codePay's entry is popped here so the next
        // read is scan's.
        assertEquals(202, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        page().scan();
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(202, r.requestCode);
        shadowOf(activity).receiveResult(r.intent, RESULT_OK, new Intent().putExtra("result", "abc"));
        // The scanned text is passed back quoted, as scansuccess("abc").
        assertEquals("javascript:scansuccess(\"abc\")", lastJs());
    }

    @Test
    public void scanToWebOpensScannedPage() {
        grant(CAMERA, READ_EXTERNAL_STORAGE);
        open();
        page().scanToWeb();
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, r.requestCode);
        shadowOf(activity).receiveResult(r.intent, RESULT_OK, new Intent().putExtra("result", "https://c.example/?q=1"));
        Intent i = started();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        // The scanned URL already has a query, so scantype=android is appended with &.
        assertEquals("https://c.example/?q=1&scantype=android", i.getStringExtra("url"));
    }

    @Test
    public void playUlrLoopsUntilStopped() {
        open();
        String url = "http://127.0.0.1/s.mp3";
        page().playUlr(url);
        assertEquals(STARTED, player(0).getState());
        assertTrue(mp.get(0).isLooping());
        assertEquals(DataSource.toDataSource(url), player(0).getDataSource());
        page().stopPlay();
        // stopPlay releases the looping player, leaving it in END.
        assertEquals(END, player(0).getState());
        page().playUlr(url);
        page().playUlrAssets("s.mp3");
        // playUlrAssets releases player 1 and no third player is recorded, so mp holds exactly
        // two.
        assertEquals(END, player(1).getState());
        assertEquals(2, mp.size());
    }

    @Test
    public void goToNaviStartsChosenMap() {
        open();
        ListView list = naviList();
        assertEquals("百度地图", list.getItemAtPosition(0));
        assertEquals("高德地图", list.getItemAtPosition(1));
        // Choosing the first entry without its app installed only shows the not-installed toast.
        list.performItemClick(null, 0, 0);
        assertEquals("未安装百度地图", toast());
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(pi);
        naviList().performItemClick(null, 1, 1);
        Intent i = started();
        // With the package installed, the second entry starts a route plan to it, dlat 30.1 and
        // dlon 120.2 taken from end_lat and end_lng.
        assertEquals("amapuri://route/plan/?dlat=30.1&dlon=120.2&dev=0&t=0", i.getDataString());
        assertEquals("com.autonavi.minimap", i.getPackage());
    }

    @Test
    public void soundEventsPlay() {
        open();
        EventBus.getDefault().post(new EventFilterBean("sound", "orderpay"));
        // A sound event plays the raw resource named by its second field on the newest player.
        assertEquals(R.raw.orderpay, player(mp.size() - 1).getSourceResId());
        assertEquals(STARTED, player(mp.size() - 1).getState());
        EventBus.getDefault().post(new EventFilterBean("sound", "ordersure"));
        assertEquals(R.raw.ordersure, player(mp.size() - 1).getSourceResId());
    }

    @Test
    public void refusedLocationOffersSettings() {
        open();
        refuse();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens this app's detail settings for result, matching the package
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
        assertEquals("package:com.qualanex.yibeike", r.intent.getDataString());
        for (boolean ask : new boolean[]{false, true}) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, ask);
            refuse();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            idle();
            // Whether or not a rationale is due, the negative button answers the page with status
            // 0; the answer is removed so the next round checks its own.
            assertEquals("javascript:savelocation(0,0.0,0.0)", js().remove(js().size() - 1));
        }
    }

    @Test
    public void lifecycleReachesWebView() {
        open();
        assertTrue(web().wasOnResumeCalled());
        assertFalse(web().wasOnPauseCalled());
        controller.pause();
        assertTrue(web().wasOnPauseCalled());
        page().playUlr("http://127.0.0.1/s.mp3");
        activity.finish();
        // finish() already destroys the web view while the activity is still on EventBus; it
        // leaves EventBus and releases the player only on destroy.
        assertTrue(web().wasDestroyCalled());
        assertTrue(EventBus.getDefault().isRegistered(activity));
        controller.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertEquals(END, player(0).getState());
    }
}
