package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Douyin open SDK's ImageObject: pictures to share, as local file paths.
 */
public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public List<String> paths() {
        return mImagePaths;
    }
}
