/*
 * A debug dialog that fills a list with buttons, each of which either edits the player's state
 * directly (gold, diamonds, level, highest unlocked plane id, reward slot counts, ad cooldowns,
 * guide) or opens another dialog, and then usually closes itself. The constructor loads the layout
 * and caches the player. `initTouchEvents` builds every button through `getTestBtn`, pushes it
 * into the list and attaches its handler. Handlers that overwrite a currency field directly set
 * `m_isDirty` and dispatch the matching change event so listeners refresh. Buttons with a guard do
 * nothing and leave the dialog open when the guard fails.
 */
package com.snail.merge.space.ui;

import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GListView;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

/**
 测试模式弹窗
 */
public class TestModeDialog extends GDialog {
    /**
     * Taken from the stage in the constructor; every handler below reads or mutates this same
     * player.
     */
    private Player m_player;

    public TestModeDialog() {
        initWithFuiUrl("main/界面/测试功能界面");
        // Casting `m_stage` to `MainStage` assumes the dialog is only created on a `MainStage`.
        m_player = ((MainStage) m_stage).m_player;

        setX(m_stage.getWidth() * 0.5f);
    }

    @Override
    protected void onShow() {
        ((GButton) (getChild("closeBtn"))).addClickListener(button -> close());
    }

    @Override
    protected void initTouchEvents() {
        ((GButton) (getChild("closeBtn"))).addClickListener(button -> close());
        GListView testList = getChild("m_testLIst");
        // One `BigInt` instance serves both the button label (through `toUnit`) and every Gold
        // click, so the shown and the added amount always match.
        final BigInt bi = new BigInt("999z");
        GButton testBtn;

        testBtn = getTestBtn("Gold +" + bi.toUnit());
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // The change event is dispatched here explicitly after the add, before closing.
            m_player.addGold(bi);
            m_player.m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
            close();
        });

        testBtn = getTestBtn("clear Gold");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // Writing the field bypasses `addGold`, so the handler marks the player dirty itself
            // before notifying listeners.
            m_player.m_gameData.gold = new BigInt(0);
            m_player.m_isDirty = true;
            m_player.m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
            close();
        });

        testBtn = getTestBtn("Diamond +1000");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.addDiamond(1000);
            m_player.m_eventDispatcher.dispatch(GameEvent.player_diamond_changed);
            close();
        });

        testBtn = getTestBtn("clear Diamond");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.m_gameData.diamond = 0;
            m_player.m_isDirty = true;
            m_player.m_eventDispatcher.dispatch(GameEvent.player_diamond_changed);
            close();
        });

        testBtn = getTestBtn("Level +1");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.levelUp();
            close();
        });

        testBtn = getTestBtn("Level -1");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // At level 1 the click does nothing and the dialog stays open. Otherwise the level
            // drops by two and `levelUp` runs its usual path. With `levelUp` adding one, as the
            // Level +1 button uses it, level 5 goes to 3 and then 4.
            if(m_player.m_gameData.level > 1){
                m_player.m_gameData.level -= 2;
                m_player.levelUp();
                close();
            }
        });

        testBtn = getTestBtn("MaxPlane +1");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // The current id is read and the new value goes through `setMaxUnlockPlaneID` rather
            // than the field, so the setter's side effects run.
            final int maxUnlockPlaneId = m_player.m_gameData.maxUnlockPlaneId;
            m_player.setMaxUnlockPlaneID(maxUnlockPlaneId + 1);
            close();
        });

        testBtn = getTestBtn("MaxPlane +10");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            final int maxUnlockPlaneId = m_player.m_gameData.maxUnlockPlaneId;
            m_player.setMaxUnlockPlaneID(maxUnlockPlaneId + 10);
            close();
        });

        testBtn = getTestBtn("MaxPlane -1");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            final int maxUnlockPlaneId = m_player.m_gameData.maxUnlockPlaneId;
            // The guard keeps the id at 1 or more. At 1 the click is ignored and the dialog stays
            // open.
            if(maxUnlockPlaneId > 1){
                m_player.setMaxUnlockPlaneID(maxUnlockPlaneId - 1);
                close();
            }
        });

        testBtn = getTestBtn("MaxPlane -4");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            final int maxUnlockPlaneId = m_player.m_gameData.maxUnlockPlaneId;
            // Requires more than 4, so the result is at least 1. For example 7 becomes 3, while 4
            // is ignored.
            if(maxUnlockPlaneId > 4){
                final int reducedPlaneId = maxUnlockPlaneId - 4;
                util.logDebug("最大飞机解锁减少四个", reducedPlaneId);
                m_player.setMaxUnlockPlaneID(reducedPlaneId);
                close();
            }
        });

        testBtn = getTestBtn("unlockPlane");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_stage.getScene().openDialog(PlaneUnlockDialog.class);
            close();
        });

        testBtn = getTestBtn("freeGold");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
           m_stage.getScene().openDialog(FreeGoldDialog.class);
           close();
        });

        testBtn = getTestBtn("freePark");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_stage.getScene().openDialog(FreeParkDialog.class);
            close();
        });

        testBtn = getTestBtn("freeBattle");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_stage.getScene().openDialog(FreeLimitDialog.class);
            close();
        });

        testBtn = getTestBtn("freeUpgradePlane");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // The extra argument 5 is forwarded to `FreeUpgradePlaneDialog` on opening.
            m_stage.getScene().openDialog(FreeUpgradePlaneDialog.class, 5);
            close();
        });

        testBtn = getTestBtn("evaluate");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_stage.getScene().openDialog(ScoreGuideDialog.class);
            close();
        });

        testBtn = getTestBtn("clear battle place");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // The reward share is removed from the total before it is zeroed, so only the
            // non-reward part remains. For example total 8 with reward 3 becomes total 5 and
            // reward 0. `checkLimitCount` then re-evaluates.
            m_player.m_gameData.totalLimitCount -= m_player.m_gameData.rewardLimitCount;
            m_player.m_gameData.rewardLimitCount = 0;
            m_player.checkLimitCount();
            close();
        });

        testBtn = getTestBtn("clear park");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            // Same bookkeeping as the battle place button, applied to park counts.
            m_player.m_gameData.totalParkCount -= m_player.m_gameData.rewardParkCount;
            m_player.m_gameData.rewardParkCount = 0;
            m_player.checkParkCount();
            close();
        });

        testBtn = getTestBtn("resetFreePlaneTime");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.m_adDataManager.resetFreePlaneTime();
            close();
        });

        testBtn = getTestBtn("resetLackGoldTime");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.m_adDataManager.resetFreeGoldTime();
            close();
        });

        testBtn = getTestBtn("clearAdsCD");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.m_adDataManager.resetAllCd_Test();
            // Cooldowns live in the ad data manager, but the player is marked dirty so the change
            // is saved with the player data.
            m_player.m_isDirty = true;
            close();
        });

        testBtn = getTestBtn("jump Guide");
        testList.pushItem(testBtn);
        testBtn.addClickListener(button -> {
            m_player.m_guideManger.jumpGuide();
            close();
        });
    }

    /**
     * Builds a list entry from the common button component with a fixed 240x60 size and an
     * 18-point title.
     */
    GButton getTestBtn(String title) {
        GButton btn = new GButton();
        btn.initWithFuiUrl("main/通用组件/btn");
        btn.setTitle("" + title);
        btn.setSize(240, 60);
        btn.title.setFontSize(18);
        return btn;
    }
}
