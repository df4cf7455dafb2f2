/*
 * Runs the bottom parking area of a merge game: a fixed row of slots, each tracked by a ParkEntry
 * (plane id plus state flags) and drawn by a ParkItemNode. Each player action (one-key buy, drag
 * and drop, click to recall) first asks m_player.m_parkingManager to change the stored parking
 * data, and only an OK result updates the matching ParkEntry and starts a node animation.
 * onDragEnded sends each drag to one outcome: move to an empty slot, merge, swap, send to the
 * fighting layer, recycle, or snap back. Listeners added in onEnter and removed in onExit keep
 * buttons, speed display and slot count in step with player events, and afterFuiNode must run
 * after the UI tree loads because it looks up children and builds m_parkList. A shared m_timer,
 * ticked in update, runs delayed position refreshes and the recurring ad-guide checks.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.TouchEvent;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;
import com.snail.merge.space.TagHelper;
import com.snail.merge.space.data.ParkingData;
import com.snail.merge.space.data.ParkingManager;
import com.snail.merge.space.ui.FreeGoldDialog;
import com.snail.merge.space.ui.FreeLimitDialog;
import com.snail.merge.space.ui.FreeParkDialog;
import com.snail.merge.space.ui.FreeUpgradePlaneDialog;
import com.snail.merge.space.ui.GameSet;
import com.snail.merge.space.ui.PlaneUnlockDialog;
import com.snail.merge.space.ui.ShopDialog;
import com.snail.merge.space.ui.SpeedDialog;
import com.snail.merge.space.ui.TopLayer;
import com.snail.merge.space.ui.UpgradePromptDialog;

/**
 * As a GNode it gets the onEnter/onExit, afterFuiNode, update and onXYChange callbacks, which
 * drive listener registration, one-time setup, timer ticking and the refresh of cached slot
 * positions.
 */
public class ParkLayer extends GNode
{
    /**
     * Hidden in afterFuiNode; checkBtnUI or the one-key guide event makes it visible.
     */
    public GButton m_oneKeyBtn;
    private GTextField m_planeGoldText;
    private GButton m_plusBtn;
    private GButton m_settingBtn;
    public GSprite m_goldIcon;
    private GSprite m_buyPlaneIcon;

    /**
     * Found through parent in afterFuiNode; it holds the bottom buttons, the recycle bin and the
     * gold and diamond display.
     */
    private GNode m_boxBottom;
    public GNode m_disbox;
    public GTextField m_goldText;
    public GSprite m_goldTextIcon;
    private GTextField m_diamondText;
    private GButton m_addDiamond;
    private GButton m_addDiamondBox;
    private GSprite m_addIcon;
    private GNode m_recycleBin;
    public GButton m_shopBtn;
    private GButton m_speedBtn;
    /**
     * Countdown group inside the speed button; updateRuntimeText writes minutes and seconds into
     * the two fields below.
     */
    private GNode m_speedTimeNode;
    private GTextField m_tiple;
    private GTextField m_countdownLeft;
    private GTextField m_countdownRight;
    /**
     * The one guide finger on screen, either a sprite on the top layer (limit guide) or a child of
     * the plus button (park guide); the two flags below record which guide owns it.
     */
    private GNode m_adGuideFinger;
    /**
     * At most one guide shows at a time, because showLimitGuide and showParkGuide both return
     * early while either flag is set.
     */
    private boolean m_isShowingParkGuide;
    private boolean m_isShowingLimitGuide;
    /**
     * Slot the limit guide points at; dragging or acting on this slot disposes the finger.
     */
    private int m_limitGuideParkId;
    private TopLayer m_topLayer;
    private MainStage m_mainStage;

    private Player m_player;

    /**
     * World y of the gold text, read once in afterFuiNode; allowMoveToFight treats a drop with y
     * below m_groundY + 50 as inside the fighting area.
     */
    private float m_groundY;

    final String TAG = "ParkLayer";

    /**
     * Per-slot state kept alongside the stored parking data: parkId equals the entry's index in
     * m_parkList, and planeId is -1 while the slot is empty.
     */
    public class ParkEntry
    {
        public ParkItemNode node;
        int parkId;
        int planeId;
        boolean isOpen;
        boolean isEmpty = true;
        boolean isIdling;
        boolean isMerging;
        boolean isDragging;
        boolean isFighting;
        boolean isSwitching;

        /**
         * Sets planeId to -1 and clears every state flag; isOpen is left alone because it depends
         * only on the open-slot count (see updateParkEntry).
         */
        void setEmpty()
        {
            planeId = -1;
            isEmpty = true;
            isIdling = false;
            isMerging = false;
            isDragging = false;
            isFighting = false;
            isSwitching = false;
        }

        /**
         * Marks the slot occupied and clears all transient flags, including isFighting; the caller
         * sets planeId separately.
         */
        void setIdle()
        {
            isEmpty = false;
            isIdling = true;
            isMerging = false;
            isDragging = false;
            isFighting = false;
            isSwitching = false;
        }

        /**
         * Only sets the flag; onDragEnded clears isDragging directly rather than through setIdle.
         */
        void setDragging()
        {
            isDragging = true;
        }

        /**
         * Adds the flag without clearing isIdling; recallFightingPlane later calls setIdle to drop
         * it.
         */
        void setFighting()
        {
            isFighting = true;
        }
    }
    /**
     * Indexed by parkId and filled once by initParking with PARK_COUNT entries; locked slots stay
     * in the list with isOpen false.
     */
    public Array<ParkEntry> m_parkList;
    private FightingLayer m_fightingLayer;
    private JsonMeta m_jsonMeta;
    /**
     * Fires its callbacks only when update ticks it, so delayed and repeating work stops if the
     * node is not updated.
     */
    private Timer m_timer = new Timer();
    /**
     * True from onDragBegan until onDragEnded, so allowDrag rejects a second drag on any slot
     * while one is in progress.
     */
    private boolean hasDragged = false;
    /**
     * Needs m_stage to already be a MainStage; registers this layer as m_parkLayer on the stage so
     * other code can reach it, and caches the player and metadata.
     */
    public ParkLayer()
    {
        m_parkList = new Array<>(ParkEntry.class);
        m_mainStage = (MainStage)m_stage;
        m_mainStage.m_parkLayer = this;
        m_player = m_mainStage.m_player;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;
    }

