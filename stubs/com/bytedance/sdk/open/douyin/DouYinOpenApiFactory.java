package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.io.File;

/**
 * Stand-in for the Douyin open SDK's DouYinOpenApiFactory and the Douyin app behind it (no
 * Douyin here). share() answers a complete request the way the app does: it starts the calling
 * app's entry Activity (request.callerLocalEntry, else {@code <package>.douyinapi.AwDYEntryActivity})
 * with a Share.Response in the intent extras: errorCode 0 when every media path is an existing
 * file (or a content:// uri), else -3 (send failed). handleIntent turns those extras back into
 * the Share.Response for IApiEventHandler.onResp, and hands any other intent to onErrorIntent.
 */
public final class DouYinOpenApiFactory {
    private DouYinOpenApiFactory() {
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean share(Share.Request request) {
                if (request == null || !request.checkArgs()) {
                    return false;
                }
                Share.Response resp = new Share.Response();
                resp.state = request.mState;
                for (String path : request.mMediaContent.mMediaObject.paths()) {
                    if (!path.startsWith("content://") && !new File(path).isFile()) {
                        resp.errorCode = -3;
                        resp.errorMsg = "文件不存在：" + path;
                        break;
                    }
                }
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                String pkg = activity.getPackageName();
                String entry = TextUtils.isEmpty(request.callerLocalEntry)
                        ? pkg + ".douyinapi.AwDYEntryActivity" : request.callerLocalEntry;
                Intent intent = new Intent();
                intent.setClassName(pkg, entry);
                intent.putExtras(extras);
                if (activity.isFinishing()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(intent);
                } else {
                    activity.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("dy_resp_type", 0) != 4) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Share.Response resp = new Share.Response();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
