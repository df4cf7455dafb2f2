/*
 * Keeps the ad bookkeeping that Player saves: plays per video point, per-point cooldowns, the two
 * daily free-use counters, the spacing between self-opening offers and the time of the last card
 * ad. Player.load must call load after the game data exists; until then every method fails on a
 * null record. Changes are made in place on the record held by Player.m_gameData and mostly mark
 * Player dirty, so its periodic save writes them. Player.onSecondTick drives the countdowns once
 * per whole second, and the allow methods read them together with ValueConfig switches.
 */
package com.snail.merge.space.data;

import com.snail.merge.space.GameEvent;
import com.snail.merge.space.Player;
import com.snail.merge.space.TagHelper.VideoPointType;
import com.snail.merge.space.ValueConfig;

/**
 * Bookkeeping of the ads: plays per video point, cooldowns, daily free uses, the spacing between
 * ad offers that open by themselves, and the time of the last card ad. Its state is saved with
 * the game data.
 */
public class AdDataManager {
    private Player m_player;
    private AdData m_data;

    public AdDataManager(Player player) {
        m_player = player;
    }

    /**
     * Keeps a reference rather than a copy, so a new game or a loaded save is shared with Player
     * and saved with it.
     */
    public void load() {
        m_data = m_player.m_gameData.adData;
    }

    public int getAdPlayCount(int pointId) {
        // pointId is a VideoPointType ordinal; any value outside 0..count-1 throws.
        return m_data.playCounts[pointId];
    }

    public void addTotalVideoFinishCount(int count) {
        m_data.totalVideoFinishCount += count;
        m_player.m_isDirty = true;
    }

    public int getTotalVideoFinishCount() {
        return m_data.totalVideoFinishCount;
    }

    /**
     * Epoch seconds of the last card ad shown.
     */
    public long getCardShowTime() {
        return m_data.cardShowTime;
    }

    public void openCardAd() {
        // Whole epoch seconds: 2500 ms becomes 2 s, the unit compared against
        // totalControl.allNativeSplitTime.
        m_data.cardShowTime = System.currentTimeMillis() / 1000;
        m_player.m_isDirty = true;
    }

    /**
     * A finished rewarded video: counts the play and starts the point's cooldown.
     */
    public void onVideoFinish(int pointId) {
        m_data.playCounts[pointId]++;
        // Maps the ordinal back to its type, so pointId must be a valid ordinal or this throws.
        resetAdsCd(VideoPointType.values()[pointId]);
    }

    public void resetAdsCd(VideoPointType type) {
        // The cooldown comes from the point's ValueConfig entry: freePlane gives 300, so the offer
        // stays closed for 300 second ticks.
        m_data.cds[type.ordinal()] = getConfig(type).cdTime;
        m_player.m_isDirty = true;
    }

    public boolean allowShowFreeGoldAd() {
        // The free-gold offer checks the daily uses and the shared spacing but no cooldown.
        return m_player.m_mainStage.m_valueConfig.freeGold.isEnabled() && m_data.leftFreeGoldTime > 0
                && m_data.popSplitTime <= 0;
    }

    public boolean allowShowFreeParkAd() {
        return m_player.m_mainStage.m_valueConfig.freePark.isEnabled()
                && m_data.cds[VideoPointType.FreeParkVideo.ordinal()] <= 0 && m_data.popSplitTime <= 0;
    }

    public boolean allowShowFreeLimitAd() {
        return m_player.m_mainStage.m_valueConfig.freeLimit.isEnabled()
                && m_data.cds[VideoPointType.FreeLimitVideo.ordinal()] <= 0 && m_data.popSplitTime <= 0;
    }

    /**
     * Not before guide link 3, whose one-key purchase this offer would replace.
     */
    public boolean allowShowFreeUpgradePlaneAd() {
        return m_player.m_mainStage.m_valueConfig.freeUpgradePlane.isEnabled() && m_player.m_guideManger.hadFinishLinkId(3)
                && m_data.cds[VideoPointType.FreeUpgradePlaneVideo.ordinal()] <= 0 && m_data.popSplitTime <= 0;
    }