    /**
     * Every listener is registered with this as its owner, so the single removeListener(this) in
     * onExit drops them all.
     */
    @Override
    protected void onEnter()
    {
        super.onEnter();

        m_player.m_eventDispatcher.addListener(GameEvent.player_level_changed, this, (args) -> {
            m_stage.getScene().openDialog(UpgradePromptDialog.class);
        });
        m_player.m_eventDispatcher.addListener(GameEvent.parkLayer_addPlaneToPark, this, (args) -> {
            // args[0] is the parkId and args[1] the planeId; the plane is added visibly (not as a
            // reward), then the one-key price display is refreshed because the cheapest plane may
            // have changed.
            addPlaneToPark((int)args[0], (int)args[1]);
            updateOneKeyBtnUI();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.guide_Show_end, this, (args) -> {
            initGuide();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.guide_parkLayer_changed,this,(args)->{
            checkgBtnUIAni();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.speedBuff_duration_update, this, (args) -> {
            updateRuntimeText();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.player_speedSystem_changed, this, (args) -> {
            updateSpeedInfo();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.player_parkCount_changed, this, (args) -> {
            // Passes true so the bottom-area page switch to the new slot count is animated.
            updateParkingPos(true);
            checkBtnUI();
        });
        // Adds one more listener under the same owner, so onExit removes it as well.
        guideEvent();
    }

    @Override
    protected void onExit()
    {
        super.onExit();

        // Removes the listeners from onEnter and guideEvent together, so none of them fire after
        // the layer leaves the stage.
        m_player.m_eventDispatcher.removeListener(this);
    }

    @Override
    protected void afterFuiComponent(JsonValue json)
    {
        super.afterFuiComponent(json);
    }

    @Override
    public void afterFuiNode(JsonValue json)
    {
        // The order below matters: children are looked up first, initParking needs m_topLayer,
        // initTouchEvent needs the buttons, scheduleUpdate comes before anything that uses
        // m_timer, and m_groundY is read before any drag can start.
        super.afterFuiNode(json);

        // These are siblings of this layer, so they are looked up through parent, not through this
        // node.
        m_fightingLayer = parent.getChild("m_fightingLayer");
        m_topLayer = parent.getChild("m_topLayer");
        m_boxBottom = parent.getChild("m_boxBottom");

        m_disbox = m_boxBottom.getChild("m_disbox");
        m_recycleBin = m_boxBottom.getChild("m_recycleBin");

        m_goldText = m_disbox.getChild("m_goldText");
        m_goldTextIcon = m_disbox.getChild("m_goldTextIcon");
        m_diamondText = m_disbox.getChild("m_diamondText");
        m_addDiamond = m_disbox.getChild("m_addDiamond");
        m_addIcon = m_addDiamond.getChild("m_addIcon");
        m_addIcon.setVisible(false);//先隐藏
        m_addDiamondBox = m_disbox.getChild("m_addDiamondBox");
        m_addDiamondBox.setVisible(false);//先隐藏

        m_recycleBin = m_boxBottom.getChild("m_recycleBin");
        // The bin starts invisible and fully transparent; checkBtnUI may make it visible but keeps
        // alpha 0, and only showRecycleBinAppearAction fades it in during a drag.
        m_recycleBin.setAlpha(0);
        m_recycleBin.setVisible(false);

        m_oneKeyBtn = m_boxBottom.getChild("m_oneKeyBtn");
        m_oneKeyBtn.setVisible(false);//默认先隐藏
        m_shopBtn = m_boxBottom.getChild("m_shopBtn");
        m_shopBtn.setVisible(false);//默认先隐藏
        m_speedBtn = m_boxBottom.getChild("m_speedBtn");
        m_speedBtn.setVisible(false);//默认先隐藏
        m_plusBtn = m_boxBottom.getChild("m_plusBtn");
        m_plusBtn.setVisible(false);//默认先隐藏
        m_settingBtn = m_boxBottom.getChild("m_settingBtn");
        m_settingBtn.setVisible(false);//默认先隐藏




        m_planeGoldText = m_oneKeyBtn.getChild("m_planeGoldText");
        m_goldIcon = m_oneKeyBtn.getChild("m_goldIcon");
        m_buyPlaneIcon = m_oneKeyBtn.getChild("m_buyPlaneIcon");

        m_tiple = m_speedBtn.getChild("m_tiple");
        m_speedTimeNode = m_speedBtn.getChild("m_SpeedTimeNode");
        m_countdownLeft = m_speedTimeNode.getChild("m_countdownLeft");
        m_countdownRight = m_speedTimeNode.getChild("m_countdownRight");

        // Captured once, so later layout moves do not change the fighting-area boundary.
        m_groundY = m_goldText.getWorldPosition().y;

        initParking();
        initTouchEvent();
        scheduleUpdate();
        updateParkingPos(false);

        checkBtnUI();
        checkAdGuide();
        updateOneKeyBtnUI();
        updateSpeedInfo();
    }

    /**
     * Expects child nodes named m_p0 up to m_p(PARK_COUNT-1); each gets its index and the top
     * layer, and a matching empty entry is appended so that list index equals parkId, which
     * requires this to run exactly once.
     */
    public void initParking()
    {
        for( int i = 0; i < ParkingData.PARK_COUNT; i++ )
        {
            String child_name = "m_p" + i;
            ParkItemNode child = getChild(child_name);
            child.setName(child_name);
            child.init(i, this, m_topLayer);
            child.setWorldPos();

            ParkEntry entry = new ParkEntry();
            entry.node = child;
            entry.parkId = i;
            entry.setEmpty();
            m_parkList.add(entry);
        }
    }

    /**
     * Shows the remaining speed-buff time as zero-padded minutes and seconds; with a multiplier of
     * 1 it resets the button to its normal page and stops.
     */
    public void updateRuntimeText()
    {
        int speedMultiple = m_player.getSpeedMultiple();
        if (speedMultiple == 1)
        {
            m_speedBtn.m_fui.applyPage("btnTab","normal");

            util.logDebug("AAAA");
            return;
        }

        int duration = m_player.m_gameData.speedSystemData.duration;
        // The duration is split into minutes and seconds: 125 gives m = 2 and s = 5, shown as "02"
        // and "05"; 600 gives "10" with no padding.
        int m = duration / 60;
        m_countdownLeft.setText(((m <= 9) ? "0" : "") + m);
        int s = duration % 60;
        m_countdownRight.setText(((s <= 9) ? "0" : "") + s);
    }

    /**
     * Chooses the speed button page from the current multiplier; while a boost is active it also
     * shows "x" plus the multiplier and refreshes the countdown.
     */
    public void updateSpeedInfo()
    {
        int speedMultiple = m_player.getSpeedMultiple();
        if(speedMultiple==1)
        {
            m_speedBtn.m_fui.applyPage("btnTab","normal");
        }else {
            m_speedBtn.m_fui.applyPage("btnTab","speedUp");
            m_tiple.setText("x" + speedMultiple);
            updateRuntimeText();
        }
    }

    /**
     * Shows the icon and gold price of the plane from getCheastPlaneId, the same plane
     * oneKeyBuyPlane buys, then centres the icon-and-price group on the button.
     */
    public void updateOneKeyBtnUI()
    {
        int cheastPlaneId = m_player.m_planeManager.getCheastPlaneId();
        BigInt goldPrice = m_player.m_planeManager.getGoldPrice(cheastPlaneId);
        JsonMeta.PlaneMeta planeMeta = m_player.m_planeManager.getPlaneMeta(cheastPlaneId);

        m_buyPlaneIcon.setIconUrl("main/img/plane/" + planeMeta.stopImg);
        m_buyPlaneIcon.setScale(0.2f);

        m_planeGoldText.setText(""+goldPrice.toUnit());

        float oneKeyBtnW = m_oneKeyBtn.getWidth();
        float contentWidth = m_planeGoldText.getWidth()+m_goldIcon.getWidth();
        // Offsets the icon by half the spare width: a 200-wide button with a 60-wide price and a
        // 40-wide icon puts the icon at x = (200 - 100) * 0.5 = 50.
        m_goldIcon.setX((oneKeyBtnW-contentWidth) * 0.5F);
    }

    public  void initGuide()
    {
        if(m_player.m_guideManger.getGuideId()<=0)
        {
            if(m_player.m_guideManger.getGuideLinkId()!=0)
            {
                return;
            }
        }

    }
    /**
     * When the one-key guide fires, it sets the level-up dialog flag, clears monsters and the
     * guide type, and pops the button in from scale 0 to 1.6 (BackOut) and back to 1 over 0.5 s
     * each; only then does it dispatch guide_oneKeyBtn_end so the guide can move on.
     */
    void guideEvent()
    {
        m_player.m_eventDispatcher.addListener(GameEvent.guide_oneKeyBtn_changed,this,(args)->{
            m_player.m_isShowingLevelUpDialog = true;
            m_player.m_monsterManger.removeAllMonsters();
            util.logDebug("一键购买变动");
            m_player.m_monsterManger.claerGuideType();
            m_oneKeyBtn.setVisible(true);
            m_oneKeyBtn.setScale(0);
            m_oneKeyBtn.runAction(tw.Sequence(tw.ScaleTo(0.5f,1.6f,EaseType.BackOut),tw.ScaleTo(0.5f,1f),tw.Callback(action -> {
                m_player.m_eventDispatcher.dispatch(GameEvent.guide_oneKeyBtn_end);
            })));
        });
    }

    public void updateParkingPos(boolean animation)
    {
        // isOpen must be recomputed before anything reads it, such as hit testing or
        // showMergeTips.
        updateParkEntry();

        int openParkCount = m_player.m_parkingManager.getOpenParkCount();

        if( m_fui != null )
        {
            // The page name is the open count itself, for example "4", and the page moves the
            // slots; cached world positions are refreshed 0.3 s later so they reflect where the
            // slots end up.
            m_fui.applyPage("BottomArea", ""+openParkCount, animation);
            m_timer.setTimer(0.3f, this::updateParkListWorldPos);
            // The plus button shows only when the parkingPlus feature is unlocked and at least one
            // slot is still locked.
            if(getIsOpenfun("parkingPlus"))
            {
                if( openParkCount == ParkingData.PARK_COUNT )
                {
                    m_plusBtn.setVisible(false);
                }
                else
                {
                    m_plusBtn.setVisible(true);
                }
            }
            else
            {
                m_plusBtn.setVisible(false);
            }
        }

        // Dispatched even when m_fui is null, so listeners hear about the count change either way.
        m_player.m_eventDispatcher.dispatch(GameEvent.parkLayer_planeCount_changed);
    }

    /**
     * After the same 0.3 s delay it refreshes positions and shows the flag on the last open slot:
     * with 5 open slots that is entry 4, so at least one slot must be open.
     */
    public void checkShowFlag()
    {
        m_timer.setTimer(0.3f, ()->{
            updateParkListWorldPos();
            int openParkCount = m_player.m_parkingManager.getOpenParkCount();
            ParkEntry entry = m_parkList.items[openParkCount - 1];
            if(entry != null)
            {
                entry.node.showFlag();
            }});
    }
    /**
     * The first openParkCount slots are open: a count of 3 opens slots 0, 1 and 2 and marks the
     * rest closed.
     */
    private void updateParkEntry()
    {
        int openParkCount = m_player.m_parkingManager.getOpenParkCount();

        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkEntry entry = m_parkList.items[i];
            if(openParkCount >= i+1 )
            {
                entry.isOpen = true;
            }
            else
            {
                entry.isOpen = false;
            }
        }
    }

    /**
     * Lights every other slot holding the same planeId as the dragged one and unlights the rest; a
     * drag needs a plane, so empty slots (planeId -1) never light up.
     */
    public void showMergeTips(ParkItemNode park)
    {
        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkEntry entry = m_parkList.items[i];
            if( entry.parkId != park.m_parkId
                && entry.planeId == park.m_planeId
                )
            {
                entry.node.showLigh();
            }
            else
            {
                entry.node.hideLigh();
            }
        }
    }

    public void hideMergeTips()
    {
        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkEntry entry = m_parkList.items[i];
            if(entry != null)
            {
                if(entry.node != null)
                {
                    entry.node.hideLigh();
                }
            }
        }
    }

    /**
     * Caches each node's world position; checkHitParkEntry and the guides read this cache, so it
     * must be refreshed after any layout move.
     */
    public void updateParkListWorldPos()
    {
        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkEntry entry = m_parkList.items[i];
            entry.node.setWorldPos();
        }
    }
    //新手引导刷完之后走这个
    public void checkgBtnUIAni()
    {
        // checkBtnUI first makes the unlocked buttons visible; then only features that open at the
        // current level get the pop-in animation, with zorder 99 to draw them above sibling nodes.
        // A stage entry must exist for the current level.
        checkBtnUI();
        JsonMeta.StageMeta stageMeta = m_jsonMeta.m_stageConfig.get(m_player.getLevel());
        if(stageMeta.openfun.contains("speed"))
        {
            // Tells the guide the speed step has started before the button animates in.
            m_player.m_eventDispatcher.dispatch(GameEvent.guide_speed_start);
            m_speedBtn.setZorder(99);
            m_speedBtn.setScale(0);
            m_speedBtn.runAction(tw.Sequence(tw.ScaleTo(0.5f,1.6f,EaseType.BackOut),tw.ScaleTo(0.5f,1f),tw.Callback(action -> {
            })));
        }
        if(stageMeta.openfun.contains("shop"))
        {
            m_shopBtn.setZorder(99);
            m_shopBtn.setScale(0);
            m_shopBtn.runAction(tw.Sequence(tw.ScaleTo(0.5f,1.6f,EaseType.BackOut),tw.ScaleTo(0.5f,1f)));
            m_addIcon.setAlpha(0);
            m_addIcon.setScale(0);
            // Scales and fades the add icon in together over 0.3 s, alongside the shop button
            // pop-in.
            m_addIcon.runAction(tw.Spawn(tw.ScaleTo(0.3f,1f),tw.AlphaTo(0.3f,1f,EaseType.BackOut)));
        }
        if(stageMeta.openfun.contains("setting"))
        {
            m_settingBtn.setZorder(99);
            m_settingBtn.setScale(0);
            m_settingBtn.runAction(tw.Sequence(tw.ScaleTo(0.5f,1.6f,EaseType.BackOut),tw.ScaleTo(0.5f,1f)));
        }
        if(stageMeta.openfun.contains("parkingPlus"))
        {
            m_plusBtn.setZorder(99);
            m_plusBtn.setScale(0);
            m_plusBtn.runAction(tw.Sequence(tw.ScaleTo(0.5f,1.6f,EaseType.BackOut),tw.ScaleTo(0.5f,1f)));
        }
    }
    /**
     * Sets visibility from features unlocked at any level up to the current one; it only ever
     * shows buttons, except the plus button, which is set either way. The first loop only logs.
     */
    public void checkBtnUI()
    {
        for( int i = 1; i <= m_player.getLevel(); i++)
        {
            JsonMeta.StageMeta stageMeta = m_jsonMeta.m_stageConfig.get(i);
            if( stageMeta != null )
            {
                if( stageMeta.openfun != null )
                {
                    util.logDebug("开放的功能", stageMeta.openfun);
                }
            }
        }
        if(getIsOpenfun("speed"))
        {
            m_speedBtn.setVisible(true);
        }
        if(getIsOpenfun("shop"))
        {
            m_player.m_isShopOpen = true;
            m_shopBtn.setVisible(true);
            m_addIcon.setVisible(true);
            m_addDiamondBox.setVisible(true);
        }else{
            // While the shop is locked, the free-plane video ad cooldown is reset each time this
            // runs.
            m_player.m_adDataManager.resetAdsCd(TagHelper.VideoPointType.FreePlaneVideo);
        }
        if(getIsOpenfun("setting"))
        {
            m_settingBtn.setVisible(true);
        }
        if(getIsOpenfun("recycle"))
        {
            m_recycleBin.setVisible(true);
            m_recycleBin.setAlpha(0.0f);
        }
        int openParkCount = m_player.m_parkingManager.getOpenParkCount();
        m_plusBtn.setVisible(getIsOpenfun("parkingPlus") && openParkCount!=ParkingData.PARK_COUNT);
        // The one-key button appears once guide links 1 and 2 are both finished, or from level 3
        // on regardless of the guide.
        if(m_player.m_guideManger.hadFinishLinkId(1)&& m_player.m_guideManger.hadFinishLinkId(2))
        {
            m_oneKeyBtn.setVisible(true);
        }

        if(m_player.getLevel()>=3){
            m_oneKeyBtn.setVisible(true);
        }
    }
    /**
     * Unlocks add up across levels: it scans levels 1 to the current level and returns true if any
     * of their openfun values contains the name; missing stages are skipped, and a level below 1
     * always gives false.
     */
    public boolean getIsOpenfun(String ofun)
    {
        for( int i = 1; i <= m_player.getLevel(); i++)
        {
            JsonMeta.StageMeta stageMeta = m_jsonMeta.m_stageConfig.get(i);
            if( stageMeta != null )
            {
                if( stageMeta.openfun != null )
                {
                    if( stageMeta.openfun.contains(ofun))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Wires the button clicks; must run once, after afterFuiNode has found the buttons.
     */
    public void initTouchEvent()
    {
        m_oneKeyBtn.addClickListener(button -> {
            oneKeyBuyPlane();
        });
        m_shopBtn.addClickListener(button -> {
            ((MainStage) m_stage).m_tagHelper.m_logEventHelper.tagFreePlaneEvent(1);
            m_stage.getScene().openDialog(ShopDialog.class);
        });
        m_speedBtn.addClickListener(button -> {
            TagHelper tagHelper = ((MainStage) m_stage).m_tagHelper;
            tagHelper.m_logEventHelper.tagSpeedBuffEvent(1);
            if (m_player.m_gameData.guideData.speed)
            {
                tagHelper.clickMainSpeedBtn();
            }
            m_stage.getScene().openDialog(SpeedDialog.class);
        });
        m_plusBtn.addClickListener(button -> {
            // Clicking the button the park guide points at disposes that guide's finger.
            if(m_isShowingParkGuide)
            {
                removeAdGuideFinger();
            }
            m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(1, 1);
            // Argument 1 marks the plus-button entry; oneKeyBuyPlane opens the same dialog with 2
            // when slots run out, matching the second number given to tagFreeParkEvent.
            m_stage.getScene().openDialog(FreeParkDialog.class, 1);
        });
        m_settingBtn.addClickListener(button -> {
            m_stage.getScene().openDialog(GameSet.class);
        });
        m_addDiamondBox.addClickListener(button -> {
            // Built by hand instead of through openDialog so that, after show, the dialog can be
            // switched to its gem page; init passes true as its only argument.
            GDialog shopDialog = new ShopDialog();
            m_stage.getScene().addChild(shopDialog);
            shopDialog.init(new Object[]{true});
            shopDialog.show();
            shopDialog.m_fui.applyPage("shop", "gem");
        });

    }


    /**
     * If a slot is free, the plane is affordable and the free-upgrade ad is allowed, it offers
     * FreeUpgradePlaneDialog instead of buying. Otherwise the manager buys the plane; success
     * animates it from the button, and failure may open an ad dialog for LackEmptyPark or
     * GoldNotEnough, or else falls through to a tip.
     */
    public void oneKeyBuyPlane()
    {
        int planeId = m_player.m_planeManager.getCheastPlaneId();
        ParkingManager.BuyPlaneResult result;
        if(m_player.m_parkingManager.hasEmptyPark() && m_player.m_planeManager.canBuyPlaneByGold(planeId).isOk() && m_player.m_adDataManager.allowShowFreeUpgradePlaneAd())
        {
            m_mainStage.getScene().openDialog(FreeUpgradePlaneDialog.class, planeId);
            return;
        }
        // Taken before the purchase because the button centre is where the new plane's fly-in
        // animation starts.
        Vector2 dstPos = m_oneKeyBtn.getWorldPosition(0.5f, 0.5f);
        result = m_player.m_parkingManager.oneKeyBuyPlane();
        if(result.code.isOk())
        {
            oneKeyBuyPlaneSucces(dstPos.x, dstPos.y, result.parkId, result.planeId);
            updateOneKeyBtnUI();
            m_mainStage.m_tagHelper.m_logEventHelper.tagFreeUpgradeEvent(1);
            // Shows the spent gold as a red negative number effect.
            m_mainStage.m_gameScene.showNumberEffect("-" + result.price.toUnit(), 0,"gold",0xff0000);
        }
        else
        {
            util.logDebug("ParkLayer", "oneKeyBuyPlane Failed: " + result.code);
            if(result.code == ResultCode.LackEmptyPark)
            {
                m_mainStage.m_tagHelper.m_logEventHelper.tagFreeParkEvent(1, 2);
                // If the free-park ad is not allowed, execution drops past the gold check (the
                // code differs) and reaches showTips.
                if( m_player.m_adDataManager.allowShowFreeParkAd() )
                {                   //空闲位置不足，开启广告"+"免费获赠
                    m_mainStage.getScene().openDialog(FreeParkDialog.class, 2);
                    return;
                }
            }
            if(result.code == ResultCode.GoldNotEnough)
            {
                m_mainStage.m_tagHelper.m_logEventHelper.tagFreeGoldEvent(1);
                if(m_player.m_adDataManager.allowShowFreeGoldAd())
                {
                    m_stage.getScene().openDialog(FreeGoldDialog.class);
                    return;
                }
            }
            m_stage.getScene().showTips(result.code);
        }
    }

    /**
     * The manager has already stored the plane, so this only mirrors it into the entry and node,
     * plays the fly-in from the given point, tells the guide the buy step is done and announces
     * the new count.
     */
    private void oneKeyBuyPlaneSucces(float srcX, float srcY, int parkId, int planeId)
    {
        ParkEntry entry = getEntry(parkId);
        if( entry == null )
        {
            return;
        }

        entry.planeId = planeId;
        entry.setIdle();
        entry.node.setPlane(planeId);
        entry.node.showOneKeyAction(srcX, srcY);
        m_player.m_planeManager.GuideBuyPlaneEnd();
        m_player.m_eventDispatcher.dispatch(GameEvent.parkLayer_planeCount_changed);

    }

    void addPlaneToPark(int parkId, int planeId)
    {
        addPlaneToPark(parkId, planeId, false);
    }

    /**
     * A reward leaves the plane hidden and skips the count event; otherwise the plane is shown and
     * parkLayer_planeCount_changed is dispatched.
     */
    void addPlaneToPark(int parkId, int planeId, boolean isReward)
    {
        ParkEntry entry = getEntry(parkId);
        if( entry == null )
        {
            return;
        }

        entry.planeId = planeId;
        entry.setIdle();

        entry.node.setPlane(planeId);

        if(!isReward)
        {
            entry.node.showPlane();
            m_player.m_eventDispatcher.dispatch(GameEvent.parkLayer_planeCount_changed);
        }
        else
        {
            entry.node.hidePlane();
        }
    }

    /**
     * UI-only removal: the stored data must already be updated by the caller (recycle or merge);
     * the entry is cleared first, then the destroy animation plays and the node drops its plane.
     */
    void removePlane(ParkEntry from)
    {
        from.setEmpty();

        from.node.showMoveToDestoryAction();
        from.node.clearPlane();
    }

    /**
     * Uses the libGDX Array.get directly, so a parkId outside 0 to size-1 throws instead of
     * returning null.
     */
    public ParkEntry getEntry(int parkId)
    {
        return m_parkList.get(parkId);
    }

    @Override
    public void update(float dt)
    {
        m_timer.update(dt);
    }

    /**
     * Refuses when the node shows no plane, another drag is active, or the entry is busy fighting,
     * merging, dragging or switching.
     */
    boolean allowDrag(ParkItemNode park)
    {
        ParkEntry entry = getEntry(park.m_parkId);
        if( entry == null )
        {
            return false;
        }

        if( park.m_planeId == -1 )
        {
            return false;
        }

        if (hasDragged || entry.isFighting || entry.isMerging || entry.isDragging || entry.isSwitching)
            return false;

        return true;
    }

    /**
     * Call only after allowDrag has returned true; sets the drag flags, shows the bin and merge
     * highlights for occupied non-fighting slots, and removes the limit-guide finger if this is
     * the slot it points at.
     */
    void onDragBegan(ParkItemNode park)
    {
        ParkEntry entry = getEntry(park.m_parkId);
        entry.setDragging();

        hasDragged = true;
        if (allowShowRecycleBin(park.m_parkId))
        {
            showRecycleBinAppearAction();
        }
        if (allowShowTips( park.m_parkId))
        {
            showMergeTips(park);
        }
        if( m_isShowingLimitGuide )
        {
            if(park.m_parkId == m_limitGuideParkId)
            {
                removeAdGuideFinger();
            }
        }
    }

    /**
     * Same test as allowShowRecycleBin: the entry must exist, hold a plane and not be fighting.
     */
    private boolean allowShowTips(int parkId)
    {
        ParkEntry entry = getEntry(parkId);
        if( entry == null )
        {
            return false;
        }

        if( entry.isFighting )
        {
            return false;
        }

        if( entry.isEmpty )
        {
            return false;
        }

        return true;
    }

    private boolean allowShowRecycleBin(int parkId)
    {
        ParkEntry entry = getEntry(parkId);
        if( entry == null )
        {
            return false;
        }

        if( entry.isFighting )
        {
            return false;
        }

        if( entry.isEmpty )
        {
            return false;
        }

        return true;
    }

    /**
     * Places the bin 30 above the bottom box's height and slides it to 85 below it over 0.3 s
     * while fading in over 0.2 s; a box 200 high gives y = 230 moving to y = 115.
     */
    private void showRecycleBinAppearAction()
    {
        m_recycleBin.setY(m_boxBottom.getHeight()+30);
        m_recycleBin.setAlpha(0);

        m_recycleBin.runAction(tw.Spawn(
                                        tw.AlphaTo(0.2f, 1.0f),
                                        tw.MoveTo(0.3f, m_recycleBin.getX(), m_boxBottom.getHeight()-85)
                                        ));
    }

    /**
     * Stops any slide still running and makes the bin transparent; it stays visible, so the next
     * drag can animate it again.
     */
    public void hideRecycleBin()
    {
        m_recycleBin.stopAllActions();
        m_recycleBin.setAlpha(0);
    }

    /**
     * A drop on an open slot tries, in order, move to empty, merge, swap, then snap back. Off the
     * slots, the fighting area is checked before the bin, so a drop inside the fighting area never
     * recycles. Both snap-back branches restore alpha but pass false to hidePhatom only when the
     * release is over the plane's own slot. Bin and highlights are hidden afterwards in every
     * case.
     */
    void onDragEnded(int parkId, TouchEvent event, GSprite dragProxySprite)
    {
        hasDragged = false;
        // Kept in a field because switchEntry, moveToEmptyPark and mergePlane restore the source
        // node through m_fromEntry when the manager rejects the move.
        m_fromEntry = getEntry(parkId);
        m_fromEntry.isDragging = false;

        ParkEntry dst = checkHitParkEntry(parkId, event, dragProxySprite);
        boolean isHitCurrent = checkHitParkCurrent(parkId, event);

        if( dst != null && dst.isOpen )
        {
            if( allowMoveToEmpty(m_fromEntry, dst) )
            {
                moveToEmptyPark(m_fromEntry, dst);
            }
            else if( allowMerge(m_fromEntry, dst) )
            {
                mergePlane(m_fromEntry, dst);
            }
            else if( allowSwitch(m_fromEntry, dst) )
            {
                switchEntry(m_fromEntry, dst);
            }
            else if( isHitCurrent )
            {
                m_fromEntry.node.updatePlaneAlpha();
                m_fromEntry.node.hidePhatom(false);
            }
            else
            {
                m_fromEntry.node.updatePlaneAlpha();
                m_fromEntry.node.hidePhatom(true);
            }
        }
        else if( allowMoveToFight(m_fromEntry, event) )
        {
            moveToFight(m_fromEntry, event);
        }
        else if( allowMoveToDestory(event) )
        {
            moveToDestory(m_fromEntry);
        }
        else if( isHitCurrent )
        {
            m_fromEntry.node.updatePlaneAlpha();
            m_fromEntry.node.hidePhatom(false);
        }
        else
        {
            m_fromEntry.node.updatePlaneAlpha();
            m_fromEntry.node.hidePhatom(true);
        }

        hideRecycleBin();
        hideMergeTips();
    }

    private ParkEntry m_fromEntry;

    /**
     * Allows the move only when the source holds a plane and is neither fighting nor merging, and
     * the destination is empty.
     */
    boolean allowMoveToEmpty(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return false;
        }

        // source entry 有飞机
        // 目标entry没有飞机
        if( from.isEmpty || !dst.isEmpty )
        {
            return false;
        }

        if( from.planeId == -1 )
        {
            return false;
        }

        // source entry 空闲
        if( from.isFighting || from.isMerging )
        {
            return false;
        }

        return true;
    }

    /**
     * Needs equal, valid plane ids, no switch in progress and a source that is not fighting; a
     * fighting destination is allowed because mergePlane recalls it first.
     */
    boolean allowMerge(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return false;
        }

        if( from.isSwitching || dst.isSwitching )
        {
            return false;
        }

        // 飞机ID相同
        if( from.planeId != dst.planeId )
        {
            return false;
        }

        if( from.planeId == -1)
        {
            return false;
        }

        if( from.isFighting )
        {
            return false;
        }

        return true;
    }

    /**
     * Needs two occupied slots with different plane ids, neither of them merging, switching or
     * fighting.
     */
    boolean allowSwitch(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return false;
        }

        if( from.isEmpty || dst.isEmpty )
        {
            return false;
        }

        if( from.planeId == -1 || dst.planeId == -1 )
        {
            return false;
        }

        if( from.isMerging || dst.isMerging )
        {
            return false;
        }

        if( from.isSwitching || dst.isSwitching )
        {
            return false;
        }

        // 飞机ID不同
        if( from.planeId == dst.planeId )
        {
            return false;
        }

        if( from.isFighting || dst.isFighting )
        {
            return false;
        }

        return true;
    }

    boolean allowMoveToFight(ParkEntry from, TouchEvent event)
    {
        if( from.planeId == -1 )
        {
            return false;
        }

        // 判断是否在战斗区域
        if( !(event.x > 0 && event.x < m_stage.getWidth() && event.y > 0 && event.y < m_groundY + 50) )
        {
            return false;
        }

        return true;
    }

    /**
     * A pure hit test of the drop point against the bin's rectangle, measured in the parent's
     * coordinates.
     */
    boolean allowMoveToDestory(TouchEvent event)
    {
        // 判断是否在回收箱区域
        Rectangle bin = util.setRectWithNode(new Rectangle(), m_recycleBin, parent);
        if( !bin.contains(event.x, event.y) )
        {
            return false;
        }

        return true;
    }

    /**
     * After the manager swaps the two slots, each entry takes the other's plane from the result,
     * both become idle, and both nodes animate toward each other; only the source animation's
     * callback refreshes the alpha of both.
     */
    void switchEntry(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return;
        }

        ParkingManager.SwitchResult result = m_player.m_parkingManager.switchPark(from.parkId, dst.parkId);
        if( result.code.isFailed() )
        {
            util.logDebug("Parking", "switchEntry failed:" + result.code);
            m_stage.getScene().showTips(result.code);
            m_fromEntry.node.updatePlaneAlpha();
            m_fromEntry.node.hidePhatom(true);
            return;
        }

        from.planeId = result.toPlaneId;
        dst.planeId = result.fromPlaneId;

        dst.node.setPlane(result.fromPlaneId);
        from.node.setPlane(result.toPlaneId);

        from.setIdle();
        dst.setIdle();

        dst.node.showSwitchAction(from.node, null);          // 目标公园 -> 源公园
        from.node.showSwitchAction(dst.node, ()->{      // 源公园 -> 目标公园
            dst.node.updatePlaneAlpha();
            from.node.updatePlaneAlpha();
        });

        onPlayerHandle(dst.parkId);
    }

    void moveToEmptyPark(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return;
        }
        // While guide link 3 is unfinished at level 2 or below, moves to empty slots are refused
        // and the plane is restored in its own slot.
        if(!m_player.m_guideManger.hadFinishLinkId(3)&&m_player.getLevel()<=2)
        {
            m_fromEntry.node.hidePhatom(true);
            m_fromEntry.node.showPlane();
            return;
        }
        ParkingManager.MoveToEmptyResult result
            = m_player.m_parkingManager.moveToEmptyPark(from.parkId, dst.parkId);

        if( result.code.isFailed() )
        {
            util.logDebug("ParkLayer", "moveToEmptyPark failed:" + result.code);
            m_stage.getScene().showTips(result.code);
            m_fromEntry.node.updatePlaneAlpha();
            m_fromEntry.node.hidePhatom(true);
            return;
        }

        // dst must copy from.planeId before from.setEmpty sets it to -1.
        dst.planeId = from.planeId;
        dst.setIdle();
        dst.node.setPlane(from.planeId);
        dst.node.showMoveToEmptyAction(from.node);
        from.node.clearPlane();
        from.setEmpty();

        onPlayerHandle(from.parkId);
    }

