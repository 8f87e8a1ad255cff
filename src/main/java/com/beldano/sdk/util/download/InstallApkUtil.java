/*
 * Hands a downloaded APK to the system installer and checks whether a downloaded APK can be
 * parsed. checkPermission saves the path in APK_FILE_PATH. On Android O and later it either
 * installs right away or, when the app lacks permission to install unknown apps, shows a toast and
 * opens that settings screen from AwSDK.mActivity with CODE_APPLY_INSTALL_UNKNOWN_APP. installApk
 * builds a content URI on Android N and later and a file URI before that. apkIsIntact deletes an
 * APK that cannot be parsed and wipes all download progress through DownloadDbHelper.
 */
package com.beldano.sdk.util.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.io.File;

/**
 * apk 安装
 */
public class InstallApkUtil {
    /**
     * Set before the permission check, so it holds the path even when installation waits on the
     * settings screen.
     */
    public static String APK_FILE_PATH;
    /**
     * Request code passed to startActivityForResult when the settings screen opens.
     */
    public static int CODE_APPLY_INSTALL_UNKNOWN_APP = 0x43E;

    /**
     * 检查是否有安装权限
     * Android O 判断是否有安装权限
     */
    public static void checkPermission(final Context context, String filePath) {
        if (ContextUtil.isDestroy(context)) {
            return;
        }

        LogTool.e("安装APK：" + filePath);
        APK_FILE_PATH = filePath;
        File apk = new File(filePath);

        // From Android O, installing from unknown sources needs a per-app permission. Older
        // versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApk(context, apk);
            } else {
                ToastUtil.toastLong(ResourceUtil.getString("aw_need_install_permission"));
                //跳转到设置界面开启允许安装未知来源权限
                Uri packageURI = Uri.parse("package:" + DeviceUtil.getPackageName());
                Intent intentSettings = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // The settings screen is started from AwSDK.mActivity rather than context, because
                // startActivityForResult needs an Activity.
                if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                    return;
                }
                AwSDK.mActivity.startActivityForResult(intentSettings, CODE_APPLY_INSTALL_UNKNOWN_APP);
            }
        } else {
            installApk(context, apk);
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, File apk) {
        if (ContextUtil.isDestroy(context)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过 FileProvider 创建一个 content 类型的 Uri
            data = FileProvider.getUriForFile(context, DeviceUtil.getPackageName() + ".fileprovider", apk);
            //给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apk);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean apkIsIntact(Context context, String path) {
        if (ContextUtil.isDestroy(context)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        // Null here means the file could not be parsed as an APK, for example a truncated
        // download.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            // clearAll empties the whole table, not just this file's row, so every saved download
            // starts again from zero.
            DownloadDbHelper dbHelper = new DownloadDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.clearAll(db);
            LogTool.e("APK已损坏，删除APK和数据库缓存");

            return false;
        } else {
            LogTool.e("APK未损坏");
            return true;
        }
    }
}
