package com.snail.merge.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.BigInt;
import com.calrivio.Timer;
import com.calrivio.util;
import com.snail.merge.space.data.AdDataManager;
import com.snail.merge.space.data.DateManager;
import com.snail.merge.space.data.MonsterData;
import com.snail.merge.space.data.MonsterManager;
import com.snail.merge.space.data.ParkingData;
import com.snail.merge.space.data.ParkingManager;
import com.snail.merge.space.data.PlaneManager;
import com.snail.merge.space.data.SetManager;
import com.snail.merge.space.data.ShopManager;
import com.snail.merge.space.game.GuideManager;
import com.snail.merge.space.ui.RewardDialog;

/**
 * The player's state: money, level, planes, speed buff, guide, ads and purchases. It owns the
 * managers that change it, the event dispatcher the screens listen to, and the save in libGDX
 * Preferences. MainStage builds it, loads it and updates it every frame.
 */
public class Player {
    private static final String TAG = "Player";
    private static final String SAVE_NAME = "PlayerData";
    private static final String SAVE_KEY = "gameData";
    // Seconds between saves of a dirty state while playing.
    private static final int SAVE_INTERVAL = 10;
    // Offline gold counts only after this many seconds away, and at most the cap.
    private static final int OFFLINE_MIN_TIME = 60;
    private static final int OFFLINE_MAX_TIME = 2 * 3600;
    private static final int MAX_LIMIT_COUNT = 7;
    private static final int MAX_PARK_COUNT = 15;

    public MainStage m_mainStage;
    public JsonMeta m_jsonMeta;
    public EventDispatcher m_eventDispatcher = new EventDispatcher();
    public Timer m_timer = new Timer();
    public GameData m_gameData;
    public boolean m_isDirty;
    public boolean m_isShowingLevelUpDialog;
    public boolean m_isShopOpen;

    public ParkingManager m_parkingManager;
    public PlaneManager m_planeManager;
    public MonsterManager m_monsterManger;
    public GuideManager m_guideManger;
    public SetManager m_setManger;
    public ShopManager m_shopManager;
    public AdDataManager m_adDataManager;
    public DateManager m_dateManager;

    private Preferences m_prefs;
    private Json m_json;
    private float m_secondTime;
    private int m_saveCountdown = SAVE_INTERVAL;
    private long m_curTime;
    private BigInt m_offlineRevenue;

    public Player(MainStage stage) {
        m_mainStage = stage;
        m_jsonMeta = (JsonMeta) stage.m_metadata;
        m_prefs = Gdx.app.getPreferences(SAVE_NAME);

        m_json = new Json();
        m_json.setIgnoreUnknownFields(true);
        m_json.setSerializer(BigInt.class, new Json.Serializer<BigInt>() {
            @Override
            public void write(Json json, BigInt object, Class knownType) {
                json.writeValue(object.toString());
            }

            @Override
            public BigInt read(Json json, JsonValue jsonData, Class type) {
                return new BigInt(jsonData.asString());
            }
        });

        // MonsterManager reads the stage size in its constructor.
        m_parkingManager = new ParkingManager(this);
        m_planeManager = new PlaneManager(this);
        m_monsterManger = new MonsterManager(this);
        m_guideManger = new GuideManager(this);
        m_setManger = new SetManager(this);
        m_shopManager = new ShopManager(this);
        m_adDataManager = new AdDataManager(this);
        m_dateManager = new DateManager(this);
    }

    /**
     * Reads the save (or starts a new game), then loads the managers in the order they need:
     * PlaneManager before GuideManager, DateManager last.
     */
    public void load() {
        String text = m_prefs.getString(SAVE_KEY, null);
        if (text == null) {
            m_gameData = newGameData();
        } else {
            m_gameData = m_json.fromJson(GameData.class, decryptString(text));
        }
        m_gameData.enterGameCount++;

        m_parkingManager.load();
        m_planeManager.load();
        m_monsterManger.load();
        m_setManger.load();
        m_shopManager.load();
        m_adDataManager.load();
        m_guideManger.load();
        countLimitAndPark();

        m_dateManager.load();
        m_dateManager.sendGetTimeRequest();

        save();
    }

