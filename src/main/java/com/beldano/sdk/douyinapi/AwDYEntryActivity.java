/*
 * Receives the share result when the share app returns to this one, shows a localized toast for
 * the result code, and closes itself. Every incoming intent, at creation or through onNewIntent,
 * goes to handleDouYinIntent, which hands it to a shared API object that calls back onResp on this
 * activity.
 */
package com.beldano.sdk.douyinapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseActivity;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import app.douyin.DouYinApiHolder;

/***
 *  抖音分享回调
 */
public class AwDYEntryActivity extends BaseActivity implements IApiEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDouYinIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this result rather than the
        // intent the activity was created with.
        setIntent(intent);
        handleDouYinIntent(intent);
    }

    public void handleDouYinIntent(Intent intent) {
        // The API object lives in a static holder. It is created here only on first use and then
        // reused by later instances of this activity.
        if (DouYinApiHolder.api == null) {
            DouYinApiHolder.api = DouYinOpenApiFactory.create(this);
        }
        DouYinApiHolder.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses whose type is 4 are cast to Share.Response. Any other response skips the
        // toasts but still reaches finish below.
        if (resp.getType() == 4) {
            Share.Response response = (Share.Response)resp;
            LogTool.d(FastJsonUtils.toJson(response));
            // A code with no case here, for example -6, shows no toast. Only code 0 also brings
            // the host activity back.
            switch (response.errorCode) {
                case 0:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_success"));
                    restartHostActivity();
                    break;
                case -5:
                    ToastUtil.toast(ResourceUtil.getString("aw_unsupport") + response.errorMsg);
                    break;
                case -4:
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_denied") + response.errorMsg);
                    break;
                case -3:
                    ToastUtil.toast(ResourceUtil.getString("aw_send_fail") + response.errorMsg);
                    break;
                case -2:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_cancel"));
                    break;
                case -1:
                    ToastUtil.toast(ResourceUtil.getString("aw_error_unknow") + response.errorMsg);
                    break;
            }
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    /**
     * Acts only when ContextUtil.isDestroy reports the SDK's host activity as destroyed. It then
     * starts a new activity of that same class by component name within this package.
     */
    public final void restartHostActivity() {
        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            String className = AwSDK.mActivity.getClass().getName();
            if (!className.isEmpty()) {
                ComponentName componentName = new ComponentName(getPackageName(), className);
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
            }
        }
    }
}
