package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the GroMore ad SDK's Baidu slot option: accepted, nothing to set.
 */
public class GMAdSlotBaiduOption {

    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
