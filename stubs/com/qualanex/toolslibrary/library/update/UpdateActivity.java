// Stand-in for the maker's base library com.qualanex.toolslibrary: written from this app's callers.
package com.qualanex.toolslibrary.library.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualanex.toolslibrary.utils.PathUtils;
import com.qualanex.toolslibrary.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Offers the update in extra "apkUpdate"; downloads the APK into the app's folder and opens the installer. */
public class UpdateActivity extends Activity {
    private ApkUpdate update;
    private Button updateButton;
    private File apkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        update = (ApkUpdate) getIntent().getSerializableExtra("apkUpdate");
        setFinishOnTouchOutside(false);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText("发现新版本 " + update.versionNo);
        root.addView(title);
        TextView remark = new TextView(this);
        remark.setPadding(0, pad, 0, pad);
        remark.setText(update.remark);
        root.addView(remark);
        updateButton = new Button(this);
        updateButton.setText("立即更新");
        updateButton.setOnClickListener(v -> {
            if (apkFile != null) {
                install();
            } else {
                download();
            }
        });
        root.addView(updateButton);
        if (!update.forceUpdate) {
            Button later = new Button(this);
            later.setText("以后再说");
            later.setOnClickListener(v -> finish());
            root.addView(later);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        if (!update.forceUpdate) {
            super.onBackPressed();
        }
    }

    private void download() {
        File dir = PathUtils.PATH_IMAGE == null ? null : new File(PathUtils.PATH_IMAGE).getParentFile();
        if (dir == null || !dir.canWrite()) {
            dir = getExternalFilesDir(null);
        }
        final File file = new File(dir, getPackageName() + "_" + update.versionNo + ".apk");
        updateButton.setEnabled(false);
        new Thread(() -> {
            try {
                URLConnection conn = new URL(update.apk).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                long total = conn.getContentLength();
                long done = 0;
                int shown = -1;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != shown) {
                            shown = percent;
                            runOnUiThread(() -> updateButton.setText("下载中 " + percent + "%"));
                        }
                    }
                }
                runOnUiThread(() -> {
                    apkFile = file;
                    updateButton.setEnabled(true);
                    updateButton.setText("立即安装");
                    install();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    updateButton.setEnabled(true);
                    updateButton.setText("立即更新");
                    ToastUtils.showShort("下载失败，请重试");
                });
            }
        }).start();
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        if (!update.forceUpdate) {
            finish();
        }
    }
}
