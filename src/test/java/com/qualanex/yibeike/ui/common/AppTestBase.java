/*
 * Shared Robolectric setup for tests that drive WebViewActivity through its JavaScript bridge.
 * Before each test it clears the script log, makes RxJava's io and main schedulers run inline, and
 * puts computation on a TestScheduler the test advances by hand; after each test it resets the
 * plugins. Helpers start the activity, fetch the bridge object, and read started intents, toasts
 * and the scripts sent to the page.
 */
package com.qualanex.yibeike.ui.common;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens as the manifest joins them and records what the page is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.JsLog.class)
public abstract class AppTestBase {
    /** Keeps every script the page is sent, in order (Robolectric's shadow keeps only the last). */
    @Implements(android.webkit.WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * Static, so it outlives each WebView; rx() clears it before every test.
         */
        static final List<String> JS = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            JS.add(script);
            // Calling super keeps the base shadow's own record of the last script.
            super.evaluateJavascript(script, callback);
        }
    }

    protected final TestScheduler clock = new TestScheduler();
    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;

    @Before
    public void rx() {
        JsLog.JS.clear();
        // Trampoline runs io work at once on the calling thread, so bridge calls finish before the
        // test asserts.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Timed computation work waits until the test advances clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens WebViewActivity with the given extras ("url", "title", "cookies"...) the way show(...) does. */
    protected WebViewActivity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the page is
        // ready to use.
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return activity = controller.get();
    }

    protected WebViewActivity startPage(String url) {
        // Each page opens with the extra "cookies" set to a=1.
        return start(new Intent(app(), WebViewActivity.class).putExtra("url", url).putExtra("cookies", "a=1"));
    }

    /** The page's bridge object "android". */
    protected WebViewActivity.AndroidtoJs page() {
        // The bridge is looked up under the name the page uses, "android".
        return (WebViewActivity.AndroidtoJs) web().getJavascriptInterface("android");
    }

    protected ShadowWebView web() {
        return shadowOf((android.webkit.WebView) activity.webView.getView());
    }

    protected List<String> js() {
        return JsLog.JS;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent started() {
        // Each call consumes one started intent and returns null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String toast() {
        // Toasts are posted to the main looper, so it is idled before the latest toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected void grant(String... perms) {
        shadowOf(app()).grantPermissions(perms);
    }
}
