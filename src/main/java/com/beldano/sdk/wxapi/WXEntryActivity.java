/*
 * Receives WeChat SDK responses. Every intent, from onCreate or onNewIntent, goes to the WeChat
 * API's handleIntent with this activity as handler. onResp sends payment results to WeChatPay and
 * sends authorization codes to binding or login according to their state. The activity finishes
 * after any response, or after an intent the API does not accept.
 */
package com.beldano.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.LogTool;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.sdk.LoginApi;
import app.sdk.request.SdkRequests;
import app.wechat.WeChatLauncher;
import pay.wechat.WeChatPay;

/**
 * 微信回调：支付结果、登录/绑定授权的 code，转交后关闭自己
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWeChatIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        handleWeChatIntent(intent);
    }

    public void handleWeChatIntent(Intent intent) {
        // 不是微信的回应时也直接关闭
        if (!WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                WeChatPay.onPayResult(resp);
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                onAuthResp((SendAuth.Resp) resp);
                break;
        }
        // Runs for every response type, including types neither case matches.
        finish();
    }

    private void onAuthResp(SendAuth.Resp resp) {
        // A failed or cancelled authorization is only logged; neither binding nor login runs.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            LogTool.e("微信授权失败：" + resp.errCode + " " + resp.errStr);
            return;
        }
        // state 是 WeChatLauncher 发出请求时设的
        if (WeChatLauncher.STATE_AUTHORIZE.equals(resp.state)) {
            SdkRequests.bindWeChat(resp.code);
        } else if (WeChatLauncher.STATE_LOGIN.equals(resp.state)) {
            // A state matching neither constant is dropped without any call.
            LoginApi.loginAccount(null, null, null, resp.code, "LOGIN_WEIXIN");
        }
    }
}
