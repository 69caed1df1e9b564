package com.qualanex.yibeike.wxapi;

import com.qualanex.toolslibrary.event.EventFilterBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's pay answer: WEIXIN_PAY with the error code (0 paid). It hands the intent to WeChat as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new EventFilterBean("WEIXIN_PAY", resp.errCode));
        }
        finish();
    }
}
