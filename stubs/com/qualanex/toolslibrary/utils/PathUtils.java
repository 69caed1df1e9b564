// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.utils;

import android.os.Environment;

import java.io.File;

public class PathUtils {
    /** The image folder, ending with a separator; set by initPath (BaseApplication calls it at start). */
    public static String PATH_IMAGE;

    /** Sets PATH_IMAGE to &lt;external storage&gt;/name/image/ and creates it. */
    public static void initPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name + File.separator + "image");
        dir.mkdirs();
        PATH_IMAGE = dir.getAbsolutePath() + File.separator;
    }
}
