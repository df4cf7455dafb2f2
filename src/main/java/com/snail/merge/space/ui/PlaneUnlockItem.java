/*
 * Shows one plane entry in an unlock list. afterFuiNode binds the named child widgets. init then
 * takes the stage, player and metadata, caches the shop and plane configs for m_planeID and
 * m_planeID-1, makes the node visible, wires the info button and fills the UI. updateUI draws the
 * name, icons and animated stat bars from the current shop config, switches to the locked page
 * while the plane is still locked, and calls updateAddInfo to show how far each stat rises over
 * the previous plane. afterFuiNode must run before init, because init's calls write to the widgets
 * it binds.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GNode;
import com.calrivio.GProgressBar;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.tween.tw;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class PlaneUnlockItem extends GNode {
    public int m_planeID;
    private Player m_player;
    private MainStage m_mainStage;
    public GNode m_plane;
    private GButton m_planeInfo;
    private GButton m_freePlaneBtn;
    private boolean m_isShowFreePlaneVideo = false;
    private GNode m_planeShadow;

    private GTextField m_own;
    private GSprite m_diamond, m_gold, m_lock;
    private GProgressBar m_damage,  m_attackSpeed,  m_moveSpeed;
    private GSprite m_damageText, m_attackSpeedText, m_moveSpeedText;

    private GSprite m_damageIcon,m_AttackSpeedIcon,m_CrichanceIcon;
    private GTextField m_damageUp,m_AttackSpeedUp,m_CrichanceUp;

    private GTextField  m_planeText,m_indexText;
    private JsonMeta.PlaneMeta m_config;
    /**
     * The previous-level configs are looked up with m_planeID-1 and feed only the increase labels
     * in updateAddInfo.
     */
    private JsonMeta.PlaneMeta m_prevPlaneConfig;
    private JsonMeta.PlaneMeta m_planeConfig;
    private JsonMeta.ShopMeta m_prevShopConfig;
    private JsonMeta.ShopMeta m_ShopConfig;
    private JsonMeta m_jsonMeta;


    @Override
    public void afterFuiNode(JsonValue param) {
        m_indexText=getChild("m_index");
        m_plane = getChild("m_plane");
        m_planeShadow = getChild("m_planeShadow");
        m_planeText=getChild("m_planeText");
        m_damageText=getChild("m_damageText");
        m_damage=getChild("m_damage");
        m_attackSpeedText = getChild("m_attackSpeedText");
        m_attackSpeed = getChild("m_attackSpeed");
        m_moveSpeedText = getChild("m_moveSpeedText");
        m_moveSpeed = getChild("m_moveSpeed");

        m_damageIcon=getChild("m_damageIcon");
        m_damageUp=getChild("m_damageUp");
        m_AttackSpeedIcon=getChild("m_AttackSpeedIcon");
        m_AttackSpeedUp=getChild("m_AttackSpeedUp");
        m_CrichanceIcon=getChild("m_CrichanceIcon");
        m_CrichanceUp=getChild("m_CrichanceUp");

    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    public void init(Integer idx, JsonMeta.PlaneMeta config) {
        m_mainStage = (MainStage) m_stage;
        m_player = m_mainStage.m_player;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;
        m_planeID = idx;
        m_config = config;
        // Both config tables are read with the plane id as key, and the id-1 entries are the
        // baseline for the per-level gains.
        m_prevShopConfig=m_jsonMeta.m_ShopConfig.get(m_planeID-1);
        m_ShopConfig=m_jsonMeta.m_ShopConfig.get(m_planeID);
        m_prevPlaneConfig=m_jsonMeta.m_planeConfig.get(m_planeID-1);
        m_planeConfig=m_jsonMeta.m_planeConfig.get(m_planeID);

        // show runs first so that a node earlier passed to hide becomes visible again before it is
        // refilled.
        show();
        initTouchEvents();
        updateUI();
    }

    public void hide() {
        this.setAlpha(0f);
        this.setVisible(false);
    }

    public void show() {
        this.setAlpha(1f);
        this.setVisible(true);
    }

    private void initTouchEvents() {
        m_planeInfo = getChild("m_planeInfo");
        // The purchase dialog opens only when the plane passes at least one of the gold or diamond
        // level checks and is also already unlocked; any other click does nothing.
        m_planeInfo.addClickListener(button -> {//完成解锁面板的按钮点击事件
            if(!m_player.m_planeManager.canBuyByGoldLevel(m_planeID)&&
                    !m_player.m_planeManager.canBuyByDiamondLevel(m_planeID))
            {
                return;
            }
            if(!m_player.m_planeManager.isPlaneUnlock(m_planeID)) {
                return;
            }else{
                ShopPlaneDialog dialog = new ShopPlaneDialog(m_planeID,m_config);
                m_stage.getScene().addChild(dialog);
                dialog.show();
            }

        });
    }

    /**
     * Puts a BigTis tip on the current scene, using the same icon that m_plane displays.
     */
    void BuyTis(){//新建提示组件
        BigTis bigTis =new BigTis();
        m_stage.getScene().addChild(bigTis);
        bigTis.setIconUrl(m_plane.getIconUrl());
    }

    public void updateUI() {//更新解锁面板的UI
        m_indexText.setText(""+m_planeID);

        m_plane.setIconUrl("main/img/plane/" + m_config.stopImg);
        m_planeShadow.setIconUrl("main/img/planes/" + m_config.stopImgShadow);
        m_planeText.setText(m_config.name);

        // Each bar tweens over 0.6 seconds. Damage is read as a percentage, so a damage of 45
        // fills the bar to 0.45, while the two speeds are divided by their configured maxima.
        m_damage.runAction(tw.PercentTo(0.6f,(float) (m_ShopConfig.damage*0.01)));
        m_attackSpeed.runAction(tw.PercentTo(0.6f, m_ShopConfig.attackSpeed/m_ShopConfig.attackSpeedMax));
        m_moveSpeed.runAction(tw.PercentTo(0.6f, m_ShopConfig.moveSpeed/m_ShopConfig.moveSpeedMax));
        // A page is set only for a locked plane, so an unlocked plane keeps whatever tabLock page
        // the layout already shows.
        if(!m_player.m_planeManager.isPlaneUnlock(m_planeID)) {
            m_fui.applyPage("tabLock", "no");
        }
        updateAddInfo();

    }

    void updateAddInfo() {//更新提升的信息
        // Plane ids of 1 or less hide all six increase widgets and never touch the previous-level
        // configs.
        if (m_planeID <= 1) {
            m_damageIcon.setVisible(false);
            m_damageUp.setVisible(false);
            m_AttackSpeedIcon.setVisible(false);
            m_AttackSpeedUp.setVisible(false);
            m_CrichanceIcon.setVisible(false);
            m_CrichanceUp.setVisible(false);

        }else{
            BigInt damageupper;
            // The damage gain uses BigInt subtraction and is printed with toUnit. The speed gains
            // are float differences, so a moveSpeed of 5 over a previous 3 prints "+2.0", and that
            // move-speed gain goes into the m_CrichanceUp field.
            damageupper=m_planeConfig.attack.sub(m_prevPlaneConfig.attack);
            float ASupper=0;
            float CSupper=0;
            ASupper=m_ShopConfig.attackSpeed-m_prevShopConfig.attackSpeed;
            CSupper=m_ShopConfig.moveSpeed-m_prevShopConfig.moveSpeed;
            m_damageUp.setText("+"+damageupper.toUnit());
            m_AttackSpeedUp.setText("+"+ASupper);
            m_CrichanceUp.setText("+"+CSupper);
        }
    }
}
