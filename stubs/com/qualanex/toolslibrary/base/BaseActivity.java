// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.base;

import android.content.Context;
import android.os.Bundle;

import com.qualanex.toolslibrary.utils.PermissionsNameHelp;
import com.qualanex.toolslibrary.utils.ToastUtils;
import com.qualanex.toolslibrary.widget.loading.SpotsDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends RxAppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /** The loading dialog, shared with subclasses. */
    protected SpotsDialog spotsDialog;
    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        addActivity();
        processLogic();
    }

    protected abstract int getLayoutId();

    protected abstract void processLogic();

    protected abstract BasePersenter getPersenter();

    /** Called between setting the layout and processLogic(); screens override it to act on their start intent. */
    protected void addActivity() {
    }

    @Override
    protected void onDestroy() {
        dimissLoadingDialog();
        super.onDestroy();
    }

    /** Swipe back to close the screen; this app turns it off. */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * Runs the method marked @AfterPermissionGranted(code) once all perms are granted (at once when they
     * already are); a refusal reaches onPermissionsDenied(code, perms).
     */
    public void requsetPerMission(final int code, final String... perms) {
        runOnUiThread(() -> EasyPermissions.requestPermissions(this,
                PermissionsNameHelp.getPermissionsMulti(Arrays.asList(perms)), code, perms));
    }

    /** null when all perms are granted, else the missing ones. */
    public static String[] hasPermissions(Context context, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (!EasyPermissions.hasPermissions(context, perm)) {
                missing.add(perm);
            }
        }
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions itself runs the @AfterPermissionGranted method once all are granted.
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast(PermissionsNameHelp.getPermissionsMulti(perms));
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void onLoadByDialog() {
        if (spotsDialog == null) {
            spotsDialog = new SpotsDialog(this, "加载中...");
        } else {
            spotsDialog.initMessage("加载中...");
        }
        if (!spotsDialog.isShowing() && !isFinishing()) {
            spotsDialog.show();
        }
    }

    public void dimissLoadingDialog() {
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }
}
