/*
 * Forwards card ad events from the SDK load callback to the GameSdkBridge owner's callback. Only
 * show and destroy reach it: onAdShow calls onCardAdShow and onAdDestroy reports a finish, each
 * only while the owner reports its helper alive. Request and finish only log when SdkLog is
 * enabled, and the other events do nothing.
 */
package com.snail.merge.space;

import com.snail.utilsdk.SdkLog;

import unnamed.AdContext;
import com.snail.merge.space.AdLoadCallback;
import unnamed.AdSession;
import unnamed.RewardItem;

public class CardAdListener implements AdLoadCallback {
    private final GameSdkBridge owner;

    public CardAdListener(GameSdkBridge adBridge) {
        this.owner = adBridge;
    }

    @Override
    public void onAdRequest(int id, String name, AdContext adContext) {
        if (SdkLog.isEnabled()) {
            SdkLog.log("card", "onAdRequest");
        }
    }

    @Override
    public void onAdFail(int id, String name, AdContext adContext) {
    }

    @Override
    public void onAdAutoShow(AdContext adContext, AdSession adSession) {
    }

    @Override
    public void onAdFinish(int id, AdSession adSession, boolean success, AdContext adContext) {
        if (SdkLog.isEnabled()) {
            SdkLog.log("card", "onAdFinish");
        }
    }

    @Override
    public void onAdClick(AdContext adContext, AdSession adSession) {
    }

    @Override
    public void onAdShow(AdContext adContext, AdSession adSession) {
        if (this.owner.isHelperAlive()) {
            this.owner.callback.onCardAdShow();
        }
    }

    @Override
    public void onAdClose(AdContext adContext, AdSession adSession) {
    }

    @Override
    public void onAdDestroy(AdSession adSession) {
        if (this.owner.isHelperAlive()) {
            // "destroy" is the only reason this listener passes on; onAdFinish and onAdClose
            // report nothing to the owner.
            this.owner.callback.onCardAdFinish("destroy");
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }
}
