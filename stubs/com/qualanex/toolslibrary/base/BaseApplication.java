// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.base;

import android.app.Application;
import android.content.Context;

import com.qualanex.toolslibrary.utils.PathUtils;

public class BaseApplication extends Application {
    private static Context sContext;

    /** The application context, used by the utilities. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        PathUtils.initPath(getAppFileName());
    }

    /** Name of the app's folder on external storage. */
    public String getAppFileName() {
        return getPackageName();
    }
}
