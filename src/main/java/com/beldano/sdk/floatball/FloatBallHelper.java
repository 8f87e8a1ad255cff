/*
 * Keeps one shared instance that owns a draggable floating ball and a web panel dialog shown over
 * the SDK's host activity. init builds the ball hidden, and tapping it calls showWebDialog. That
 * method either builds the dialog, WebView and controls in showDialog(url, activity) or reshows
 * the existing ones, and loadUrl then opens the page with the stored token and layout parameters
 * appended. Opening the panel hides the ball and closing it shows the ball again, and its dismiss
 * listener goes on to pending notices or rankings. Static flags and URLs set from outside decide
 * whether the ball may appear and which pages open.
 */
package com.beldano.sdk.floatball;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.floatball.FloatBallManager;
import app.floatview.FloatingGiftView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BannerConfig;
import app.dialog.NoticeDialog;
import app.dialog.RankingBannerDialog;

import app.sdk.FileChooser;
import app.sdk.JsBridge;
import app.sdk.LoginManager;

import app.base.AwDialog;

/**
 * 浮动球管理
 */
public class FloatBallHelper {

    /**
     * get() uses double-checked locking, which relies on this field being volatile so that a
     * second thread does not see a half-built instance.
     */
    private static volatile FloatBallHelper mInstance = null;
    public FloatingGiftView floatBall;
    private AwDialog webDialog;
    private View dialogLayout;
    public WebView webView;
    private int mScreenWidth;
    private int mScreenHeight;
    private Animation refreshAnim;
    private ImageView ivRefresh;
    private RelativeLayout rlStatusBar;
    private ImageView ivFullScreen;
    public static volatile boolean isClose;
    public static volatile boolean isGameClose;
    public static volatile boolean isShowFloat;
    public static volatile boolean isFullScreen;
    public static volatile int fixedValue;// 非全屏时面板的宽/高（dp）
    public static volatile boolean isCheckShowBanner;
    public static volatile String gravityUrlParam;
    public static volatile String FLOAT_URL;
    public static volatile String RANKING_URL;
    public static volatile List<SdkConfigBean.DataBean.LinkBean> MENU_URL_LIST = new ArrayList<>();
    public static volatile String NAME_AUTH_FLOAT_URL; // 弹窗去实名的地址（浮标地址）

    private FloatBallHelper() {
    }