    private GameData newGameData() {
        JsonMeta.ConstantMeta constant = m_jsonMeta.m_constantConfig;
        GameData data = new GameData();
        data.gold = new BigInt(constant.defaultGold);
        data.diamond = constant.defaultDiamond;
        data.adData.leftFreeGoldTime = constant.freeGoldDailyTime;
        data.adData.leftFreePlaneTime = constant.freePlaneDailyTime;
        return data;
    }

    public void save() {
        m_prefs.putString(SAVE_KEY, encryptString(m_json.toJson(m_gameData)));
        m_prefs.flush();
        m_dateManager.save();
        m_isDirty = false;
    }

    public void checkAndSave() {
        if (m_isDirty) {
            save();
        }
    }

    public void dispose() {
        save();
    }

    public void update(float dt) {
        m_timer.update(dt);
        m_eventDispatcher.flush(dt);

        m_secondTime += dt;
        while (m_secondTime >= 1) {
            m_secondTime -= 1;
            onSecondTick();
        }
    }

    private void onSecondTick() {
        m_dateManager.onSecondTick();

        SpeedSystemData speed = m_gameData.speedSystemData;
        if (speed.duration > 0) {
            speed.duration--;
            m_isDirty = true;
            m_eventDispatcher.dispatch(GameEvent.speedBuff_duration_update);
            // The boost is over: the multiple falls back to 1 and the energy ring empties.
            if (speed.duration == 0) {
                speed.energy = 0;
                m_eventDispatcher.dispatch(GameEvent.player_speedSystem_changed);
            }
        }

        GuideData guide = m_gameData.guideData;
        if (guide.freeLimitCd > 0) guide.freeLimitCd--;
        if (guide.freeParkCd > 0) guide.freeParkCd--;
        if (guide.publicCd > 0) guide.publicCd--;

        m_adDataManager.onSecondTick();

        m_saveCountdown--;
        if (m_saveCountdown <= 0) {
            m_saveCountdown = SAVE_INTERVAL;
            checkAndSave();
        }
    }

    public void onEnterBackground() {
        save();
        m_dateManager.onEnterBackground();
    }

    public void onEnterForeground() {
        m_dateManager.onEnterForeground();
    }

    // ---- money ----

    public boolean isGoldEnough(BigInt gold) {
        return !gold.largeThan(m_gameData.gold);
    }

    public void addGold(BigInt gold) {
        addGold(gold, false);
    }

    public void addGold(BigInt gold, boolean notify) {
        m_gameData.gold = m_gameData.gold.add(gold);
        m_isDirty = true;
        if (notify) {
            m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
        }
    }

    public boolean costGold(BigInt gold, boolean notify) {
        if (!isGoldEnough(gold)) {
            return false;
        }
        m_gameData.gold = m_gameData.gold.sub(gold);
        m_isDirty = true;
        if (notify) {
            m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
        }
        return true;
    }

    public boolean isDiamondEnough(int diamond) {
        return m_gameData.diamond >= diamond;
    }

    public void addDiamond(int diamond) {
        m_gameData.diamond += diamond;
        m_isDirty = true;
    }

    /**
     * Spends nothing when short. No caller sends the change event, so this does.
     */
    public boolean costDiamond(int diamond) {
        if (!isDiamondEnough(diamond)) {
            return false;
        }
        m_gameData.diamond -= diamond;
        m_isDirty = true;
        checkAndSave();
        m_eventDispatcher.dispatch(GameEvent.player_diamond_changed);
        return true;
    }

    // ---- level and experience ----

    public int getLevel() {
        return m_gameData.level;
    }

    public void obtainExp(float exp) {
        m_gameData.exp += exp;
        m_isDirty = true;
        m_eventDispatcher.dispatch(GameEvent.player_exp_changed);
        if (m_gameData.exp >= m_jsonMeta.m_stageConfig.get(m_gameData.level).levelExp
                && m_jsonMeta.m_stageConfig.get(m_gameData.level + 1) != null) {
            levelUp();
        }
    }

