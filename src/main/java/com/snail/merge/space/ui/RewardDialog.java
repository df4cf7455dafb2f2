/*
 * Generic reward popup. The constructor loads the layout, sizes the background to the stage,
 * starts the particle and spinning-light effects and shows the current gold and diamond totals.
 * init takes a type string plus type-specific values and selects the matching layout page. onShow
 * subscribes to gold and diamond changes so the totals stay current. onClose plays the type's
 * payout or fly-in animation and then drops those listeners, so init must have set m_type before
 * it runs.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.tween.tw;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.game.ParkLayer;

public class RewardDialog extends GDialog {
    private Player m_player;
    private MainStage m_mainStage;
    private String m_type;
    private BigInt m_goldCount;
    private GTextField m_countText;
    private GTextField m_goldText;
    private GTextField m_diamondText;
    private int m_diamondCount;
    /**
     * -1 means no plane; only a "plane" reward replaces it, and only then does init load a plane
     * icon.
     */
    private int m_planeId = -1;
    private String m_planeUrl;
    private int m_parkId;

    /**
     * Advanced in update, but the park case in onClose schedules its delay on the stage's timer
     * instead.
     */
    private Timer m_timer = new Timer();

    public RewardDialog() {
        super();
        initWithFuiUrl("main/界面/通用奖励界面");
        MainStage mainStage = (MainStage) m_stage;
        m_player = mainStage.m_player;
        m_mainStage = mainStage;
        m_countText = getChild("m_countText");
        m_goldText = getChild("m_goldNode").getChild("text");
        m_diamondText = getChild("m_diamondNode").getChild("text");
        getChild("m_background").setSize(m_mainStage.getWidth(), m_mainStage.getHeight());

        initParticle();
        initLightEffect();

        updateGold();
        updateDiamond();
        scheduleUpdate();
    }

    @Override
    public void init(Object[] params) {
        m_type = (String) params[0];
        m_fui.applyPage("rewardDialog", m_type);
        switch (m_type) {
            case "gold":
                m_goldCount = (BigInt) params[1];
                m_countText.setText("+" + m_goldCount.toUnit());
                break;
            case "buyDiamond":
                m_diamondCount = (int) params[1];
                m_countText.setText("+" + m_diamondCount);
                break;
            case "plane":
                m_planeId = (int) params[1];
                m_parkId = (int) params[2];
                break;
        }

        // Checks the field rather than the type, so this relies on m_planeId staying at -1 for
        // every non-plane reward.
        if (m_planeId != -1) {
            m_planeUrl = "main/img/plane/" + m_player.m_jsonMeta.m_planeConfig.get(m_planeId).stopImg;
            getChild("icon").setIconUrl(m_planeUrl);
        }
    }

    @Override
    protected void onShow() {
        // Both listeners are registered with this as the owner, so the single removeListener(this)
        // at the end of onClose drops them together.
        m_player.m_eventDispatcher.addListener(GameEvent.player_gold_changed, this, (params) -> {
            updateGold();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.player_diamond_changed, this, (params) -> {
            updateDiamond();
        });


    }

    @Override
    protected void onClose() {
        // Only the gold case calls an add method on the player here. The two diamond cases just
        // play the drop effect, labelled with m_diamondCount.
        switch (m_type) {
            case "gold":
                m_player.addGold(m_goldCount);
                m_mainStage.m_gameScene.showSuperGoldDropEffect("gold", true, 100, new Vector2(0, 0), m_goldCount.toUnit());
                break;
            case "diamond":
                m_mainStage.m_gameScene.showSuperGoldDropEffect("diamond", true, 100, new Vector2(0, 0), String.valueOf(m_diamondCount));
                break;
            case "buyDiamond":
                m_mainStage.m_gameScene.showSuperGoldDropEffect("diamond", true, 100, new Vector2(0, 0), String.valueOf(m_diamondCount));
                break;
            case "limit"://限时组件获得奖励界面
                GNode limitIcon = getChild("icon");
                Vector2 limitPos = limitIcon.getWorldPosition();
                Vector2 toPos=new Vector2(m_mainStage.m_gameScene.m_limitText.getWorldPosition());
                // The limit icon flies from the dialog's icon to the limit counter text, and the
                // limitCount event is dispatched only once the flight ends.
                m_mainStage.m_topLayer.showIconFlyAction("main/img/获得奖励页面/icon_limit", limitPos, toPos, 0.1f, () -> {
                    m_player.m_eventDispatcher.dispatch(GameEvent.player_limitCount_changed);
                });
                break;
            case "park":
                // Closes the shop dialog and announces the park count first. The icon's start
                // point is captured now, but the target is read 0.5 seconds later from the last
                // open slot: with 4 open parks, that is m_parkList.items[3].
                m_stage.getScene().closeDialog(ShopDialog.class);
                m_player.m_eventDispatcher.dispatch(GameEvent.player_parkCount_changed);

                GNode icon = getChild("icon");
                Vector2 start = icon.getWorldPosition();
                m_mainStage.m_timer.setTimer(0.5f, () -> {
                    int openParkCount = m_player.m_parkingManager.getOpenParkCount();
                    Vector2 end = m_mainStage.m_parkLayer.m_parkList.items[openParkCount - 1].node.m_worldPos;
                    m_mainStage.m_topLayer.showIconFlyAction("main/img/获得奖励页面/icon_park", start, end, 0.1f, null);
                });


                m_mainStage.m_parkLayer.checkShowFlag();
                break;
            case "plane":
                // The plane flies from the shop button to its park slot at the plane's stopScale.
                // On arrival the slot is looked up again, and its plane is shown only if the entry
                // still exists.
                Vector2 start2 = m_mainStage.m_parkLayer.m_shopBtn.getWorldPosition();//飞行飞机的函数
                Vector2 end2 = m_mainStage.m_parkLayer.getEntry(m_parkId).node.m_worldPos;
                JsonMeta.PlaneMeta meta = m_player.m_jsonMeta.m_planeConfig.get(m_planeId);
                m_mainStage.m_topLayer.showIconFlyAction(m_planeUrl, start2, end2, meta.stopScale, () -> {
                    ParkLayer.ParkEntry parkEntry = m_mainStage.m_parkLayer.getEntry(m_parkId);
                    if (parkEntry != null) {
                        parkEntry.node.showPlane();
                    }
                });

                break;
        }


        // Runs after every case, including types with no branch above.
        m_player.m_eventDispatcher.removeListener(this);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        m_timer.update(delta);
    }

    /**
     * Rereads the total from game data, so the event callbacks ignore their params.
     */
    private void updateGold() {
        m_goldText.setText(m_player.m_gameData.gold.toUnit());
    }

    private void updateDiamond() {
        m_diamondText.setText(String.valueOf(m_player.m_gameData.diamond));
    }

    @Override
    protected void initTouchEvents() {
        GButton closeBtn = getChild("closeBtn");
        closeBtn.addClickListener((GButton b) -> {
            close();
        });
    }

    private void initParticle() {
        GNode particleLayer = getChild("particleLayer");
        // The emitter sits inside particleLayer at half the stage width and 0.4 of its height.
        GParticle gParticle = new GParticle("res/particles/StarrySky.plist");
        particleLayer.addChild(gParticle);
        gParticle.setXY(m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.4f);
    }

    private void initLightEffect() {
        // Keeps the light turning at 180 degrees per 5-second tween, with repeat(-1) applied to
        // the action.
        getChild("light").runAction(tw.RotateBy(5, 180)).repeat(-1);
    }
}
