/*
 * Connects game screens to the AdManager backend for rewarded videos and card ads, and feeds
 * results back into player data and event logs. For videos, a click handler pairs an AdType
 * ordinal with a config, showVideo takes a named lock and starts playback, and onVideoResult
 * releases the lock and passes the outcome to the player. For card ads, check methods preload, and
 * try methods either show a cached card or run their callback at once, all gated by a shared
 * interval since the last card show. onCardAdFinish resets the shown card's cooldown, clears the
 * tracked card and runs held callbacks.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;
import com.calrivio.Logger;

public class AdHelper {
    /**
     * Static and shared by all instances; each constructor call refills it with every AdType in
     * declaration order, so adTypes[i] has ordinal i.
     */
    public static AdHelper.AdType[] adTypes;
    /**
     * -1 means no card ad is tracked. showCardAd sets it and onCardAdFinish resets it.
     */
    private int cardPosId = -1;
    /**
     * Point id of the last video that passed the lock in showVideo; onVideoResult, onVideoShown
     * and onVideoClosed report against it. It is never reset, so -1 holds only before the first
     * locked show.
     */
    private int lockedPointId = -1;
    private final String TAG = "TagHelper";
    GameContext context;
    ValueConfig config;
    AdManager adManager;
    public LogEventHelper logEventHelper;
    /**
     * Each of the three card callbacks is stored by its try method only when a card is shown, and
     * is cleared after onCardAdFinish runs it.
     */
    private Runnable backMainSceneCallback;
    /**
     * True from a showVideo that passes the lock until the next onVideoResult; results that arrive
     * while it is false are ignored entirely.
     */
    private boolean videoLocked;
    private Runnable unlockCallback;
    private Runnable levelUpCallback;

    /**
     * The engine on the context serves as the AdManager, so the context must already hold
     * valueConfig and engine when this runs.
     */
    public AdHelper(GameContext context) {
        adTypes = AdType.values();
        this.context = context;
        this.config = this.context.valueConfig;
        this.adManager = this.context.engine;
        this.logEventHelper = new LogEventHelper(context);
    }

    /**
     * Preloads the nofbvideo slot when it is enabled, records a main hall visit, and sends game
     * stats only while enterGameCount is exactly 1.
     */
    public void update() {
        if (this.config.nofbvideo.isEnabled()) {
            this.adManager.loadVideoAd(this.config.nofbvideo.position_id);
        }

        this.logEventHelper.trackMainHall();
        if (this.context.player.gameData.enterGameCount == 1) {
            this.logEventHelper.logGameStats(true);
        }

    }

    /**
     * The A/B load check runs before the enabled test. The result of loadVideoAd is discarded.
     */
    public void loadVideo(ValueConfig.BaseAdConfig adConfig, int pointId) {
        adConfig.checkLoadAB(this.adManager);
        if (adConfig.isEnabled()) {
            Logger.log("TagHelper", "loadVideo..." + pointId, adConfig.position_id);
            this.adManager.loadVideoAd(adConfig.position_id);
        }

    }

    public void showVideo(ValueConfig.BaseAdConfig adConfig, int pointId) {
        // The log line and the slot-6 event happen on every call, even when the lock below then
        // blocks the show.
        Logger.log("TagHelper", new Object[]{"showVideo...", "pointID=" + pointId, "positinID=" + adConfig.position_id, adConfig.isEnabled()});
        this.logEventHelper.playAdFromSlot6(pointId);
        // While the lock named LockVideoPointId is held, the call stops here, so repeated taps do
        // not start a second video; onVideoResult releases the lock.
        if (!this.context.player.lockTimer.isLocked("LockVideoPointId")) {
            this.videoLocked = true;
            this.lockedPointId = pointId;
            this.context.player.lockTimer.lock(2.0F, null, "LockVideoPointId");
            adConfig.checkLoadAB(this.adManager);
            if (adConfig.isEnabled()) {
                this.adManager.loadVideoAd(this.config.nofbvideo.position_id);
                this.adManager.showVideoAd(adConfig.position_id, pointId);
            }
        }
    }

    public void onSpeedBuffClick() {
        Logger.log("TagHelper", new Object[]{"主界面点击速度弹窗入口按钮..."});
        int ordinal = AdType.SpeedBuffVideo.ordinal();
        // The preload runs only once the recorded play count for this ordinal reaches the
        // watched-time threshold; e.g. with a threshold of 2, counts 0 and 1 skip it and 2 or more
        // trigger it.
        if (this.context.player.adData.getAdPlayCount(ordinal) >= this.config.speedBuff.getWatchedTime()) {
            this.loadVideo(this.config.speedBuff, ordinal);
        }

    }

    /**
     * This handler and those below pass their AdType ordinal as the point id, which showVideo
     * stores in lockedPointId so that onVideoResult can hand it to player.onVideoFinish.
     */
    public void onSpeedBarClick() {
        Logger.log("TagHelper", new Object[]{"速度界面点击视频按钮...."});
        int ordinal = AdType.SpeedBuffVideo.ordinal();
        this.showVideo(this.config.speedBuff, ordinal);
    }

    public void onShopFreePlaneClick() {
        Logger.log("TagHelper", new Object[]{"商店界面点击免费飞机视频按钮...."});
        int ordinal = AdType.FreePlaneVideo.ordinal();
        this.showVideo(this.config.freePlane, ordinal);
    }

    public void onFreeLimitClick() {
        Logger.log("TagHelper", new Object[]{"免费上阵数界面点击视频按钮...."});
        int ordinal = AdType.FreeLimitVideo.ordinal();
        this.showVideo(this.config.freeLimit, ordinal);
    }

    public void onParkBottomClick() {
        Logger.log("TagHelper", new Object[]{"主界面底部点击➕按钮...."});
        int ordinal = AdType.FreeParkVideo.ordinal();
        this.showVideo(this.config.freePark, ordinal);
    }

    public void onNoGoldClick() {
        Logger.log("TagHelper", new Object[]{"金币不足界面点击视频按钮...."});
        int ordinal = AdType.FreeGoldVideo.ordinal();
        this.showVideo(this.config.freeGold, ordinal);
    }

    public void onFreeUpgradeClick() {
        Logger.log("TagHelper", new Object[]{"免费升级飞机界面点击视频按钮...."});
        int ordinal = AdType.FreeUpgradePlaneVideo.ordinal();
        this.showVideo(this.config.freeUpgradePlane, ordinal);
    }

    public void onDoubleLevelUpClick() {
        Logger.log("TagHelper", new Object[]{"升级界面点击双倍升级奖励视频按钮...."});
        int ordinal = AdType.DoubleLevelUpRewardVideo.ordinal();
        this.showVideo(this.config.doubleLevelReward, ordinal);
    }

    public void onBuffBoxOpenClick() {
        Logger.log("TagHelper", new Object[]{"打开高级buff窗口...."});
        int ordinal = AdType.BuffBoxVideo.ordinal();
        this.loadVideo(this.config.buffBox, ordinal);
    }

    public void onBuffBoxClick() {
        Logger.log("TagHelper", new Object[]{"Buff盒子弹窗点击视频按钮...."});
        int ordinal = AdType.BuffBoxVideo.ordinal();
        this.showVideo(this.config.buffBox, ordinal);
    }

    public void onBossResurrectionClick() {
        Logger.log("TagHelper", new Object[]{"Boss复活界面点击视频按钮...."});
        int ordinal = AdType.BossResurrection.ordinal();
        this.showVideo(this.config.bossResurrection, ordinal);
    }

    public void onBossRewardClick() {
        Logger.log("TagHelper", new Object[]{"Boss奖励界面点击双倍奖励视频按钮...."});
        int ordinal = AdType.BossDoubleReward.ordinal();
        this.showVideo(this.config.bossDoubleReward, ordinal);
    }

    public void onSpecialPlaneClick() {
        Logger.log("TagHelper", new Object[]{"特殊战机视频按钮...."});
        int ordinal = AdType.SpecialPlane.ordinal();
        this.showVideo(this.config.specialPlane, ordinal);
    }

    /**
     * Preloads the unlock-plane card under the same enabled and interval gate that
     * tryUnlockNewPlane uses, so a card is loaded only when that try call could show it.
     */
    public void checkUnlockNewPlane() {
        if (this.config.unlockNewPlane.isEnabled() && this.isNativeIntervalPassed()) {
            this.adManager.loadCardAd(this.config.unlockNewPlane.position_id);
        }

    }

    /**
     * Callback rule: it runs at once when the card is disabled, the native interval has not
     * passed, or no card ad is cached. Otherwise it is held and run from onCardAdFinish. A null
     * callback is allowed.
     */
    public void tryUnlockNewPlane(Runnable callback) {
        if (this.config.unlockNewPlane.isEnabled() && this.isNativeIntervalPassed()) {
            if (this.adManager.hasCardAdCache(this.config.unlockNewPlane.position_id)) {
                this.unlockCallback = callback;
                // If another card is still tracked, showCardAd shows nothing, yet the callback
                // stays stored and runs when that other card finishes.
                this.showCardAd(this.config.unlockNewPlane);
            } else if (callback != null) {
                callback.run();
            }
        } else if (callback != null) {
            callback.run();
        }

    }

    /**
     * Same preload and show pattern as the unlock-plane pair, applied to the levelUp config and
     * levelUpCallback.
     */
    public void checkLevelUp() {
        if (this.config.levelUp.isEnabled() && this.isNativeIntervalPassed()) {
            this.adManager.loadCardAd(this.config.levelUp.position_id);
        }

    }

    public void tryLevelUp(Runnable callback) {
        if (this.config.levelUp.isEnabled() && this.isNativeIntervalPassed()) {
            if (this.adManager.hasCardAdCache(this.config.levelUp.position_id)) {
                this.levelUpCallback = callback;
                this.showCardAd(this.config.levelUp);
            } else if (callback != null) {
                callback.run();
            }
        } else if (callback != null) {
            callback.run();
        }

    }

    public void checkBackMainScene() {
        if (this.config.backMainScene.isEnabled() && this.isNativeIntervalPassed()) {
            this.adManager.loadCardAd(this.config.backMainScene.position_id);
        }

    }

    public void tryBackMainScene(Runnable callback) {
        if (this.config.backMainScene.isEnabled() && this.isNativeIntervalPassed()) {
            if (this.adManager.hasCardAdCache(this.config.backMainScene.position_id)) {
                this.backMainSceneCallback = callback;
                this.showCardAd(this.config.backMainScene);
            } else if (callback != null) {
                callback.run();
            }
        } else if (callback != null) {
            callback.run();
        }

    }

    /**
     * Compares seconds since the last card show with the shared native split time; e.g. split 60,
     * last show at 1000 and now 1030 give elapsed 30, below 60, so false. getCardShowTime is
     * subtracted from epoch seconds, so it must be in seconds too.
     */
    private boolean isNativeIntervalPassed() {
        boolean passed = true;
        long now = System.currentTimeMillis() / 1000L;
        long interval = this.context.valueConfig.totalControl.getAllNativeSplitTime();
        long elapsed = now - this.context.player.adData.getCardShowTime();
        if (elapsed < interval) {
            passed = false;
            if (Logger.enabled) {
                Logger.log("TagHelper", new Object[]{"总控制 所有native间隔" + elapsed + "<" + interval});
            }
        }

        return passed;
    }

    public void showCardAd(ValueConfig.BaseAdConfig adConfig) {
        if (Logger.enabled) {
            Logger.log("TagHelper", "showCardAd", adConfig.position_id, adConfig.adName);
        }

        // Only the first card is tracked. A second show before onCardAdFinish neither replaces
        // cardPosId nor shows another card.
        if (this.cardPosId == -1) {
            this.cardPosId = adConfig.position_id;
            this.adManager.showCardAd(adConfig.position_id);
        }
    }

    public void onAdInfos(Array<AdPlayer.AdInfo> adInfos) {
    }

    /**
     * Only the tracked cardPosId decides which cooldown is reset, whatever the reason string says.
     */
    public void onCardAdFinish(String reason) {
        if (Logger.enabled) {
            Logger.log("TagHelper", "onCardAdFinish", this.cardPosId);
        }

        // Checks run in order, so if configs share a position id the first match wins; -1 or an
        // unknown id resets no cooldown.
        if (this.cardPosId == this.context.valueConfig.unlockNewPlane.position_id) {
            this.context.player.adData.resetAdsCd(AdType.UnlockNewPlaneNative);
        } else if (this.cardPosId == this.context.valueConfig.levelUp.position_id) {
            this.context.player.adData.resetAdsCd(AdType.PlayerLevelUpNative);
        } else if (this.cardPosId == this.context.valueConfig.backMainScene.position_id) {
            this.context.player.adData.resetAdsCd(AdType.BackMainSceneNative);
        }

        // Tracking is cleared before the callbacks run, so a callback can show a new card right
        // away.
        this.cardPosId = -1;
        // All held callbacks run in unlock, level-up, back-to-main order, and each is cleared
        // after it runs.
        if (this.unlockCallback != null) {
            this.unlockCallback.run();
            this.unlockCallback = null;
        }

        if (this.levelUpCallback != null) {
            this.levelUpCallback.run();
            this.levelUpCallback = null;
        }

        if (this.backMainSceneCallback != null) {
            this.backMainSceneCallback.run();
            this.backMainSceneCallback = null;
        }

    }

    public void openCardAd() {
        this.context.player.adData.openCardAd();
    }

    /**
     * Only the first result after a locked show acts, and it always releases the lock;
     * "load_failed" shows a tip, while any other string reaches onVideoFinish, with finished true
     * only for "finish", which also counts the finish and logs slot 8.
     */
    public void onVideoResult(int positionId, String result) {
        if (this.videoLocked) {
            this.videoLocked = false;
            int pointId = this.lockedPointId;
            this.context.player.lockTimer.unlock("LockVideoPointId");
            if (!result.equals("load_failed")) {
                boolean finished = result.equals("finish");
                if (finished) {
                    this.context.player.adData.addTotalVideoFinishCount(1);
                    this.logEventHelper.playAdFromSlot8(pointId);
                }

                this.context.player.onVideoFinish(pointId, finished);
            } else {
                ((TipScene) this.context.getScene()).showTip(this.context.player.getMessage(PlaneActionResult.videoLoadFailed));
            }

        }
    }

    public void onVideoShown(int positionId, int pointId) {
        this.logEventHelper.playAdFromSlot7(this.lockedPointId);
    }

    public void onVideoClosed(int positionId, int pointId) {
        this.logEventHelper.playAdFromSlot9(this.lockedPointId);
    }

    public void dispatchEvent(String event) {
        this.context.player.handleAdEvent(event);
    }

    /**
     * Ordinals serve as point ids and as play-count indexes, so reordering constants changes which
     * ids and stored counts each ad uses.
     */
    public enum AdType {
        SpeedBuffVideo,
        FreePlaneVideo,
        FreeLimitVideo,
        FreeParkVideo,
        FreeUpgradePlaneVideo,
        FreeGoldVideo,
        DoubleLevelUpRewardVideo,
        UnlockNewPlaneNative,
        PlayerLevelUpNative,
        BackMainSceneNative,
        BuffBoxVideo,
        BossResurrection,
        BossDoubleReward,
        SpecialPlane
    }
}