    /**
     * Up exactly one stage, none past the last. The level-up dialog opens on
     * player_level_changed and holds the next wave until it closes.
     */
    public void levelUp() {
        if (m_jsonMeta.m_stageConfig.get(m_gameData.level + 1) == null) {
            return;
        }
        m_gameData.level++;
        m_gameData.exp = 0;
        // The event sends the time since the last level-up, so it is logged before lvUpTime moves on.
        m_mainStage.m_tagHelper.m_logEventHelper.logLevelUpBaseEvent(false);
        m_gameData.lvUpTime = m_dateManager.getTotalPlayTime();
        m_isShowingLevelUpDialog = true;
        checkLimitCount();
        checkParkCount();
        save();
        m_eventDispatcher.dispatch(GameEvent.player_level_changed);
        m_eventDispatcher.dispatch(GameEvent.player_exp_changed);
    }

    /**
     * Gold for reaching the current level: lvRewardBasic grown by lvRewardRatio per level, or
     * lvRewardValue seconds of the parked planes' income when that is more.
     */
    public BigInt getGoldByUpgradeReward() {
        JsonMeta.ConstantMeta constant = m_jsonMeta.m_constantConfig;
        BigInt byLevel = new BigInt((long) constant.lvRewardBasic)
                .mul(Math.pow(constant.lvRewardRatio, m_gameData.level - 1));
        BigInt byIncome = m_parkingManager.getStopPlanePerSecondGold().mul(constant.lvRewardValue);
        return byIncome.largeThan(byLevel) ? byIncome : byLevel;
    }

    public int getDiamondByUpgradeReward() {
        return m_jsonMeta.m_stageConfig.get(m_gameData.level).diamondReward;
    }

    /**
     * Grants the level's reward once; the drop effect sends the change events.
     */
    public void obtainLevelUpReward(int level) {
        if (m_gameData.rewardLevel >= level) {
            return;
        }
        addGold(getGoldByUpgradeReward());
        addDiamond(getDiamondByUpgradeReward());
        m_gameData.rewardLevel = level;
        save();
    }

    /**
     * The doubled reward was granted by its dialog; only marks this level's reward as taken.
     */
    public void setMaxLevelReward() {
        m_gameData.rewardLevel = m_gameData.level;
        save();
    }

    // ---- battle slots and parks ----

    public void rewardLimitCount() {
        m_gameData.rewardLimitCount++;
        countLimitAndPark();
        save();
    }

    public void rewardParkCount() {
        m_gameData.rewardParkCount++;
        countLimitAndPark();
        save();
    }

    public void checkLimitCount() {
        countLimitAndPark();
        m_isDirty = true;
        m_eventDispatcher.dispatch(GameEvent.player_limitCount_changed);
    }

    public void checkParkCount() {
        countLimitAndPark();
        m_isDirty = true;
        m_eventDispatcher.dispatch(GameEvent.player_parkCount_changed);
    }

    /**
     * Each stage reached adds its limitCount and parkCount; rewards add on top, up to 7 and 15.
     */
    private void countLimitAndPark() {
        int limit = m_gameData.rewardLimitCount;
        int park = m_gameData.rewardParkCount;
        for (int level = 1; level <= m_gameData.level; level++) {
            JsonMeta.StageMeta stage = m_jsonMeta.m_stageConfig.get(level);
            if (stage != null) {
                limit += stage.limitCount;
                park += stage.parkCount;
            }
        }
        m_gameData.totalLimitCount = Math.min(MAX_LIMIT_COUNT, limit);
        m_gameData.totalParkCount = Math.min(MAX_PARK_COUNT, park);
    }

    // ---- planes ----

    public int getPlaneBuyCount(int planeId) {
        IntArray counts = m_gameData.planeBuyCounts;
        return planeId < counts.size ? counts.get(planeId) : 0;
    }

    public void addPlaneBuyCount(int planeId) {
        IntArray counts = m_gameData.planeBuyCounts;
        while (counts.size <= planeId) {
            counts.add(0);
        }
        counts.incr(planeId, 1);
        m_isDirty = true;
    }

    public void addMergeCount(int count) {
        m_gameData.mergeCount += count;
        m_isDirty = true;
    }

