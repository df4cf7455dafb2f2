/*
 * Keeps the current stage's monsters in MonsterData.monsterDataList, with each slot indexed by
 * stage config id. It spawns waves from stage config, applies damage, pays experience and gold on
 * a kill, and reports changes to registered listeners and the event dispatcher. load() must run
 * before the other methods, since it binds the monster data and metadata. checkMonsterList either
 * spawns a fresh wave or restores saved slots, and removeMonster calls it again when the count
 * reaches zero. It skips that refill while the level-up dialog is showing. Fighting positions come
 * from monsterPosList, picked by the live count.
 */
package com.snail.merge.space.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.calrivio.BigInt;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.GuideTagType;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class MonsterManager {

    private final String TAG = "MonsterManager";

    /**
     * getMonsterFightingPos reads this count, so every spawn path sets it before placing monsters.
     */
    public int m_monsterCount;
    public MonsterData m_monsterData;
    public GuideTagType m_guideType;
    private JsonMeta m_jsonMeta;
    private Player m_player;
    private MainStage m_stage;
    private float m_sceneWidth;

    /**
     * Row r holds the positions for r + 1 monsters; x values are on a 540-wide reference and are
     * scaled to the scene width.
     */
    public float[][][] monsterPosList = {
            {{270, 80}},
            {{180, 80}, {360, 80}},
            {{135, 80}, {270, 80}, {405, 80}},
            {{200, 60}, {400, 60}, {130, 120}, {330, 120}},
            {{180, 60}, {360, 60}, {100, 120}, {270, 120}, {440, 120}},
    };

    Array<MonsterListener> m_listeners;

    public MonsterManager(Player player) {
        this.m_player = player;
        this.m_stage = m_player.m_mainStage;
        this.m_sceneWidth = m_stage.getWidth();
        m_listeners = new Array<>();
    }

    public void load() {
        m_monsterData = m_player.m_gameData.monsterData;
        m_jsonMeta = m_player.m_jsonMeta;
    }

    public void addListener(MonsterListener listener) {
        // Compared by identity, so registering the same instance twice has no effect.
        for (MonsterListener ml : m_listeners) {
            if (ml == listener) {
                return;
            }
        }
        m_listeners.add(listener);
    }

    public void removeListener(MonsterListener listener) {
        for (int i = 0; i < m_listeners.size; i++) {
            if (m_listeners.get(i) == listener) {
                m_listeners.removeIndex(i);
                break;
            }
        }
    }

    public int getMonsterCount() {
        return m_monsterData.getMonsterCount();
    }

    public void claerGuideType() {
        m_guideType=null;
    }

    public void checkMonsterList() {
        // 怪物相关引导未完成1~3不能召唤怪
        if (m_player.m_guideManger.isMonsterCallBlocked()) {
            util.logDebug("阻止召唤怪物 1-3需要全部完成");
            return;
        }
        // The stage's monster configs are looked up by 0-based keys that match the slot indexes.
        IntMap<JsonMeta.StageMonsterConfig> list = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level).stageMonsterConfigList;
        // The saved count decides between a fresh wave and restoring saved slots.
        m_monsterCount = m_monsterData.getMonsterCount();
        if (m_monsterCount == 0) {
            this.setupNewMonsters(list);
        } else { //读取本地数据
            this.setupOldMonsters(list);
        }
    }

    public void checkgGuideMonsterList() {
        m_guideType = GuideTagType.OneMonsters;
        // The fighting position is given directly, so this count only keeps removeMonster's
        // bookkeeping right.
        m_monsterCount = 1;
        // The six-argument overload stores its first argument, 2, as hp; the scaled initial hp
        // passed after it is not stored.
        addMonster(2, 1, 20001, getMonsterInitHp(20001), new Vector2(-100, -100), new Vector2(m_stage.getWidth() * 0.5f, 150));
    }

    public void checkgGuideOneKeyBtn() {
        m_guideType = GuideTagType.FiveMonsters;

        IntMap<JsonMeta.StageMonsterConfig> list = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level).stageMonsterConfigList;
        // The count is set before the loop so every position comes from the same row.
        m_monsterCount=list.size;
        for (int i = 0; i < list.size; i++) {
            JsonMeta.StageMonsterConfig monsterConfig = list.get(i);
            Vector2 appearPos = new Vector2(monsterConfig.appearX, monsterConfig.appearY);
            Vector2 fightPos  = getMonsterFightingPos(i);
            addMonster(2, i, monsterConfig.monsterId, getMonsterInitHp(monsterConfig.monsterId), appearPos, fightPos);
        }
    }

    //游戏初次进入
    public void setupNewMonsters(IntMap<JsonMeta.StageMonsterConfig> list) {
        m_monsterCount = list.size;
        for (int i = 0; i < list.size; i++) {
            JsonMeta.StageMonsterConfig monsterConfig = list.get(i);
            Vector2 appearPos = new Vector2(monsterConfig.appearX, monsterConfig.appearY);
            Vector2 fightPos  = getMonsterFightingPos(i);
            addMonster(i, monsterConfig.monsterId, getMonsterInitHp(monsterConfig.monsterId), appearPos, fightPos);
        }
    }

    //设置存档数据
    public void setupOldMonsters(IntMap<JsonMeta.StageMonsterConfig> list) {
        util.logDebug(TAG, "setupOldMonsters");

        // monsterIdx packs survivors into consecutive positions while configId keeps each one's
        // slot. Saved slots 0 and 3 get positions 0 and 1 of row m_monsterCount - 1.
        int monsterIdx = 0;
        for (int i = 0; i < m_monsterData.monsterDataList.length; i++) {
            MonsterData.MonsterDataEntry entry = m_monsterData.monsterDataList[i];
            // A configId of -1 marks an empty entry as well as null.
            if (entry != null && entry.configId != -1) {
                JsonMeta.StageMonsterConfig monsterConfig = list.get(entry.configId);
                Vector2 appearPos = new Vector2(monsterConfig.appearX, monsterConfig.appearY);

                Vector2 fightPos = getMonsterFightingPos(monsterIdx);
                addMonster(entry.configId, entry.monsterId, entry.hp, appearPos, fightPos);
                monsterIdx++;
            }
        }
    }

    public void removeAllMonsters() {
        util.logDebug("removeAllMonsters");
        // Each removal goes through removeMonster, so its refill when the count reaches 0 applies
        // here too. The loop walks a copy, so it leaves that new wave alone.
        MonsterData.MonsterDataEntry[] list = m_monsterData.monsterDataList.clone();
        for (int i = 0; i < list.length; i++) {
            MonsterData.MonsterDataEntry entry = list[i];
            if (entry != null) {
                this.removeMonster(entry.configId);
            }
        }
    }

    //monstercounfig 序列下标从0下来
    public void addMonster(int index, int monsterId, BigInt initHp, Vector2 appearPos, Vector2 fightingPos) {
        MonsterData.MonsterDataEntry entry = new MonsterData.MonsterDataEntry();
        entry.setMonsterId(monsterId);
        entry.setConfigId(index);
        entry.setHp(initHp);
        // Overwrites the slot without touching m_monsterCount; callers set the count.
        m_monsterData.monsterDataList[index] = entry;

        // Spawns also ask the player to checkAndSave; hp changes in costHp only mark data dirty.
        setDirty(true);
        for (int i = 0; i < m_listeners.size; i++) {
            m_listeners.get(i).onAddMonster(index, monsterId, entry.hp, appearPos, fightingPos);
        }
        m_player.m_eventDispatcher.dispatch(GameEvent.monster_count_changed);
    }

    public void addMonster(int curentHp, int index, int monsterId, BigInt initHp, Vector2 appearPos, Vector2 fightingPos) {
        BigInt bigInt = new BigInt(curentHp);
        util.logDebug("hp",bigInt);
        MonsterData.MonsterDataEntry entry = new MonsterData.MonsterDataEntry();
        entry.setMonsterId(monsterId);
        entry.setConfigId(index);
        entry.setHp(bigInt);
        m_monsterData.monsterDataList[index] = entry;

        setDirty(true);
        for (int i = 0; i < m_listeners.size; i++) {
            m_listeners.get(i).onAddMonster(index, monsterId, entry.hp, appearPos, fightingPos);
        }
        m_player.m_eventDispatcher.dispatch(GameEvent.monster_count_changed);
    }

    public void removeMonster(int index) {
        // A slot that is already empty returns early, so the count is never decremented twice.
        if (m_monsterData.monsterDataList[index] == null) {
            return;
        }
        m_monsterData.monsterDataList[index] = null;
        setDirty(true);

        m_monsterCount--;
        for (int i = 0; i < m_listeners.size; i++) {
            m_listeners.get(i).onRemoveMonster(index);
        }

        // At zero the next wave spawns before the count-changed event, whose own spawn events are
        // dispatched first.
        if (m_monsterCount == 0 && !m_player.m_isShowingLevelUpDialog) {
            checkMonsterList();
        }
        m_player.m_eventDispatcher.dispatch(GameEvent.monster_count_changed);
    }

    public BigInt getMonsterInitHp(int monsterId) {
        JsonMeta.StageMeta stageMeta = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level);
        BigInt hp = m_jsonMeta.m_monsterConfig.get(monsterId).initHp;
        // The base hp is scaled by the stage's hpcoef through BigInt multiplication.
        return hp.mul(stageMeta.hpcoef);//怪物血量乘以关卡系数
    }

    public BigInt getMonsterCurHp(int index) {
        MonsterData.MonsterDataEntry entry = m_monsterData.monsterDataList[index];
        if (entry == null) {
            // An empty slot reports 0 hp.
            return new BigInt(0);
        }
        return entry.hp;
    }

    public void costHp(int index, BigInt hp) {
        MonsterData.MonsterDataEntry entry = m_monsterData.monsterDataList[index];
        if (entry == null) {
            return;
        }
        entry.hp = entry.hp.sub(hp);
        // Only a result below zero kills; damage that leaves exactly zero keeps the entry.
        if (entry.hp.lessThan(0)) {
            entry.hp.setZero();
            // killMonster empties the slot, so the listeners below get an index whose hp now reads
            // 0.
            killMonster(index, entry.monsterId);
        }
        setDirty();
        for (int i = 0; i < m_listeners.size; i++) {
            m_listeners.get(i).onMonsterHpChanged(index);
        }
    }

    private void killMonster(int index, int monsterId) {
        JsonMeta.MonsterMeta monsterMeta = m_jsonMeta.m_monsterConfig.get(monsterId);

        m_player.obtainExp(monsterMeta.expReward);

        JsonMeta.StageMeta stageMeta = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level);
        // Gold is goldReward times rewardcoef, cut toward zero: 15 × 1.5 = 22.5 gives 22.
        BigInt rewardGold = new BigInt((long)(monsterMeta.goldReward * stageMeta.rewardcoef));
        m_player.addGold(rewardGold);

        // Removal may start the next wave before the kill event is dispatched.
        this.removeMonster(index);

        m_player.m_eventDispatcher.dispatch(GameEvent.monster_kill_changed);
    }

    //按当前怪物数量选站位表，x按场景宽度缩放
    public Vector2 getMonsterFightingPos(int index) {

        // With a count of 3, index 1 and a 1080-wide scene, this gives (270 × 1080 / 540, 80) =
        // (540, 80).
        int posRow = m_monsterCount - 1;
        float[][] posList = monsterPosList[posRow];
        return new Vector2(posList[index][0] * m_sceneWidth / 540, posList[index][1]);
    }

    /**
     * Marks data dirty without asking the player to save.
     */
    private void setDirty() {
        setDirty(false);
    }

    private void setDirty(boolean checkSave) {
        m_player.m_isDirty = true;
        if (checkSave) {
            m_player.checkAndSave();
        }
    }

    /**
     * Callbacks that receive each slot index as it is added, removed or damaged.
     */
    public interface MonsterListener {
        void onAddMonster(int index, int monsterId, BigInt hp, Vector2 appearPos, Vector2 fightingPos);
        void onRemoveMonster(int index);
        void onMonsterHpChanged(int index);
    }
}
