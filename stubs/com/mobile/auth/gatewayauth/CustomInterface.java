package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the Aliyun one-key login SDK's CustomInterface: click handler of a custom view
 * added to the auth page.
 */
public interface CustomInterface {
    void onClick(Context context);
}
