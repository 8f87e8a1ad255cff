/*
 * Reads the advertising id by binding to the Google Play services id service and querying its
 * binder directly. The service connection hands the binder to the waiting caller through a
 * one-slot queue. The caller waits up to five seconds, sends one transaction and reads the id from
 * the reply, and the outer finally unbinds. Every failure path returns an empty string.
 */
package com.beldano.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Google 广告 ID：绑定 Google Play 服务的广告 ID 服务读取（需在子线程调用），取不到时返回 ""
 */
public class AdvertisingIdUtil {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static String getGoogleAdId(Context context) {
        try {
            // Checking for the package first skips the bind when Play services is not installed;
            // the lookup throws in that case.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (Exception e) {
            return "";
        }
        // With a capacity of one, only the first binder is kept; offer drops any later one without
        // blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(GMS_PACKAGE);
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return "";
            // Waits up to five seconds for onServiceConnected; null means the service did not
            // connect in time.
            IBinder binder = binders.poll(5, TimeUnit.SECONDS);
            if (binder == null) return "";
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply, which
                // ends up in the catch below.
                reply.readException();
                String id = reply.readString();
                return id == null ? "" : id;
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Exception e) {
            LogTool.e(e);
            return "";
        } finally {
            try {
                // This runs on every path past the bind attempt, including a refused bind, so any
                // exception from unbinding is ignored.
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }
    }
}