    public static FloatBallHelper get() {
        if (mInstance == null) {
            synchronized (FloatBallHelper.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallHelper();
                }
            }
        }
        return mInstance;
    }

    static {
        isFullScreen = false;
        // The non-full panel size defaults to 465 dp until it is changed from outside.
        // setLayoutFull converts it to pixels.
        fixedValue = 465;
    }

    public void init() {
        // Returns without building anything when the server flag is off or the host activity is
        // gone. floatBall then stays null, so showFloatBall tries init again later.
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        final Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        computeScreenSize(activity);
        floatBall = new FloatingGiftView.Builder(activity, AwSDK.parentLayout)
                .setOnClickListener(v -> {
                    // A tap records the click, then opens the float page with isClick true, so a
                    // page that is already loaded is only reshown and not reloaded.
                    MMKVUtils.setClickFloat();
                    MMKVUtils.saveEventData("app_click_float_ball");
                    showWebDialog(FLOAT_URL, true);
                }).build();
        // The ball is built hidden. showFloatBall makes it visible once the token and login checks
        // pass.
        floatBall.setVisibility(View.GONE);
        initDialogLayout(activity);
    }

    public void initDialogLayout(Activity activity) {
        String layoutId;
        // Landscape uses a side panel layout and portrait a bottom one, matching the gravity and
        // animation that showDialog picks.
        if (Constants.IS_LANDSCAPE) {
            layoutId = "aw_floating_view_horizontal";
        } else {
            layoutId = "aw_floating_view_vertical_bottom";
        }
        // The view is inflated without a parent, and the dialog builder takes it as its content.
        dialogLayout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutId), null);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            return;
        }
        if (!LoginManager.isLoggedIn) {
            return;
        }
        // Either the user's close flag or the game's close flag keeps the ball hidden.
        boolean isForbidFloatBall = isClose || isGameClose;
        if (isForbidFloatBall) return;
        FloatBallManager.floatVisible = true;
        FloatBallManager.getInstance().setEnabled(false);
        //判断web弹窗是否显示，若显示，则不再显示悬浮球
        AwDialog dialog = get().webDialog;
        if (dialog != null && (dialog.isShowing() || dialog.pending)) {
            return;
        }
        // init can still leave floatBall null, for example when the host activity is destroyed,
        // which is why it is checked for null a second time.
        if (floatBall == null) {//floatBall为空，则重新init
            init();
        }
        if (floatBall != null) {
            floatBall.setVisibility(View.VISIBLE);
            floatBall.resetDrag();
        }
        if (!BannerConfig.showBanner) {
            return;
        }
        if (isCheckShowBanner) {// 只检验一次
            return;
        }
        // The flag is set the first time banners are enabled. No other work happens here, so later
        // calls return at the check above.
        isCheckShowBanner = true;
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        if (floatBall == null) {
            return;
        }
        floatBall.setVisibility(View.GONE);
    }

    /**
     * Stays true until loadUrl actually starts a load. Until then, a ball tap still loads the page
     * instead of only reshowing it.
     */
    private static boolean isFirstLoad = true;

    private void showDialog(String url, final Activity activity) {
        // Landscape panels slide in from the start edge and portrait panels from the bottom.
        // gravityUrlParam tells the page which one, as left or bottom.
        int gravity = Gravity.BOTTOM;
        if (Constants.IS_LANDSCAPE) {
            gravity = Gravity.START;
        }
        String animStyle;
        if (Constants.IS_LANDSCAPE) {
            animStyle = "dialog_anim_horizontal";
        } else {
            animStyle = "dialog_anim_bottom";
        }
        int style = ResourceUtil.getStyleId(activity, animStyle);
        gravityUrlParam = Constants.IS_LANDSCAPE ? "left" : "bottom";
        if (dialogLayout == null) {
            initDialogLayout(activity);
        }
        int refreshId = ResourceUtil.getId(activity, "iv_refresh");
        int fullId = ResourceUtil.getId(activity, "iv_full_screen");
        // A new dialog is built on every call. It reuses dialogLayout and wires handlers for the
        // close area, the refresh button and the full-screen button.
        webDialog = new AwDialog.AwDialogBuilder(activity, dialogLayout, getClass().getName())
                .setAnimStyle(style).setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setGravity(gravity).setCancelable(true)
                .setOnClickListener(ResourceUtil.getId(activity, "float_layout"), v -> closeDialog())
                .setOnClickListener(refreshId, v -> {
                    // Rapid taps are dropped, so a burst of clicks starts only one reload.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    webViewReLoad();
                })
                .setOnClickListener(fullId, v -> {
                    // The selected state holds the full-screen on/off value. Each tap flips it,
                    // and setLayoutFull then applies the new value.
                    ivFullScreen.setSelected(!ivFullScreen.isSelected());
                    setLayoutFull(ivFullScreen.isSelected());
                }).build();
        // The refresh, status bar, full-screen and web views are looked up only after the dialog
        // has been shown.
        showDialog();
        ivRefresh = webDialog.findViewById(refreshId);
        rlStatusBar = webDialog.findViewById(ResourceUtil.getId(activity, "rl_status_bar"));
        ivFullScreen = webDialog.findViewById(fullId);
        ivFullScreen.setSelected(false);
        // The toggle is hidden unless isFullScreen is on, and setLayoutFull ignores taps while it
        // is off.
        ivFullScreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        int webId = ResourceUtil.getId(activity, "web_game_view");
        webView = webDialog.findViewById(webId);
        WebViewConfigUtil.setWebViewConfig(webView);
        FileChooser.setupWebView(webView);
        // Page scripts reach JsBridge under the name awsdk.
        webView.addJavascriptInterface(new JsBridge(activity), "awsdk");
        webDialog.setOnDismissListener(dialog -> {
            // Dismissal brings the ball back, then shows at most one follow-up. That is the next
            // notice when notices remain and useAltFlow is set; otherwise it is the first non-null
            // ranking entry whose isShow is false.
            showFloatBall();
            // 还有待展示的公告时，先展示公告
            if (!Kits.Empty.check(NoticeDialog.notices) && NoticeDialog.useAltFlow) {
                NoticeDialog.showNotice(NoticeDialog.index);
                return;
            }
            // 公告结束，加载排行榜
            List<RankingBean.DataBean> rankingList = RankingBannerDialog.rankingList;
            if (Kits.Empty.check(rankingList)) {
                return;
            }
            for (int i = 0; i < rankingList.size(); i++) {
                RankingBean.DataBean dataBean = RankingBannerDialog.rankingList.get(i);
                if (dataBean == null) {
                    continue;
                }
                if (!dataBean.isShow) {// 展示第一个尚未展示的排行榜
                    RankingBannerDialog.showRankingAt(i);
                    return;
                }
            }
        });
        loadUrl(url);
    }

    /**
     * Tells loadUrl whether the last URL it built was the float page. Opening that page twice in a
     * row then reloads the current page instead of rebuilding the URL.
     */
    public static boolean isLastLoadFloatUrl;

    private void loadUrl(String url) {
        if (webView == null) {
            LogTool.e("webView is null !!!");
            return;
        }
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty !!!");
            return;
        }
        isFirstLoad = false;
        boolean isLoadFloat = url.equals(FLOAT_URL);
        // A repeat of the float page reloads whatever the WebView shows now, keeping its token. If
        // the WebView has no URL yet, the full URL is rebuilt below.
        if (isLoadFloat && isLastLoadFloatUrl) {
            String formerUrl = webView.getUrl();
            if (!Kits.Empty.check(formerUrl)) {
                LogTool.e("上次加载的是悬浮球，reload：" + Kits.changeParamForKey(formerUrl, "token", "***"));
                webView.reload();
                return;
            }
        }
        isLastLoadFloatUrl = isLoadFloat;
        // A URL without ? gains one, and the token gets an & prefix only when the URL already
        // contains =. For example, p becomes p?token=T&gravity=bottom&standard=1&version_name=V,
        // while p?a=1 becomes p?a=1&token=T followed by the same tail.
        if (!url.contains("?")) {
            url += "?";
        }
        String tokenFlag = "token=";
        if (url.contains("=")) {
            tokenFlag = "&token=";
        }
        String gravityParam = "&gravity=" + gravityUrlParam;
        String standard = "&standard=1";
        String versionName = "&version_name=" + Constants.SDKVersionName.VERSION_NAME;
        webView.loadUrl(url + tokenFlag + MMKVUtils.getToken() + gravityParam + standard + versionName);
        // token 不写入日志
        LogTool.e("url:" + url + tokenFlag + "***" + gravityParam + standard + versionName);
        // After each load, the bottom system bar is hidden on both the activity window and the
        // dialog window.
        SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        SystemBarUtil.hideBottomUIMenu(webDialog);
    }

    public void showWebDialog(String url) {
        showWebDialog(url, false);
    }

    public void showWebDialog(String url, boolean isClick) {
        Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        MMKVUtils.isShowBannerDialog();
        // If any of the three parts is missing, the cached view references are cleared, and a
        // fresh layout, dialog and WebView are built and loaded.
        if (webDialog == null || webView == null || dialogLayout == null) {
            webView = null;
            dialogLayout = null;
            showDialog(url, activity);
        } else {
            if (!webDialog.isShowing()) {
                showDialog();
            }
            if (isClick && !isFirstLoad) {// 点击悬浮球 && 非首次，webView仅作显/隐
                LogTool.w("点击悬浮球 && 非首次加载，不重新加载");
                return;
            }
            // Calls other than a ball tap after the first load always load the given url.
            loadUrl(url);
        }
    }

    public void webViewReLoad() {
        // The work is posted to the main looper, so the WebView is touched only on the main thread
        // whichever thread calls this method.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadRefreshAnim();
                String formerUrl = webView.getUrl();
                String tokenFlag = "token";
                // The token parameter of the current URL is replaced with the stored token, so the
                // page reloads under the latest login. The logged copy masks the token as ***.
                String newUrl = Kits.changeParamForKey(formerUrl, tokenFlag, MMKVUtils.getToken());
                LogTool.e("ReLoad url:" + Kits.changeParamForKey(newUrl, tokenFlag, "***"));
                webView.loadUrl(newUrl);
            }
        });
    }

    public void webViewCoinReLoad() {
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadRefreshAnim();
                String formerUrl = webView.getUrl();
                String tokenFlag = "token";
                String newUrl = Kits.changeParamForKey(formerUrl, tokenFlag, MMKVUtils.getToken());
                // Works like webViewReLoad, with redirect=platformCoin appended to the end of the
                // rewritten URL.
                newUrl += "&redirect=platformCoin";
                LogTool.e("ReLoad url:" + Kits.changeParamForKey(newUrl, tokenFlag, "***"));
                webView.loadUrl(newUrl);
            }
        });
    }

    /**
     * Does nothing until showDialog has found the refresh icon. The animation is loaded once and
     * replayed on each reload.
     */
    private void loadRefreshAnim() {
        if (ivRefresh != null) {
            ivRefresh.post(() -> {
                if (refreshAnim == null) {
                    Activity activity = AwSDK.mActivity;
                    refreshAnim = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimId(activity, "aw_anim_refresh"));
                }
                ivRefresh.startAnimation(refreshAnim);
            });
        }
    }


    /**
     * 退出销毁，内存回收
     */
    public void finishFloatBall() {
        // Runs on the main thread. Nulling webView makes the next showWebDialog build a new dialog
        // and WebView.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            closeAllFloat();
        });
    }

    /**
     * 关闭所有浮标
     */
    public void closeAllFloat() {
        if (webDialog != null) {
            // Dismissing the panel also fires the listener set in showDialog(url, activity), and
            // that listener calls showFloatBall.
            webDialog.dismiss();
        }
        hideFloatBall();
        FloatBallManager.getInstance().release();
    }

    /**
     * 显示面板
     */
    private void showDialog() {
        // The panel and the ball take turns: opening the panel hides the ball, and closeDialog
        // does the reverse.
        if (webDialog != null) webDialog.show();
        hideFloatBall();
    }

    /**
     * 关闭面板
     */
    private void closeDialog() {
        if (webDialog != null) webDialog.dismiss();
        showFloatBall();
    }

    public ViewGroup.MarginLayoutParams getLayoutParams() {
        // Returns null until init has built the ball.
        return floatBall != null ? floatBall.getLayoutParams() : null;
    }

    public void computeScreenSize(Activity activity) {
        Application application;
        // The SDK's application is used when it holds one. The pixel sizes stored here are used by
        // setLayoutFull.
        if (AwSDK.mApplication != null) {
            application = AwSDK.mApplication;
        } else {
            application = activity.getApplication();
        }
        WindowManager windowManager = (WindowManager)
                application.getSystemService(Context.WINDOW_SERVICE);
        Point screenPoint = new Point();
        windowManager.getDefaultDisplay().getSize(screenPoint);
        mScreenWidth = screenPoint.x;
        mScreenHeight = screenPoint.y;
    }

    /**
     * 切换面板的全屏尺寸
     *
     * @param isFull 是否全屏
     */
    private void setLayoutFull(boolean isFull) {
        // Example in landscape: a 2400 px wide screen with a 100 px status bar gives 2300 px when
        // full. Otherwise fixedValue of 465 dp goes through DensityUtil.dip2px, giving 1395 px if
        // that is 3 px per dp. Portrait does the same with heights.
        if (isFullScreen) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            if (Constants.IS_LANDSCAPE) {
                int full = mScreenWidth - rlStatusBar.getWidth();
                int pixValue = DensityUtil.dip2px(fixedValue);
                params.width = isFull ? full : pixValue;
            } else {
                int full = mScreenHeight - rlStatusBar.getHeight();
                int pixValue = DensityUtil.dip2px(fixedValue);
                params.height = isFull ? full : pixValue;
            }
            webView.setLayoutParams(params);
        }
    }

    public static String getUrl(String menuKey) {
        // Falls back to the float page when no menu links are configured or none of them matches.
        String url = FloatBallHelper.FLOAT_URL;// 默认是悬浮球地址
        if (Kits.Empty.check(MENU_URL_LIST)) {
            return url;
        }
        // The loop does not stop at a match, so when two links share menuKey the later link's url
        // wins. Links with empty keys are skipped.
        for (SdkConfigBean.DataBean.LinkBean linkBean : MENU_URL_LIST) {
            String key = linkBean.key;
            if (Kits.Empty.check(key)) {
                continue;
            }
            if (menuKey.equals(key)) {
                url = linkBean.url;
            }
        }
        return url;
    }
}
