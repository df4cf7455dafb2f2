// Stand-in for the ad SDK's ad lifecycle listener, under the name the project's listeners import:
// AdSdkManager.setAdListener takes one per ad position and reports that position's events to it.
package com.snail.merge.space;

import unnamed.AdContext;
import unnamed.AdSession;
import unnamed.RewardItem;

public interface AdLoadCallback {
    void onAdRequest(int positionId, String msg, AdContext adContext);

    void onAdFinish(int positionId, AdSession adSession, boolean success, AdContext adContext);

    void onAdFail(int positionId, String msg, AdContext adContext);

    void onAdShow(AdContext adContext, AdSession adSession);

    void onAdAutoShow(AdContext adContext, AdSession adSession);

    void onAdClick(AdContext adContext, AdSession adSession);

    void onAdClose(AdContext adContext, AdSession adSession);

    void onAdDestroy(AdSession adSession);

    void onRewarded(RewardItem rewardItem);
}
