/*
 * Loads game configuration tables from JSON files under res/jsonmeta with the libGDX Json reader,
 * then expands their packed float rows into typed config objects. load() fills the public maps and
 * single objects first. Only then do the build steps walk the plane, monster and stage entries and
 * attach derived maps keyed by row index. Integer-keyed tables also record their ids in file order
 * in m_keyList, because IntMap iteration does not follow file order. A serializer registered in
 * the constructor lets any BigInt field be read from and written as a string.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.BigInt;
import com.calrivio.GMetaInterface;

public class JsonMeta implements GMetaInterface {
    /**
     * Keyed by the integer top-level keys of each table's file; assigned by load() and null until
     * then.
     */
    public IntMap<PlaneMeta> m_planeConfig;
    public IntMap<MonsterMeta> m_monsterConfig;
    public IntMap<BulletMeta> m_bulletConfig;
    public IntMap<StageMeta> m_stageConfig;
    public IntMap<ShopMeta> m_ShopConfig;
    public IntMap<SpeedVideoMeta> m_SpeedVideoConfig;
    public IntMap<SceneMeta> m_sceneConfig;
    public IntMap<GuideStepMeta> m_guideConfig;
    public ConstantMeta m_constantConfig;
    public IntMap<PaymentMeta> m_paymentConfig;
    public SpeedParticleMeta m_speedParticleConfig;

    /**
     * The field initializer runs before the constructor body, so the BigInt serializer can be
     * registered on it there, and every load method below uses that setting.
     */
    private Json jsonSerializer = new Json();

    /**
     * Maps a table name to its ids in file order; a PlaneListMeta file with keys "3" then "1"
     * gives [3, 1]. Only loadMetaList fills it.
     */
    public ObjectMap<String, Array<Integer>> m_keyList;
    /**
     * Maps a table name to the String keys read by loadMetaMap, stored as Array<String> behind
     * Object types, so readers must cast.
     */
    private ObjectMap<Object, Object> loadedIdSets;

    /**
     * Every table is read before any derived config is built, because the build steps iterate
     * m_planeConfig, m_monsterConfig and m_stageConfig; moving a build step above its table's load
     * would hit a null map. The build steps write to different fields, so their order among
     * themselves does not matter. A missing or malformed file stops loading with a
     * RuntimeException that names the table.
     */
    @Override
    public void load() {
        m_planeConfig = loadMetaList(PlaneMeta.class, "PlaneListMeta");
        m_monsterConfig = loadMetaList(MonsterMeta.class, "MonsterListMeta");
        m_bulletConfig = loadMetaList(BulletMeta.class, "BulletListMeta");
        m_stageConfig = loadMetaList(StageMeta.class, "StageListMeta");
        m_ShopConfig = loadMetaList(ShopMeta.class, "ShopListMeta");
        m_SpeedVideoConfig = loadMetaList(SpeedVideoMeta.class, "SpeedVideoListMeta");
        m_sceneConfig = loadMetaList(SceneMeta.class, "SceneMeta");
        m_guideConfig = loadMetaList(GuideStepMeta.class, "GuideMeta");
        m_constantConfig = loadMeta(ConstantMeta.class, "ConstantMeta");
        m_paymentConfig = loadMetaList(PaymentMeta.class, "PaymentMeta");
        m_speedParticleConfig = loadMeta(SpeedParticleMeta.class, "SpeedParticleMeta");
        buildPlaneArmsConfigs();
        buildPlaneBulletConfigs();
        buildMonsterBulletConfigs();
        buildStageMonsterConfigs();
        buildPlaneTrailingConfigs();
    }

    public JsonMeta() {
        // Reading calls asString() on the JSON value and passes the text to the BigInt
        // constructor, so a quoted "250000" becomes new BigInt("250000"). Writing emits toString()
        // as a JSON string.
        jsonSerializer.setSerializer(BigInt.class, new Json.Serializer() {
            @Override
            public void write(Json json, Object object, Class knownType) {
                writeBigInt(json, (BigInt) object, knownType);
            }

            @Override
            public Object read(Json json, JsonValue jsonData, Class type) {
                return readBigInt(json, jsonData, type);
            }

            public void writeBigInt(Json json, BigInt obj, Class knownType) {
                json.writeValue(obj.toString());
            }

            public BigInt readBigInt(Json json, JsonValue jsonData, Class knownType) {
                return new BigInt(jsonData.asString());
            }
        });

        // Created here rather than in load(), so the load methods can record keys from their first
        // call; loading the same table name again replaces the earlier list.
        m_keyList = new ObjectMap<String, Array<Integer>>();
        loadedIdSets = new ObjectMap<Object, Object>();
    }

    /**
     * Turns each plane's two bullet tables into BulletConfig maps keyed by row index, so row 0 of
     * bulletList becomes key 0 of planeBulletConfigList. A null table is skipped and its map is
     * left as it was. Running this twice overwrites the same keys rather than adding entries.
     */
    private void buildPlaneBulletConfigs() {
        for (IntMap.Entry<PlaneMeta> entry : m_planeConfig) {
            if (entry.value.bulletList != null) {
                for (int i = 0; i < entry.value.bulletList.length; i++) {
                    BulletConfig bulletConfig = new BulletConfig(entry.value.bulletList[i]);
                    entry.value.planeBulletConfigList.put(i, bulletConfig);
                }
            }
            if (entry.value.bulletList2 != null) {
                for (int i = 0; i < entry.value.bulletList2.length; i++) {
                    BulletConfig bulletConfig = new BulletConfig(entry.value.bulletList2[i]);
                    entry.value.planeBulletConfigList2.put(i, bulletConfig);
                }
            }
        }
    }

    /**
     * armsList rows map to ArmsConfig by row index; each row needs at least four values.
     */
    private void buildPlaneArmsConfigs() {
        for (IntMap.Entry<PlaneMeta> entry : m_planeConfig) {
            if (entry.value.armsList != null) {
                for (int i = 0; i < entry.value.armsList.length; i++) {
                    ArmsConfig armsConfig = new ArmsConfig(entry.value.armsList[i]);
                    entry.value.armsConfigList.put(i, armsConfig);
                }
            }
        }
    }

    /**
     * trailingList rows map to TrailingConfig by row index; each row needs at least three values.
     */
    private void buildPlaneTrailingConfigs() {
        for (IntMap.Entry<PlaneMeta> entry : m_planeConfig) {
            if (entry.value.trailingList != null) {
                for (int i = 0; i < entry.value.trailingList.length; i++) {
                    TrailingConfig config = new TrailingConfig(entry.value.trailingList[i]);
                    entry.value.atrailingConfigList.put(i, config);
                }
            }
        }
    }

    /**
     * Monster bulletList rows become BulletConfig entries keyed by row index; each row needs seven
     * values.
     */
    private void buildMonsterBulletConfigs() {
        for (IntMap.Entry<MonsterMeta> entry : m_monsterConfig) {
            if (entry.value.bulletList != null) {
                for (int i = 0; i < entry.value.bulletList.length; i++) {
                    BulletConfig bulletConfig = new BulletConfig(entry.value.bulletList[i]);
                    entry.value.monsterBulletConfigList.put(i, bulletConfig);
                }
            }
        }
    }

    /**
     * This builder has no null check, so every stage entry must define monsterConfigList,
     * otherwise load() ends with a NullPointerException.
     */
    private void buildStageMonsterConfigs() {
        for (IntMap.Entry<StageMeta> stageEntry : m_stageConfig) {
            for (int i = 0; i < stageEntry.value.monsterConfigList.length; i++) {
                StageMonsterConfig monsterConfig = new StageMonsterConfig(stageEntry.value.monsterConfigList[i]);
                stageEntry.value.stageMonsterConfigList.put(i, monsterConfig);
            }
        }
    }

    /**
     * Parses the file as one JSON object whose child names are integers: {"101": {...}, "102":
     * {...}} yields map keys 101 and 102 and the m_keyList entry [101, 102]. Each child is
     * deserialized into class c. Because the cast to T is unchecked, a T that does not match c
     * fails only when a caller uses the value. If an id repeats, the map keeps the later value
     * while idList lists the id twice.
     */
    public <T> IntMap<T> loadMetaList(Class c, String metaName) {
        try {
            JsonValue json = new JsonReader().parse(Gdx.files.internal("res/jsonmeta/" + metaName + ".json"));
            IntMap<T> result = new IntMap<T>(json.size);
            Array<Integer> idList = new Array<Integer>(30);
            for (JsonValue data = json.child; data != null; data = data.next) {
                // A non-numeric key throws NumberFormatException, which the catch below reports
                // with the table name.
                int id = Integer.parseInt(data.name);
                idList.add(id);
                result.put(id, (T) jsonSerializer.readValue(c, null, data));
            }
            m_keyList.put(metaName, idList);
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + ", in file:" + metaName);
        }
    }

    /**
     * Runs the same scan as loadMetaList but keeps the JSON names as String keys, so non-numeric
     * names are allowed. The keys are recorded in loadedIdSets instead of m_keyList.
     */
    public <T> ObjectMap<String, T> loadMetaMap(Class c, String metaName) {
        try {
            JsonValue json = new JsonReader().parse(Gdx.files.internal("res/jsonmeta/" + metaName + ".json"));
            ObjectMap<String, T> result = new ObjectMap<String, T>(json.size);
            Array<String> keys = new Array<String>(30);
            for (JsonValue data = json.child; data != null; data = data.next) {
                String key = data.name;
                keys.add(key);
                result.put(key, (T) jsonSerializer.readValue(c, null, data));
            }
            loadedIdSets.put(metaName, keys);
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + ", in file:" + metaName);
        }
    }

    /**
     * Used for tables that are a single object: the whole file maps onto one instance of c, and
     * BigInt fields go through the registered serializer. No key list is recorded.
     */
    public <T> T loadMeta(Class<T> c, String metaName) {
        try {
            return jsonSerializer.fromJson(c, Gdx.files.internal("res/jsonmeta/" + metaName + ".json"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + ", in file:" + metaName);
        }
    }

    /**
     * Clears and nulls the plane, monster, bullet, stage and speed-video maps; the shop, scene,
     * guide, payment and single-object configs keep their references. load() must have run first,
     * because each line here dereferences a map before nulling it, and a second dispose() would
     * hit null.
     */
    @Override
    public void dispose() {
        m_planeConfig.clear();
        m_planeConfig = null;
        m_monsterConfig.clear();
        m_monsterConfig = null;
        m_bulletConfig.clear();
        m_bulletConfig = null;
        m_stageConfig.clear();
        m_stageConfig = null;
        m_SpeedVideoConfig.clear();
        m_SpeedVideoConfig = null;
    }

    /**
     * Filled field by field from one plane's JSON object. Each float[][] list holds raw rows, and
     * the IntMap beside it starts empty and is populated afterwards by load()'s build steps.
     */
    public static class PlaneMeta implements IMeta {
        public String spineName;
        public int planeType;
        public String armsType;
        public float spineScale;
        public float duration;
        public float coolingTime;
        public float stopScale;
        public String ssr;
        public String audio;
        public String nameKey;
        public String planeInfoKey;
        public String name;
        public String planeText;

        public int goldBuyLevel;
        public int diamondBuyLevel;
        public float goldPriceRatio;
        public int diamondPrice;
        public BigInt goldPrice;

        public BigInt attack;
        public BigInt initHp;
        public float[] hitRange;

        public float[][] armsList;
        public IntMap<ArmsConfig> armsConfigList = new IntMap<ArmsConfig>();

        public float[][] bulletList;
        public IntMap<BulletConfig> planeBulletConfigList = new IntMap<BulletConfig>();

        public float[][] bulletList2;
        public IntMap<BulletConfig> planeBulletConfigList2 = new IntMap<BulletConfig>();

        public float[][] trailingList;
        public IntMap<TrailingConfig> atrailingConfigList = new IntMap<TrailingConfig>();

        public String stopImg;
        public String stopImgShadow;

    }

    public static class ArmsMeta implements IMeta {
        public int armsId;
        public int attackType;
        public BigInt initHp;
        public BigInt attack;
        public float hurt;
        public float duration;
        public float coolingTime;
        public float[] hitRange;
        public float[][] bulletList;
        public String stopImg;
    }

    /**
     * Unpacks one row by position: {3, 1.5, 10, -20} gives armsId 3, damageRatio 1.5, deltaX 10
     * and deltaY -20. The id is cast from float, so 3.9 truncates to 3, and ids above 16777216 may
     * not be exact in float. Rows shorter than four values throw ArrayIndexOutOfBoundsException;
     * extra values are ignored.
     */
    public static class ArmsConfig implements IMeta {
        public int armsId;
        public float damageRatio;
        public float deltaX;
        public float deltaY;

        public ArmsConfig(float[] list) {
            armsId = (int) list[0];
            damageRatio = list[1];
            deltaX = list[2];
            deltaY = list[3];
        }
    }

    public static class TrailingMeta implements IMeta {
        public String name;
        public String assetName;
        public float scale;
        public float rotation;
        public float fade;
        public float minSeg;
        public float stroke;
        public String streak_color;
    }

    /**
     * The row layout is {trailing id, deltaX, deltaY}, and the id is truncated from float as in
     * the other config rows.
     */
    public static class TrailingConfig implements IMeta {
        public int trailingiD;
        public float deltaX;
        public float deltaY;

        public TrailingConfig(float[] list) {
            trailingiD = (int) list[0];
            deltaX = list[1];
            deltaY = list[2];
        }
    }

    public static class StageMeta implements IMeta {
        public int sceneID;
        public int limitTime;
        public int limitCount;
        public float[][] monsterConfigList;
        public IntMap<StageMonsterConfig> stageMonsterConfigList = new IntMap<StageMonsterConfig>();
        public float hpcoef;
        public float rewardcoef;
        public int diamondReward;
        public int isBossStage;
        public int parkCount;
        public int monsterCount;
        public float levelExp;
        public String openfun;
        public int bossId;
        public BigInt bossGold;
        public int bossDiamond;
        public int bossHpCoef;
    }

    public static class StageMonsterConfig implements IMeta {
        public int monsterId;
        public float delayTime;
        public float appearX;
        public float appearY;

        /**
         * The row layout is {monsterId, delayTime, appearX, appearY}; {5, 2.5, 100, 640} gives
         * monster 5, delay 2.5 and position (100, 640).
         */
        public StageMonsterConfig(float[] list) {
            monsterId = (int) list[0];
            delayTime = list[1];
            appearX = list[2];
            appearY = list[3];
        }
    }

    public static class MonsterMeta implements IMeta {
        public String name;
        public String spineName;
        public float scale;
        public float[] moveRule;
        public String type;
        public BigInt initHp;
        public BigInt attack;
        public double goldReward;
        public float expReward;
        public float[] hitRange;
        public int[] monsterChip;
        public float[][] bulletList;
        public IntMap<BulletConfig> monsterBulletConfigList = new IntMap<BulletConfig>();
    }

    public static class BulletMeta implements IMeta {
        public String name;
        /**
         * bulletType and hitType default to 1. libGDX Json sets only the fields present in the
         * object, so an entry that omits them keeps 1, while other numeric fields fall back to 0.
         */
        public int bulletType = 1;
        public String bombEffect;  // 爆炸特效
        public float bombEffectScale;
        public int hitType = 1;
        public String hitEffect;  // 命中特效
        public float hitEffectScale;
        public int hitEffectType;
        public String shootEffect;  // 发射特效
        public float shootEffectScale;
        public int shootEffectType;
        public String assetName;
        public int assetType;
        public float scale;
        public float speed;
        public float bombRadius;
        public float[] hitRange;
        public float[][] missbleParams;
    }

    public static class BulletConfig implements IMeta {
        public int bulletId;
        public float damageRatio;
        public float deltaX;
        public float deltaY;
        public float angle;
        public float delayTime;
        public float intervalTime;

        /**
         * Needs seven values per row in the order read below; with fewer, the constructor throws
         * and load() fails.
         */
        public BulletConfig(float[] list) {
            bulletId = (int) list[0];
            damageRatio = list[1];
            deltaX = list[2];
            deltaY = list[3];
            angle = list[4];
            delayTime = list[5];
            intervalTime = list[6];
        }
    }

    public static class ShopMeta implements IMeta {
        public int Prop;

        public int damage;
        public float attackSpeed;
        public float moveSpeed;
        public float attackSpeedMax;
        public float moveSpeedMax;
    }

    public static class SpeedVideoMeta implements IMeta {
        public int exp;
        public int level;
        public int time;
    }

    public static class SceneMeta implements IMeta {
        public int sceneID;
        public String background;
        public String midground;
        public String sceneParticle;
    }

    public static class GuideStepMeta implements IMeta {
        public String type;
        public GuideTagType tag;
        public int next;
        public float[] headOffset;

        public float[] maskOffset;
        public float[] maskSize;
        public int saveTag;

        // 文本和图片
        public String model;
        public String text;
        public String text_zh;
        public String text_ko;
        public String text_fr;
        public String text_pt;
        public String text_es;
        public String text_ja;
        public String text_de;

        public String animation;
        public String orderType;
        public String order1;
        public String order2;

        public String peopType;
    }

    public static class ConstantMeta implements IMeta {
        public int defaultGold;
        public int defaultDiamond;
        public int buffBox_diamondPrice;
        public int freePlaneDailyTime;
        public int freeGoldDailyTime;
        public int freePark_diamondPrice;
        public int freeGold_diamondPrice;
        public int freeUpgradePlane_diamondPrice;
        public int freeLimit_diamondPrice;
        /**
         * The nested objects start as empty instances, so if the constants file omits tipsInfo,
         * producerList or evaluate, the field stays non-null with null members.
         */
        public TipsInfo tipsInfo = new TipsInfo();
        public float lvRewardValue;
        public int offline_diamondPrice;
        public ProducerList producerList = new ProducerList();
        public float rewardRatio;
        public int speed_buff_duration;
        public float lvRewardBasic;
        public float lvRewardRatio;
        public int speedBuff_diamondPrice;
        public int bossLifeTime;
        public int boxLifeTime;
        public int bossResurrection_diamondPrice;

        public Evaluate evaluate = new Evaluate();

        // 接入新手引导
        public int guide_ad_cd; // 广告间隔
        public int guide_limit_cd; // 加速广告间隔
        public int guide_park_cd; // 车位广告间隔
        public int guide_soft_maxPlane; // 玩家通过新手引导强制抽飞机的上限
    }

    public static class TipsInfo implements IMeta {
        public String videoLoadFailed;
        public String speedBuffInfo;
    }

    public static class Evaluate implements IMeta {
        public String evaluate1;
        public String evaluate2;
        public String evaluate3;
        public String evaluate4;
    }

    public static class ProducerList implements IMeta {
        public String[] producerList;
    }

    public static class PaymentMeta implements IMeta {

        public int gemID;
        public String productID;
        public String icon;
        public String desc;
        public String itemName;
        public float price;
        public float HKDPrice;
        public int diamondsNUm;
        public int extraNUm;
        public int firstRushNUm;
        public int originalNUm;
        public String Tis;
    }

    public static class SpeedParticleMeta implements IMeta {
        public String speed2;
        public String speed3;
        public String speed5;
    }

    public static class BuffBoxMeta implements IMeta {
        //宝箱类型
        public String key;
        //宝箱持续时长
        public int duration;
        //倍率
        public int mul;
        //宝箱名字
        public String nameKey;
        //宝箱描述1
        public String desc1Key;
        //宝箱描述2
        public String desc2Key;
        //宝箱图标路径
        public String icon;
        //备注
        public String remark;
    }

}
