package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Douyin open SDK's VideoObject: videos to share, as local file paths.
 */
public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public List<String> paths() {
        return mVideoPaths;
    }
}
