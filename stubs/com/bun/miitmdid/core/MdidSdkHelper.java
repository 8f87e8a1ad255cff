package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.content.ContextKeeper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (no device id service here): InitSdk keeps the
 * application context for ContextKeeper and answers the listener at once with an OAID made from
 * the device's ANDROID_ID (a random one kept for the process when there is none). Returns 0.
 */
public final class MdidSdkHelper {
    private static String randomId;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        ContextKeeper.keep(context);
        final String oaid = oaid(context);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }

    private static synchronized String oaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        }
        if (randomId == null) {
            randomId = UUID.randomUUID().toString();
        }
        return randomId;
    }
}
