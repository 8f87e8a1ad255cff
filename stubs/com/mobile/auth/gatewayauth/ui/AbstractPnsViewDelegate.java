package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Stand-in for the Aliyun one-key login SDK's AbstractPnsViewDelegate: set up a custom layout of
 * the auth page once it is inflated. The stand-in shows no page, so onViewCreated is never called.
 */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
