// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.library.update;

import java.io.Serializable;

/** An available update, passed to UpdateActivity as extra "apkUpdate". */
public class ApkUpdate implements Serializable {
    String apk;
    boolean forceUpdate;
    String remark;
    String versionNo;

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
}
