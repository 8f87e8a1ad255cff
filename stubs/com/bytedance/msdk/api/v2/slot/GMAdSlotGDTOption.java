package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the GroMore ad SDK's GDT slot option: accepted, nothing to set.
 */
public class GMAdSlotGDTOption {

    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
