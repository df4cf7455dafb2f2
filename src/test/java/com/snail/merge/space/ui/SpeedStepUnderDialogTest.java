package com.snail.merge.space.ui;

import static com.snail.merge.space.GameTestSupport.call;
import static com.snail.merge.space.GameTestSupport.tap;
import static com.snail.merge.space.GameTestSupport.waitUntil;
import static com.snail.merge.space.ui.DialogSteps.child;
import static com.snail.merge.space.ui.DialogSteps.dialog;
import static com.snail.merge.space.ui.DialogSteps.gone;
import static com.snail.merge.space.ui.DialogSteps.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.snail.merge.space.GameTestSupport;

import org.junit.Test;

/**
 * The tutorial's speed step (4001) with a level-up under it: a save on that step one kill short of
 * level 3, two planes fighting. The player finishes the level-up (its video, then the doubled
 * reward), then SPEED runs the tutorial's segment 4 to its end.
 */
public class SpeedStepUnderDialogTest {
    private static final String SAVE = "{gold:500,diamond:50,level:2,exp:14,maxUnlockPlaneId:2,totalLimitCount:2,"
            + "totalParkCount:4,enterGameCount:1,parkingData:{parkList:[{planeId:2,state:2,battlePos:{x:200,y:300}},"
            + "{planeId:2,state:2,battlePos:{x:350,y:300}},{},{},{},{},{},{},{},{},{},{},{},{},{}]},"
            + "guideData:{step:4001,linkId:3,finishIds:{items:[1,2,3],size:3},isChipEnd:true,isPlaneUnlock:true}}";

    @Test
    public void levelUpUnderTheSpeedStepIsFinishedThenTheStepRunsToItsEnd() {
        DialogSteps.s_stage = GameTestSupport.startWithSave(SAVE);
        waitStep(4001);
        waitUntil(() -> DialogSteps.s_stage.getScene().hasDialog(UpgradePromptDialog.class), 60);
        UpgradePromptDialog levelUp = dialog(UpgradePromptDialog.class);
        tap(call(() -> levelUp.getChild("m_videoBtn")));
        DoubleLevelRewardDialog twice = dialog(DoubleLevelRewardDialog.class);
        tap(call(() -> twice.getChild("closeBtn")));
        gone(DoubleLevelRewardDialog.class);
        assertEquals(3, (int) call(() -> player().m_gameData.rewardLevel));

        tap(child("m_boxBottom", "m_speedBtn"));
        waitStep(4003);
        tap(child("SpeedDialog", "m_speedVideo", "m_adVideoBtn"));
        waitStep(4004);
        tap(child("SpeedDialog", "m_SpeedClose"));
        waitStep(4005);
        DialogSteps.pause(0.6f); // a full step answers taps after 0.5 s
        tap(call(() -> DialogSteps.s_stage.getScene()));
        waitStep(0);
        assertTrue(call(() -> player().m_guideManger.hadFinishLinkId(4)));
    }

    private static void waitStep(int guideId) {
        waitUntil(() -> player().m_guideManger.getCurGuideId() == guideId, 10);
    }
}
