/*
 * Receives WeChat's callbacks: handleIntent dispatches to onReq or onResp, which turn login and
 * share answers into EventBus events and then finish. A login answer posts WEIXIN_LOGIN with the
 * code as JSON text, so code c1 gives {"code":"c1"}; a share answer posts WEIXIN_SHARE with its
 * error code. A request, or an answer of any other type, just finishes.
 */
package com.qualanex.yibeike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualanex.toolslibrary.event.EventFilterBean;
import com.qualanex.yibeike.BuildConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's login and share answers: WEIXIN_LOGIN with {"code": ...}, WEIXIN_SHARE with the error code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent for later callbacks.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WeiXinAppId, false);
        // An intent the SDK does not handle ends the activity at once; otherwise onReq or onResp
        // finishes it.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            try {
                // Android's JSONObject.put drops the key when the value is null, so a null code
                // gives {}.
                String code = new JSONObject().put("code", ((SendAuth.Resp) resp).code).toString();
                EventBus.getDefault().post(new EventFilterBean("WEIXIN_LOGIN", code));
            } catch (JSONException ignored) {
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            EventBus.getDefault().post(new EventFilterBean("WEIXIN_SHARE", resp.errCode));
        }
        finish();
    }
}
