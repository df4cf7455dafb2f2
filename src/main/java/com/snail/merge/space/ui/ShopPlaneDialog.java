/*
 * Shows a popup for a single plane from the "main/GameShopPlaneInfo" layout. The constructor
 * stores the plane id and meta. onShow fetches the child views from m_objs and fills in the stop
 * image, the id, the name and the description text. Both close buttons only close the popup.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GLoader;
import com.calrivio.GTextField;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class ShopPlaneDialog extends GDialog {
    private GButton m_close;
    private GLoader m_plane;
    private GTextField m_planeName;
    private GTextField m_Num;
    private GTextField m_title;
    private Player m_player;
    private JsonMeta m_jsonMeta;
    private Integer m_planeId;
    private JsonMeta.PlaneMeta m_config;

    ShopPlaneDialog(Integer planeId, JsonMeta.PlaneMeta meta) {
        this.initWithFuiUrl("main/GameShopPlaneInfo");
        MainStage stage = (MainStage) m_stage;
        this.m_player = stage.m_player;
        this.m_jsonMeta = (JsonMeta) stage.m_metadata;
        this.m_planeId = planeId;
        this.m_config = meta;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onShow() {
        this.m_close = (GButton) this.m_objs.get("m_close");
        this.m_plane = (GLoader) this.m_objs.get("m_plane");
        this.m_planeName = (GTextField) this.m_objs.get("m_name");
        this.m_Num = (GTextField) this.m_objs.get("m_Num");
        this.m_title = (GTextField) this.m_objs.get("m_title");
        this.updateUI();
    }

    /**
     * m_close is assigned in onShow, so this needs onShow to have run first.
     */
    @Override
    protected void initTouchEvents() {
        this.m_close.addClickListener((_btn) -> {
            this.close();
        });
        GButton btn = (GButton) this.m_objs.get("m_TipsClose");
        btn.addClickListener((_btn) -> this.close());
    }

    public void updateUI() {
        // The image comes from the plane's stopImg under "main/img/plane/".
        this.m_plane.setIconUrl("main/img/plane/" + this.m_config.stopImg);
        // The number label shows the plane id itself.
        this.m_Num.setText("" + this.m_planeId);
        this.m_planeName.setText("" + this.m_config.name);
        this.m_title.setText("" + this.m_config.planeText);
    }

}
