/*
 * Handles rewarded video ad callbacks. Each lifecycle event is logged under the tag
 * VideoAdListener when logging is enabled. Only three events reach the owning GameSdkBridge: show
 * and click pass the ad's position id and source id, and close asks the owner to finish the video
 * flow. The request, finish, failure, auto-show, destroy and reward callbacks do nothing beyond
 * the log line.
 */
package com.snail.merge.space;

import com.snail.utilsdk.LogUtils;

import unnamed.AdContext;
import com.snail.merge.space.AdLoadCallback;
import unnamed.AdSession;
import unnamed.RewardItem;

public class RewardVideoListener implements AdLoadCallback {
    private final GameSdkBridge owner;

    /**
     * The owner receives every forwarded event and is fixed at construction.
     */
    public RewardVideoListener(GameSdkBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onAdRequest(int slotId, String failedMsg, AdContext adContext) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdRequest");
        }
    }

    @Override
    public void onAdFinish(int slotId, AdSession adSession, boolean success, AdContext adContext) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdFinish");
        }
    }

    @Override
    public void onAdFail(int slotId, String msg, AdContext adContext) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdFail");
        }
    }

    @Override
    public void onAdShow(AdContext adContext, AdSession adSession) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdShow");
        }
        // Ids are read from both arguments, so a null adContext or adSession throws before the
        // owner is notified.
        owner.onVideoAdShow(adContext.getPositionId(), adSession.getSourceId());
    }

    @Override
    public void onAdAutoShow(AdContext adContext, AdSession adSession) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdAutoShow");
        }
    }

    @Override
    public void onAdClick(AdContext adContext, AdSession adSession) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdClick");
        }
        owner.onVideoAdClick(adContext.getPositionId(), adSession.getSourceId());
    }

    @Override
    public void onAdClose(AdContext adContext, AdSession adSession) {

        // 用户关闭广告
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdClose");
        }
        // Called with "close" on every close, whether or not onRewarded fired first; this listener
        // sends the owner no separate reward signal.
        owner.finishVideoAd("close");
    }

    @Override
    public void onAdDestroy(AdSession adSession) {
        // 广告销毁时调用
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onAdDestroy");
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        if (LogUtils.isEnabled()) {
            LogUtils.d("VideoAdListener", "onRewarded");
        }
    }
}
