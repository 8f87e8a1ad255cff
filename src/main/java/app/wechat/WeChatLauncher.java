/*
 * Wraps the WeChat Open SDK API object to send login and bind authorization requests, share text,
 * images and web pages, and open mini programs. init must run first to create and register the
 * static wxApi, since each send method calls it directly. login checks the app id first and goes
 * through SdkRequests.openWeChat while it is still empty.
 */
package app.wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.sdk.request.SdkRequests;

/**
 * 微信登录、授权、分享、拉起小程序。微信的回应经 wxapi.WXEntryActivity 转交。
 * 除 login 外，调用方已确保 WX_APP_ID 非空（即已经 SdkRequests.openWeChat 调过 init）。
 */
public class WeChatLauncher {
    /** SendAuth 的 state：WXEntryActivity 据此区分登录与绑定微信 */
    public static final String STATE_LOGIN = "login";
    public static final String STATE_AUTHORIZE = "authorize";

    /**
     * Set only by init; every send method dereferences it, so init must have run before any of
     * them is called.
     */
    public static IWXAPI wxApi;

    public static void init(Activity activity) {
        // The third argument turns on the SDK's app signature check.
        wxApi = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
        // Registers the app id so that later sendReq calls are made on its behalf.
        wxApi.registerApp(Constants.WX_APP_ID);
    }

    /**
     * 微信登录；还没有 AppId 时先经 openWeChat("login") 取得，它再回到这里
     */
    public static void login() {
        // An empty app id means it has not been fetched yet; openWeChat fetches it and then calls
        // login again, so this branch returns without sending anything.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkRequests.openWeChat(AwSDK.mActivity, "login");
            return;
        }
        sendAuth(STATE_LOGIN);
    }

    /**
     * 授权（绑定微信），回应交给 SdkRequests.bindWeChat
     */
    public static void authorize() {
        sendAuth(STATE_AUTHORIZE);
    }

    private static void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        // Login and binding ask for the same scope; only the state string tells the two responses
        // apart.
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }

    /**
     * 分享文本：ShareHelper.shareToApp 已把内容复制到剪贴板，从剪贴板取
     */
    public static void shareText() {
        // The text is taken from the clipboard rather than passed in, so the share sends whatever
        // is on the clipboard at this moment.
        String text = Kits.App.getClipboardContent(AwSDK.mActivity);
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        // Text shares always go to a chat session; only picture and URL shares let the caller pick
        // the scene.
        sendMessage(message, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * @param scene 分享目标（会话/朋友圈/收藏）
     */
    public static void sharePicture(Bitmap bitmap, int scene) {
        sendMessage(new WXMediaMessage(new WXImageObject(bitmap)), scene);
    }

    public static void shareUrl(String url, String title, String description, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        sendMessage(message, scene);
    }

    private static void sendMessage(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that the SDK returns with
        // the response.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * @param userName 小程序原始 id
     * @param path     页面路径
     * @param type     0 正式版，1 开发版，2 体验版
     */
    public static void startMiniProgram(String userName, String path, int type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = type;
        wxApi.sendReq(req);
    }
}
