/*
 * Credits dialog. The constructor loads the layout and takes the player and metadata from the main
 * stage. onShow binds the close button and the list, reads the producer names from the constant
 * config, and fills the list with one label per name. The dialog closes through the close button
 * wired in initTouchEvents.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GLabel;
import com.calrivio.GListView;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class ProducersList extends GDialog{
    private Player m_player;
    private JsonMeta m_jsonMeta;
    private GButton m_closeBtn,m_layer;

    private GListView m_nameList;
    private String[] m_producerList;
    public ProducersList() {
        super();
        initWithFuiUrl("main/界面/制作人员名单");
        MainStage mainStage = (MainStage) m_stage;
        m_player = mainStage.m_player;
        m_jsonMeta = (JsonMeta) mainStage.m_metadata;
        scheduleUpdate();
    }

    @Override
    protected void onShow() {
        m_closeBtn=getChild("closeBtn");
        m_nameList=getChild("m_nameList");

        m_producerList=m_jsonMeta.m_constantConfig.producerList.producerList;

        initProducerList();

    }

    void initProducerList(){//填充制作人员名单
        // A null array only logs a message and leaves the list empty. Otherwise each entry,
        // duplicates included, becomes its own label in array order.
        if(m_producerList==null){
            util.logDebug("常量表>m_producerList>为空");
            return;
        }
        for(int i=0;i<m_producerList.length;i++){
            String s=m_producerList[i];
            GLabel label = (GLabel) m_stage.m_fairygui.createWithUrl("main/通用组件/标签文本");
            label.setTitle(s);
            m_nameList.pushItem(label);
        }
    }

    @Override
    protected void initTouchEvents() {
        m_closeBtn.addClickListener((GButton b) -> {
            close();
        });
    }


}
