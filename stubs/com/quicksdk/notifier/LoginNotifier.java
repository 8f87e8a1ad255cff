package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the QuickSDK host's LoginNotifier: how a channel adapter tells the host (the game
 * side) the result. The game sets it on QuickSDK; onSuccess comes from Connect.login once the
 * user is checked.
 */
public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
