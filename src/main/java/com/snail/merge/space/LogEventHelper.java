/*
 * Translates game actions into analytics events, most carrying two integers and sent through
 * GameSdkInterface. Video-slot events put a phase code first (6 for the button tap, 7 for the ad
 * showing, 8 for the finish, 9 for an ad click) and choose the event name and second value from
 * the slot's VideoPointType. The second value is usually the highest unlocked plane id or the
 * player's level. Stored fields let replay calls such as trackFreePark, trackBuffBox and
 * trackBossDoubleRewardNow resend earlier values. logLevelUpBaseEvent collects player statistics
 * into a single level-up report.
 */
package com.snail.merge.space;

import com.calrivio.util;

/**
 * Turns game events into analytics events carrying two integers (eb_key1, eb_key2), sent through
 * the SDK. It also keeps the last free-space count, boss reward value and buff round so
 * later ad-slot calls can send them again.
 */
public class LogEventHelper {
	/**
	 * Taken from the MainStage at construction; every event goes out through it.
	 */
	private GameSdkInterface m_sdk;
	private final static String TAG = "LogEventHelper";

	private Player player;
	/**
	 * Last times value given to tagFreeParkEvent, or 0 before any call.
	 */
	private int freeSpaceTimes;
	/**
	 * Last time value given to trackBossDoubleReward and resent by trackBossDoubleRewardNow, or 0
	 * before any call.
	 */
	private int bossRewardValue;
	/**
	 * Stored as one more than the round passed to startRandomBuff, or 0 before any call.
	 */
	private int buffRound;
	/**
	 * Set from startRandomBuff's isBoss; selects the +20 or +10 offset in trackRandomBuffValue.
	 */
	private boolean isBuffPlus = false;

	LogEventHelper(MainStage mainStage) {
		this.m_sdk = mainStage.m_sdk;
		this.player = mainStage.m_player;
	}

	void logEventWithValues(String key, int eb_key1, int eb_key2) {
		if (util.IsLog)
			util.logDebug(TAG, key, eb_key1, eb_key2);
		// Sent through the SDK's three-argument logEvent with the key unchanged.
		m_sdk.logEvent(key, eb_key1, eb_key2);
	}

	void logEvent(String key) {
		if (util.IsLog)
			util.logDebug(TAG, key);
		// This single-key form carries no values.
		m_sdk.logEvent(key);
	}

	/**
	 * index must be a valid position in TagHelper.VideoPointTypeList or an ArrayIndexOutOfBoundsException
	 * is thrown. The slot number 6 becomes eb_key1 of the per-type event.
	 */
	public void clickVideoBtn(int index) {
		TagHelper.VideoPointType eventType = TagHelper.VideoPointTypeList[index];
		int adPosId = 6;

		switch (eventType) {
		case SpeedBuffVideo:
			tagSpeedBuffEvent(adPosId);
			break;
		case FreePlaneVideo:
			// Only on the tap is FreePlane sent with the fixed count 2 instead of the highest
			// unlocked plane id.
			tagFreePlaneEvent(adPosId, 2);
			break;
		case FreeLimitVideo:
			tagFreeLimitEvent(adPosId);
			break;
		case FreeParkVideo:
			trackFreePark(adPosId);
			break;
		case FreeUpgradePlaneVideo:
			tagFreeUpgradeEvent(adPosId);
			break;
		case FreeGoldVideo:
			tagFreeGoldEvent(adPosId);
			break;
		case DoubleLevelUpRewardVideo:
			tagDoubleLevelRewardEvent(adPosId);
			break;
		// Slot types not listed send no per-type event.
		default:
			break;
		}
		
	}

	public void onVideoAdShow(int index) {
		TagHelper.VideoPointType eventType = TagHelper.VideoPointTypeList[index];
		int adPosId = 7;

		switch (eventType) {
		case SpeedBuffVideo:
			tagSpeedBuffEvent(adPosId);
			break;
		case FreePlaneVideo:
			tagFreePlaneEvent(adPosId);
			break;
		case FreeLimitVideo:
			tagFreeLimitEvent(adPosId);
			break;
		case FreeParkVideo:
			trackFreePark(adPosId);
			break;
		case FreeUpgradePlaneVideo:
			tagFreeUpgradeEvent(adPosId);
			break;
		case FreeGoldVideo:
			tagFreeGoldEvent(adPosId);
			break;
		case DoubleLevelUpRewardVideo:
			tagDoubleLevelRewardEvent(adPosId);
			break;
		default:
			break;
		}
		// Sent after the per-type event for each slot type, including the types the switch
		// ignores.
		logEvent("af_ad_view");
	}


