/*
 * Shows the update prompt that comes back from a version check and then either opens the update
 * link in a browser or downloads the package and hands it to the installer. The static entry
 * points create a new instance per prompt, and the instance fields hold that prompt's views,
 * download manager, progress ticker and file paths. A one-second scheduled task reads the latest
 * progress reported by the download callbacks, posts speed and size text to the main thread, and
 * restarts the download after five zero-progress ticks. Static flags let the real-name and notice
 * dialogs wait until this prompt closes, and its dismiss listener shows whichever dialog was
 * waiting.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import app.base.AwDialog;
import app.sdk.request.SdkRequests;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * @Description 版本更新
 */
@SuppressWarnings("ConstantConditions")
public class AppUpdater {
    // 是否跳过下载，直接跳浏览器打开下载链接
    public static boolean skipDownload = true;
    // 是否显示在线咨询入口
    public static boolean showService;

    /**
     * The labels are read once, when the class loads. setButtonText compares against
     * promptlyUpdateText by equals, so the button must be set from these constants for its
     * speed-hiding rule to work.
     */
    public static final String promptlyUpdateText = ResourceUtil.getString("aw_promptly_update");
    public static final String continueUpdateText = ResourceUtil.getString("aw_continue_update");
    public static final String goInstallText = ResourceUtil.getString("aw_go_install");
    /**
     * Each prompt gets its own instance, so these fields belong to one dialog and its one
     * download.
     */
    public AwDialog dialog;

    public DownloadManager downloadManager;
    public ScheduledFuture<?> progressTask;
    public ProgressBean progressBean;
    public File apkFile;
    public String localApkPath;
    public String updateUrl;
    public String apkFileName;
    /**
     * When set, the next progress tick leaves the speed label unchanged and then clears this flag.
     */
    public boolean hideNextSpeed;
    /**
     * Downloaded megabytes at the previous tick. Each tick's speed is the current value minus this
     * one, and restartDownload sets it back to zero.
     */
    public volatile double lastProgressMB;
    public LinearLayout layoutButton;
    public TextView updateButton;
    public RelativeLayout layoutPercent;
    public TextView speedView;
    public TextView percentView;
    public ProgressBar progressBar;
    /**
     * Counts ticks that had no progress data or zero speed. checkStalled restarts the download at
     * 5, and restartDownload resets the count to zero.
     */
    public volatile int stalledTicks;
    /**
     * Set when a version request starts. While it is set, checkVersion sends no new request.
     */
    public static volatile boolean checking;
    /**
     * Shared across instances and read by RealNameAuthDialog, which defers itself while this is
     * true.
     */
    public static volatile boolean dialogShowing;

    /**
     * 检测版本并弹窗
     */
    public static void checkVersion() {
        LogTool.e("startCheckVersion");
        // A call made while a check is pending sends no second request and only lets the notice
        // dialog show.
        if (!checking) {
            checking = true;
            SdkRequests.checkVersion();
        } else {
            NoticeDialog.enableShow();
        }
    }

    /**
     * 显示更新弹窗
     */
    public static void showUpdate(CheckVersionBean.DataBean data) {
        // A fresh instance is used each time, so the dialog-level fields start out null.
        new AppUpdater().showUpdateDialog(data);
    }

