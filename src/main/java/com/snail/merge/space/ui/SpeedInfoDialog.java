/*
 * Small dialog that shows the speed-buff help text from the constant config and closes from either
 * of its two close buttons.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GTextField;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class SpeedInfoDialog extends GDialog {


    private Player m_player;
    private JsonMeta m_jsonMeta;



    private JsonMeta.PlaneMeta m_config;
    private JsonMeta.ConstantMeta m_constantConfig;

    private GTextField m_title;
    private GButton m_close;
    private GTextField m_center;
    private GButton m_bottomClose;

    SpeedInfoDialog() {
        initWithFuiUrl("main/GameSpeedInfo");
        MainStage stage = (MainStage) m_stage;
        m_player = stage.m_player;
        m_jsonMeta = (JsonMeta) stage.m_metadata;
        // Only the constant config is kept, because the help text is the only data shown.
        m_constantConfig = m_jsonMeta.m_constantConfig;

    }

    @Override
    protected void onEnter() {
        super.onEnter();

    }

    @Override
    protected void onShow() {
        m_title = getChild("m_title");
        m_center = getChild("m_center");

        updateUI();
    }

    @Override
    protected void initTouchEvents() {


        m_close = getChild("m_close");
        m_close.addClickListener((e) -> close());
        m_bottomClose = getChild("m_bottomClose");
        m_bottomClose.addClickListener((e) -> close());


    }


    public void updateUI() {
        // Until onShow binds m_center, updateUI does nothing.
        if (m_center != null)
            m_center.setText(m_constantConfig.tipsInfo.speedBuffInfo);


    }


}
