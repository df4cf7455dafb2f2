/*
 * Builds one row of the diamond shop from the "main/ShopGemItem" layout. The payment constructor
 * fills price, icon, original amount, diamond amount, extra amount and an optional tip from the
 * PaymentMeta. A first-purchase ribbon shows while the row's bonus is positive and the player has
 * no first-purchase record for this gem id. The ribbon is refreshed whenever a diamond purchase
 * succeeds. The buy button passes the product id to the SDK recharge call as "inapp". The string
 * constructor, with "banner", loads the same layout on the "banner" page of its "tabLock"
 * controller.
 */
package com.snail.merge.space.ui;

import com.calrivio.GButton;
import com.calrivio.GLoader;
import com.calrivio.GNode;
import com.calrivio.GScale9Sprite;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class ShopGemItem extends GNode {
    private JsonMeta.ShopMeta m_ShopConfig;
    private GButton m_btnBanner;

    private JsonMeta.PlaneMeta m_config;
    private int m_gemID;
    private JsonMeta.PaymentMeta m_payment;

    private Player m_player;
    private JsonMeta m_jsonMeta;
    private GNode m_item;
    private GButton m_GemBuy;
    /**
     * 钻石促销标志背景
     */
    private GSprite m_sigBg;
    /**
     * 钻石促销的缎带
     */
    private GSprite m_SigInfo;
    /**
     * 促销文字
     */
    private GTextField m_firstRushNUm;
    private GLoader m_icon;
    private GScale9Sprite m_gemHr;
    private GTextField m_originalNUm;
    private GTextField m_diamondsNUm;
    private GTextField m_extraNUm;
    private GTextField m_Tis;
    private GTextField m_buyText;

    /**
     * Sets no payment, so updateFirstRush returns early for this row.
     */
    ShopGemItem(String id) {
        MainStage stage = (MainStage) m_stage;
        this.m_player = stage.m_player;
        this.m_jsonMeta = (JsonMeta) stage.m_metadata;
        if (id.equals("banner")) {
            /**
             * banner的广告位置
             */
            this.initWithFuiUrl("main/ShopGemItem");
        }
        // Picks the "banner" page of the "tabLock" controller.
        m_fui.applyPage("tabLock", "banner");

        this.initTouchEvents();

    }

    ShopGemItem(int gemID, JsonMeta.PaymentMeta meta) {
        this.initWithFuiUrl("main/ShopGemItem");
        this.m_gemID = gemID;
        this.m_payment = meta;
        MainStage stage = (MainStage) m_stage;
        this.m_player = stage.m_player;
        this.m_jsonMeta = (JsonMeta) stage.m_metadata;
        this.m_item = this.getChild("m_item");
        this.m_GemBuy = this.m_item.getChild("m_GemBuy");

        this.m_buyText = this.m_GemBuy.getChild("m_buyText");

        this.m_sigBg = this.m_item.getChild("m_sigBg");
        this.m_SigInfo = this.m_item.getChild("m_SigInfo");
        this.m_firstRushNUm = this.m_item.getChild("m_firstRushNUm");
        this.m_icon = this.m_item.getChild("m_icon");
        this.m_gemHr = this.m_item.getChild("m_gemHr");
        this.m_originalNUm = this.m_item.getChild("m_originalNUm");
        this.m_diamondsNUm = this.m_item.getChild("m_diamondsNUm");
        this.m_extraNUm = this.m_item.getChild("m_extraNUm");
        this.m_Tis = this.m_item.getChild("m_Tis");

        // The children are looked up first because updateUI writes to each of them.
        this.initTouchEvents();
        this.updateUI();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Re-checks the ribbon after each successful diamond purchase, so the bonus marker hides
        // once the player has a first-purchase record for this id.
        this.m_player.m_eventDispatcher.addListener(GameEvent.payment_buyDiamond_success, this,
                args -> updateFirstRush());
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        // The shop disposes its rows without onExit, so the listener goes here.
        this.m_player.m_eventDispatcher.removeListener(this);
    }

    private void initTouchEvents() {
        GNode objs = (GNode) this.getChild("m_item");
        this.m_GemBuy = (GButton) objs.getChild("m_GemBuy");
        this.m_GemBuy.addClickListener((_btn) -> {
            // 内购
            JsonMeta.PaymentMeta meta = this.m_player.m_jsonMeta.m_paymentConfig.get(this.m_gemID);
            ((MainStage) this.m_stage).m_sdk.recharge(meta.productID, "inapp");
            util.logDebug("点击购买钻石按钮", this.m_gemID, "productID=" + meta.productID);
        });

        this.m_btnBanner = (GButton) this.getChild("m_btnBanner");
        // The banner button only logs the click.
        this.m_btnBanner.addClickListener((_btn) -> {
            util.logDebug("点击打开广告");
        });
    }

    void updateFirstRush() {
        if (this.m_payment == null) {
            return;
        }
        // With a bonus of 50 and no record for this id, the background, ribbon and "+50" text
        // show. With a bonus of 0, or once a record exists, all three are hidden.
        if (this.m_payment.firstRushNUm > 0 && !this.m_player.isFirstRushId(this.m_gemID)) {
            this.m_sigBg.setVisible(true);
            this.m_SigInfo.setVisible(true);
            this.m_firstRushNUm.setVisible(true);
            this.m_firstRushNUm.setText("+" + this.m_payment.firstRushNUm);
        } else {
            this.m_sigBg.setVisible(false);
            this.m_SigInfo.setVisible(false);
            this.m_firstRushNUm.setVisible(false);
        }
    }

    public void updateUI() {
        this.m_buyText.setText("$ " + m_payment.price);
        this.m_icon.setIconUrl("main/img/gem/" + m_payment.icon);
        this.m_originalNUm.setText("" + m_payment.originalNUm);
        this.m_diamondsNUm.setText("" + m_payment.diamondsNUm);

        this.m_extraNUm.setText("+" + m_payment.extraNUm);
        // A null or empty tip hides the tip label; otherwise its text is shown.
        if ((this.m_payment.Tis == null) || this.m_payment.Tis.isEmpty()) {
            this.m_Tis.setVisible(false);
        } else {
            this.m_Tis.setText("" + this.m_payment.Tis);
            this.m_Tis.setVisible(true);
        }
        this.updateGemHrUI();
        this.updateFirstRush();
    }

    /**
     * 折线角度适配
     */
    void updateGemHrUI() {
        // Tilts the strike line along the label's diagonal, minus 8 degrees. A 60×20 label gives
        // atan2(20, 60) ≈ 18.43°, so the rotation is about 10.43°.
        float orX = this.m_originalNUm.getWidth();
        float oY = this.m_originalNUm.getHeight();
        double agl = Math.toDegrees(Math.atan2(oY, orX));
        this.m_gemHr.setRotation((float) agl - 8);
    }

}
