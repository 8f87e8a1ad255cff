package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK host's LogoutNotifier: how a channel adapter tells the host (the game
 * side) the result. The game sets it on QuickSDK.
 */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
