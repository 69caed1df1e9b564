// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {

    /** Pushes the view down by the status bar's height (for screens drawn under a transparent status bar). */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (id > 0 && lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += res.getDimensionPixelSize(id);
            view.setLayoutParams(lp);
        }
    }
}
