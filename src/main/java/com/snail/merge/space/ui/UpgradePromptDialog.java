/*
 * The level-up prompt. The constructor fixes the gold and diamond rewards from the player once,
 * and `onShow` logs tag events, fills the level text and reward boxes, adds a sky particle, sets
 * the video button's visibility and listens for video rewards. A doubled-reward video sets a flag,
 * opens `DoubleLevelRewardDialog` with twice the amounts and closes. `onClose` reads that flag to
 * decide whether to grant the normal reward, then flies the unlock icon and may restart monsters.
 * The listener is removed in `onDispose`.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GTextField;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.TagHelper;

/**
 * 升级提示弹窗
 */
public class UpgradePromptDialog extends GDialog {
    /**
     * Captured when the page is filled and handed to `obtainLevelUpReward` on close.
     */
    private int m_level;
    /**
     * Set only by the video reward listener; `onClose` reads it to skip the normal reward.
     */
    private boolean m_getDoubleLevelReawrd = false;
    private Player m_player;
    private MainStage m_mainStage;
    private JsonMeta m_jsonMeta;
    private JsonMeta.StageMeta m_stageConfig;
    private BigInt m_rewardGold;
    private int m_rewardDiamond;
    private GTextField m_textLevel;

    public UpgradePromptDialog() {
        initWithFuiUrl("main/GameUpgrade");
        MainStage stage = (MainStage) m_stage;
        m_player = stage.m_player;
        m_mainStage = stage;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;

        // Read once here, so the box texts, the doubled amounts and the drop effects all use the
        // same values.
        m_rewardGold = m_player.getGoldByUpgradeReward();
        m_rewardDiamond = m_player.getDiamondByUpgradeReward();

        setSize(m_mainStage.getWidth(), m_mainStage.getHeight());
    }

    void updateUpgradePage() {
        m_level = m_player.m_gameData.level;
        // `checkShowIconFlyAction` reuses this config on close, so the page must have been filled
        // by `onShow` first.
        m_stageConfig = m_jsonMeta.m_stageConfig.get(m_level);
        m_textLevel = (GTextField) m_objs.get("m_textLevel");
        GNode box1 = m_objs.get("m_box1");
        GNode box2 = m_objs.get("m_box2");
        GNode box3 = m_objs.get("m_box3");

        // One-digit levels get a larger font. For example level 9 uses 90 and level 10 uses 60.
        if (m_level < 10) {
            m_textLevel.setFontSize(90);
        } else {
            m_textLevel.setFontSize(60);
        }
        m_textLevel.setText("" + m_level);

        boolean rewardWhetherBox = false;

        // The first matching case picks the first box's page: limit slots if this level grants
        // them and some are still locked, then park slots, then the opened function `speed` or
        // `shop`. Otherwise the box is hidden.
        if (m_stageConfig.limitCount != 0 && !m_player.m_parkingManager.isLimitAllUnlocked()) {
            box1.m_fui.applyPage("box", "limit");
            rewardWhetherBox = true;
        } else if (m_stageConfig.parkCount != 0 && !m_player.m_parkingManager.isParkAllUnlocked()) {
            box1.m_fui.applyPage("box", "park");
            rewardWhetherBox = true;
        } else if ("speed".equals(m_stageConfig.openfun)) {
            box1.m_fui.applyPage("box", "speed");
            rewardWhetherBox = true;
        } else if("shop".equals(m_stageConfig.openfun)){
            box1.m_fui.applyPage("box", "shop");
            rewardWhetherBox = true;
        } else {
            box1.setVisible(false);
        }

        // With the first box hidden, the other two are spread to one third and two thirds of the
        // stage width.
        if (!rewardWhetherBox) {
            box2.setX(m_stage.getWidth() * 0.33f);
            box3.setX(m_stage.getWidth() * 0.66f);
        }

        box2.m_fui.applyPage("box", "gold");
        box3.m_fui.applyPage("box", "diamond");

        GTextField text2 = (GTextField) box2.getChild("text");
        GTextField text3 = (GTextField) box3.getChild("text");
        text2.setText("+" + m_rewardGold.toUnit());
        text3.setText("+" + m_rewardDiamond);
    }

