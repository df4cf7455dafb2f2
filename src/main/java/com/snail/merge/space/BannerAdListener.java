/*
 * Banner ad callback that holds no state and takes no action. Each event writes one line under the
 * "banner" tag, and only when debug logging is enabled.
 */
package com.snail.merge.space;

import com.snail.utilsdk.DebugLog;

import unnamed.AdContext;
import com.snail.merge.space.AdLoadCallback;
import unnamed.AdSession;
import unnamed.RewardItem;

public class BannerAdListener implements AdLoadCallback {

	/**
	 * The controller argument is not stored.
	 */
	public BannerAdListener(GameSdkBridge controller) {

	}

	@Override
	public void onAdRequest(int id, String name, AdContext adContext) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdRequest");
		}
	}

	/**
	 * Success or failure is not checked; the finish event is only logged.
	 */
	@Override
	public void onAdFinish(int id, AdSession adSession, boolean success, AdContext adContext) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdFinish");
		}

	}

	@Override
	public void onAdFail(int id, String name, AdContext adContext) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdFail");
		}

	}

	@Override
	public void onAdShow(AdContext adContext, AdSession adSession) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdShow");
		}

	}

	@Override
	public void onAdAutoShow(AdContext adContext, AdSession adSession) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdAutoShow");
		}

	}

	@Override
	public void onAdClick(AdContext adContext, AdSession adSession) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdClick");
		}

	}

	@Override
	public void onAdClose(AdContext adContext, AdSession adSession) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdClose");
		}

	}

	@Override
	public void onAdDestroy(AdSession adSession) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onAdDestroy");
		}

	}

	/**
	 * A reward on a banner is logged and otherwise ignored.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("banner", "onRewarded");
		}

	}
}
