/*
 * Tracks whether the float ball is visible and owns a single, lazily created RollMsgView for
 * scrolling messages. updateRollDisplay creates the view on the current AwSDK activity the first
 * time it can. refresh and hideRollMsg act only on an existing view. release stops the view's
 * tasks, detaches its root from the parent and clears it, so the next display builds a new one.
 */
package app.floatball;

import android.app.Activity;
import android.view.ViewGroup;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ContextUtil;

/**
 * 悬浮球显示标记与滚动消息条（RollMsgView）；在主线程调用
 */
public class FloatBallManager {
    /**
     * 悬浮球已显示（FloatBallHelper.showFloatBall 置 true）
     */
    public static volatile boolean floatVisible;
    private static volatile FloatBallManager mInstance = null;
    private RollMsgView rollMsgView;
    private boolean enabled;

    private FloatBallManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * threads that skip the lock.
     */
    public static FloatBallManager getInstance() {
        if (mInstance == null) {
            synchronized (FloatBallManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallManager();
                }
            }
        }
        return mInstance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 显示/更新滚动消息，首次显示时在当前 Activity 上创建
     *
     * @param isPushMode true 推送通知，false 广播消息
     */
    public void updateRollDisplay(boolean isPushMode) {
        if (rollMsgView == null) {
            Activity activity = AwSDK.mActivity;
            // Without a parent layout, or with a destroyed activity, nothing is created or shown,
            // and a later call tries again.
            if (AwSDK.parentLayout == null || ContextUtil.isDestroy(activity)) return;
            rollMsgView = new RollMsgView(activity);
        }
        rollMsgView.updateDisplay(isPushMode);
    }

    public void hideRollMsg() {
        if (rollMsgView != null) rollMsgView.hideView();
    }

    /**
     * 配置下发新的 topMarginDp 后更新位置
     */
    public void refresh() {
        if (rollMsgView != null) rollMsgView.updateTopPosition();
    }

    /**
     * 登出/退出：停止轮播并移除，下次显示时重新创建
     */
    public void release() {
        if (rollMsgView == null) return;
        rollMsgView.cancelBroadcastTask();
        rollMsgView.cancelPushRoll();
        rollMsgView.hideView();
        if (rollMsgView.rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rollMsgView.rootView.getParent()).removeView(rollMsgView.rootView);
        }
        rollMsgView = null;
    }
}