    @Override
    protected void onShow() {
        TagHelper tagHelper = ((MainStage) m_stage).m_tagHelper;
        tagHelper.onOpenPlayerLevelUpDialog();
        tagHelper.m_logEventHelper.tagDoubleLevelRewardEvent(1);
        updateUpgradePage();
        initSkyParticle();
        checkShowVideoBtn();
        // `this` is registered as owner so that `removeListener(this)` in `onDispose` drops it.
        // Only the double level-up point type is acted on; other video rewards are ignored.
        m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, evt -> {
            int pointType = (Integer) evt[0];
            if (pointType == TagHelper.VideoPointType.DoubleLevelUpRewardVideo.ordinal()) {
                m_getDoubleLevelReawrd = true;

                // The gold amount is doubled with `mul(2)` and the diamond count by plain
                // multiplication.
                m_mainStage.getScene().openDialog(DoubleLevelRewardDialog.class,
                        m_rewardGold.mul(2), m_rewardDiamond * 2);

                close();
            }
        });
    }

    private void checkShowVideoBtn() {
        GButton videoBtn = getChild("m_videoBtn");
        // Visibility follows the stage's value config each time the dialog is shown.
        if (m_mainStage.m_valueConfig.doubleLevelReward.isEnabled()) {
            videoBtn.setVisible(true);
        } else {
            videoBtn.setVisible(false);
        }
    }

    /**
     * Closing goes through the tag helper, which calls `close` in its callback. The video button
     * only starts the video, and the reward comes back later through the `VideoReward` event.
     */
    @Override
    protected void initTouchEvents() {
        ((GButton) (m_objs.get("m_TipsClose"))).addClickListener(btn -> {
            ((MainStage) m_stage).m_tagHelper.onCloseLevelUpDialog(() -> close());
        });

        ((GButton) (getChild("m_videoBtn"))).addClickListener(btn ->
                m_mainStage.m_tagHelper.clickDoubleLevelRewardVideoBtn());
    }

    @Override
    protected void onClose() {
        super.onClose();

        // Cleared on every close, whichever reward path was taken.
        m_player.m_isShowingLevelUpDialog = false;
        // The normal reward and the opened functions come now only when the doubled reward was
        // not taken (DoubleLevelRewardDialog does both when it closes); the flag is then reset.
        if (!m_getDoubleLevelReawrd) {
            m_player.obtainLevelUpReward(m_level);
            showRewardEffect();
            m_player.m_guideManger.allowOpenfun();
        }
        // The icon flight runs on both paths, so it is not tied to which dialog grants the reward.
        checkShowIconFlyAction();
        m_getDoubleLevelReawrd = false;
        // A wave held back by the dialog starts now; monsters still alive keep fighting.
        if (m_mainStage.m_fightingLayer.getMonsterCount() <= 0)
            m_player.m_monsterManger.checkMonsterList();
        util.logDebug("关闭升级弹窗>刷新合成区域");
    }

    private void checkShowIconFlyAction() {
        if (m_stageConfig.limitCount != 0 && !m_player.m_parkingManager.isLimitAllUnlocked()) {
            Vector2 fromPos = getChild("m_box1").getWorldPosition();
            Vector2 toPos = new Vector2(m_mainStage.m_gameScene.m_limitText.getWorldPosition());
            m_mainStage.m_topLayer.showIconFlyAction("main/img/获得奖励页面/icon_limit", fromPos,
                    toPos, 0.1f, () -> {
                        m_player.m_eventDispatcher.dispatch(GameEvent.player_limitCount_changed);
                    });
        } else if (m_stageConfig.parkCount != 0 && !m_player.m_parkingManager.isParkAllUnlocked()) {
            // The shop dialog is closed so the park slot the icon flies to is not covered.
            m_stage.getScene().closeDialog(ShopDialog.class);
            Vector2 fromPos = getChild("m_box1").getWorldPosition();
            // After half a second the open park count picks the target slot; with 3 open parks the
            // icon flies to `items[2]`. This assumes at least one park is open.
            m_mainStage.m_timer.setTimer(0.5f, () -> {
                int index = m_player.m_parkingManager.getOpenParkCount();
                Vector2 toPos = m_mainStage.m_parkLayer.m_parkList.items[index - 1].node.m_worldPos;
                m_mainStage.m_topLayer.showIconFlyAction("main/img/获得奖励页面/icon_park", fromPos,
                        toPos, 0.1f, null);
            });
            if (!m_player.m_parkingManager.isParkAllUnlocked()) {
                m_mainStage.m_parkLayer.checkShowFlag();
            }
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        m_player.m_eventDispatcher.removeListener(this);
    }

    private void showRewardEffect() {
        // Zero rewards produce no drop effect. Each effect starts at local point (50, 50) of its
        // box, converted to world coordinates.
        if (!m_rewardGold.isZero()) {
            Vector2 startPos = getChild("m_box2").convertToWorldXY(50, 50);
            m_mainStage.m_gameScene.showSuperGoldDropEffect("gold", false, 30,
                    startPos, m_rewardGold.toUnit());
        }
        if (m_rewardDiamond != 0) {
            Vector2 startPos = getChild("m_box3").convertToWorldXY(50, 50);
            m_mainStage.m_gameScene.showSuperGoldDropEffect("diamond", false, 30,
                    startPos, String.valueOf(m_rewardDiamond));
        }
    }

    private void initSkyParticle() {
        GNode starrySky = m_objs.get("m_StarrySky");
        final GParticle particle = new GParticle("res/particles/StarrySky.plist");
        starrySky.addChild(particle);
        // Placed at half the stage width and 40% of its height inside the starry sky node.
        particle.setXY(m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.4f);
    }
}
