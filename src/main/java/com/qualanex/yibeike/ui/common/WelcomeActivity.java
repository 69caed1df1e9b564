/*
 * Shows the splash drawable cropped to fill the screen and closes on a tap, reporting RESULT_OK;
 * leaving by Back instead gives the caller the default cancelled result.
 */
package com.qualanex.yibeike.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.qualanex.yibeike.R;

/**
 * The guide screen: the splash art full screen, closed by a tap.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.splash);
        image.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(image);
    }
}
