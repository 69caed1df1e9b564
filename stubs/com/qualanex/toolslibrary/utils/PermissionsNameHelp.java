// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.utils;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionsNameHelp {

    /** A message naming the permissions in Chinese, e.g. "需要存储、相机权限，请允许后使用". */
    public static String getPermissionsMulti(List<String> perms) {
        Set<String> names = new LinkedHashSet<>();
        for (String perm : perms) {
            names.add(getName(perm));
        }
        return "需要" + TextUtils.join("、", names) + "权限，请允许后使用";
    }

    private static String getName(String perm) {
        if (perm.contains("STORAGE")) {
            return "存储";
        } else if (perm.contains("CAMERA")) {
            return "相机";
        } else if (perm.contains("LOCATION")) {
            return "定位";
        } else if (perm.contains("PHONE")) {
            return "电话";
        } else if (perm.contains("RECORD_AUDIO")) {
            return "麦克风";
        } else if (perm.contains("CONTACTS")) {
            return "通讯录";
        }
        return perm.substring(perm.lastIndexOf('.') + 1);
    }
}
