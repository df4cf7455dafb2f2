/*
 * Answers plane price and purchase questions from the JsonMeta plane config and the player's
 * unlock level, and charges gold or diamonds. A plane counts as unlocked when its id is at most
 * maxUnlockPlaneId. Each way of buying also needs the config's buy level to be within that
 * maximum. Gold prices grow with the player's buy count for the plane. buyPlaneByGold and
 * buyPlaneByDiamond only validate and charge, so placing the plane falls to the caller, and load
 * must run first.
 */
package com.snail.merge.space.data;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.JsonMeta.PlaneMeta;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.data.ParkingData.ParkDataEntry;

public class PlaneManager {
    private ParkingData   m_parkingData;
    private Player        m_player;
    private JsonMeta      m_jsonMeta;

    public PlaneManager(Player player) {
        m_player = player;
    }

    public void load() {
        m_parkingData = m_player.m_gameData.parkingData;
        m_jsonMeta = m_player.m_jsonMeta;
    }

    // 配置表
    public PlaneMeta getPlaneMeta(int planeId) {
        return m_jsonMeta.m_planeConfig.get(planeId);
    }

    /**
     * Price is goldPrice times goldPriceRatio to the power of buyCount. Example: 100 with ratio
     * 1.2 after two buys gives 144.
     */
    public BigInt getGoldPrice(int planeId) {
        PlaneMeta m = m_jsonMeta.m_planeConfig.get(planeId);
        int buyCount = m_player.getPlaneBuyCount(planeId);
        // 根据购买次数读取购买价格
        return m.goldPrice
                .mul(Math.pow(m.goldPriceRatio, buyCount));
    }

    /**
     * 80% of the current, buy-count-scaled gold price.
     */
    public BigInt getGoldRecyclingPrice(int planeId) {
        return getGoldPrice(planeId).mul(0.8f);
    }

    public int getDiamondPrice(int planeId) {
        return (m_jsonMeta.m_planeConfig.get(planeId).diamondPrice);
    }

    public boolean isPlaneUnlock(int planeId) {
        return planeId <= m_player.m_gameData.maxUnlockPlaneId;
    }

    /**
     * Needs the plane unlocked, a config entry, and a goldBuyLevel no higher than
     * maxUnlockPlaneId.
     */
    public boolean canBuyByGoldLevel(int planeId) {
        if (!isPlaneUnlock(planeId)) {
            return false;
        }
        PlaneMeta m = m_jsonMeta.m_planeConfig.get(planeId);
        if (m == null) {
            return false;
        }
        return m.goldBuyLevel <= m_player.m_gameData.maxUnlockPlaneId;
    }

    public boolean canBuyByDiamondLevel(int planeId) {
        if (!isPlaneUnlock(planeId)) {
            return false;
        }
        PlaneMeta planeMeta = m_jsonMeta.m_planeConfig.get(planeId);
        if (planeMeta == null) {
            return false;
        }
        return planeMeta.diamondBuyLevel <= m_player.m_gameData.maxUnlockPlaneId;
    }

    /**
     * Starts from plane 1 and scans ids 1 to maxUnlockPlaneId, switching to plane i when i is
     * gold-buyable and the current pick's price is largeThan i's. Ties keep the lower id, and
     * plane 1 is returned when nothing else qualifies.
     */
    public int getCheastPlaneId() {
        int targetPlane = 1;
        for (int i = 1; i <= m_player.m_gameData.maxUnlockPlaneId; ++i) {
            if (isPlaneUnlock(i)) {
                if (canBuyByGoldLevel(i) &&
                    getGoldPrice(targetPlane).largeThan(getGoldPrice(i))) {
                    targetPlane = i;
                }
            }
        }
        return targetPlane;
    }

