package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host's PayNotifier: how a channel pay adapter tells the host (the
 * game side) the result of a payment. The game sets it on QuickSDK.
 */
public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
