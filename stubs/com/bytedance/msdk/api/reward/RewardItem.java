package com.bytedance.msdk.api.reward;

/**
 * Stand-in for the GroMore ad SDK's RewardItem: the reward reported when a rewarded video has
 * been watched.
 */
public interface RewardItem {
}
