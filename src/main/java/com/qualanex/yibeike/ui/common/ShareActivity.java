/*
 * Shows a sheet of three buttons, built in code and anchored at the bottom, and acts on the user's
 * choice. The launch intent carries title, remark, logo, url and type, and share(scene) reads them
 * back. For type 1 it hands scene and url back to the caller as result 800 and leaves the sending
 * to the caller; for any other type it builds a WeChat web-page message and sends it itself. Every
 * choice, cancel included, finishes the activity.
 */
package com.qualanex.yibeike.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qualanex.yibeike.BuildConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Offers WeChat friends or moments. An image (type 1) comes back as result 800 with extras "type" (0 friends,
 * 1 moments) and "url"; a link is sent to WeChat as a web page, its answer returning as the WEIXIN_SHARE event.
 */
public class ShareActivity extends Activity {
    /**
     * The request code the caller receives in onActivityResult, but only when it started this
     * screen from an Activity.
     */
    public static final int REQUEST_CODE = 200;
    public static final int RESULT_IMAGE = 800;

    public static void show(Context context, String title, String remark, String logo, String url) {
        // Default type 0 means a link share.
        show(context, title, remark, logo, url, 0);
    }

    public static void show(Context context, String title, String remark, String logo, String url, int type) {
        Intent intent = new Intent(context, ShareActivity.class)
                .putExtra("title", title)
                .putExtra("remark", remark)
                .putExtra("logo", logo)
                .putExtra("url", url)
                .putExtra("type", type);
        // Only an Activity can receive a result; from any other context the result is lost, and a
        // new-task flag is needed to start the screen at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Gravity.BOTTOM stacks the buttons at the foot of the screen.
        root.setGravity(Gravity.BOTTOM);
        addButton(root, "微信好友").setOnClickListener(v -> share(0));
        addButton(root, "朋友圈").setOnClickListener(v -> share(1));
        addButton(root, "取消").setOnClickListener(v -> finish());
        setContentView(root);
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        root.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return button;
    }

    /** @param scene 0 friends, 1 moments */
    void share(int scene) {
        Intent in = getIntent();
        String url = in.getStringExtra("url");
        // Type 1 skips WeChat here: choosing moments, for example, returns result 800 with type 1
        // and the url.
        if (in.getIntExtra("type", 0) == 1) {
            setResult(RESULT_IMAGE, new Intent().putExtra("type", scene).putExtra("url", url));
        } else {
            // The API object is created and registered afresh on each link share.
            IWXAPI api = WXAPIFactory.createWXAPI(this, BuildConfig.WeiXinAppId, false);
            api.registerApp(BuildConfig.WeiXinAppId);
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = in.getStringExtra("title");
            message.description = in.getStringExtra("remark");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp keeps each transaction string distinct from one share to the next.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            // Any scene other than 0 goes to the timeline.
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
        // On the link path no result is set, so a caller waiting for one gets RESULT_CANCELED.
        finish();
    }
}
