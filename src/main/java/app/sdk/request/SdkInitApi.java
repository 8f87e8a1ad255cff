/*
 * Registers LogTool.e as RxJava's global handler for errors that reach no subscriber.
 */
package app.sdk.request;

import com.beldano.sdk.util.LogTool;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * 请求层初始化：回调结束后才到达的请求错误只记日志，不交给 CrashHandler（否则进程退出）
 */
public class SdkInitApi {

    public static void init() {
        RxJavaPlugins.setErrorHandler(LogTool::e);
    }
}
