package com.snail.merge.space;

import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.GameLog;

/**
 * Turns game events into analytics events carrying two integers (eb_key1, eb_key2), sent through
 * gameContext.engine. It also keeps the last free-space count, boss reward value and buff round so
 * later ad-slot calls can send them again.
 */
public class LogEventHelper {
	private GameContext gameContext;
	private final static String TAG = "LogEventHelper";

	private Player player;
	private int freeSpaceTimes;
	private int bossRewardValue;
	private int buffRound;
	private boolean isBuffPlus = false;

	LogEventHelper(GameContext gameContext) {
		this.gameContext = gameContext;
		this.player = gameContext.player;
	}

	void logEventWithValues(String key, int eb_key1, int eb_key2) {
		if (GameLog.debug)
			GameLog.log(TAG, key, eb_key1, eb_key2);
		gameContext.engine.setAdCounter(key, eb_key1, eb_key2);
	}

	void logEvent(String af_ad_click) {
		if (GameLog.debug)
			GameLog.log(TAG, af_ad_click);
		gameContext.engine.showAdByTag(af_ad_click);
	}

	/**
	 * index must be a valid position in CardAdManager.adTypes or an ArrayIndexOutOfBoundsException
	 * is thrown. The slot number 6 becomes eb_key1 of the per-type event.
	 */
	public void playAdFromSlot6(int index) {
		CardAdManager.AdType eventType = CardAdManager.adTypes[index];
		int ab = 6;

		switch (eventType) {
		case SpeedBuffVideo:
			trackSpeedBuff(ab);
			break;
		case FreePlaneVideo:
			// Only slot 6 sends the fixed count 2 here; slots 7 to 9 send the highest unlocked
			// plane id instead.
			trackFreePlaneWithCount(ab, 2);
			break;
		case FreeLimitVideo:
			trackFreeBattles(ab);
			break;
		case FreeParkVideo:
			trackFreePark(ab);
			break;
		case FreeUpgradePlaneVideo:
			trackFreeUpgradePlane(ab);
			break;
		case FreeGoldVideo:
			trackGoldLack(ab);
			break;
		case DoubleLevelUpRewardVideo:
			trackLevelRewardDouble(ab);
			break;
		case BuffBoxVideo:
			trackBuffBox(ab);
			break;
		case BossDoubleReward:
			trackBossDoubleRewardNow(ab);
			break;
		case BossResurrection:
			trackResurrection(ab);
			break;
		case SpecialPlane:
			trackSpecialFighter(ab);
			break;
		default:
			break;
		}
		
	}

	public void playAdFromSlot7(int index) {
		CardAdManager.AdType eventType = CardAdManager.adTypes[index];
		int ab = 7;

		switch (eventType) {
		case SpeedBuffVideo:
			trackSpeedBuff(ab);
			break;
		case FreePlaneVideo:
			trackFreePlane(ab);
			break;
		case FreeLimitVideo:
			trackFreeBattles(ab);
			break;
		case FreeParkVideo:
			trackFreePark(ab);
			break;
		case FreeUpgradePlaneVideo:
			trackFreeUpgradePlane(ab);
			break;
		case FreeGoldVideo:
			trackGoldLack(ab);
			break;
		case DoubleLevelUpRewardVideo:
			trackLevelRewardDouble(ab);
			break;
		case BuffBoxVideo:
			trackBuffBox(ab);
			break;
		case BossDoubleReward:
			trackBossDoubleRewardNow(ab);
			break;
		case BossResurrection:
			trackResurrection(ab);
			break;
		case SpecialPlane:
			trackSpecialFighter(ab);
			break;
		default:
			break;
		}
		// Slot 7 sends "af_ad_view" after the per-type event, slot 9 sends "af_ad_click", and
		// slots 6 and 8 send neither.
		logEvent("af_ad_view");
	}


	public void playAdFromSlot8(int index) {
		CardAdManager.AdType eventType = CardAdManager.adTypes[index];
		int ab = 8;

		switch (eventType) {
		case SpeedBuffVideo:
			trackSpeedBuff(ab);
			break;
		case FreePlaneVideo:
			trackFreePlane(ab);
			break;
		case FreeLimitVideo:
			trackFreeBattles(ab);
			break;
		case FreeParkVideo:
			trackFreePark(ab);
			break;
		case FreeUpgradePlaneVideo:
			trackFreeUpgradePlane(ab);
			break;
		case FreeGoldVideo:
			trackGoldLack(ab);
			break;
		case DoubleLevelUpRewardVideo:
			trackLevelRewardDouble(ab);
			break;
		case BuffBoxVideo:
			trackBuffBox(ab);
			break;
		case BossDoubleReward:
			trackBossDoubleRewardNow(ab);
			break;
		case BossResurrection:
			trackResurrection(ab);
			break;
		case SpecialPlane:
			trackSpecialFighter(ab);
			break;
		default:
			break;
		}
	}
	
