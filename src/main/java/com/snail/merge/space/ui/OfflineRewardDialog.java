/*
 * Shows the gold earned while offline, passed in as the first init argument. Paying diamonds opens
 * a reward for that gold times a random 5–10 multiplier. Collect opens the reward unchanged. Close
 * adds the gold directly with a drop effect.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GTextField;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;

public class OfflineRewardDialog extends GDialog {

    public OfflineRewardDialog() {
        initWithFuiUrl("main/GameOffline");
        m_mainStage = (MainStage) m_stage;
        m_player = m_mainStage.m_player;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;
        m_constantConfig = m_jsonMeta.m_constantConfig;
    }
    @Override
    public void init(Object[] args) {
        super.init(args);
        // args[0] must be a BigInt; anything else makes the cast throw.
        m_gold = (BigInt) args[0];
    }

    private BigInt m_gold;

    private MainStage m_mainStage;
    private Player m_player;
    private JsonMeta m_jsonMeta;
    private JsonMeta.ConstantMeta m_constantConfig;
    @Override
    protected void onShow() {
        // m_collect is assigned only here, so the click wiring in initTouchEvents needs this to
        // have run first.
        m_collect = getChild("m_collect");
        m_doubleBtn = getChild("m_doubleBtn");
        m_x = m_doubleBtn.getChild("m_x");
        initOffline();
    }
    void initOffline(){
        m_doubleBtn.setTitle(""+m_constantConfig.offline_diamondPrice);
        // Rolled on each show, 5 to 10 inclusive; a roll of 7 shows "x7" and the paid reward is
        // m_gold × 7.
        m_xNumber = MathUtils.random(5, 10);
        m_x.setText("x"+m_xNumber);
        util.logDebug("m_xNumber",m_xNumber);
        GTextField goldText = getChild("text");
        goldText.setText(m_gold.toUnit( ));
    }
    private GButton m_collect;
    private GButton m_doubleBtn;//翻倍

    private GTextField m_x;
    private int m_xNumber;
    @Override
    protected void onClose() {
        m_player.m_eventDispatcher.removeListener(this);
    }

    @Override
    protected void initTouchEvents() {
        m_doubleBtn = getChild("m_doubleBtn");
        m_doubleBtn.addClickListener((e)->{
            // The reward opens only when costDiamond reports success; otherwise a
            // not-enough-diamonds tip shows and the dialog stays open.
            if(m_player.costDiamond( m_constantConfig.offline_diamondPrice)){//钻石消耗
                //获得奖励
                m_stage.getScene().openDialog(RewardDialog.class, "gold", m_gold.mul(m_xNumber));
                close();
            }else{
                m_stage.getScene().showTips(ResultCode.DiamondNotEnough);
            }

        });
        m_collect.addClickListener((e)->{
            m_stage.getScene().openDialog(RewardDialog.class, "gold", m_gold);
            close();
        });

        GButton closeBtn = getChild("closeBtn");
        closeBtn.addClickListener((e)->{
            // Zero gold skips both the gold grant and the drop effect, but the dialog still
            // closes.
            if(!m_gold.isZero()){

                m_player.addGold( m_gold );

                // The effect starts at the horizontal centre, 80% of the way up the stage's
                // height.
                Vector2 startPos = new Vector2(m_stage.getWidth()*0.5f,m_stage.getHeight()*0.8f);//设置中心位置
                m_mainStage.m_gameScene.showSuperGoldDropEffect("gold", false, 30, startPos , m_gold.toUnit());
            }
            close();
        });
    }
}
