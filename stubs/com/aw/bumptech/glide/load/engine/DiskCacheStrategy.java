package com.aw.bumptech.glide.load.engine;

/**
 * Stand-in for Glide's DiskCacheStrategy (see com.aw.bumptech.glide.Glide): the one value the
 * SDK passes.
 */
public enum DiskCacheStrategy {
    RESOURCE
}