	public void playAdFromSlot9(int index) {
		CardAdManager.AdType eventType = CardAdManager.adTypes[index];
		int ab = 9;

		switch (eventType) {
		case SpeedBuffVideo:
			trackSpeedBuff(ab);
			break;
		case FreePlaneVideo:
			trackFreePlane(ab);
			break;
		case FreeLimitVideo:
			trackFreeBattles(ab);
			break;
		case FreeParkVideo:
			trackFreePark(ab);
			break;
		case FreeUpgradePlaneVideo:
			trackFreeUpgradePlane(ab);
			break;
		case FreeGoldVideo:
			trackGoldLack(ab);
			break;
		case DoubleLevelUpRewardVideo:
			trackLevelRewardDouble(ab);
			break;
		case BuffBoxVideo:
			trackBuffBox(ab);
			break;
		case BossDoubleReward:
			trackBossDoubleRewardNow(ab);
			break;
		case BossResurrection:
			trackResurrection(ab);
			break;
		case SpecialPlane:
			trackSpecialFighter(ab);
			break;
		default:
			break;
		}
		logEvent("af_ad_click");
	}

	public void trackSpeedBuff(int ad_pos_id) {
		logEventWithValues("speed", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void trackFreePlane(int ad_pos_id) {
		logEventWithValues("store_FreePlane", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void trackFreePlaneWithCount(int ad_pos_id, int count) {
		logEventWithValues("store_FreePlane", ad_pos_id, count);

	}

	public void trackFreeBattles(int ad_pos_id) {
		logEventWithValues("free_battles", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	/**
	 * Sends the times from the last trackFreeSpace call, or 0 if there has been none yet.
	 */
	public void trackFreePark(int ad_pos_id) {
		trackFreeSpace(ad_pos_id, freeSpaceTimes);
	}

	public void trackFreeSpace(int ad_pos_id, int times) {
		logEventWithValues("free_space", ad_pos_id, times);
		// Saved after logging so a later trackFreePark repeats this count.
		freeSpaceTimes = times;
	}

	public void trackFreeUpgradePlane(int ad_pos_id) {
		logEventWithValues("BuyPlane_FreeUpgrade", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void trackGoldLack(int ad_pos_id) {
		logEventWithValues("gold_lack", ad_pos_id,
				getMaxUnlockPlaneId());
	}

	public void trackLevelRewardDouble(int ad_pos_id) {
		logEventWithValues("level_reward_double", ad_pos_id,
				player.getLevel());
	}

	/**
	 * buffRound stays 0 until startRandomBuff runs, so an early call sends 10, or 20 once
	 * isBuffPlus is set.
	 */
	public void trackBuffBox(int ad_pos_id) {
		trackRandomBuffValue(ad_pos_id, buffRound);
	}

	/**
	 * Stores round + 1 and the boss flag for later trackBuffBox calls. For example, buffRound 2
	 * with isBoss true sends 3 + 20 = 23.
	 */
	public void startRandomBuff(int ad_pos_id, int buffRound, boolean isBoss) {
		this.isBuffPlus = isBoss;
		this.buffRound = buffRound + 1;
		trackRandomBuffValue(ad_pos_id, this.buffRound);
	}

	/**
	 * Adds 20 when isBuffPlus is set and 10 otherwise. For example, 3 gives 23 or 13. The two
	 * ranges can only be told apart while buff_value is below 10.
	 */
	public void trackRandomBuffValue(int ad_pos_id, int buff_value){
		logEventWithValues("random_BUFF", ad_pos_id,
				isBuffPlus ? buff_value + 20 : buff_value + 10);
	}
	
	public void trackBossDoubleReward(int ad_pos_id, int time) {
		// Kept so trackBossDoubleRewardNow can resend it; it stays 0 until the first call.
		bossRewardValue = time;
		logEventWithValues("boss_double_reward", ad_pos_id,
				time);
	}

	public void trackBossDoubleRewardNow(int ad_pos_id) {
		logEventWithValues("boss_double_reward", ad_pos_id,
				bossRewardValue);
	}

	public void trackResurrection(int ad_pos_id) {
		// Sends the level plus one, so level 4 is sent as 5.
		logEventWithValues("resurrection", ad_pos_id,
				player.getLevel() + 1);
	}

	public void trackSpecialFighter(int ad_pos_id) {
		logEventWithValues("special_fighter", ad_pos_id,
				player.getLevel());
	}
	
	private int getMaxUnlockPlaneId(){
		return player.data.maxUnlockPlaneId;
	}

	public void trackMainHall() {
		logEventWithValues("MainHall", 0,
				getMaxUnlockPlaneId());
	}

	public void trackDuration(int gameTime) {
		// gameTime goes in eb_key1, the slot the other events use for the ad position.
		logEventWithValues("duration", gameTime,
				getMaxUnlockPlaneId());
	}

	public void trackDiamondSpend(String key) {
		// The starting 9 is always overwritten by the switch. Unknown keys map to 0, and a null
		// key throws NullPointerException from the String switch.
		int value = 9;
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

	public void logGameStats(boolean isPaused) {
		ObjectMap<String, Integer> params = new ObjectMap<String, Integer>();
		
		final int g_level = player.getLevel();

		final int g_game_time = player.timer.getTime();

		// When paused this is 0. Otherwise it is the time since the last level-up, for example
		// timer 500 and m_lvUpTime 320 give 180.
		final int g_levelup_time = isPaused ? 0 : player.timer.getTime()
				- player.data.m_lvUpTime;

		final int g_ad_rewards_all = player.adStats.getTotalVideoFinishCount();

		final int g_merge_all = player.data.mergeCount;

		final int g_maxlv = getMaxUnlockPlaneId();

		// Counters are looked up by AdType ordinal. SpecialPlane has no g_ad_rewards entry.
		final int g_ad_rewards_1 = player.adStats.getAdPlayCount(CardAdManager.AdType.SpeedBuffVideo.ordinal());

		final int g_ad_rewards_2 = player.adStats.getAdPlayCount(CardAdManager.AdType.FreePlaneVideo.ordinal());

		final int g_ad_rewards_3 = player.adStats.getAdPlayCount(CardAdManager.AdType.FreeLimitVideo.ordinal());

		final int g_ad_rewards_4 = player.adStats.getAdPlayCount(CardAdManager.AdType.FreeParkVideo.ordinal());

		final int g_ad_rewards_5 = player.adStats.getAdPlayCount(CardAdManager.AdType.FreeUpgradePlaneVideo.ordinal());

		final int g_ad_rewards_6 = player.adStats.getAdPlayCount(CardAdManager.AdType.FreeGoldVideo.ordinal());

		final int g_ad_rewards_7 = player.adStats.getAdPlayCount(CardAdManager.AdType.DoubleLevelUpRewardVideo.ordinal());

		final int g_ad_rewards_8 = player.adStats.getAdPlayCount(CardAdManager.AdType.BuffBoxVideo.ordinal());

		final int g_ad_rewards_9 = player.adStats.getAdPlayCount(CardAdManager.AdType.BossResurrection.ordinal());

		final int g_ad_rewards_10 = player.adStats.getAdPlayCount(CardAdManager.AdType.BossDoubleReward.ordinal());

		params.put("g_level", g_level);
		params.put("g_game_time", g_game_time);
		params.put("g_levelup_time", g_levelup_time);

		params.put("g_ad_rewards_all", g_ad_rewards_all);
		params.put("g_merge_all", g_merge_all);
		params.put("g_maxlv", g_maxlv);
		params.put("g_ad_rewards_1", g_ad_rewards_1);
		params.put("g_ad_rewards_2", g_ad_rewards_2);
		params.put("g_ad_rewards_3", g_ad_rewards_3);
		params.put("g_ad_rewards_4", g_ad_rewards_4);
		params.put("g_ad_rewards_5", g_ad_rewards_5);
		params.put("g_ad_rewards_6", g_ad_rewards_6);
		params.put("g_ad_rewards_7", g_ad_rewards_7);
		params.put("g_ad_rewards_8", g_ad_rewards_8);
		params.put("g_ad_rewards_9", g_ad_rewards_9);
		params.put("g_ad_rewards_10", g_ad_rewards_10);

		// Sent under "g_level_up" whether or not the game is paused.
		gameContext.engine.setAdParams("g_level_up", params);
	}

	public void logGameStatsDefault() {
		logGameStats(false);
	}

	/**
	 * Public entry to the package-private logEventWithValues.
	 */
	public void logEventForward(String key, int eb_key1, int eb_key2) {
		logEventWithValues(key, eb_key1, eb_key2);
	}
}
