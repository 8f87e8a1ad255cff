/*
 * Fills the shared device identifiers in Constants (IMEI, IMEI2, OAID) and notifies the app
 * through AwSDKNotifier when one becomes known. collectImei and the asynchronous initOaid callback
 * clear OAID_IS_RANDOM_CREATE when they find a real value. ensureOaid is the fallback for devices
 * without an IMEI: it takes ADID, or a stored or newly generated random id. Because ensureOaid
 * checks the random flag, a real OAID that is already set is kept, while a random one can still be
 * replaced by ADID.
 */
package app.sdk;

import android.app.Activity;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

import java.util.UUID;

public class DeviceIdHelper {

    /**
     * Collect the IMEI values of the device.
     */
    public static void collectImei() {
        // Runs while either IMEI slot is empty; empty or "0" readings are ignored, so a known
        // value is never cleared.
        if (Kits.Empty.check(Constants.IMEI) || Kits.Empty.check(Constants.IMEI2)) {
            String imei = DeviceUtil.getIMEI();
            if (!Kits.Empty.check(imei) && !imei.equals("0")) {
                Constants.IMEI = imei;
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "" + imei);
            }

            String imei2 = DeviceUtil.getIMEI_2();
            if (!Kits.Empty.check(imei2) && !imei2.equals("0")) {
                Constants.IMEI2 = imei2;
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "" + imei2);
            }

            // Notify only if either IMEI is known
            if (!Kits.Empty.check(Constants.IMEI) || !Kits.Empty.check(Constants.IMEI2)) {
                AwSDKNotifier.notifyIMEI();
            }
        }
    }

    /**
     * Initialise the MSA SDK and fetch the OAID asynchronously.
     */
    public static void initOaid(Activity activity) {
        try {
            // The result arrives through the callback; an OAID that starts with eight zeros is
            // treated as absent and leaves Constants untouched.
            MdidSdkHelper.InitSdk(activity, true, (boolean isSuccess, IdSupplier idSupplier) -> {
                if (idSupplier == null) {
                    LogTool.e("idSupplier is null");
                    return;
                }
                if (idSupplier.isSupported()) {
                    String id = idSupplier.getOAID();
                    if (!Kits.Empty.check(id) && !id.startsWith("00000000")) {
                        Constants.OAID = id;
                        Constants.OAID_IS_RANDOM_CREATE = false;
                        Log.d(LogTool.TAG_PUBLIC, "" + id);
                        AwSDKNotifier.notifyOAId();
                    }
                }
            });
        } catch (Exception e) {
            // Initialisation errors are only logged, leaving ensureOaid to supply an id.
            LogTool.e(e);
        }
    }

    /**
     * Guarantee a valid OAID string: use ADID fallback or a random UUID.
     */
    public static void ensureOaid() {
        // Returns early when an IMEI exists or a real OAID is already set.
        if (!Kits.Empty.check(Constants.IMEI)) return;
        if (!Kits.Empty.check(Constants.OAID) && !Constants.OAID_IS_RANDOM_CREATE) return;

        // ADID wins even over an OAID that was randomly made earlier.
        if (!Kits.Empty.check(Constants.ADID)) {
            Constants.OAID = Constants.ADID;
            Constants.OAID_IS_RANDOM_CREATE = false;
            AwSDKNotifier.notifyOAId();
            return;
        }

        // A random OAID that is already set is kept, so it stays the same within the run.
        if (!Kits.Empty.check(Constants.OAID)) return;

        Constants.OAID_IS_RANDOM_CREATE = true;
        // The random id is persisted and reused. A fresh UUID of 36 characters loses its first 8,
        // leaving 28.
        String randomId = MMKVUtils.getRandomOaId();
        if (Kits.Empty.check(randomId)) {
            randomId = UUID.randomUUID().toString();
            if (randomId.length() > 8) {
                randomId = randomId.substring(8);
            }
        }
        MMKVUtils.setRandomOaId(randomId);
        Constants.OAID = randomId;
        AwSDKNotifier.notifyOAId();
        LogTool.e("设备码为空：随机生成：" + randomId);
    }
}
