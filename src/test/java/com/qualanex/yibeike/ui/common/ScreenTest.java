/*
 * Robolectric tests of WebViewActivity as a screen: opening a page or HTML, the splash countdown,
 * the launcher guard, JS sent after a page finishes, routing URLs to other apps, back and close
 * buttons, full-screen video, file upload and restarting after a long background stay. Each test
 * opens the screen through AppTestBase's start or startPage. It then calls the web clients, key
 * handler or result callbacks directly, as the web view or system would. It reads back started
 * intents, evaluated JavaScript from js() and what web() recorded. Media.scanned and ButterKnife's
 * enabled flag are static, so they outlive one test.
 */
package com.qualanex.yibeike.ui.common;

import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.qualanex.yibeike.R;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSystemClock.advanceBy;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

@Config(instrumentedPackages = "com.qualanex.yibeike.App")
public class ScreenTest extends AppTestBase {
    /**
     * URL plays the app's own site and X an outside host: go(URL) is false, so the web view loads
     * it, while go(X) is true and X is handed to another activity.
     */
    static final String URL = "https://www.web.example/p", X = "https://x.example/";
    /**
     * Order matters: fileUpload compares this array by position and denies its third entry,
     * WRITE_EXTERNAL_STORAGE.
     */
    static final String[] PERMS = {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private View view(int id) { return activity.findViewById(id); }
    private String text(int id) { return ((TextView) view(id)).getText().toString(); }
    /**
     * True means the activity dealt with the URL itself, mostly by starting another activity;
     * false lets the web view load it.
     */
    private boolean go(String url) { return activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, url); }
    private WebChromeClient chrome() { return activity.webView.getWebChromeClient(); }
    private boolean back() { return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)); }

    /**
     * ButterKnife's DebouncingOnClickListener ignores clicks while its static enabled flag is off
     * and turns it off after each click until a posted task resets it, so the flag is forced on to
     * let several clicks in one test through.
     */
    private void click(int id) {
        setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view(id).performClick();
        idle();
    }

    /**
     * isTaskRoot is set false before setup() so onCreate already sees it; controller and activity
     * are replaced so later helpers act on this instance.
     */
    private WebViewActivity notRoot(Intent i) {
        controller = Robolectric.buildActivity(WebViewActivity.class, i);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return activity = controller.setup().get();
    }

    /**
     * Registered by the tests under the authority media; call() keeps its arg in the static
     * scanned and returns a new Bundle with a fixed EXTRA_STREAM Uri, ignoring the extras passed
     * in.
     */
    static class Media extends SearchRecentSuggestionsProvider {
        static String scanned;
        public boolean onCreate() { return true; }
        public Bundle call(String m, String a, Bundle e) {
            scanned = a;
            e = new Bundle();
            e.putParcelable(EXTRA_STREAM, Uri.parse("content://media/1"));
            return e;
        }
    }

    /**
     * A String fourth argument becomes the cookie for the URL, which is loaded; with an int (1
     * here) the second argument is loaded as HTML through loadDataWithBaseURL.
     */
    @Test
    public void showOpensPage() {
        WebViewActivity.show(app(), "Shop", URL, "sid=7");
        start(shadowOf(app()).getNextStartedActivity());
        assertEquals(URL, web().getLastLoadedUrl());
        assertEquals("Shop", text(R.id.user_top_view_title));
        assertEquals("sid=7", CookieManager.getInstance().getCookie(URL));
        WebViewActivity.show(app(), "T", "<b>hi</b>", 1);
        start(shadowOf(app()).getNextStartedActivity());
        assertEquals("<b>hi</b>", web().getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void splashCountsDownOrSkips() {
        start(new Intent(app(), WebViewActivity.class).putExtra("url", URL));
        int primary = activity.getResources().getColor(R.color.primaryColor);
        assertEquals(VISIBLE, view(R.id.iv_splash).getVisibility());
        assertNotEquals(primary, activity.getWindow().getStatusBarColor());
        List<String> seen = new ArrayList<>();
        // Each pass reads the counter, then moves the clock one second: 3 at 0 s, 2 at 1 s, 1 at 2
        // s; after the third step, at 3 s, splash and skip bar are gone and the status bar has the
        // primary colour.
        for (int i = 0; i < 3; i++, clock.advanceTimeBy(1, SECONDS)) seen.add(text(R.id.tv_count_time));
        assertEquals(asList("3", "2", "1"), seen);
        assertEquals(GONE, view(R.id.iv_splash).getVisibility());
        assertEquals(GONE, view(R.id.ll_skip).getVisibility());
        assertEquals(primary, activity.getWindow().getStatusBarColor());
        start(new Intent(app(), WebViewActivity.class));
        view(R.id.ll_skip).performClick();
        assertEquals(GONE, view(R.id.iv_splash).getVisibility());
    }

    @Test
    public void launcherGuard() {
        // Only the full launcher intent, ACTION_MAIN plus CATEGORY_LAUNCHER, makes a non-root
        // screen finish; either part alone keeps it open.
        assertTrue(notRoot(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).isFinishing());
        assertFalse(notRoot(new Intent(ACTION_MAIN)).isFinishing());
        assertFalse(notRoot(new Intent().addCategory(CATEGORY_LAUNCHER)).isFinishing());
    }

    @Test
    public void pageFinishedCallsPage() {
        startPage(URL);
        CookieManager.getInstance().setCookie(URL, "b=2");
        // The three calls are compared as a list, so order and exact text, including the space in
        // changeversion( '100'), are tested.
        activity.webView.getWebViewClient().onPageFinished(activity.webView, URL);
        assertEquals(asList("javascript:apptype('android')", "javascript:checkapptype(1)",
                "javascript:changeversion( '100')"), js());
        page().jumptonewpage(URL);
        // The cookies are read when jumptonewpage runs, so b=2 set above reaches the started
        // screen's cookies extra.
        assertTrue(started().getStringExtra("cookies").contains("b=2"));
    }

    @Test
    public void links() {
        startPage(URL);
        assertTrue(go("intent://scan/#Intent;scheme=zxing;package=com.z;end"));
        Intent i;
        assertEquals("zxing://scan/", (i = started()).getDataString());
        assertTrue(i.hasCategory(CATEGORY_BROWSABLE));
        assertTrue(go("weixin://dl/scan"));
        assertEquals("weixin://dl/scan", started().getDataString());
        assertFalse(go(URL));
        assertTrue(go(X));
        assertEquals(X, started().getDataString());
        String ali = "alipays://platformapi/startApp?a=1";
        go(ali);
        assertNull(started());
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "a.b";
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), ri);
        assertTrue(go(ali));
        assertEquals(ali, started().getDataString());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.ss.android.ugc.aweme";
        pm.installPackage(p);
        assertTrue(go("snssdk1128://aweme/detail/1"));
        assertEquals("snssdk1128://aweme/detail/1", started().getDataString());
        assertTrue(go("tel:10086"));
        assertEquals(ACTION_DIAL, (i = started()).getAction());
        assertEquals("tel:10086", i.getDataString());
        boolean[] cancelled = {false};
        // An SSL error, here with a null SslError, is answered by cancel(), not proceed().
        activity.webView.getWebViewClient().onReceivedSslError(activity.webView, new SslErrorHandler() {
            public void proceed() { }
            public void cancel() { cancelled[0] = true; }
        }, null);
        assertTrue(cancelled[0]);
        // A screen opened straight on X hands X to another activity, finishes, and sets no cookie
        // for X.
        startPage(X);
        assertTrue(activity.isFinishing());
        assertEquals(X, started().getDataString());
        assertNull(CookieManager.getInstance().getCookie(X));
    }

    @Test
    public void backThroughHistoryThenCloses() {
        startPage(URL);
        // Of the three back actions below, two go back (2 goBack calls) and the last, with the
        // close button hidden again, finishes the screen.
        for (int i = 0; i < 3; i++) web().pushEntryToHistory(URL + i);
        assertTrue(back());
        assertEquals(VISIBLE, view(R.id.user_close_ll).getVisibility());
        click(R.id.user_top_view_back_ll);
        assertEquals(GONE, view(R.id.user_close_ll).getVisibility());
        click(R.id.user_top_view_back_ll);
        assertEquals(2, web().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeReloadAndToTop() {
        startPage(URL);
        click(R.id.re_load);
        assertEquals(1, web().getReloadInvocations());
        activity.webView.scrollTo(0, 500);
        view(R.id.to_top).performClick();
        assertEquals(0, activity.webView.getScrollY());
        click(R.id.user_close_ll);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideo() {
        startPage(URL);
        // History is available, yet the back key must leave full screen first: holder detached,
        // hide callback run, goBack not called.
        web().setCanGoBack(true);
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        View holder = (View) video.getParent();
        assertSame(activity.getWindow().getDecorView(), holder.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(back());
        assertNull(holder.getParent());
        assertTrue(hidden[0]);
        assertEquals(0, web().getGoBackInvocations());
    }

    @Test
    public void fileUpload() {
        Robolectric.setupContentProvider(Media.class, "media");
        startPage(URL);
        List<Object> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = v -> got.add(v == null ? null : asList(v));
        // The chooser first requests PERMS; zeros in new int[3] are PERMISSION_GRANTED for request
        // 1009, after which a chooser is started for result 700.
        chrome().onShowFileChooser(activity.webView, cb, null);
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        grant(PERMS);
        activity.onRequestPermissionsResult(1009, PERMS, new int[3]);
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(700, r.requestCode);
        assertEquals(ACTION_CHOOSER, r.intent.getAction());
        Uri pic = Uri.parse("content://p/1");
        // got fills in order: OK with data gives [pic], RESULT_CANCELED gives null, and the denied
        // round dismissed with button2 gives the last null.
        activity.onActivityResult(700, RESULT_OK, new Intent().setData(pic));
        chrome().onShowFileChooser(activity.webView, cb, null);
        activity.onActivityResult(700, RESULT_CANCELED, null);
        chrome().onShowFileChooser(activity.webView, cb, null);
        for (int b : new int[]{android.R.id.button1, android.R.id.button2}) {
            // -1 is PERMISSION_DENIED for WRITE_EXTERNAL_STORAGE; the dialog is answered once with
            // button1 (positive) and once with button2 (negative).
            activity.onRequestPermissionsResult(1009, PERMS, new int[]{0, 0, -1});
            ShadowDialog.getLatestDialog().findViewById(b).performClick();
            idle();
        }
        ShadowActivity.PermissionsRequest q = shadowOf(activity).getLastRequestedPermission();
        // int plus String concatenates, so both code and first permission are checked at once:
        // 1009 + WRITE_EXTERNAL_STORAGE gives 1009android.permission.WRITE_EXTERNAL_STORAGE.
        assertEquals(1009 + WRITE_EXTERNAL_STORAGE, q.requestCode + q.requestedPermissions[0]);
        assertEquals(asList(asList(pic), null, null), got);
        assertTrue(js().isEmpty());
    }

    // A camera shot (OK, no data) hands back the camera's file
    @Test
    public void cameraShot() {
        Robolectric.setupContentProvider(Media.class, "media");
        startPage(URL);
        grant(PERMS);
        Uri[][] got = {null};
        chrome().onShowFileChooser(activity.webView, v -> got[0] = v, null);
        // With no data Intent, the Uri handed back must have as its path the string the activity
        // passed to the media provider's call().
        activity.onActivityResult(700, RESULT_OK, null);
        assertEquals(Media.scanned, got[0][0].getPath());
    }

    @Test
    public void backFromBackground() {
        startPage(URL);
        assertNull(started());
        controller.pause().stop();
        // Exactly five minutes away restarts nothing; 300,001 ms does, so the limit is strictly
        // more than 300,000 ms.
        advanceBy(Duration.ofMinutes(5));
        controller.restart();
        assertNull(started());
        controller.pause().stop();
        advanceBy(Duration.ofMillis(300_001));
        controller.restart();
        Intent i = started();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("reload", false));
        // Only an intent carrying reload=true, like the one started above, reloads the page.
        controller.newIntent(new Intent());
        assertEquals(0, web().getReloadInvocations());
        controller.newIntent(i);
        assertEquals(1, web().getReloadInvocations());
    }
}