    /**
     * When the manager merges two planes of one id into the result id, a fighting target (or one
     * the manager flags) is recalled first, and the source is cleared. The target then shows the
     * old id (result minus one) through the merge animation, and its callback sets the new id and
     * idles the slot; merging two id-5 planes shows 5, then 6.
     */
    void mergePlane(ParkEntry from, ParkEntry dst)
    {
        if( from == null || dst == null )
        {
            return;
        }

        ParkingManager.MergeResult result
            = m_player.m_parkingManager.mergePlane(from.parkId, dst.parkId);

        if( result.code.isFailed() )
        {
            util.logDebug("ParkingLayer", "mergePlane failed:" + result.code);
            m_stage.getScene().showTips(result.code);
            m_fromEntry.node.updatePlaneAlpha();
            m_fromEntry.node.hidePhatom(true);
            return;
        }

        if( result.targetNeedStop || dst.isFighting )
        {
            recallFightingPlane(dst.parkId, true);
        }

        removePlane(from);
        from.node.clearPlane();

        dst.planeId = result.planeId;
        // isMerging blocks drags, empty moves and swaps on this slot until the animation callback
        // calls setIdle.
        dst.isMerging = true;

        dst.node.setPlane(result.planeId - 1);
        dst.node.showMergeAction(result.planeId - 1, () -> {
            dst.setIdle();
            dst.node.setPlane(result.planeId);
            dst.node.showPlane();
        });

        if( result.isNewUnlockPlaneID )
        {
            util.logDebug("解锁新飞机的合成提示");
            m_stage.getScene().openDialog(PlaneUnlockDialog.class);
        }

        // Counts the merge, drops the guide finger if it pointed at the source slot, and reports
        // the merge step to the guide.
        m_player.addMergeCount(1);
        onPlayerHandle(from.parkId);
        m_player.m_planeManager.GuideMergePlaneEnd();
    }

