package com.bytedance.msdk.api;

/**
 * Stand-in for the GroMore ad SDK's AdError: why a load or a show failed.
 */
public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
