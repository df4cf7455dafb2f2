/*
 * Shows one shop row for a plane id and handles buying that plane. The constructor loads the row
 * layout and fills the name, images and stat bars from the plane and shop config maps. Then it
 * wires the buy, info and free-plane buttons. A buy click may first divert to a free-upgrade
 * dialog; otherwise it tries gold, then diamond, depending on level. A failed gold buy may open a
 * free-park or free-gold dialog instead of a tip. Player events refresh the owned count and the
 * free-plane button. A video reward completes the free-plane flow only after this row's own button
 * set m_isShowFreePlaneVideo.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GNode;
import com.calrivio.GProgressBar;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.TagHelper;
import com.snail.merge.space.data.ParkingManager;

public class ShopPlaneItem extends GNode {
    private GSprite m_DamageText;
    private GSprite m_attackSpeedText;
    private GSprite m_moveSpeedText;

    private MainStage m_mainStage;
    private Player m_player;
    private JsonMeta m_jsonMeta;

    private Integer m_planeId;
    private JsonMeta.PlaneMeta m_config;
    private JsonMeta.ShopMeta m_ShopConfig;
    private JsonMeta.PlaneMeta m_planeConfig;

    private GTextField m_index;
    private GNode m_plane;
    private GNode m_planeShadow;
    private GButton m_buyPlane;
    private GButton m_planeInfo;
    private GTextField m_priceText;
    private GSprite m_gold;
    private GSprite m_diamond;
    private GSprite m_lock;
    private GTextField m_planeText;
    private GTextField m_own;
    private GSprite m_ownIcon;
    private GButton m_freePlaneBtn;
    private GTextField m_damageUp;
    private GProgressBar m_damage;
    private GTextField m_attackSpeedUp;
    private GProgressBar m_attackSpeed;
    private GTextField m_moveSpeedUp;
    private GProgressBar m_moveSpeed;
    /**
     * 0 until a purchase is tried, then 1 after a gold attempt or 2 after a diamond attempt; the
     * same click reads it to choose the price text and the park-shortage handling.
     */
    private int buyTypeTis=0;
    /**
     * The config argument supplies the images and name, while the stats come from the shop and
     * plane config maps keyed by planeId.
     */
    ShopPlaneItem(Integer planeId, JsonMeta.PlaneMeta config) {
        initWithFuiUrl("main/ShopPlaneItem");
        m_mainStage = (MainStage) m_stage;
        m_player = m_mainStage.m_player;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;


        m_planeId = planeId;
        m_config = config;

        // Both maps must hold planeId, because their fields are dereferenced below to fill the
        // stat texts and bars.
        m_ShopConfig = m_jsonMeta.m_ShopConfig.get(m_planeId);
        m_planeConfig = m_jsonMeta.m_planeConfig.get(m_planeId);

        m_index = getChild("m_index");
        m_index.setText("" + planeId);

        m_plane = getChild("m_plane");
        m_plane.setIconUrl("main/img/plane/" + config.stopImg);

        m_planeShadow = getChild("m_planeShadow");
        m_planeShadow.setIconUrl("main/img/planes/" + config.stopImgShadow);

        m_buyPlane = getChild("m_buyPlane");
        m_planeInfo = getChild("m_planeInfo");

        // 购买按钮的子组件
        m_priceText = m_buyPlane.getChild("m_priceText");
        m_gold = m_buyPlane.getChild("m_gold");
        m_diamond = m_buyPlane.getChild("m_diamond");
        m_lock = m_buyPlane.getChild("m_lock");

        m_planeText = getChild("m_planeText");
        m_planeText.setText(config.name);

        m_own = getChild("m_own");
        m_ownIcon = getChild("m_ownIcon");

        m_freePlaneBtn = getChild("m_freePlaneBtn");

        m_damageUp = getChild("m_damageUp");
        m_damageUp.setText(m_planeConfig.attack.toUnit());
        m_damage = getChild("m_damage");
        // The shop damage value is treated as a percentage: a damage of 45 tweens the bar to 0.45
        // over a 0.6 duration.
        m_damage.runAction(tw.PercentTo(0.6f, (float) (m_ShopConfig.damage * 0.01)));


        m_attackSpeedUp = getChild("m_attackSpeedUp");
        m_attackSpeedUp.setText(m_ShopConfig.attackSpeedMax + "");
        m_attackSpeed = getChild("m_attackSpeed");
        // The bar shows the current attack speed as a fraction of attackSpeedMax, and the text
        // above shows that maximum.
        m_attackSpeed.runAction(tw.PercentTo(0.6f, m_ShopConfig.attackSpeed / m_ShopConfig.attackSpeedMax));

        m_moveSpeedUp = getChild("m_moveSpeedUp");
        m_moveSpeed = getChild("m_moveSpeed");
        // The move-speed bar uses the same current-over-max ratio, but m_moveSpeedUp is given no
        // text here.
        m_moveSpeed.runAction(tw.PercentTo(0.6f, m_ShopConfig.moveSpeed / m_ShopConfig.moveSpeedMax));

        // Listeners are wired before the first refresh, so the initial price, lock page, owned
        // count and free button all reflect current player state.
        initTouchEvents();
        updateUI();
        updateFreePlaneBtnUI();
    }

    /**
     * Set when this row's free-plane button asks for a video and cleared when the matching reward
     * arrives, so a FreePlaneVideo reward started elsewhere does not grant this plane.
     */
    private boolean m_isShowFreePlaneVideo=false;
    /**
     * Mirrors the free-plane button's visibility and is rewritten by updateFreePlaneBtnUI.
     */
    public boolean m_isFreePlaneAdValid = true;
    @Override
    protected void onEnter() {
        super.onEnter();
        // All listeners added here are removed together in onDispose through removeListener(this);
        // the shop disposes its rows without onExit.
        m_player.m_eventDispatcher.addListener(GameEvent.parkLayer_planeCount_changed, this, objs -> updateOwn());

        m_player.m_eventDispatcher.addListener(GameEvent.VideoReward, this, objs -> {
            // objs[0] carries the ordinal of the ad placement whose video finished.
            int videoPointType = (int) objs[0];
            if (m_isShowFreePlaneVideo
                    && m_player.m_planeManager.isFreePlaneAd(m_planeId)
                    && videoPointType == TagHelper.VideoPointType.FreePlaneVideo.ordinal()
            ) {
                // The flag is cleared before rewarding, so a repeated reward event cannot grant
                // the plane twice.
                m_isShowFreePlaneVideo = false;
                ParkingManager.AddPlaneToParkResult result = ((MainStage) m_stage).m_parkLayer.rewardFreePlane(m_planeId);
                if (result.code.isOk()) {
                    m_stage.getScene().closeDialog(ShopDialog.class);
                    // The reward dialog receives the plane id and the park slot the plane was
                    // placed in.
                    m_stage.getScene().openDialog(RewardDialog.class, "plane", m_planeId, result.parkId);
                }
            }
        });

        m_player.m_eventDispatcher.addListener(GameEvent.adsCd_changed_freePlane, this, objs -> {

            // Ad cooldown changes can make the free-plane ad available or not, so the button is
            // re-evaluated.
            updateFreePlaneBtnUI();

        });




    }

    private void initTouchEvents() {
        m_buyPlane.addClickListener(button -> {
            // When a park slot is free, a gold buy would pass and the free-upgrade ad is allowed,
            // the row offers that dialog and returns without buying or refreshing.
            if (m_player.m_parkingManager.hasEmptyPark()
                    && m_player.m_planeManager.canBuyPlaneByGold(m_planeId).isOk()
                    && m_player.m_adDataManager.allowShowFreeUpgradePlaneAd()) {
                m_mainStage.getScene().openDialog(FreeUpgradePlaneDialog.class,m_planeId);

                return;
            }
            // A default result lets the not-unlocked branch set only its code.
            ParkingManager.BuyPlaneResult result = new ParkingManager.BuyPlaneResult();
            // Gold is preferred; diamond is tried only when the level does not allow gold.
            if (m_player.m_planeManager.canBuyByGoldLevel(m_planeId)) { //可以金币购买
                result = m_player.m_parkingManager.buyPlaneByGold(m_planeId);
                buyTypeTis = 1;
            } else if (m_player.m_planeManager.canBuyByDiamondLevel(m_planeId)) {//钻石购买
                // The diamond spend is tagged before the purchase runs, so failed diamond attempts
                // are tagged too.
                logSpendDiamondEvent();
                result = m_player.m_parkingManager.buyPlaneByDiamond(m_planeId);
                buyTypeTis = 2;
            } else {
                result.code = ResultCode.PlaneNotUnlock;
            }

            if (result.code.isOk()) {
                m_stage.getScene().showTips(2, "", m_plane.getIconUrl());

                // A floating "-price" text is added to the buy button for a successful buy.
                numberTis tis = new numberTis();
                m_buyPlane.addChild(tis);
                if (buyTypeTis == 1) {
                    tis.setTis("-" + m_player.m_planeManager.getGoldPrice(m_planeId).toUnit(), "main/fonts/font_003", 17);

                    m_mainStage.m_tagHelper.m_logEventHelper.tagFreeUpgradeEvent(1);
                    // The gold-changed event is dispatched only for gold purchases.
                    m_player.m_eventDispatcher.dispatch(GameEvent.player_gold_changed);

                } else if (buyTypeTis == 2) {

                    tis.setTis("-" + m_player.m_planeManager.getDiamondPrice(m_planeId), "main/fonts/font_003", 17);
                }
            } else {
                // Stays true unless a free-park or free-gold dialog is opened, in which case the
                // generic failure tip is skipped.
                boolean goGold = true;
                // A park shortage offers the free-park dialog only for gold attempts; on a diamond
                // attempt it falls through to the tip.
                if (result.code == ResultCode.LackEmptyPark && buyTypeTis == 1) {
                    m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(1, 2);

                    if (m_player.m_adDataManager.allowShowFreeParkAd()) {
                        m_mainStage.getScene().openDialog(FreeParkDialog.class, 2);
                        goGold = false;
                    }
                }
                if (result.code == ResultCode.GoldNotEnough) {
                    m_mainStage.m_tagHelper.m_logEventHelper.tagFreeGoldEvent(1);

                    if (m_player.m_adDataManager.allowShowFreeGoldAd()) {
                        m_stage.getScene().openDialog(FreeGoldDialog.class);
                        goGold = false;
                    }
                }
                if (goGold) {
                    m_stage.getScene().showTips(result.code);
                }
            }
            util.logDebug("shop buyPlane planeId=" + m_planeId, result.code.isOk(), result.code);
            // The row is refreshed after every attempt, successful or not, so the price and lock
            // page follow the new state.
            updateUI();
        });

        m_planeInfo.addClickListener(button -> {
            util.logDebug("点击飞机信息");
            // Locked planes open no info dialog.
            if (!m_player.m_planeManager.isPlaneUnlock(m_planeId)) return;

            ShopPlaneDialog d = new ShopPlaneDialog(m_planeId, m_config);
            m_stage.getScene().addChild(d);
            d.show();
        });


        m_freePlaneBtn.addClickListener(button -> {
            // An id of -1 means no empty park, so the shortage tip is shown instead of playing a
            // video.
            if (m_player.m_parkingManager.getEmptyParkId() == -1) {
                m_mainStage.m_tagHelper.m_logEventHelper.tagFreePlaneEvent(4, 1);
                m_stage.getScene().showTips(ResultCode.LackEmptyPark);
                return;
            }
            TagHelper tagHelper = ((MainStage) m_stage).m_tagHelper;
            // Set before the video is requested so the VideoReward listener recognizes the result
            // as this row's.
            m_isShowFreePlaneVideo = true;
            tagHelper.clickFreePlaneVideoBtn();
        });


    }

    /**
     * Only the two planes just below maxUnlockPlaneId are tagged: with a maximum of 10, plane 9
     * logs "maxPlane-1", plane 8 logs "maxPlane-2" and other planes log nothing.
     */
    private void logSpendDiamondEvent() {
        if (m_planeId == m_player.m_gameData.maxUnlockPlaneId - 1) {
            m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("maxPlane-1");
        } else if (m_planeId == m_player.m_gameData.maxUnlockPlaneId - 2) {
            m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("maxPlane-2");
        }
    }

    void BuyTis() {
        // Adds a type-2 BigTis to the scene showing this plane's icon.
        BigTis bigTis = new BigTis(2);
        m_stage.getScene().addChild(bigTis);
        bigTis.setIconUrl(m_plane.getIconUrl());
    }

    void updateBuyBtnUi() {
        //单独函数调整钻石和文字：
        float btnWid = m_buyPlane.getWidth();//btn长度
        float diaWid = m_priceText.getWidth();//文字长度
        float iconWid = m_gold.getWidth();   //图标长度
        // Centres icon, 5-pixel gap and price text inside the button: a width of 200 with 60 of
        // text and a 30 icon gives (200-95)*0.5 = 52.5, so the icons sit at 52.5 and the text at
        // 87.5. The gold icon's width is used for both icons.
        float all = (btnWid - (diaWid + 5 + iconWid)) * 0.5f;

        m_diamond.setX(all);
        m_gold.setX(all);
        m_priceText.setX(all + 5 + iconWid);
    }

    public void updateOwn() {
        // The count and its icon are hidden when the player owns none of this plane.
        int ownCount = m_player.m_parkingManager.getOwnPlaneCount(m_planeId);
        if (m_own != null) {
            m_own.setText("" + ownCount);
            if (ownCount > 0) {
                m_own.setVisible(true);
                m_ownIcon.setVisible(true);
            } else {
                m_own.setVisible(false);
                m_ownIcon.setVisible(false);
            }
        }
    }

    public void updateUI() {
        // The "icon" page picks gold, diamond or lock. Every branch sets tabLock to "yes", and the
        // check below turns it to "no" for locked planes. In the lock branch the price text keeps
        // its previous value.
        if (m_player.m_planeManager.canBuyByGoldLevel(m_planeId)) {
            m_buyPlane.m_fui.applyPage("icon", "gold");
            m_priceText.setText(m_player.m_planeManager.getGoldPrice(m_planeId).toUnit());
            m_fui.applyPage("tabLock", "yes");
        } else if (m_player.m_planeManager.canBuyByDiamondLevel(m_planeId)) {
            m_buyPlane.m_fui.applyPage("icon", "diamond");
            m_priceText.setText("" + m_player.m_planeManager.getDiamondPrice(m_planeId.intValue()));
            m_fui.applyPage("tabLock", "yes");
        } else {
            m_buyPlane.m_fui.applyPage("icon", "lock");
            m_fui.applyPage("tabLock", "yes");
        }

        if (!m_player.m_planeManager.isPlaneUnlock(m_planeId)) {
            m_fui.applyPage("tabLock", "no");
            util.logDebug("解锁", m_planeId);
        }

        // Runs after the price text changes, so the layout uses the new text width.
        updateBuyBtnUi();
        updateOwn();
    }

    private void updateFreePlaneBtnUI() {

        // The button shows only while this plane is a free-plane-ad plane and the ad is currently
        // allowed.
        if (m_player.m_planeManager.isFreePlaneAd(m_planeId) && m_player.m_adDataManager.allowShowFreePlaneAd()) {
            m_isFreePlaneAdValid = true;
            m_freePlaneBtn.setVisible(true);
        } else {
            m_isFreePlaneAdValid = false;
            m_freePlaneBtn.setVisible(false);
        }
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // Removing by owner drops every listener this row registered in onEnter.
        m_player.m_eventDispatcher.removeListener(this);
    }
}