    /**
     * Restores the node's look first, so the slot is back to normal even if the move stops. Only
     * LackBattleCount ends the move here, with an ad dialog or a tip; any other returned code
     * continues to the fighting setup.
     */
    void moveToFight(ParkEntry from, TouchEvent event)
    {
        from.node.hidePhatom(false);
        from.node.updatePlaneAlpha();

        if( from.isEmpty )
        {
            return;
        }

        ResultCode code = m_player.m_parkingManager.moveToFight(from.parkId);
        if( code == ResultCode.LackBattleCount)
        {
            m_mainStage.m_tagHelper.m_logEventHelper.tagFreeLimitEvent(1);

            if( m_player.m_adDataManager.allowShowFreeLimitAd() )
            {
                m_stage.getScene().openDialog(FreeLimitDialog.class);
            }
            else
            {
                m_stage.getScene().showTips(code);
            }

            return;
        }

        from.setFighting();

        // The drop point is both stored through the plane manager and used to place the new
        // fighting plane.
        Vector2 battlePos = new Vector2(event.x, event.y);
        m_player.m_planeManager.setBattlePos(from.parkId, battlePos);
        addFightingPlane(from.parkId, from.planeId, battlePos);
        onPlayerHandle(from.parkId);

        if(m_player.m_guideManger.allowDragePlaneFightingEnd())
        {
            util.logDebug("发送移动到战斗区域信息");
            m_player.m_planeManager.GuideDragePlaneFightingEnd();
        }
    }

