package com.aw.bumptech.glide;

import android.app.Activity;

/**
 * Stand-in for the relocated Glide 4 image loader (com.aw.bumptech.glide; real Glide 4 is served
 * only as an AAR): the members the SDK calls. Loads an image URL and sets it on an ImageView.
 */
public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }
}
