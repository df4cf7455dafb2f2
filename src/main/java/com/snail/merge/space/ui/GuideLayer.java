/*
 * Node that, when built, takes the player and metadata from the stage and registers itself as the
 * stage's guide layer. Its isGuide flag starts false.
 */
package com.snail.merge.space.ui;

import com.calrivio.GNode;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class GuideLayer extends GNode {
    private Player m_player;
    private final JsonMeta m_jsonMeta;

     public GuideLayer() {
        MainStage stage = (MainStage) m_stage;
        m_player = stage.m_player;
        stage.m_guideLayer=this;
        m_jsonMeta = (JsonMeta) stage.m_metadata;

    }
    private boolean isGuide=false;
}
