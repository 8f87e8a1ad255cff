package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK's Share: a media share request (type 3) and its answer
 * (type 4). callerLocalEntry names the app's entry Activity that gets the answer.
 */
public final class Share {
    private Share() {
    }

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String mState;
        public String callerLocalEntry;

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public boolean checkArgs() {
            return mMediaContent != null && mMediaContent.mMediaObject != null
                    && mMediaContent.mMediaObject.checkArgs();
        }
    }

    public static class Response extends BaseResp {
        public String state;

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("dy_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString("dy_state");
        }
    }
}
