package com.snail.merge.space;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Ad positions, switches and cooldowns. loadDefaultConfig holds the defaults; an A/B answer from
 * the SDK may override a position's values when TagHelper asks for it.
 */
public class ValueConfig {
    private MainStage m_mainStage;

    public BaseAdConfig nofbvideo;
    public BaseAdConfig banner;
    public SpeedBuffConfig speedBuff;
    public BaseAdConfig freePlane;
    public BaseAdConfig freeGold;
    public BaseAdConfig freeUpgradePlane;
    public BaseAdConfig doubleLevelReward;
    public GuideAdConfig freeLimit;
    public GuideAdConfig freePark;
    public BaseAdConfig unlockNewPlane;
    public BaseAdConfig levelUp;
    public BaseAdConfig backMainScene;
    public EvaluateConfig evaluate;
    public TotalControlConfig totalControl;

    public ValueConfig(MainStage stage) {
        m_mainStage = stage;
    }

    public void loadDefaultConfig() {
        // Rewarded videos. cdTime is the cooldown in seconds after a finished play.
        nofbvideo = new BaseAdConfig(1, "nofbvideo", true, 0);
        banner = new BaseAdConfig(2, "banner", false, 0);
        speedBuff = new SpeedBuffConfig(3, "speedBuff", true, 0, 1);
        freePlane = new BaseAdConfig(4, "freePlane", true, 300);
        freeGold = new BaseAdConfig(5, "freeGold", true, 0);
        freeUpgradePlane = new BaseAdConfig(6, "freeUpgradePlane", true, 120);
        doubleLevelReward = new BaseAdConfig(7, "doubleLevelReward", true, 0);
        freeLimit = new GuideAdConfig(8, "freeLimit", true, 120, 5);
        freePark = new GuideAdConfig(9, "freePark", true, 120, 4);
        // Card (interstitial) ads; their shared spacing is totalControl.allNativeSplitTime.
        unlockNewPlane = new BaseAdConfig(10, "unlockNewPlane", true, 0);
        levelUp = new BaseAdConfig(11, "levelUp", true, 0);
        backMainScene = new BaseAdConfig(12, "backMainScene", true, 0);

        evaluate = new EvaluateConfig();
        evaluate.enabled = true;
        totalControl = new TotalControlConfig();
        totalControl.allNativeSplitTime = 60;
        totalControl.popSplitTime = 30;
    }

    public static class BaseAdConfig {
        public int position_id;
        public String adName;
        public boolean enabled;
        public int cdTime;

        BaseAdConfig(int positionId, String name, boolean enabled, int cdTime) {
            this.position_id = positionId;
            this.adName = name;
            this.enabled = enabled;
            this.cdTime = cdTime;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Applies the SDK's A/B answer for this position, a JSON object with any of "enabled",
         * "position_id", "cdTime". No answer keeps the current values.
         */
        public void checkLoadAB(GameSdkInterface sdk) {
            String data = sdk.getABJsonData(position_id);
            if (data == null || data.isEmpty()) {
                return;
            }
            JsonValue json = new JsonReader().parse(data);
            enabled = json.getBoolean("enabled", enabled);
            position_id = json.getInt("position_id", position_id);
            cdTime = json.getInt("cdTime", cdTime);
        }
    }

    public static class SpeedBuffConfig extends BaseAdConfig {
        public int watchedTime;

        SpeedBuffConfig(int positionId, String name, boolean enabled, int cdTime, int watchedTime) {
            super(positionId, name, enabled, cdTime);
            this.watchedTime = watchedTime;
        }

        // Plays of the speed video after which the main screen preloads it.
        public int getWatchedTime() {
            return watchedTime;
        }
    }

    public static class GuideAdConfig extends BaseAdConfig {
        public int guide_plane_number;

        GuideAdConfig(int positionId, String name, boolean enabled, int cdTime, int guidePlaneNumber) {
            super(positionId, name, enabled, cdTime);
            this.guide_plane_number = guidePlaneNumber;
        }

        // The highest unlocked plane id from which the finger guide to this ad may show.
        public int getGuide_plane_number() {
            return guide_plane_number;
        }
    }

    public static class EvaluateConfig {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class TotalControlConfig {
        public long allNativeSplitTime;
        public int popSplitTime;

        // Seconds between two card ads.
        public long getAllNativeSplitTime() {
            return allNativeSplitTime;
        }
    }
}
