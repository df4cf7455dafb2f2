/*
 * Manages the park slots in the player's parking data: moving, swapping, merging, recalling,
 * buying, recycling and sending planes to fight. Moves, swaps, merges and recalls each run an
 * allow check that returns a ResultCode before any slot changes. ParkingData and JsonMeta come
 * from the Player in load, so load must run before any other method; the constructor only stores
 * the player. Buying hands price checks and payment to the player's PlaneManager, then writes the
 * plane id into the lowest empty open slot. Most changes mark the player dirty through setDirty
 * and force a save.
 */
package com.snail.merge.space.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.calrivio.BigInt;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.JsonMeta.PlaneMeta;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.data.ParkingData.ParkDataEntry;

import java.util.Comparator;

public class ParkingManager {
    private Player        m_player;
    /**
     * Parking data taken from the player's game data in load; PlaneManager's load reads the same
     * field.
     */
    public ParkingData    m_parkingData;
    private JsonMeta      m_jsonMeta;
    private Json          m_json;
    /**
     * Compared by identity: addListener skips a listener already present and removeListener drops
     * only the first match.
     */
    Array<ParkListener> m_listeners;

    public ParkingManager(Player player) {
        m_player = player;
        m_json = new Json();
        this.m_listeners = new Array<ParkListener>();
    }

    /**
     * Until this runs, m_parkingData and m_jsonMeta are null, so every park method would throw.
     */
    public void load() {
        m_parkingData = m_player.m_gameData.parkingData;
        m_jsonMeta = m_player.m_jsonMeta;
    }

    public void addListener(ParkListener listener) {
        for (ParkListener l : this.m_listeners) {
            if (l == listener) {
                return;
            }
        }
        this.m_listeners.add(listener);
    }

    public void removeListener(ParkListener listener) {
        for (int i = 0; i < this.m_listeners.size; ++i) {
            if (this.m_listeners.get(i) == listener) {
                this.m_listeners.removeIndex(i);
                break;
            }
        }
    }

    /**
     * Returns Ok only when the ids differ, both slots exist, the source is not fighting and the
     * target is empty. The checks run in that order, so the first one that fails decides the code.
     */
    public ResultCode allowMoveToEmptyPark(int fromId, int targetID) {
        if (fromId == targetID) {
            return ResultCode.InvalidIndex;
        }
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(fromId);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(targetID);
        if (fromData == null || targetData == null) {
            return ResultCode.InvalidIndex;
        }

        if (fromData.isFighting()) {
            return ResultCode.PlaneIsFighting;
        }
        if (!targetData.isEmpty()) {
            return ResultCode.TargetNotEmpty;
        }
        return ResultCode.Ok;
    }

    /**
     * Fields a method does not fill keep these defaults: buyPlaneByGold and buyPlaneByDiamond set
     * only code, so planeId and parkId stay -1 and price stays 0 even on success.
     */
    public static class BuyPlaneResult {
        public ResultCode code  = ResultCode.Invalid;
        public int        planeId = -1;
        public int        parkId = -1;
        public BigInt     price = new BigInt(0);
    }

    public static interface ParkListener {
        void onAddPlaneToPark (int planeId, int parkId) ;
    }

    public class MoveToEmptyResult {
        public ResultCode code;
        public int        planeId;
    }

    /**
     * The plane id is copied into the target, and the target is set standing, before the source is
     * emptied. Forces a save.
     */
    public MoveToEmptyResult moveToEmptyPark(int fromId, int targetID) {
        MoveToEmptyResult result = new MoveToEmptyResult();
        result.code = allowMoveToEmptyPark(fromId, targetID);
        if (result.code.isFailed()) {
            return result;
        }

        ParkDataEntry fromData = m_parkingData.getParkDataEntry(fromId);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(targetID);
        result.planeId = fromData.planeId;
        targetData.planeId = fromData.planeId;
        targetData.setAsStand();
        fromData.setEmpty();
        setDirty(true);
        return result;
    }

