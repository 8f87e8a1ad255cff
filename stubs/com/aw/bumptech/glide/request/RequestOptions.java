package com.aw.bumptech.glide.request;

import android.graphics.drawable.Drawable;

import com.aw.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Stand-in for Glide's RequestOptions (see com.aw.bumptech.glide.Glide): the placeholder shown
 * while loading and the cache strategy
 * the caller asks for.
 */
public class RequestOptions {
    private Drawable placeholder;

    public RequestOptions placeholder(Drawable drawable) {
        this.placeholder = drawable;
        return this;
    }

    // this stand-in keeps decoded images in memory whatever the strategy
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public Drawable getPlaceholder() {
        return placeholder;
    }
}
