package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for the Douyin open SDK's MediaContent: holds the media object of a share.
 */
public class MediaContent {
    public IMediaObject mMediaObject;
}