    /**
     * 展示版本更新弹窗
     */
    public final void showUpdateDialog(CheckVersionBean.DataBean data) {
        // On a new instance the dialog is still null, so this call only clears the static showing
        // flag.
        dismissDialog();
        updateUrl = data.update_url;
        String versionName = data.version_name;
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }
        // 更新提醒策略：超出提醒天数则不弹窗
        long lastShowTime = MMKVUtils.getLastShowVersionDialogTime();
        long nowTime = System.currentTimeMillis() / 1000;
        // The prompt is skipped only when notice_mode days have passed since the last showing.
        // With notice_mode 3, last shown at 1000 and now at 260201, the sum 1000 + 259200 = 260200
        // is below now, so nothing is shown. A last time of 0 never skips.
        if (data.notice_mode > 0 && lastShowTime > 0 && lastShowTime + (data.notice_mode * 86400L) < nowTime) {
            LogTool.e("更新提醒策略，不在提醒时间内");
            NoticeDialog.enableShow();
            return;
        }
        dialogShowing = true;
        MMKVUtils.saveEventData("app_update_show");
        // 重制上次弹窗时间点
        MMKVUtils.resetShowVersionDialogTime(nowTime);
        final Activity activity = AwSDK.mActivity;
        int height = 340;
        if (Constants.IS_LANDSCAPE) {
            // 横屏动态设置高度
            height = 400;
        }
        dialog = new AwDialog.AwDialogBuilder(activity, "aw_dialog_version_update", getClass().getName())
                .setHeight(height)
                .setOnClickListener(ResourceUtil.getId(activity, "tv_update"), v -> onUpdateClick(activity, data, v))
                .setOnClickListener(ResourceUtil.getId(activity, "tv_cancel"), this::onCancelClick)
                .setOnClickListener(ResourceUtil.getId(activity, "iv_hint_msg"), v -> {
                    // 点击提示图标
                    MMKVUtils.saveEventData("app_update_click_show_msg");
                    new DeviceInfoDialog().show();
                })
                .setOnClickListener(ResourceUtil.getId(activity, "tv_start_consult"), v -> {
                    // 在线咨询
                    MMKVUtils.saveEventData("app_update_click_start_consult");
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else {
                        if (Constants.IS_SHOW_SERVICE_DIALOG) {
                            new ServiceContactDialog().show(activity);
                        }
                    }
                })
                .build();
        dialog.show();
        // Consuming the back key means the dialog can only be closed through the cancel view. That
        // view is hidden when update_type is 2, which leaves no way out.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // 阻断关闭
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        // Closing the dialog also stops any running download and its ticker.
        dialog.setOnDismissListener(this::onDialogDismiss);
        TextView title = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
        title.setText(ResourceUtil.getString("aw_find_new_version") + "：v" + versionName);
        EditText updateInfo = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        updateInfo.setText(data.update_info);
        TextView cancelView = dialog.findViewById(ResourceUtil.getId(activity, "tv_cancel"));
        cancelView.setVisibility(data.update_type == 2 ? View.GONE : View.VISIBLE);
        layoutButton = dialog.findViewById(ResourceUtil.getId(activity, "layout_button"));
        layoutPercent = dialog.findViewById(ResourceUtil.getId(activity, "layout_percent"));
        LinearLayout layoutService = dialog.findViewById(ResourceUtil.getId(activity, "layout_service"));
        layoutService.setVisibility(showService ? View.VISIBLE : View.GONE);
        speedView = dialog.findViewById(ResourceUtil.getId(activity, "tv_speed"));
        percentView = dialog.findViewById(ResourceUtil.getId(activity, "tv_percent"));
        progressBar = dialog.findViewById(ResourceUtil.getId(activity, "pb_download"));
        updateButton = dialog.findViewById(ResourceUtil.getId(activity, "tv_update"));
        // 查找本地有没有已下载的文件，如果有就显示继续更新
        if (!skipDownload) {
            // The name combines the part of the URL before its first dot with the version. For a
            // last segment "game.v1.apk" and version "2.0" it becomes "game_2.0.apk". When
            // skipDownload is true, apkFile and apkFileName stay null.
            String[] downloadArray = updateUrl.split("/");
            String filename = downloadArray[downloadArray.length - 1];
            String[] fileArray = filename.split("\\.");
            apkFileName = fileArray[0] + "_" + versionName + ".apk";
            apkFile = new File(Environment.getExternalStorageDirectory() + "/awsdk/download", apkFileName);
            if (apkFile.exists() || apkFile.isFile()) {
                setButtonText(continueUpdateText);
            }
        }
        // Because apkFileName is empty when skipDownload is true, checkLocalApk finds nothing in
        // that mode.
        checkLocalApk();
        // An empty path means no complete, verified package is recorded for apkFileName. A partly
        // downloaded file keeps the continue label set above.
        if (Kits.Empty.check(localApkPath)) {
            if (apkFile == null || !apkFile.exists()) {
                setButtonText(promptlyUpdateText);
            }
        } else {
            setButtonText(goInstallText);
        }
    }

    /**
     * Fast repeated taps are ignored. With no verified local package and skipDownload on, the
     * update URL opens in a browser. Every other case goes through the storage permission to
     * startDownload.
     */
    private void onUpdateClick(Activity activity, CheckVersionBean.DataBean data, View v) {
        if (ClickUtils.isFastClick()) return;
        // 点击立即更新，上传事件到数据埋点
        MMKVUtils.saveEventData("app_update_start");
        // 检查本地是否已有文件
        checkLocalApk();
        if (Kits.Empty.check(localApkPath) && skipDownload) {
            // 跳转浏览器下载
            Kits.App.openBrowser(activity, data.update_url);
        } else {
            // 下载安装包
            requestStoragePermission();
        }
    }

    private void onCancelClick(View v) {
        // 点击取消
        MMKVUtils.saveEventData("app_update_cancel");
        // 关闭弹窗
        dismissDialog();
    }

    /**
     * Only one deferred dialog is shown, in priority order: real-name, then indulge hint, then the
     * notice dialog.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        dialogShowing = false;
        // 依次展示被推迟的弹窗
        if (RealNameAuthDialog.deferShow) {
            new RealNameAuthDialog().showRealNameDialog(null, false, "", false);
        } else if (IndulgeHintDialog.pendingIndulgeHint) {
            IndulgeHintDialog.showHint("");
        } else {
            NoticeDialog.enableShow();
        }
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTask();
    }

    /**
     * A record counts as finished only when its size is nonzero, its progress equals its size, and
     * the file passes the package check. Otherwise the path is cleared to empty.
     */
    public final void checkLocalApk() {
        if (Kits.Empty.check(apkFileName)) {
            return;
        }
        Activity activity = AwSDK.mActivity;
        DownloadDbHelper helper = new DownloadDbHelper(activity);
        ProgressBean localFile = helper.findProgressByFileName(apkFileName);
        if (localFile != null
                && localFile.getSize() != 0
                && localFile.getSize() == localFile.getProgress()
                && InstallApkUtil.apkIsIntact(activity, localFile.getPath())) {
            localApkPath = localFile.getPath();
        } else {
            localApkPath = "";
        }
    }


    public final void requestStoragePermission() {
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Called only once the permission is granted. If it is denied, the user
                        // sees a toast and nothing else happens.
                        startDownload();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    /**
     * The previous ticker is cancelled first so that two tickers never update the same views. A
     * known local package that still passes the check goes straight to installation without
     * downloading.
     */
    public final void startDownload() {
        cancelProgressTask();
        final Activity activity = AwSDK.mActivity;
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storeage_hint"));
            return;
        }
        if (!Kits.Empty.check(localApkPath)) {
            if (InstallApkUtil.apkIsIntact(activity, localApkPath)) {
                InstallApkUtil.checkPermission(activity, localApkPath);
                return;
            } else {
                setButtonText(promptlyUpdateText);
                localApkPath = "";
            }
        }
        showProgressLayout();

        // The callbacks only store state and update views. Progress goes into progressBean, which
        // the ticker reads, and each progress report clears localApkPath so a partial file is
        // never treated as installable.
        downloadManager = new DownloadManager(activity, new DownloadManager.HttpDownLoad() {
            @Override
            public void onSuccess(ProgressBean progressBean) {
                LogTool.e(FastJsonUtils.toJson(progressBean));
                // showButtonLayout also cancels the ticker, so completion stops the
                // once-per-second updates.
                showButtonLayout();
                if (!InstallApkUtil.apkIsIntact(activity, progressBean.getPath())) {
                    setButtonText(promptlyUpdateText);
                    ToastUtil.toast(ResourceUtil.getString("aw_apk_fail_hint"));
                    return;
                }
                setButtonText(goInstallText);
                localApkPath = progressBean.getPath();
                InstallApkUtil.checkPermission(activity, localApkPath);
            }

            @Override
            public void onError(Throwable ex, int code) {
                LogTool.e(ex);
                localApkPath = "";
                showButtonLayout();
                setButtonText(continueUpdateText);
                ToastUtil.toast(ResourceUtil.getString("aw_install_fail_reinstall_hint"));
            }

            @Override
            public void onProgress(ProgressBean latestProgress) {
                // 处理下载进度
                localApkPath = "";
                progressBean = latestProgress;
                if (progressBean.isFirstLocal) {
                    hideNextSpeed = true;
                }
            }
        });
        // The ticker has to exist before restartDownload, because restartDownload starts the
        // download only when both progressTask and downloadManager are set.
        progressTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::updateProgress,
                1, 1, TimeUnit.SECONDS);
        restartDownload();
    }

    /**
     * Runs on the executor thread and sends the text updates to the main thread. Speed is the
     * change in megabytes over the one-second delay. For example, 3.75 now and 2.50 at the last
     * tick gives 1.25M/S.
     */
    private void updateProgress() {
        if (progressBean == null) {
            stalledTicks++;
            LogTool.e("mProgressBean is null!!!");
            // With no progress report yet, this tick counts as a stall and the speed label shows
            // zero.
            MainLooper.getInstance().post(this::resetSpeed);
            return;
        }

        long progress = progressBean.getProgress();
        long size = progressBean.getSize();
        double percent = ((double) progress / size) * 100;
        int progressValue = (int) percent;
        if (progressBar != null) progressBar.setProgress(progressValue);
        double progressMB = BigDecimalUtil.div(progress, 1024.0 * 1024.0, 2);
        double sizeMB = BigDecimalUtil.div(size, 1024.0 * 1024.0, 2);
        double lastSpeed = BigDecimalUtil.subDouble(progressMB, lastProgressMB);
        MainLooper.getInstance().post(() -> updateProgressUi(progressMB, sizeMB, lastSpeed));
    }

    private void resetSpeed() {
        if (speedView != null) {
            speedView.setText("0M/S");
        }
        checkStalled();
    }

    /**
     * Runs on the main thread. The first tick after a restart measures from zero and so includes
     * bytes already on disk; hideNextSpeed keeps that reading off the label for one tick.
     */
    void updateProgressUi(double progressMB, double sizeMB, double lastSpeed) {
        if (percentView != null) {
            percentView.setText(progressMB + "M/" + sizeMB + "M");
        }
        LogTool.w("当前每秒下载速度：" + lastSpeed + "M/S");
        if (speedView != null && !hideNextSpeed) {
            speedView.setText(lastSpeed + "M/S");
        }
        // The suppression from hideNextSpeed lasts for exactly one tick.
        hideNextSpeed = false;
        lastProgressMB = progressMB;
        // Ticks at zero speed add to the counter, and nonzero ticks leave it as it is. Only
        // restartDownload sets it back to zero.
        if (lastSpeed == 0D) {
            stalledTicks++;
        }
        checkStalled();
    }

    public final void checkStalled() {
        if (stalledTicks >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");
            restartDownload();
        }
    }

    /**
     * The counters are reset before the request, so a restart does not fire again at once. A third
     * argument of 0 is passed each time, including on reconnects.
     */
    public final void restartDownload() {
        stalledTicks = 0;
        lastProgressMB = 0D;
        if (progressTask != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }


    /**
     * Setting the continue or install label suppresses the next speed reading, while the "update
     * now" label allows it.
     */
    public void setButtonText(String text) {
        // Any text other than the "update now" label sets hideNextSpeed, which hides the next
        // speed reading.
        hideNextSpeed = !text.equals(promptlyUpdateText);
        if (updateButton != null) {
            updateButton.setText(text);
        }
    }

    public final void showProgressLayout() {
        if (layoutButton != null) {
            layoutButton.setVisibility(View.GONE);
        }
        if (layoutPercent != null) {
            layoutPercent.setVisibility(View.VISIBLE);
        }
        resetProgressViews();
    }

    public void showButtonLayout() {
        if (layoutButton != null) {
            layoutButton.setVisibility(View.VISIBLE);
        }
        if (layoutPercent != null) {
            layoutPercent.setVisibility(View.GONE);
        }
        cancelProgressTask();
        resetProgressViews();
    }

    public final void resetProgressViews() {
        if (speedView != null) {
            speedView.setText("0M/S");
        }
        if (percentView != null) {
            percentView.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * The task is cancelled with interruption and then set to null, which also stops
     * restartDownload from starting another download.
     */
    public void cancelProgressTask() {
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
    }


    /**
     * The static flag is cleared here and again by the dismiss listener, so it is false even when
     * no dialog was built.
     */
    public final void dismissDialog() {
        dialogShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
