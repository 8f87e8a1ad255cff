package com.quicksdk.ex;

/**
 * Stand-in for the QuickSDK host's ExNode: the step of the channel adapter an error came from.
 */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
