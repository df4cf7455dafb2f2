/*
 * Shows the shop from the "main/GameShop" layout with a plane list and a diamond-pack list, and
 * keeps gold, diamond and plane-count labels current. onEnter registers player events for those
 * labels, keyed on this dialog. onClose and onDispose drop all of them with one
 * removeListener(this). While shown, the dialog registers itself in its parent's m_objs under
 * "ShopDialog" and removes that entry on exit. Free-plane events are logged on entering the plane
 * tab, or on show unless init asked for the gem page.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GListView;
import com.calrivio.GTextField;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class ShopDialog extends GDialog {
    private GListView m_gemListView;
    private GTextField m_ShopDiamondText;
    private GTextField m_ShopGoldText;
    private GListView m_planeListView;
    private GTextField m_planeCountText;
    /**
     * Set only through init. In this class it only suppresses the free-plane logging in onShow.
     */
    private boolean m_isOpenGemPage = false;
    private Player m_player;
    private JsonMeta m_jsonMeta;

    public ShopDialog() {
        initWithFuiUrl("main/GameShop");
        MainStage stage = (MainStage) m_stage;
        this.m_player = stage.m_player;
        this.m_jsonMeta = (JsonMeta) stage.m_metadata;
    }

    @Override
    public void init(Object[] intentArgs) {
        if ((intentArgs != null) && (intentArgs.length > 0)) {
            // The first argument must be a Boolean. A null there fails on unboxing, and any other
            // type fails the cast.
            boolean isgem = (Boolean) intentArgs[0];
            if (isgem) {
                this.m_isOpenGemPage = true;
            }
        }
    }

    @Override
    public void onEnter() {
        // 商店界面
        ((MainStage) this.m_stage).m_tagHelper.onOpenShopDialog();
        // All listeners are keyed on this dialog, so one removeListener(this) drops them together.
        this.m_player.m_eventDispatcher.addListener(GameEvent.player_gold_changed, this, args -> updateGold());
        this.m_player.m_eventDispatcher.addListener(GameEvent.player_diamond_changed, this, args -> updateDiamond());
        this.m_player.m_eventDispatcher.addListener(GameEvent.parkLayer_planeCount_changed, this,
                args -> updatePlaneCount(true));
        m_fui.addControllerListener((hostObject,
                controller,
                callIndex,
                callValue,
                stateIndex,
                stateValue) -> {
            // Reacts only when the "shop" controller switches to the "plane" page.
            if ((controller != null) && (controller.equals("shop")) && (callValue.equals("plane"))) {
                // 点击切换到Free Plane标签
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagFreePlaneEvent(2);
                checkLogFreePlaneEvent();
            }
        });
    }

    /**
     * Logs event 3 at most once per call, and only when at least one plane row has a valid
     * free-plane ad. It reads m_planeListView, which initPlaneItems fills.
     */
    private void checkLogFreePlaneEvent() {
        for (int i = 0; i < m_planeListView.getItemCount(); i++) {
            ShopPlaneItem item = (ShopPlaneItem) m_planeListView.getItem(i);
            if (item.m_isFreePlaneAdValid) {
                // 进入free plane
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagFreePlaneEvent(3);
                break;
            }
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        this.parent.m_objs.remove("ShopDialog");
    }

    @Override
    protected void onShow() {
        // The labels must be fetched before the update calls, since each update skips a label that
        // is still null.
        this.m_ShopGoldText = (GTextField) this.m_objs.get("m_ShopGoldText");
        this.m_ShopDiamondText = (GTextField) this.m_objs.get("m_ShopDiamondText");
        this.m_planeCountText = (GTextField) this.m_objs.get("m_planeCountText");
        this.updateGold();
        this.updateDiamond();
        // Passes false so the first fill shows no "+1" and never parses the layout's placeholder
        // text.
        this.updatePlaneCount(false);
        this.initPlaneItems();
        this.initGemItems();
        this.initListener();
        this.parent.m_objs.put("ShopDialog", this);
        if (!this.m_isOpenGemPage) { // 不是打开gem页的时候再收集
            // 进入Free Plane
            this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagFreePlaneEvent(2);
            checkLogFreePlaneEvent();
        }
    }

    @Override
    protected void onClose() {
        ((MainStage) this.m_stage).m_tagHelper.onBackToMainScenFromShop(() -> {
        });
        this.m_player.m_eventDispatcher.removeListener(this);
    }

    private void initListener() {
        // Also keyed on this, so onClose removes it too. A successful diamond purchase closes the
        // shop.
        this.m_player.m_eventDispatcher.addListener(GameEvent.payment_buyDiamond_success, this, args -> close());
    }

    private void initPlaneItems() {
        this.m_planeListView = this.getChild("m_ShopPlaneList");
        // Its size is the upper bound in the jump condition below.
        Array listConfig = m_jsonMeta.m_keyList.get("PlaneListMeta");
        IntMap<JsonMeta.PlaneMeta> meta = m_jsonMeta.m_planeConfig;
        Array<Integer> unLockIds = m_player.m_shopManager.getupdatePlaneItems();

        // lockedIndexs holds 1-based positions of planes buyable by neither gold level nor diamond
        // level. indexs advances for every id, including ids without meta.
        IntArray lockedIndexs = new IntArray();
        int indexs = 1;
        for (Integer planeId : unLockIds) {
            JsonMeta.PlaneMeta planeMeta = meta.get(planeId);
            if (planeMeta != null) {
                ShopPlaneItem item = new ShopPlaneItem(planeId, planeMeta);
                this.m_planeListView.pushItem(item);
                if (!m_player.m_planeManager.canBuyByGoldLevel(planeId)
                        && !m_player.m_planeManager.canBuyByDiamondLevel(planeId)) {
                    if (!lockedIndexs.contains(indexs)) {
                        lockedIndexs.add(indexs);
                    }
                }
            }
            indexs++;
        }
        // Jumps to the last such position, if any, converted to 0-based. With locked planes at
        // positions 4 and 5 it jumps to index 4.
        if (lockedIndexs.size > 0 && unLockIds.size >= 3 && unLockIds.size <= listConfig.size) {
            int lockIndexs = lockedIndexs.get(lockedIndexs.size - 1);
            this.m_planeListView.jumpToIndex(lockIndexs - 1);
        }
    }

    /**
     * 初始化钻石商店
     */
    void initGemItems() {
        this.m_gemListView = getChild("m_ShopGenList");
        new ShopGemItem("banner");
        IntMap<JsonMeta.PaymentMeta> metas = m_jsonMeta.m_paymentConfig;
        // Rows follow IntMap's iteration order, not the order of the keys. Null entries are
        // skipped.
        for (IntMap.Entry<JsonMeta.PaymentMeta> entry : metas) {
            JsonMeta.PaymentMeta payment = entry.value;
            if (payment != null) {
                ShopGemItem gemItem = new ShopGemItem(payment.gemID, payment);
                this.m_gemListView.pushItem(gemItem);
            }
        }
    }

    @Override
    protected void initTouchEvents() {
        // Both buttons only close the dialog.
        GButton shopCloseBtn = this.getChild("m_ShopClose");
        shopCloseBtn.addClickListener((_btn) -> this.close());
        GButton closeBtn = this.getChild("m_close");
        closeBtn.addClickListener((_btn) -> {
            this.close();
        });
    }

    /**
     * 显示金币数量
     */
    private void updateGold() {
        // Null until onShow has fetched the label, so early events are ignored.
        if (this.m_ShopGoldText != null) {
            this.m_ShopGoldText.setText(m_player.m_gameData.gold.toUnit());
        }
    }

    /**
     * 显示钻石数量
     */
    private void updateDiamond() {
        if (this.m_ShopDiamondText != null) {
            this.m_ShopDiamondText.setText(String.valueOf(m_player.m_gameData.diamond));
        }
    }

    /**
     * Reads the old count from the label's "planes/parks" text before overwriting it. With "7/10"
     * shown and 8 planes now, the label becomes "8/10" and a "+1" numberTis child is added. The
     * text is always "+1", even for larger rises. An unchanged count, or isAnim false, returns
     * before any animation.
     */
    private void updatePlaneCount(boolean isAnim) {
        if (this.m_planeCountText != null) {
            String[] countNum = this.m_planeCountText.getText().split("/");
            int planeCount = this.m_player.m_parkingManager.getTotalPlaneCount();
            int parkCount = m_player.m_parkingManager.getOpenParkCount();
            this.m_planeCountText.setText(planeCount + "/" + parkCount);
            if (!isAnim || (planeCount == Integer.valueOf(countNum[0]))) {
                return;
            }
            numberTis _num = new numberTis();
            this.m_planeCountText.addChild(_num);
            if (planeCount > Integer.valueOf(countNum[0])) {
                _num.setTis("+1", "main/fonts/font_003", 20);
            }
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        // Drops any listeners still keyed on this dialog.
        this.m_player.m_eventDispatcher.removeListener(this);
    }
}