    /**
     * The manager is asked first and nothing changes in the UI on failure; on success the slot
     * idles, optionally plays the recall animation, and its fighting plane is detached and removed
     * from the fighting layer.
     */
    private void recallFightingPlane(int parkId, boolean rollback)
    {
        ParkEntry entry = m_parkList.get(parkId);
        if( entry == null )
        {
            return;
        }

        if( entry.isEmpty )
        {
            return;
        }

        ResultCode code = m_player.m_parkingManager.recallFightingPlane(parkId);
        if( code.isFailed() )
        {
            util.logDebug("ParkLayer", "recallFightingPlane failed:" + code);
            return;
        }

        entry.setIdle();
        if (rollback)
        {
            entry.node.showRcallAction();
        }

        entry.node.m_fightingPlane = null;
        m_fightingLayer.removeFightingPlane(parkId);
    }

    /**
     * Clicking a slot recalls its fighting plane, except during the recall-guide step at level 3
     * or below.
     */
    void onClickPark(ParkItemNode park)
    {
        if(m_player.m_guideManger.isRecallPlane() && m_player.getLevel() <= 3)
        {
            util.logDebug("在引导过程中不能召回飞机");
            return;
        }
        recallFightingPlane(park.m_parkId, true);
    }

    /**
     * Shared scratch rectangles for hit testing, reused on each call to avoid allocating new ones.
     */
    static Rectangle s_tempRect1 = new Rectangle();
    static Rectangle s_tempRect2 = new Rectangle();
    /**
     * Shrinks the drag proxy's rectangle to 30% around its centre, tests it against a 104x104 box
     * centred on each other open slot's cached position, and returns the slot with the largest
     * overlap, or null if none overlaps. With a 100x100 proxy the probe is 30x30; an overlap of
     * 20x30 (600) beats one of 10x30 (300), and ties keep the earlier slot.
     */
    private ParkEntry checkHitParkEntry(int parkId, TouchEvent event, GSprite dragProxySprite)
    {
        Vector2 parkPos = dragProxySprite.getWorldPosition();
        Rectangle src = s_tempRect1;
        util.rectSetWithNodePivot(src, dragProxySprite, 0.5f, 0.5f);
        util.rectSetCenterScale(src, 0.3f, 0.3f);

        ParkEntry ret = null;
        double maxArea = 0;
        for(int i = 0; i < m_parkList.size; i++)
        {
            ParkEntry entry = m_parkList.items[i];
            if( entry.parkId == parkId )
            {
                continue;
            }
            if( !entry.isOpen )
            {
                continue;
            }
            //停靠位置显示区域
            Vector2 pos = entry.node.m_worldPos;
            Rectangle dst = s_tempRect2;
            dst.set(pos.x - 52.0f, pos.y - 52.0f, 104.0f, 104.0f);
            if( dst.overlaps(src) )
            {
                //计算简单的交叉区域
                double area = util.calRectOverlapArea(dst, src);
                if( area > maxArea )
                {
                    ret = entry;
                    maxArea = area;
                }
            }
        }

        return ret;
    }