    /**
     * Plane ids run 1..N, so the highest unlocked id stays within the table.
     */
    public void setMaxUnlockPlaneID(int planeId) {
        m_gameData.maxUnlockPlaneId = Math.min(planeId, m_jsonMeta.m_planeConfig.size);
        save();
        m_eventDispatcher.dispatch(GameEvent.unlock_new_plane);
    }

    // ---- speed buff ----

    /**
     * 1 without a buff; while it runs, 2, 3 or 5 as the energy ring fills.
     */
    public int getSpeedMultiple() {
        SpeedSystemData speed = m_gameData.speedSystemData;
        if (speed.duration <= 0) {
            return 1;
        }
        if (speed.energy >= 7) {
            return 5;
        }
        if (speed.energy >= 4) {
            return 3;
        }
        return 2;
    }

    /**
     * One buff bought with diamonds: adds its time and fills one step of energy.
     */
    public void rewardSpeedBuff() {
        rewardSpeedBuff(false);
    }

    /**
     * One buff: adds its time, fills one step of energy, and, from a video, counts toward the next
     * video level.
     */
    public void rewardSpeedBuff(boolean fromVideo) {
        SpeedSystemData speed = m_gameData.speedSystemData;
        speed.duration += getAddBuffDuration();
        speed.buffCount++;
        if (speed.energy < SpeedSystemData.MAX_ENERGY) {
            speed.energy++;
        }
        if (fromVideo && speed.videoLevel < m_jsonMeta.m_SpeedVideoConfig.size) {
            speed.videoExp++;
            if (speed.videoExp >= m_jsonMeta.m_SpeedVideoConfig.get(speed.videoLevel).exp) {
                speed.videoLevel++;
                speed.videoExp = 0;
            }
        }
        save();
        m_eventDispatcher.dispatch(GameEvent.player_speedSystem_changed);
    }

    public int getAddBuffDuration() {
        return m_jsonMeta.m_constantConfig.speed_buff_duration
                + m_jsonMeta.m_SpeedVideoConfig.get(m_gameData.speedSystemData.videoLevel).time;
    }

    public void setSpeedGuide() {
        m_gameData.guideData.speed = true;
        save();
    }

    // ---- offline, time, day ----

    /**
     * The offline gold found at the last time sync, handed out once.
     */
    public BigInt getOfflineRevenue() {
        BigInt revenue = m_offlineRevenue;
        m_offlineRevenue = null;
        return revenue;
    }

    /**
     * Epoch seconds from DateManager, or 0 while unknown. When the time becomes known,
     * DateManager has just measured the time away: the parked planes earn their income for it.
     */
    public void setCurrentTime(long time) {
        if (m_curTime == 0 && time != 0) {
            int offlineTime = m_dateManager.getOfflineTime();
            if (offlineTime >= OFFLINE_MIN_TIME) {
                offlineTime = Math.min(offlineTime, OFFLINE_MAX_TIME);
                BigInt revenue = m_parkingManager.getStopPlanePerSecondGold().mul(offlineTime);
                util.logDebug(TAG, "offline", offlineTime, revenue);
                if (revenue.largeThan(0)) {
                    m_offlineRevenue = revenue;
                    m_eventDispatcher.dispatch(GameEvent.offline_Reward_valid);
                }
            }
        }
        m_curTime = time;
    }

    public void onNewDay() {
        m_adDataManager.resetFreeGoldTime();
        m_adDataManager.resetFreePlaneTime();
        save();
    }

    // The save is stored as plain text; decryptString must pass plain input through.
    public String encryptString(String text) {
        return text;
    }

    public String decryptString(String text) {
        return text;
    }

    // ---- guide cooldowns ----

    public void resetFreeLimitCd() {
        m_gameData.guideData.freeLimitCd = m_jsonMeta.m_constantConfig.guide_limit_cd;
    }

    public void resetFreeParkCd() {
        m_gameData.guideData.freeParkCd = m_jsonMeta.m_constantConfig.guide_park_cd;
    }

    public void resetGuidePublicCd() {
        m_gameData.guideData.publicCd = m_jsonMeta.m_constantConfig.guide_ad_cd;
    }

