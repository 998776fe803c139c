/*
 * Callbacks reporting a rewarded video ad's load, failure, display, click, close, skip and reward.
 */
package com.u8.sdk.ad;

public interface IRewardedAdListener {
    void onLoaded(RewardedVideoAd ad);
    void onFailed(int code, String msg);
    void onShow();
    void onClicked();
    void onClosed();
    void onSkip();
    void onReward(String type, int amount);
}