    /**
     * Checks run in this order: unlock, buy level, gold. The first failure decides the code.
     */
    public ResultCode canBuyPlaneByGold(int planeId) {
        if (!isPlaneUnlock(planeId)) {
            return ResultCode.PlaneNotUnlock;
        }
        if (!canBuyByGoldLevel(planeId)) {
            return ResultCode.PlaneCannotBuyByGold;
        }
        if (!m_player.isGoldEnough(getGoldPrice(planeId))) {
            return ResultCode.GoldNotEnough;
        }

        return ResultCode.Ok;
    }

    /**
     * Charges the price computed now; raising the buy count is left to the ParkingManager caller.
     */
    public ResultCode buyPlaneByGold(int planeId) {
        ResultCode code = canBuyPlaneByGold(planeId);
        if (code.isOk()) {
            BigInt price = getGoldPrice(planeId);
            m_player.costGold(price, false);
        }
        return code;
    }

    private ResultCode canBuyPlaneByDiamond(int planeId) {
        if (!isPlaneUnlock(planeId)) {
            return ResultCode.PlaneNotUnlock;
        }
        if (!canBuyByDiamondLevel(planeId)) {
            return ResultCode.PlaneCannotBuyByDiamond;
        }
        if (!m_player.isDiamondEnough(getDiamondPrice(planeId))) {
            return ResultCode.DiamondNotEnough;
        }
        return ResultCode.Ok;
    }

    public ResultCode buyPlaneByDiamond(int planeId) {
        ResultCode code = canBuyPlaneByDiamond(planeId);
        if (code.isOk()) {
            int diamond = getDiamondPrice(planeId);
            m_player.costDiamond(diamond);
        }
        return code;
    }

    /**
     * Stores hp and battle position for a non-empty slot and marks the player dirty without
     * forcing a save. Missing or empty slots are ignored.
     */
    public void recordData(int parkId, Vector2 pos, float hp) {
        ParkDataEntry e = m_parkingData.getParkDataEntry(parkId);
        if (e == null || e.isEmpty()) {
            return;
        }
        e.setHp(hp);
        e.setBattlePos(pos);
        m_player.m_isDirty = true;
    }

    /**
     * Unlike recordData, this forces checkAndSave at once.
     */
    public void setBattlePos(int parkId, Vector2 pos) {
        ParkDataEntry e = m_parkingData.getParkDataEntry(parkId);
        if (e == null || e.isEmpty()) {
            return;
        }
        e.setBattlePos(pos);

        m_player.m_isDirty = true;
        m_player.checkAndSave();
    }

    /**
     * Each Guide method only dispatches its matching guide-end event.
     */
    public void GuideDragePlaneFightingEnd() {
        m_player.m_eventDispatcher.dispatch(GameEvent.guide_dragePlaneFighting_end);
    }

    public void GuideGoldRecyclingEnd() {
        m_player.m_eventDispatcher.dispatch(GameEvent.guide_goldRecycling_end);
    }

    public void GuideBuyPlaneEnd() {
        m_player.m_eventDispatcher.dispatch(GameEvent.guide_buyPlane_end);
    }

    public void GuideMergePlaneEnd() {
        m_player.m_eventDispatcher.dispatch(GameEvent.guide_mergePlane_end);
    }

    /**
     * True only for the highest unlocked plane id that can be bought with diamonds.
     */
    public boolean isFreePlaneAd(int planeId) {
        return planeId == getMaxDiamondPlaneId();
    }

    /** 所有钻石可购买飞机中最高等级.  */
    private int getMaxDiamondPlaneId() {
        // The scan is ascending, so the last qualifying id wins; -1 when no plane can be bought
        // with diamonds.
        int maxPlanId = -1;

        for (int i = 1; i <= m_player.m_gameData.maxUnlockPlaneId; ++i) {
            if (canBuyByDiamondLevel(i) && i > maxPlanId) {
                maxPlanId = i;
            }
        }
        return maxPlanId;
    }

    /** 是否有钻石可以购买的飞机 */
    public boolean hasDiamondPlane() {
        for (int i = 1; i <= m_player.m_gameData.maxUnlockPlaneId; ++i) {
            if (canBuyByDiamondLevel(i)) {
                return true;
            }
        }
        return false;
    }
}
