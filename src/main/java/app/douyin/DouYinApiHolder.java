/*
 * Keeps one Douyin open API instance, created by init from an activity, and uses it to send share
 * requests for local image or video files. Replies arrive at AwDYEntryActivity because its class
 * name is set as the caller entry of each request.
 */
package app.douyin;

import android.app.Activity;

import com.beldano.sdk.douyinapi.AwDYEntryActivity;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

/**
 * 抖音分享；抖音的回应由 AwDYEntryActivity 接收
 */
public class DouYinApiHolder {
    /**
     * Stays null until init runs, and share uses it without a check, so init must come first.
     */
    public static DouYinOpenApi api;
    public static volatile boolean initialized;

    public static void init(Activity activity) {
        api = DouYinOpenApiFactory.create(activity);
        initialized = true;
    }

    /**
     * 把资源分享到抖音
     *
     * @param resUrlList 资源本地路径
     * @param resType    资源类型：1 视频，其他为图片
     */
    public static void share(ArrayList<String> resUrlList, int resType) {
        MediaContent mediaContent = new MediaContent();
        if (resType == 1) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = resUrlList;
            mediaContent.mMediaObject = videoObject;
        } else {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = resUrlList;
            mediaContent.mMediaObject = imageObject;
        }
        Share.Request request = new Share.Request();
        request.mMediaContent = mediaContent;
        // Sets which local activity receives the share result.
        request.callerLocalEntry = AwDYEntryActivity.class.getName();
        api.share(request);
    }
}
