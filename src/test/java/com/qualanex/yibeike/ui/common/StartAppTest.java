/*
 * Starts the app the way the launcher does and checks that the web screen opens on the h5 address
 * without finishing.
 */
package com.qualanex.yibeike.ui.common;

import android.content.Intent;
import android.widget.TextView;

import com.qualanex.yibeike.App;
import com.qualanex.yibeike.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start (README): the manifest's App, then the launcher intent's screen; prints what it shows. */
public class StartAppTest extends AppTestBase {
    @Test
    public void launcherOpensTheWebScreen() {
        assertTrue(app() instanceof App);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher activity; the assertions
        // below expect it to be the web screen.
        start(launch);
        String title = ((TextView) activity.findViewById(R.id.user_top_view_title)).getText().toString();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title \"" + title
                + "\", loaded " + web().getLastLoadedUrl());
        assertEquals("https://www.web.example/h5", web().getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }
}
