/*
 * Robolectric tests of App's start-up effects: the process name and app folder, and the error
 * handling App installs for BaseObserver. The error test reads toasts that are posted to the main
 * looper, so it idles the looper before each check.
 */
package com.qualanex.yibeike;

import com.qualanex.toolslibrary.net.BaseObserver;
import com.qualanex.toolslibrary.net.ExceptionHandle.ServerException;
import com.qualanex.toolslibrary.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    // The process name, and the app's name in pinyin naming its folder
    @Test
    public void processNameAndAppFolder() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), App.getProcessName(app));
        assertEquals("wangyezhushou", app.getAppFileName());
        // The image path must sit under that same folder, so renaming the folder breaks both
        // asserts.
        assertTrue(PathUtils.PATH_IMAGE, PathUtils.PATH_IMAGE.endsWith("/wangyezhushou/image/"));
    }

    // The error converter App installs: code -100 is special (no toast), other codes are shown
    @Test
    public void errorConverterFlagsOnlyMinus100() {
        BaseObserver<String> observer = new BaseObserver<String>() {
            @Override
            public void onResult(String s) {
            }
        };
        observer.onError(new ServerException(-100, "login again"));
        ShadowLooper.idleMainLooper();
        // Code -100 must show no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        observer.onError(new ServerException(-101, "server says no"));
        // A non-server exception is shown by its message, so "offline" is the latest toast.
        observer.onError(new IllegalStateException("offline"));
        ShadowLooper.idleMainLooper();
        // Two toasts: the -101 message and "offline"; -100 added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }
}
