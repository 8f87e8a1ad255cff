/*
 * Routes share requests to the "weixin", "qq" and "weibo" targets. For "weixin", each method picks
 * a path by Constants.WX_APP_ID: when it is empty, the request goes to SdkRequests.openWeChat with
 * an action name such as "share_url"; otherwise WeChatLauncher sends it. shareImageFromUrl
 * downloads the image off the main thread, then hands the bitmap to sharePicture on the main
 * thread.
 */
package app.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.sdk.request.SdkRequests;
import app.wechat.WeChatLauncher;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;

/**
 * 分享帮助类
 */
public class ShareHelper {
    public static volatile boolean isShowing;

    /**
     * 分享至指定应用（内容会先复制到剪贴板）
     */
    public static void shareToApp(Activity activity, String shareApp, String content) {
        // Runs on the main looper, so copying to the clipboard and launching the app happen on the
        // UI thread. An unrecognized shareApp value only copies the content.
        MainLooper.getInstance().post(() -> {
            if(Kits.Empty.check(shareApp)) return;
            if(!Kits.Empty.check(content)) {
                Kits.App.copyClipboard(activity, content);
            }
            switch(shareApp) {
                case "weixin":
                    if(Kits.Empty.check(Constants.WX_APP_ID)) {
                        SdkRequests.openWeChat(activity, "share_text");
                    } else {
                        WeChatLauncher.shareText();
                    }
                    break;
                case "qq":
                    // Opens the target app's launch activity by explicit package and class name.
                    Kits.App.startApplication(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ");
                    break;
                case "weibo":
                    Kits.App.startApplication(activity, "com.sina.weibo", "com.sina.weibo.SplashActivity", ResourceUtil.getString("aw_sina_weibo"));
                    break;
            }
        });
    }

    /**
     * 分享链接
     */
    public static void shareUrl(Activity activity, String url, String title, String description, int type) {
        // An empty url is logged and the share is dropped.
        if(Kits.Empty.check(url)) {
            LogTool.e( "url不能为空！");
            return;
        }
        if(Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkRequests.openWeChat(activity, "share_url", url, title, description, type);
        } else {
            WeChatLauncher.shareUrl(url, title, description, type);
        }
    }

    /**
     * 微信分享图片
     */
    public static void shareImageFromUrl(Activity activity, String imgUrl, int type) {
        // The download runs on the io scheduler, and the one emitted bitmap is observed on the
        // main thread, where sharePicture runs.
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            Bitmap bitmap = Kits.urlToBitmap(imgUrl);
            emitter.onNext(bitmap);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((bitmap) -> sharePicture(activity, bitmap, type));
    }

    /**
     * 分享图片
     */
    public static void sharePicture(Activity activity, Bitmap bitmap, int type) {
        // A null bitmap, for example from a failed download, is logged and the share is dropped.
        if(bitmap == null) {
            LogTool.e( "微信分享图片bitmap不能为空！");
            return;
        }
        if(Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkRequests.openWeChat(activity, "share_picture", bitmap, type);
        } else {
            WeChatLauncher.sharePicture(bitmap, type);
        }
    }

}
