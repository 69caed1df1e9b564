/*
 * Carries the page's version JSON; with no setters or constructor, values arrive only through a
 * reflective parser such as Gson, and absent keys stay 0 or null, so a missing isUpdate means no
 * update.
 */
package com.qualanex.yibeike.bean;

/**
 * The page's version JSON: isUpdate != 0 offers the update, forceUpdate 1 forces it.
 */
public class VersionBean {
    private int isUpdate;
    private String downurl;
    private int forceUpdate;
    private String updateDescription;
    private String newVersion;

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getDownurl() {
        return downurl;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