	public void onVideoFinish(int index) {
		TagHelper.VideoPointType eventType = TagHelper.VideoPointTypeList[index];
		// Unlike show and click, no key-only event follows the switch here.
		int adPosId = 8;

		switch (eventType) {
		case SpeedBuffVideo:
			tagSpeedBuffEvent(adPosId);
			break;
		case FreePlaneVideo:
			tagFreePlaneEvent(adPosId);
			break;
		case FreeLimitVideo:
			tagFreeLimitEvent(adPosId);
			break;
		case FreeParkVideo:
			trackFreePark(adPosId);
			break;
		case FreeUpgradePlaneVideo:
			tagFreeUpgradeEvent(adPosId);
			break;
		case FreeGoldVideo:
			tagFreeGoldEvent(adPosId);
			break;
		case DoubleLevelUpRewardVideo:
			tagDoubleLevelRewardEvent(adPosId);
			break;
		default:
			break;
		}
	}
	
	public void onVideoAdClick(int index) {
		TagHelper.VideoPointType eventType = TagHelper.VideoPointTypeList[index];
		int adPosId = 9;

		switch (eventType) {
		case SpeedBuffVideo:
			tagSpeedBuffEvent(adPosId);
			break;
		case FreePlaneVideo:
			tagFreePlaneEvent(adPosId);
			break;
		case FreeLimitVideo:
			tagFreeLimitEvent(adPosId);
			break;
		case FreeParkVideo:
			trackFreePark(adPosId);
			break;
		case FreeUpgradePlaneVideo:
			tagFreeUpgradeEvent(adPosId);
			break;
		case FreeGoldVideo:
			tagFreeGoldEvent(adPosId);
			break;
		case DoubleLevelUpRewardVideo:
			tagDoubleLevelRewardEvent(adPosId);
			break;
		default:
			break;
		}
		logEvent("af_ad_click");
	}

