/*
 * Keeps a process-wide list of shown AwDialogs, filled and emptied by AwDialog.show and dismiss,
 * plus a flag for whether the latest payment used platform coins. Lifecycle and login hooks close
 * or adjust every listed dialog through this class.
 */
package app.coin;

import com.beldano.sdk.util.SystemBarUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import app.base.AwDialog;

/**
 * 已打开的 SDK 弹窗登记表，以及平台币支付标记。
 */
public class CoinState {
    /**
     * Copy-on-write, so each loop here iterates a snapshot, and each dismiss can remove its own
     * entry mid-loop without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<AwDialog> dialogs = new CopyOnWriteArrayList<>();

    public static volatile boolean coin; // 最近一次支付是否用平台币

    public static void add(AwDialog dialog) {
        dialogs.addIfAbsent(dialog);
    }

    public static void remove(AwDialog dialog) {
        dialogs.remove(dialog);
    }

    // 当前打开的弹窗（实时列表）
    public static CopyOnWriteArrayList<AwDialog> getAllDialogs() {
        return dialogs;
    }

    // 关闭指定 tag 的弹窗
    public static void closeByTag(String tag) {
        for (AwDialog dialog : dialogs) {
            // A null tag matches nothing, so closeByTag(null) closes no dialog.
            if (tag != null && tag.equals(dialog.getTag())) {
                dialog.dismiss();
            }
        }
    }

    public static void setCoin(boolean isCoin) {
        coin = isCoin;
    }

    private static void closeAll() {
        for (AwDialog dialog : dialogs) {
            dialog.dismiss();
        }
    }

    // 登录成功：关闭还开着的登录相关弹窗
    public static void refresh() {
        closeAll();
    }

    // 登出：关闭所有弹窗，清除支付标记
    public static void reset() {
        coin = false;
        closeAll();
    }

    // 暂停时弹窗保持原样
    public static void onPause() {
    }

    // Activity 销毁：关闭所有弹窗，避免窗口泄漏
    public static void onDestroy() {
        closeAll();
    }

    // 重新获得焦点：每个弹窗有自己的窗口，逐个隐藏底部虚拟按键
    public static void onFocus() {
        for (AwDialog dialog : dialogs) {
            SystemBarUtil.hideBottomUIMenu(dialog);
        }
    }
}
