/*
 * Polls connectivity every second on a scheduled executor and shows a network hint once
 * maxFailures checks in a row have found no connection. When a check finds a connection, or no
 * token, or an inactive app, the counter resets and the hint is dismissed. Both dialog calls are
 * posted to the main looper.
 */
package app.sdk;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.TimeUnit;

import app.dialog.NetworkHintDialog;
import app.state.AppState;

/**
* 网络监控
* */
public class NetworkWatcher {

    public static volatile int failureCount;
    public static volatile int maxFailures;

    public static void startMonitor() {
        if(Constants.IS_TD || !SdkConfigLoader.isNoNetwork) return; //IS_TD 或未开启监听
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            if(ContextUtil.isDestroy(AwSDK.mApplication)) return;
            if(Kits.isNetConnected(AwSDK.mApplication) || Kits.Empty.check(MMKVUtils.getToken()) || !AppState.active) { //有网络、未登录或未激活
                failureCount = 0;
                MainLooper.getInstance().post(NetworkHintDialog::dismissNetworkHint);
            } else {
                // With maxFailures at 3, the hint is posted on the third offline second in a row
                // and again every second after that. Left at 0, the first offline check already
                // shows it.
                failureCount++;
                if(failureCount >= maxFailures)
                    MainLooper.getInstance().post(NetworkHintDialog::showNetworkHint);
            }
        }, 1L, 1L, TimeUnit.SECONDS);
    }
}
