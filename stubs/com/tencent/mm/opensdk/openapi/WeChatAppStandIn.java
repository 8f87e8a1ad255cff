/*
 * Answers synchronously: sendReq builds the response, copies transaction and openId from the
 * request, and starts the entry Activity before returning true; a request whose type answer does
 * not handle gives false and starts nothing.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Stand-in for the WeChat app behind the open SDK's IWXAPI (no WeChat here). It answers a
 * complete request the way the app does: it starts the calling app's entry Activity
 * {@code <package>.wxapi.WXEntryActivity} with the answer in the intent extras, and
 * handleIntent turns those extras back into the response for IWXAPIEventHandler.onResp.
 * Login/auth answers carry a new one-time code; shares and mini programs answer ERR_OK;
 * pay answers ERR_USER_CANCEL (unpaid) unless a test sets {@link #paid}.
 */
public class WeChatAppStandIn implements IWXAPI {
    /** 测试自己设为 true 时支付请求回答已支付（用完请复位）；默认未支付 */
    public static volatile boolean paid;

    private final Context context;
    private String appId;

    WeChatAppStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (TextUtils.isEmpty(appId) || req == null || !req.checkArgs()) {
            return false;
        }
        BaseResp resp = answer(req);
        if (resp == null) {
            return false;
        }
        resp.transaction = req.transaction;
        resp.openId = req.openId;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static BaseResp answer(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = UUID.randomUUID().toString().replace("-", "");
                resp.state = ((SendAuth.Req) req).state;
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                return resp;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                return resp;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                PayReq payReq = (PayReq) req;
                PayResp resp = new PayResp();
                resp.prepayId = payReq.prepayId;
                resp.extData = payReq.extData;
                if (paid) {
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                } else {
                    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    resp.errStr = "unpaid";
                }
                return resp;
            }
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                return resp;
            }
            default:
                return null;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        BaseResp resp;
        // The type key written by toBundle picks the response class; 0 or an unknown type gives
        // false without calling the handler.
        switch (extras.getInt("wx_resp_type", 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                resp = new WXLaunchMiniProgram.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
