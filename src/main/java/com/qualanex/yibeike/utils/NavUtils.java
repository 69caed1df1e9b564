/*
 * Launches driving directions in an installed map app by building that app's URI from the
 * destination, with location[0] as latitude and location[1] as longitude. open first checks that
 * the package is installed, shows a toast if it is not, and pins the intent to that package.
 */
package com.qualanex.yibeike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qualanex.toolslibrary.utils.ToastUtils;

/**
 * Driving navigation to {lat, lng} (gcj02) in Baidu Map or AMap through the map app's own URI scheme.
 */
public class NavUtils {

    public static void baiduGuide(Context context, double[] location) {
        // For example, {30.5, 114.3} gives destination=30.5,114.3 in gcj02 coordinates.
        open(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=" + location[0] + ","
                + location[1] + "&coord_type=gcj02&mode=driving", "未安装百度地图");
    }

    public static void gaodeGuide(Context context, double[] location) {
        open(context, "com.autonavi.minimap", "amapuri://route/plan/?dlat=" + location[0] + "&dlon="
                + location[1] + "&dev=0&t=0", "未安装高德地图");
    }

    private static void open(Context context, String pkg, String uri, String notInstalled) {
        try {
            // getPackageInfo throws when the package is absent; that exception is the install
            // check.
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.showShort(notInstalled);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
