// Stand-in for easypermissions' AppSettingsDialog: a dialog whose positive button opens this app's settings page
// (its return reaches the screen under DEFAULT_SETTINGS_REQ_CODE); the negative one hands the screen a cancelled
// result under that code at once, through its protected onActivityResult.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Method;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Builder b;

    private AppSettingsDialog(Builder builder) {
        b = builder;
    }

    public void show() {
        new AlertDialog.Builder(b.activity, b.themeResId)
                .setCancelable(false)
                .setTitle(b.title)
                .setMessage(b.rationale)
                .setPositiveButton(b.positive, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", b.activity.getPackageName(), null));
                    b.activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                })
                .setNegativeButton(b.negative, (dialog, which) -> cancelled())
                .show();
    }

    /**
     * The negative button calls the host's onActivityResult at once by reflection, with a null
     * Intent. The call reaches any override the host has. The library instead sends this result
     * through the normal activity-result path, after its own dialog activity finishes.
     */
    private void cancelled() {
        try {
            Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(b.activity, DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_CANCELED, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title, rationale, positive = "OK", negative = "Cancel";
        private int themeResId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButton(String text) {
            positive = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            negative = text;
            return this;
        }

        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
