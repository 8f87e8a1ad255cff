/*
 * Returns the application context by reading AwSDK.mApplication on each call, through one eagerly
 * created instance.
 */
package context;

import android.content.Context;

import com.beldano.sdk.AwSDK;

/**
 * 应用上下文
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AwSDK.mApplication;
    }
}