	public void tagSpeedBuffEvent(int ad_pos_id) {
		logEventWithValues("speed", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void tagFreePlaneEvent(int ad_pos_id) {
		logEventWithValues("store_FreePlane", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void tagFreePlaneEvent(int ad_pos_id, int count) {
		logEventWithValues("store_FreePlane", ad_pos_id, count);

	}

	public void tagFreeLimitEvent(int ad_pos_id) {
		logEventWithValues("free_battles", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	/**
	 * Sends the times from the last tagFreeParkEvent call, or 0 if there has been none yet.
	 */
	public void trackFreePark(int ad_pos_id) {
		tagFreeParkEvent(ad_pos_id, freeSpaceTimes);
	}

	public void tagFreeParkEvent(int ad_pos_id, int times) {
		logEventWithValues("free_space", ad_pos_id, times);
		// Stored after sending, so trackFreePark repeats this value later.
		freeSpaceTimes = times;
	}

	public void tagFreeUpgradeEvent(int ad_pos_id) {
		logEventWithValues("BuyPlane_FreeUpgrade", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void tagFreeGoldEvent(int ad_pos_id) {
		logEventWithValues("gold_lack", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void tagDoubleLevelRewardEvent(int ad_pos_id) {
		logEventWithValues("level_reward_double", ad_pos_id,
				player.getLevel());
	}

	public void trackBuffBox(int ad_pos_id) {
		// Before any startRandomBuff call this sends 0 + 10 = 10.
		trackRandomBuffValue(ad_pos_id, buffRound);
	}

	public void startRandomBuff(int ad_pos_id, int buffRound, boolean isBoss) {
		this.isBuffPlus = isBoss;
		// Stored one higher than given. Example: buffRound 2 with isBoss true stores 3 and sends
		// 23; with isBoss false it sends 13.
		this.buffRound = buffRound + 1;
		trackRandomBuffValue(ad_pos_id, this.buffRound);
	}

	public void trackRandomBuffValue(int ad_pos_id, int buff_value){
		logEventWithValues("random_BUFF", ad_pos_id,
				isBuffPlus ? buff_value + 20 : buff_value + 10);
	}
	
	public void trackBossDoubleReward(int ad_pos_id, int time) {
		bossRewardValue = time;
		logEventWithValues("boss_double_reward", ad_pos_id,
				time);
	}

	public void trackBossDoubleRewardNow(int ad_pos_id) {
		logEventWithValues("boss_double_reward", ad_pos_id,
				bossRewardValue);
	}

	public void trackResurrection(int ad_pos_id) {
		// Sends one more than the current level.
		logEventWithValues("resurrection", ad_pos_id,
				player.getLevel() + 1);
	}

	public void trackSpecialFighter(int ad_pos_id) {
		logEventWithValues("special_fighter", ad_pos_id,
				player.getLevel());
	}
	
	private int getMaxUnlockPlaneId(){
		// Read directly from the player's game data on each call.
		return player.m_gameData.maxUnlockPlaneId;
	}

	public void tagEnterMainScene() {
		// The first value here is fixed at 0, not a slot phase.
		logEventWithValues("MainHall", 0,
				getMaxUnlockPlaneId());
	}

	public void trackDuration(int gameTime) {
		// The first value here is the play time passed in, not a slot phase.
		logEventWithValues("duration", gameTime,
				getMaxUnlockPlaneId());
	}

	public void tagSpendDiamondEvent(String key) {
		int value = 9;
		// Maps each known purchase key to a code from 1 to 10, and any other key to 0. Example:
		// "buy_freePark" sends 6 along with the player's level.
		switch (key) {
		case "buy_offlineReward":
			value = 9;
			break;
		case "buy_randomBuff":
			value = 8;
			break;
		case "buy_freeUpgradePlane":
			value = 7;
			break;
		case "buy_freePark":
			value = 6;
			break;
		case "buy_freeLimit":
			value = 5;
			break;
		case "buy_freeGold":
			value = 4;
			break;
		case "buy_speedBuff":
			value = 3;
			break;
		case "maxPlane-2":
			value = 2;
			break;
		case "maxPlane-1":
			value = 1;
			break;
		case "buy_bossResurrection":
			value = 10;
			break;
		default:
			value = 0;
			break;
		}
		logEventWithValues("diamond_spend", value,
				player.getLevel());
	}

	public void trackDiamondPurchase(int id) {
		logEventWithValues("diamond_purchase", id,
				player.getLevel());
	}

	public void trackDiamondPurchaseSuccess(int id) {
		logEventWithValues("diamond_purchase_success", id,
				player.getLevel());
	}

	public void logLevelUpBaseEvent(boolean isPaused) {
		final int g_level = player.getLevel();

		final int g_game_time = player.m_dateManager.getTotalPlayTime();

		// Time since the last level-up, or 0 when paused. Example: a total play time of 500 and an
		// lvUpTime of 420 give 80.
		final int g_levelup_time = isPaused ? 0 : player.m_dateManager.getTotalPlayTime()
				- player.m_gameData.lvUpTime;

		// Total finished videos across all slot types; the seven values below count each type
		// separately.
		final int g_ad_rewards_all = player.m_adDataManager.getTotalVideoFinishCount();

		final int g_merge_all = player.m_gameData.mergeCount;

		final int g_maxlv = getMaxUnlockPlaneId();

		// Counters are looked up by VideoPointType ordinal.
		final int g_ad_rewards_1 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.SpeedBuffVideo.ordinal());

		final int g_ad_rewards_2 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.FreePlaneVideo.ordinal());

		final int g_ad_rewards_3 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.FreeLimitVideo.ordinal());

		final int g_ad_rewards_4 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.FreeParkVideo.ordinal());

		final int g_ad_rewards_5 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.FreeUpgradePlaneVideo.ordinal());

		final int g_ad_rewards_6 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.FreeGoldVideo.ordinal());

		final int g_ad_rewards_7 = player.m_adDataManager.getAdPlayCount(TagHelper.VideoPointType.DoubleLevelUpRewardVideo.ordinal());

		// Sent whether or not the game is paused; the SDK files it under "g_level_up".
		m_sdk.logLevelUpBaseEvent(g_level, g_game_time, g_levelup_time, g_ad_rewards_all, g_merge_all, g_maxlv,
				g_ad_rewards_1, g_ad_rewards_2, g_ad_rewards_3, g_ad_rewards_4, g_ad_rewards_5, g_ad_rewards_6,
				g_ad_rewards_7);
	}

	public void logGameStatsDefault() {
		// Same as logLevelUpBaseEvent(false), so the level-up time is always computed.
		logLevelUpBaseEvent(false);
	}

	public void tagEvaluateEvent(String key, int eb_key1, int eb_key2) {
		// Forwards the caller's key and values unchanged.
		logEventWithValues(key, eb_key1, eb_key2);
	}
}