    /**
     * Uses the live world position, not the cache; the box runs from 36 before to 42 after the
     * node position on each axis.
     */
    private boolean checkHitParkCurrent(int parkId, TouchEvent event)
    {
        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkEntry entry = m_parkList.items[i];
            if( entry.parkId == parkId )
            {
                Vector2 pos = entry.node.getWorldPosition();
                Rectangle rc = new Rectangle(pos.x - 36.0f, pos.y - 36.0f, 78.0f, 78.0f);
                if( rc.contains(event.x, event.y) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The manager recycles the plane first; on failure this returns without changing the entry.
     * The recycle price is only logged, and a gold burst plays at the bin.
     */
    private void moveToDestory(ParkEntry from)
    {
        ResultCode code = m_player.m_parkingManager.RecyclingPlane(from.parkId);
        if( code.isFailed() )
        {
            util.logDebug("ParkLayer", "moveToDestory failed:" + code);
            return;
        }

        {
            BigInt gold = m_player.m_planeManager.getGoldRecyclingPrice(from.planeId);
            util.logDebug("是否删除", code,code.isFailed(), gold);

            //金币爆炸
            m_topLayer.addGParticle(m_recycleBin.getWorldPosition(), "GoldExplosion");
        }

        removePlane(from);

        onPlayerHandle(from.parkId);
    }

    /**
     * Rebuilds slots from saved parking data, recreating fighting planes at their saved battle
     * positions; it loops over m_parkList, so it must run after initParking. On the first game
     * entry with no planes at all, plane 1 is stored through the manager and shown in slot 0.
     */
    public void setupOldPlanes()
    {
        for( int i = 0; i < m_parkList.size; i++ )
        {
            ParkingData.ParkDataEntry entry = m_player.m_gameData.parkingData.getParkDataEntry(i);
            if( !entry.isEmpty() )
            {
                addPlaneToPark(i, entry.planeId);
                if( entry.isFighting() )
                {
                    addFightingPlane(i, entry.planeId, entry.battlePos);
                }
            }
        }

        if( m_player.m_gameData.enterGameCount == 1 )
        {
            if( m_player.m_parkingManager.getTotalPlaneCount() == 0 )
            {
                m_player.m_parkingManager.addPlaneToPark(1);
                addPlaneToPark(0, 1);
            }
        }
    }

    /**
     * The entry stays occupied while its plane fights; the node keeps a reference to the fighting
     * plane so recallFightingPlane can detach it.
     */
    void addFightingPlane(int parkId, int planeId, Vector2 battlePos)
    {
        ParkEntry entry = getEntry(parkId);
        entry.setFighting();

        entry.node.m_fightingPlane = m_fightingLayer.createFightingPlane(parkId, planeId, battlePos);

        entry.node.showMoveToFightAction();
        entry.node.updatePlaneAlpha();
    }

    @Override
    public void onXYChange()
    {
        super.onXYChange();

        // The slots move with this layer, so their cached world positions must be refreshed.
        updateParkListWorldPos();
    }

    /**
     * The manager picks the slot; the plane is added hidden as a reward, and the full result goes
     * back so the caller can read the code and parkId.
     */
    public ParkingManager.AddPlaneToParkResult rewardFreePlane(int planeId)
    {
        ParkingManager.AddPlaneToParkResult result = m_player.m_parkingManager.rewardFreePlane(planeId);
        if( result.code.isOk() )
        {
            addPlaneToPark(result.parkId, planeId, true);
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// 广告指引

    private void onPlayerHandle(int parkId)
    {
        if( m_adGuideFinger != null )
        {
            if( m_limitGuideParkId == parkId )
            {
                m_adGuideFinger.stopAllActions();
                m_adGuideFinger.dispose();
                m_adGuideFinger = null;
            }
        }
    }

    /**
     * Sets up two checks with a 1 s interval and a repeat argument of -1, one for the limit guide
     * and one for the plus-button guide, each added only if its start condition holds at setup
     * time. Each tick waits for the guide manager's permission, at least 3 s since the last touch
     * and no open dialog.
     */
    public void checkAdGuide()
    {
        //第七次免费试一试提示“自由上阵”
        if( m_player.m_gameData.totalLimitCount < 7 )
        {
            m_timer.setTimer(1.0f, ()->{
                if( m_player.m_guideManger.allowShowLimitGuide() )
                {
                    // The difference between the current time and the last touch time, divided by
                    // 1000, gives the seconds since the last touch.
                    float elapse = (m_stage.m_curTime - m_stage.m_touchEventManager.getActionTime()) / 1000;
                    if( elapse < 3 )
                    {
                        return;
                    }

                    if( m_stage.getScene().hasAnyDialog() )
                    {
                        return;
                    }

                    util.logDebug("触发上阵指引");
                    showLimitGuide();
                }
            }, null, -1);
        }

        if(m_player.m_parkingManager.getOpenParkCount() < ParkingData.PARK_COUNT)
        {
            m_timer.setTimer(1.0f, ()->{
                if( m_player.m_guideManger.allowShowParkGuide() )
                {
                    float elapse = (m_stage.m_curTime - m_stage.m_touchEventManager.getActionTime()) / 1000;
                    if( elapse < 3 )
                    {
                        return;
                    }

                    if( m_stage.getScene().hasAnyDialog() )
                    {
                        return;
                    }

                    util.logDebug("触发点击“+”按钮指引");
                    showParkGuide();
                }
            }, null, -1);
        }
    }

    /**
     * Points from the slot named by getMaxStopPlaneParkId toward a spot at half the stage width
     * and y = 300, after resetting both cooldowns. One cycle takes 0.4 + 0.4 + 0.5 + 0.5 + 0.2 +
     * 1.0 = 3.0 s, so three cycles fill the 9 s before removal.
     */
    public void showLimitGuide()
    {
        final int parkId = m_player.m_parkingManager.getMaxStopPlaneParkId();
        if( parkId == -1 )
        {
            return;
        }

        if( m_isShowingLimitGuide || m_isShowingParkGuide )
        {
            return;
        }

        m_player.resetFreeLimitCd();
        m_player.resetGuidePublicCd();

        ParkEntry entry = getEntry(parkId);

        Vector2 parkPos = entry.node.m_worldPos;
        Vector2 dst = new Vector2(m_mainStage.getWidth() * 0.5f, 300.0f);

        GSprite finger = new GSprite("main/img/手指箭头");
        finger.setScale(0.5f);
        m_topLayer.addChild(finger);

        m_adGuideFinger = finger;
        m_limitGuideParkId = parkId;
        m_isShowingLimitGuide = true;

        finger.setXY(parkPos.x+20, parkPos.y-50);
        finger.setAlpha(0);

        finger.runAction(tw.Sequence(
                        tw.Spawn(tw.AlphaTo(0.2f, 1.0f), tw.MoveTo(0.4f, parkPos.x-5, parkPos.y-5)),
                        tw.Delay(0.4f),
                        tw.MoveTo(0.5f, dst.x, dst.y),
                        tw.Delay(0.5f),
                        tw.AlphaTo(0.2f, 0.0f),
                        tw.Callback(()->{
                            // Moves the finger back to its start point while it is transparent, so
                            // the next cycle starts cleanly.
                            finger.setXY(parkPos.x+20, parkPos.y-50);
                        }),
                        tw.Delay(1.0f)
        )).repeat(3);

        // The sprite is always disposed, but the shared state is cleared only if no other finger
        // has replaced this one.
        m_timer.setTimer(9.0f, ()->{
            finger.dispose();
            if( m_adGuideFinger == finger )
            {
                m_adGuideFinger = null;
                m_isShowingLimitGuide = false;
            }
        });
    }

    /**
     * Resets both cooldowns and centres an animated finger on the plus button for 10 s, with the
     * same replacement check on removal.
     */
    public void showParkGuide()
    {
        if( m_isShowingLimitGuide || m_isShowingParkGuide )
        {
            return;
        }

        m_player.resetFreeParkCd();
        m_player.resetGuidePublicCd();

        m_isShowingParkGuide = true;

        GNode finger = m_plusBtn.addChildWithUrl("main/img/新手引导/手指动画-右");
        m_adGuideFinger = finger;
        finger.setXY(m_plusBtn.getWidth()*0.5f, m_plusBtn.getHeight() * 0.5f);

        m_timer.setTimer(10.0f, ()->{
            finger.dispose();
            if( m_adGuideFinger == finger )
            {
                m_adGuideFinger = null;
                m_isShowingParkGuide = false;
            }
        });
    }

    /**
     * Clears both showing flags, since the one finger field serves either guide.
     */
    private void removeAdGuideFinger()
    {
        if( m_adGuideFinger != null )
        {
            m_adGuideFinger.dispose();
            m_adGuideFinger = null;
            m_isShowingParkGuide = false;
            m_isShowingLimitGuide = false;
        }
    }
}