    // ---- ads, purchases, rating ----

    /**
     * pointId is a TagHelper.VideoPointType ordinal. A finished video is counted, starts its
     * cooldown, grants what Player grants itself, and is announced with VideoReward.
     */
    public void onVideoFinish(int pointId, boolean success) {
        if (!success) {
            return;
        }
        m_adDataManager.onVideoFinish(pointId);
        if (pointId == TagHelper.VideoPointType.SpeedBuffVideo.ordinal()) {
            rewardSpeedBuff(true);
        } else if (pointId == TagHelper.VideoPointType.FreePlaneVideo.ordinal()) {
            m_adDataManager.costFreePlaneTime();
            m_eventDispatcher.dispatch(GameEvent.adsCd_changed_freePlane);
        }
        m_isDirty = true;
        m_eventDispatcher.dispatch(GameEvent.VideoReward, pointId);
    }

    /**
     * Grants the gem row with that product id: its diamonds and extra, plus the first-purchase
     * bonus the first time.
     */
    public void onPurchaseSuccess(String productId) {
        for (IntMap.Entry<JsonMeta.PaymentMeta> entry : m_jsonMeta.m_paymentConfig) {
            JsonMeta.PaymentMeta meta = entry.value;
            if (!meta.productID.equals(productId)) {
                continue;
            }
            int count = meta.diamondsNUm + meta.extraNUm;
            if (!isFirstRushId(meta.gemID)) {
                count += meta.firstRushNUm;
                m_gameData.firstRushIds.add(meta.gemID);
            }
            m_gameData.diamond += count;
            save();
            m_eventDispatcher.dispatch(GameEvent.player_diamond_changed);
            m_eventDispatcher.dispatch(GameEvent.payment_buyDiamond_success);
            m_mainStage.getScene().openDialog(RewardDialog.class, "buyDiamond", count);
            return;
        }
    }

    /**
     * True once that gem's first-purchase bonus has been granted.
     */
    public boolean isFirstRushId(int gemID) {
        return m_gameData.firstRushIds.contains(gemID);
    }

    public void setEvaluate() {
        m_gameData.hasEvaluated = true;
        save();
    }

    /**
     * Everything that is saved. A new game starts at level 1 with plane 1 unlocked and 15 empty
     * park slots; gold, diamonds and daily uses come from ConstantMeta.
     */
    public static class GameData {
        public BigInt gold;
        public int diamond;
        public int level = 1;
        public float exp;
        public int maxUnlockPlaneId = 1;
        public int totalLimitCount;
        public int totalParkCount;
        public int rewardLimitCount;
        public int rewardParkCount;
        public int enterGameCount;
        public boolean hasEvaluated;
        public boolean isMusicOpen = true;
        public ParkingData parkingData = new ParkingData();
        public MonsterData monsterData = new MonsterData();
        public GuideData guideData = new GuideData();
        public SpeedSystemData speedSystemData = new SpeedSystemData();
        public AdDataManager.AdData adData = new AdDataManager.AdData();
        // Times each plane id was bought; the gold price grows with it.
        public IntArray planeBuyCounts = new IntArray();
        public int mergeCount;
        // Gem ids whose first-purchase bonus was granted.
        public IntArray firstRushIds = new IntArray();
        // The last level whose level-up reward was taken.
        public int rewardLevel = 1;
        // Play time (seconds) at the last level-up.
        public int lvUpTime;
    }

    public static class GuideData {
        // Resume id of the guide; -1 before the first step, 0 when a segment is done.
        public int step = -1;
        public int linkId;
        public IntArray finishIds = new IntArray();
        public boolean isChipEnd;
        public boolean isPlaneUnlock;
        public boolean speed;
        // Seconds until the finger guides to the free-limit and free-park ads may show again.
        public int freeLimitCd;
        public int freeParkCd;
        public int publicCd;
    }

    public static class SpeedSystemData {
        static final int MAX_ENERGY = 10;

        // Seconds of buff left.
        public int duration;
        public int energy;
        public int videoLevel = 1;
        public int videoExp;
        public int buffCount;
    }
}
