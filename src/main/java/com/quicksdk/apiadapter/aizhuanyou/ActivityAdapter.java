/*
 * Forwards host activity lifecycle calls, new intents, activity results and focus changes to the
 * AwSDK singleton. Each call is logged under tag first, except focus changes. The single instance
 * is built by the holder class the first time getInstance runs, through the JVM's lazy class
 * initialisation.
 */
package com.quicksdk.apiadapter.aizhuanyou;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.beldano.sdk.AwSDK;

/**
 * 宿主转发过来的 Activity 生命周期，交给 AwSDK 的对应方法。There is one shared instance.
 */
public class ActivityAdapter {
    /**
     * Public and static so PayAdapter can reuse it as its own log tag.
     */
    public static String tag = "channel.aizhuanyou";

    /**
     * Each forwarder looks up AwSDK.getInstance() on every call instead of keeping a reference.
     */
    public void onCreate(Activity activity) {
        Log.d(tag, "onCreate");
        AwSDK.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        Log.d(tag, "onStart");
        AwSDK.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        Log.d(tag, "onRestart");
        AwSDK.getInstance().onRestart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(tag, "onResume");
        AwSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(tag, "onPause");
        AwSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(tag, "onStop");
        AwSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(tag, "onDestroy");
        AwSDK.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(tag, "onNewIntent");
        AwSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "onActivityResult");
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }
}
