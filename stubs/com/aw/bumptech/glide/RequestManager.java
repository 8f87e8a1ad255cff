package com.aw.bumptech.glide;

/**
 * Stand-in for Glide's RequestManager (see Glide.java): starts a request for one URL.
 */
public final class RequestManager {
    RequestManager() {
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