    /**
     * Rejects identical ids, missing slots, a fighting plane on either side, and two slots holding
     * the same plane id, which gives PlaneNeedDiff.
     */
    public ResultCode allowSwitchPark(int fromId, int targetID) {
        if (fromId == targetID) {
            return ResultCode.InvalidIndex;
        }
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(fromId);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(targetID);
        if (fromData == null || targetData == null) {
            return ResultCode.InvalidIndex;
        }
        if (fromData.isFighting() || targetData.isFighting()) {
            return ResultCode.PlaneIsFighting;
        }
        if (fromData.planeId == targetData.planeId) {
            return ResultCode.PlaneNeedDiff;
        }

        return ResultCode.Ok;
    }

    public class SwitchResult {
        public ResultCode code;
        public int        fromPlaneId;
        public int        toPlaneId;
    }

    /**
     * Swaps only the plane ids, so each slot keeps its own stand or fighting state. Example: slots
     * holding 4 and 7 end up holding 7 and 4, with fromPlaneId 4 and toPlaneId 7 in the result.
     */
    public SwitchResult switchPark(int fromId, int targetID) {
        SwitchResult result = new SwitchResult();
        result.code = allowSwitchPark(fromId, targetID);
        if (result.code.isFailed()) {
            return result;
        }
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(fromId);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(targetID);
        result.fromPlaneId = fromData.planeId;
        result.toPlaneId = targetData.planeId;
        int tmpid = targetData.planeId;
        targetData.planeId = fromData.planeId;
        fromData.planeId = tmpid;
        setDirty(true);
        return result;
    }

    /**
     * Sets a fighting slot back to standing and forces a save; for any other slot nothing changes
     * and the check's code is returned.
     */
    public ResultCode recallFightingPlane(int parkId) {
        ResultCode code = allowRecallBattlePlane(parkId);
        if (code.isFailed()) {
            return code;
        }
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(parkId);
        fromData.setAsStand();
        setDirty(true);
        return code;
    }

    /**
     * Ok only for an existing slot whose plane is fighting; a standing or empty slot gives Invalid
     * and a missing slot gives InvalidIndex.
     */
    private ResultCode allowRecallBattlePlane(int parkId) {
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(parkId);
        if (fromData == null) {
            return ResultCode.InvalidIndex;
        }
        if (fromData.isFighting()) {
            return ResultCode.Ok;
        }
        return ResultCode.Invalid;
    }