    public boolean allowShowFreePlaneAd() {
        // The free-plane offer ignores the shared pop spacing; only its own cooldown and daily
        // uses gate it.
        return m_player.m_mainStage.m_valueConfig.freePlane.isEnabled() && m_data.leftFreePlaneTime > 0
                && m_data.cds[VideoPointType.FreePlaneVideo.ordinal()] <= 0;
    }

    public int getLeftFreeGoldTime() {
        return m_data.leftFreeGoldTime;
    }

    public void costFreeGoldTime() {
        // Never goes below zero, yet still marks the state dirty when nothing changed.
        if (m_data.leftFreeGoldTime > 0) {
            m_data.leftFreeGoldTime--;
        }
        m_player.m_isDirty = true;
    }

    public void costFreePlaneTime() {
        if (m_data.leftFreePlaneTime > 0) {
            m_data.leftFreePlaneTime--;
        }
        m_player.m_isDirty = true;
    }

    public void resetFreeGoldTime() {
        m_data.leftFreeGoldTime = m_player.m_jsonMeta.m_constantConfig.freeGoldDailyTime;
        m_player.m_isDirty = true;
    }

    public void resetFreePlaneTime() {
        m_data.leftFreePlaneTime = m_player.m_jsonMeta.m_constantConfig.freePlaneDailyTime;
        m_player.m_isDirty = true;
        // Unlike the gold reset, this one tells listeners, since the free-plane button shows the
        // remaining uses.
        m_player.m_eventDispatcher.dispatch(GameEvent.adsCd_changed_freePlane);
    }

    public void resetLeftPopSplitTime() {
        // Default 30 seconds from ValueConfig, during which the four offers that check
        // popSplitTime stay closed.
        m_data.popSplitTime = m_player.m_mainStage.m_valueConfig.totalControl.popSplitTime;
    }

    public void resetAllCd_Test() {
        // Play counts and daily uses are left as they are; only timers are cleared.
        for (int i = 0; i < m_data.cds.length; i++) {
            m_data.cds[i] = 0;
        }
        m_data.popSplitTime = 0;
        m_data.cardShowTime = 0;
        m_player.m_eventDispatcher.dispatch(GameEvent.adsCd_changed_freePlane);
    }

    /**
     * Counts the cooldowns down by one second; the end of the free-plane cooldown is announced.
     */
    public void onSecondTick() {
        for (int i = 0; i < m_data.cds.length; i++) {
            if (m_data.cds[i] > 0) {
                m_data.cds[i]--;
                // With a 300-second cooldown, the event fires on the tick that takes it from 1 to
                // 0, exactly once.
                if (m_data.cds[i] == 0 && i == VideoPointType.FreePlaneVideo.ordinal()) {
                    m_player.m_eventDispatcher.dispatch(GameEvent.adsCd_changed_freePlane);
                }
            }
        }
        if (m_data.popSplitTime > 0) {
            m_data.popSplitTime--;
        }
    }

    private ValueConfig.BaseAdConfig getConfig(VideoPointType type) {
        ValueConfig config = m_player.m_mainStage.m_valueConfig;
        switch (type) {
            case SpeedBuffVideo:
                return config.speedBuff;
            case FreePlaneVideo:
                return config.freePlane;
            case FreeLimitVideo:
                return config.freeLimit;
            case FreeParkVideo:
                return config.freePark;
            case FreeUpgradePlaneVideo:
                return config.freeUpgradePlane;
            case FreeGoldVideo:
                return config.freeGold;
            case DoubleLevelUpRewardVideo:
                return config.doubleLevelReward;
            case UnlockNewPlaneNative:
                return config.unlockNewPlane;
            case PlayerLevelUpNative:
                return config.levelUp;
            default:
                // Every type not listed above, including BackMainScene, uses the backMainScene
                // entry.
                return config.backMainScene;
        }
    }

    /**
     * Saved ad state; arrays are indexed by VideoPointType ordinal.
     */
    public static class AdData {
        /**
         * Sized by the enum at construction, so adding a VideoPointType grows new records by one
         * slot.
         */
        public int[] playCounts = new int[VideoPointType.values().length];
        public int[] cds = new int[VideoPointType.values().length];
        public int totalVideoFinishCount;
        public long cardShowTime;
        public int leftFreeGoldTime;
        public int leftFreePlaneTime;
        public int popSplitTime;
    }
}
