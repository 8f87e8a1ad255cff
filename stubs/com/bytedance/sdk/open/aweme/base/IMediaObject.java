package com.bytedance.sdk.open.aweme.base;

import java.util.List;

/**
 * Stand-in for the Douyin open SDK's IMediaObject: shared media given as local file paths.
 */
public interface IMediaObject {
    List<String> paths();

    default boolean checkArgs() {
        List<String> paths = paths();
        return paths != null && !paths.isEmpty();
    }
}