    /**
     * Gold and a free slot are checked before any payment, then PlaneManager.buyPlaneByGold
     * rechecks unlock, level and gold and charges. On success the slot is filled directly and the
     * buy count goes up, which feeds the next getGoldPrice. A save is forced, and no park event is
     * dispatched.
     */
    public BuyPlaneResult oneKeyBuyPlane() {
        int targetPlane = m_player.m_planeManager.getCheastPlaneId();
        BuyPlaneResult result = new BuyPlaneResult();
        result.price = m_player.m_planeManager.getGoldPrice(targetPlane);
        if (!m_player.isGoldEnough(result.price)) {
            result.code = ResultCode.GoldNotEnough;
            return result;
        }
        int emptyParkId = getEmptyParkId();
        if (emptyParkId == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        result.code = m_player.m_planeManager.buyPlaneByGold(targetPlane);
        if (result.code.isOk()) {
            ParkDataEntry e = m_parkingData.getParkDataEntry(emptyParkId);
            e.planeId = targetPlane;
            e.setAsStand();
            result.planeId = targetPlane;
            result.parkId = emptyParkId;
            m_player.addPlaneBuyCount(targetPlane);
            setDirty(true);
        }
        return result;
    }

    /**
     * The slot check runs before payment, so no gold is charged without room. addPlaneToPark then
     * takes that same lowest empty slot, dispatches the park event and forces a save.
     */
    public BuyPlaneResult buyPlaneByGold(int planeId) {
        BuyPlaneResult result = new BuyPlaneResult();
        if (this.getEmptyParkId() == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        result.code = m_player.m_planeManager.buyPlaneByGold(planeId);
        if (result.code.isOk()) {
            addPlaneToPark(planeId);
            m_player.addPlaneBuyCount(planeId);
        }
        return result;
    }

    /**
     * Diamond version of buyPlaneByGold, with the same order: slot check, then payment.
     */
    public BuyPlaneResult buyPlaneByDiamond(int id) {
        BuyPlaneResult result = new BuyPlaneResult();
        if (this.getEmptyParkId() == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        result.code = m_player.m_planeManager.buyPlaneByDiamond(id);
        if (result.code.isOk()) {
            addPlaneToPark(id);
            m_player.addPlaneBuyCount(id);
        }
        return result;
    }

    /**
     * Refuses once the number of fighting slots, counted over the whole park list, reaches
     * totalLimitCount. Otherwise it sets this slot fighting and forces a save.
     */
    public ResultCode moveToFight(int parkId) {
        if (getFightingPlaneCount() >= m_player.m_gameData.totalLimitCount) {
            return ResultCode.LackBattleCount;
        }
        ParkDataEntry e = m_parkingData.getParkDataEntry(parkId);
        e.setAsFighting();
        this.setDirty(true);
        return ResultCode.Ok;
    }

    /**
     * Scans only the open slots, 0 up to totalParkCount minus one, and returns the lowest empty
     * index or -1. Every placement method fills this slot.
     */
    public int getEmptyParkId() {
        for (int parkId = 0; parkId < getOpenParkCount(); ++parkId) {
            ParkDataEntry parkData = m_parkingData.getParkDataEntry(parkId);
            if (parkData.isEmpty()) {
                return parkId;
            }
        }
        return -1;
    }

    /**
     * Counts over the same open range that getEmptyParkId scans.
     */
    public int getEmptyParkCount() {
        int result = 0;
        for (int parkId = 0; parkId < getOpenParkCount(); ++parkId) {
            ParkDataEntry e = m_parkingData.getParkDataEntry(parkId);
            if (e.isEmpty()) {
                ++result;
            }
        }
        return result;
    }

    public boolean hasEmptyPark() {
        return getEmptyParkId() != -1;
    }

    /**
     * 飞机合并是否允许.
     */
    public ResultCode allowMerge(int from, int target) {
        // Only the source's fighting state is checked, so a fighting target can absorb a standing
        // plane. Different ids give PlaneNeedDiff, and an id at or above the plane config size
        // gives IsBestPlane.
        if (from == target) {
            return ResultCode.InvalidIndex;
        }
        ParkDataEntry fromData = m_parkingData.getParkDataEntry(from);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(target);
        if (fromData == null || targetData == null) {
            return ResultCode.InvalidIndex;
        }

        if (fromData.isFighting()) {
            return ResultCode.PlaneIsFighting;
        }
        if (fromData.planeId != targetData.planeId) {
            return ResultCode.PlaneNeedDiff;
        }
        if (targetData.planeId >= m_jsonMeta.m_planeConfig.size) {
            return ResultCode.IsBestPlane;
        }
        return ResultCode.Ok;
    }

    public class MergeResult {
        public ResultCode code;
        public int        planeId;
        public boolean    isNewUnlockPlaneID;
        public boolean    targetNeedStop;
    }

    /**
     * Empties the source and raises the target's plane id by one. Example: two plane-3 slots
     * merge; if maxUnlockPlaneId was 3, the player's maximum becomes 4 and isNewUnlockPlaneID is
     * true. targetNeedStop reports whether the upgraded target is fighting. Forces a save.
     */
    public MergeResult mergePlane(int from, int target) {
        MergeResult result = new MergeResult();
        result.code = allowMerge(from, target);
        if (result.code.isFailed()) {
            return result;
        }

        ParkDataEntry fromData = m_parkingData.getParkDataEntry(from);
        ParkDataEntry targetData = m_parkingData.getParkDataEntry(target);
        fromData.setEmpty();
        targetData.planeId++;
        result.targetNeedStop = targetData.isFighting();
        result.planeId = targetData.planeId;
        if (targetData.planeId > m_player.m_gameData.maxUnlockPlaneId) {
            m_player.setMaxUnlockPlaneID(targetData.planeId);
            result.isNewUnlockPlaneID = true;
        }

        setDirty(true);
        return result;
    }

    /**
     * Reads the recycling price, 80% of the current gold price, while the plane id is still in the
     * slot, credits it, then empties the slot.
     */
    public ResultCode RecyclingPlane(int parkId) {
        ParkDataEntry disData = m_parkingData.getParkDataEntry(parkId);
        BigInt price =
                m_player.m_planeManager.getGoldRecyclingPrice(disData.planeId);
        m_player.addGold(price, true);
        disData.setEmpty();
        return ResultCode.Ok;
    }

    /**
     * Puts the plane in the lowest empty open slot, forces a save and dispatches
     * parkLayer_addPlaneToPark with the slot, then the plane id. If all open slots are full it
     * returns LackEmptyPark and changes nothing.
     */
    public AddPlaneToParkResult addPlaneToPark(int planeId) {
        AddPlaneToParkResult result = new AddPlaneToParkResult();
        int emptyParkId = getEmptyParkId();
        if (emptyParkId == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        ParkDataEntry e = m_parkingData.getParkDataEntry(emptyParkId);
        e.planeId = planeId;
        e.setAsStand();
        result.planeId = planeId;
        result.parkId = emptyParkId;
        result.code = ResultCode.Ok;
        setDirty(true);

        m_player.m_eventDispatcher.dispatch(GameEvent.parkLayer_addPlaneToPark, emptyParkId, planeId);
        return result;
    }

    public class AddPlaneToParkResult {
        public ResultCode code;
        public int        parkId;
        int        planeId;
    }

    /**
     * Places the plane the same way as addPlaneToPark but dispatches no park event.
     */
    public AddPlaneToParkResult rewardFreePlane(int planeId) {
        AddPlaneToParkResult result = new AddPlaneToParkResult();
        int emptyParkId = getEmptyParkId();
        if (emptyParkId == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        ParkDataEntry e = m_parkingData.getParkDataEntry(emptyParkId);
        e.planeId = planeId;
        e.setAsStand();
        result.planeId = planeId;
        result.parkId = emptyParkId;
        result.code = ResultCode.Ok;
        setDirty(true);

        return result;
    }

    // 新手专用添加飞机，仅在玩家飞机不超过一架时使用
    public AddPlaneToParkResult GuideAddPlaneToPark() {
        // Returns null rather than a result when more than one plane is parked, so callers must
        // check for null. With zero or one plane it places the cheapest gold-buyable plane without
        // payment and dispatches the park event.
        if (getTotalPlaneCount() > 1) {
            return null;
        }
        int targetPlane = m_player.m_planeManager.getCheastPlaneId();
        AddPlaneToParkResult result = new AddPlaneToParkResult();
        int emptyParkId = getEmptyParkId();
        if (emptyParkId == -1) {
            result.code = ResultCode.LackEmptyPark;
            return result;
        }
        ParkDataEntry e = m_parkingData.getParkDataEntry(emptyParkId);
        e.planeId = targetPlane;
        e.setAsStand();
        result.planeId = targetPlane;
        result.parkId = emptyParkId;
        result.code = ResultCode.Ok;
        setDirty(true);
        m_player.m_eventDispatcher.dispatch(GameEvent.parkLayer_addPlaneToPark, emptyParkId, targetPlane);
        return result;
    }

    public void setDirty() {
        setDirty(false);
    }
    /**
     * Always marks the player dirty; only true calls checkAndSave at once, and the no-argument
     * overload leaves the save for later.
     */
    public void setDirty(boolean isForceSave) {
        m_player.m_isDirty = true;
        if (isForceSave) {
            m_player.checkAndSave();
        }
    }

    /**
     * Counts over the whole park list, not only the open slots.
     */
    public int getFightingPlaneCount() {
        int result = 0;
        for (int parkId = 0; parkId < m_parkingData.parkList.size; ++parkId) {
            ParkDataEntry e = m_parkingData.getParkDataEntry(parkId);
            if (e.isFighting()) {
                ++result;
            }
        }
        return result;
    }

    public int getOpenParkCount() {
        return m_player.m_gameData.totalParkCount;
    }

    /**
     * Looks up the stage config by the current level; true when that stage's parkCount is nonzero.
     */
    public boolean hasNewPark() {
        return m_player.m_jsonMeta.m_stageConfig
            .get(m_player.m_gameData.level).parkCount != 0;
    }

    /**
     * True when the open count is equal to or above ParkingData.PARK_COUNT.
     */
    public boolean isParkAllUnlocked() {
        return m_player.m_gameData.totalParkCount >= ParkingData.PARK_COUNT;
    }

    public boolean isLimitAllUnlocked() {
        return m_player.m_gameData.totalLimitCount >= 7;
    }

    /**
     * Counts non-empty slots, over the whole list, that hold exactly this plane id.
     */
    public int getOwnPlaneCount(int planeId) {
        int result = 0;
        for (int parkId = 0; parkId < m_parkingData.parkList.size; ++parkId) {
            ParkDataEntry e = m_parkingData.parkList.get(parkId);
            if (!e.isEmpty() && e.planeId == planeId) {
                ++result;
            }
        }
        return result;
    }

    public int getTotalPlaneCount() {
        int result = 0;
        for (int parkId = 0; parkId < m_parkingData.parkList.size; ++parkId) {
            if (!m_parkingData.parkList.get(parkId).isEmpty()) {
                ++result;
            }
        }
        return result;
    }

    /**
     * Picks the non-empty standing slot with the highest plane id. The strict comparison keeps the
     * lowest park id on a tie, and -1 means no plane is standing.
     */
    public int getMaxStopPlaneParkId() {
        int Id = -1;
        int maxLevel = -1;
        for (int parkId = 0; parkId < m_parkingData.parkList.size; ++parkId) {
            ParkDataEntry e = m_parkingData.parkList.get(parkId);
            if (e.isEmpty() || !e.isStand()) {
                continue;
            }
            if (e.planeId > maxLevel) {
                maxLevel = e.planeId;
                Id = parkId;
            }
        }
        return Id;
    }

    /**
     * 判断荣誉战场已满，不能再上阵.
     */
    public boolean isLimitFull() {
        // True only when the fighting count exactly equals totalLimitCount.
        return getFightingPlaneCount() == m_player.m_gameData.totalLimitCount;
    }

    /**
     * Sums the attack of at most seven plane ids, the highest among standing and fighting slots.
     * Ids with no config entry are skipped and do not count toward the seven. Example: ids 5, 3, 5
     * sort to 5, 5, 3 and give twice plane 5's attack plus plane 3's.
     */
    public BigInt getStopPlaneTotalAttack () {

        Array<Integer> arr = new Array<Integer>(Integer.class);

        for (int i = 0; i < m_parkingData.parkList.size; ++i) {
            ParkDataEntry parkData = m_parkingData.getParkDataEntry(i);

            if (parkData.isStand() || parkData.isFighting()) {
                arr.add(parkData.planeId);
            }
        }

        // Descending order puts the highest ids first, so the seven-plane cap below keeps the
        // strongest.
        arr.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                if (o1 > o2) {
                    return -1;
                } else if (o1 < o2) {
                    return 1;
                }
                return 0;
            }
        });

        int count = 0;
        BigInt result = new BigInt(0);
        for (int i = 0; i < arr.size; ++i) {
            if (count >= 7) {
                break;
            }
            int planeId = arr.items[i];
            PlaneMeta planeMeta = m_jsonMeta.m_planeConfig.get(planeId);
            if (planeMeta != null) {
                result = result.add(planeMeta.attack);
                count++;
            }
        }
        util.logDebug("停机坪上前7高级战机的总攻击力 = ", result);
        return result;
    }

    /**
     * Scales the summed attack by the constant rewardRatio.
     */
    public BigInt getStopPlanePerSecondGold() {
        float rewardRatio = m_player.m_jsonMeta.m_constantConfig.rewardRatio;
        return getStopPlaneTotalAttack().mul(rewardRatio);
    }

    /**
     * Always returns zero.
     */
    public BigInt getFightPlanePerSecondGold() {
        return new BigInt(0);
    }
}
