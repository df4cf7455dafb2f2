/*
 * Runs the main play screen. It binds its interface nodes by name, scrolls two background sprites
 * each frame and keeps the gold, diamond, level, experience and fighting-limit displays in step
 * with the player through event listeners added in onEnter and removed in onExit. onEnter uses the
 * fields bound in afterFuiComponent, so that binding must already have run. Reward effects are
 * paced by m_timer, which only advances while update ticks it, so delayed popups, drops and event
 * dispatches wait on the frame loop.
 */
package com.snail.merge.space;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.BigInt;
import com.calrivio.GButton;
import com.calrivio.GMotionStreak;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GProgressBar;
import com.calrivio.GRenderer;
import com.calrivio.GScene;
import com.calrivio.GSprite;
import com.calrivio.GStage;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.game.FightingLayer;
import com.snail.merge.space.game.ParkLayer;
import com.snail.merge.space.ui.ExitGameDialog;
import com.snail.merge.space.ui.GuideNode;
import com.snail.merge.space.ui.OfflineRewardDialog;
import com.snail.merge.space.ui.ScoreGuideDialog;
import com.snail.merge.space.ui.TestModeDialog;
import com.snail.merge.space.ui.TopLayer;

public class GameScene extends GScene {
    private final String TAG = "GameScene";

    public GTextField m_goldText;// 显示金币数量的文本控件
    public GTextField m_diamondText;// 显示钻石数量的文本控件
    private GTextField m_curLevelText;// 显示当前关卡数的文本控件
    private GTextField m_nextLevelText;// 显示下一关卡数的文本控件
    private GProgressBar m_expBar;// 显示经验条的进度条控件
    public GTextField m_limitText;// 显示出战飞机数量与上限的文本控件
    protected MainStage m_mainStage;
    /**
     * Owns every delayed callback in this scene; callbacks fire only from update, so nothing
     * scheduled here runs while the scene is not updating.
     */
    private Timer m_timer = new Timer();
    /**
     * Kept so onExit can detach the same listener it added.
     */
    private GStage.KeyUpListener m_keyUpListener;
    private Player m_player;// 玩家对象
    private JsonMeta m_jsonMeta;
    public FightingLayer m_fightingLayer;//绘制飞机和各种粒子效果层
    private ParkLayer m_parkLayer;//绘制飞机停靠台
    private TopLayer m_topLayer;//顶部UI层
    private GNode m_limitNode;//限制星星
    private GButton m_shopBtn;//商店按钮
    private GNode m_boxBottom;//底部UI框
    public GNode m_disbox;//金币、钻石和出战上限的展示框
    private GNode m_levelNode;//等级与经验条UI框
    private GSprite m_bg1;//滚动背景1
    private GSprite m_bg2;//滚动背景2
    /**
     * Moved by updateCoordinate so that its y follows the experience percentage.
     */
    private GSprite m_coo;
    private float m_bgMoveSpeed;// 背景移动速度
    private GParticle m_speedLine;//速度特效
    private GParticle m_sceneParticle;//场景特效
    private GuideNode m_guideNode;//引导节点
    /**
     * Compared in checkUpdateSceneBg; it starts at 0, so on entry the background and scene
     * particle are only replaced when the level's configured sceneID differs from 0.
     */
    private int m_sceneID;//记录场景背景ID

    public GameScene() {
        // The stage must be a MainStage; the scene then registers itself as the stage's game scene
        // and takes its player and metadata from it.
        m_mainStage = (MainStage) m_stage;
        m_mainStage.m_gameScene = this;
        m_player = m_mainStage.m_player;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;

        scheduleUpdate();
        // Returns true only for ESCAPE and BACK, after opening the exit dialog; every other key
        // returns false.
        m_keyUpListener = m_stage.addKeyUpListener(keyCode -> {
            if (keyCode == Keys.ESCAPE || keyCode == Keys.BACK) {
                openDialog(ExitGameDialog.class);
                return true;
            }
            return false;
        });
    }

    @Override
    protected void afterFuiComponent(JsonValue child) {
        super.afterFuiComponent(child);
        m_fightingLayer = getChild("m_fightingLayer");//绘制飞机和各种粒子效果层
        m_parkLayer = getChild("m_parkLayer");//绘制飞机停靠台
        m_topLayer = getChild("m_topLayer");

        m_boxBottom = getChild("m_boxBottom");
        m_shopBtn = m_boxBottom.getChild("m_shopBtn");
        m_disbox = m_boxBottom.getChild("m_disbox");
        m_goldText = m_disbox.getChild("m_goldText");
        m_diamondText = m_disbox.getChild("m_diamondText");
        m_limitNode = m_disbox.getChild("m_limitNode");
        m_limitText = m_limitNode.getChild("m_countText");

        m_levelNode = getChild("m_levelNode");// 控制升级UI的显示隐藏和升级条
        m_curLevelText = m_levelNode.getChild("m_curLevel").getChild("m_levelText");// 获取当前关卡显示文本控件
        m_nextLevelText = m_levelNode.getChild("m_nextLevel").getChild("m_levelText");// 获取下一关卡显示文本控件
        m_expBar = m_levelNode.getChild("m_expBar");
        m_coo = m_levelNode.getChild("m_coo");

        m_bg1 = getChild("m_bg1");
        m_bg2 = getChild("m_bg2");
        // Heights are read once; update uses them as the wrap limit for the endless scroll.
        m_bg1Height = m_bg1.getHeight();
        m_bg2Height = m_bg2.getHeight();
    }

    /**
     * Looks up the current level's stage config, then that stage's scene config, and swaps both
     * backgrounds to the same midground texture only when the scene changes.
     */
    private void checkUpdateSceneBg () {
        //切换场景替换背景
        int oldSceneID = m_sceneID;
        int sceneID = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level).sceneID;
        if(oldSceneID != sceneID) {
            // Must be set before updateSceneParticle, which reads m_sceneID to choose the
            // particle.
            m_sceneID = sceneID;
            updateSceneParticle();
            JsonMeta.SceneMeta sceneMeta = m_jsonMeta.m_sceneConfig.get(m_sceneID);
            String midground = sceneMeta.midground;
            m_bg1.setTextureWithName("main/img/bg/" + midground);
            m_bg2.setTextureWithName("main/img/bg/" + midground);
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Listeners are added first, so events raised by the setup calls below already refresh the
        // interface.
        initListener();
        m_parkLayer.setupOldPlanes();
        m_player.m_monsterManger.checkMonsterList();
        checkUpdateSceneBg();
        updateSpeedEffect();
        updateGold(); // 更新金币显示
        updateDiamond();//更新钻石显示
        updateLevel();
        updateExpBar();
        updateLimitUI();
        updateSecondIncome();
        checkAndPlayMusic();
        updateShopBtnUI();
        // Runs before initGuide; it returns early while a guide step is current, so the offline
        // reward dialog never appears on top of the guide.
        checkOfflineIncome();// 检查离线收益并显示
        initGuide();
        initGuideListener();
        initTestBtn();

        // 进入主场景后通知打点
        m_timer.setTimer(0.1f, () -> {
            util.logDebug("进入游戏主场景");
            m_mainStage.m_tagHelper.enterMainScene();
        });
    }

    private void initTestBtn() {
        GButton testBtn = getChild("m_testBtn");
        // Opens the test dialog on whatever scene the stage currently shows, not necessarily this
        // one.
        testBtn.addClickListener(button -> {
            GScene mainScene = m_stage.getScene();
            mainScene.openDialog(TestModeDialog.class);
        });
        // The button stays hidden unless the option "testmode" is true, with false as the default.
        if (m_mainStage.m_sdk.hasOption("testmode", false)) {
            testBtn.setVisible(true);
        } else {
            testBtn.setVisible(false);
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Every addListener call in this class passes this as owner, including the guide
        // listeners, so this drops all of them.
        m_player.m_eventDispatcher.removeListener(this);
        // A replaced scene (F5) must not answer ESCAPE/BACK any more.
        m_mainStage.removeKeyUpListener(m_keyUpListener);
    }

    @Override
    public void update(float dt) {
        // Ticked first so timer callbacks scheduled last frame run before this frame's movement.
        m_timer.update(dt);

        if (m_fightingLayer != null) m_fightingLayer.update(dt);

        // 更新背景1和背景2的位置，实现滚动效果
        m_bg1.setY(m_bg1.getY() + m_bgMoveSpeed);
        m_bg2.setY(m_bg2.getY() + m_bgMoveSpeed);
        // 如果背景1超出上边界，将其位置重置到背景2的上方，实现循环滚动
        if (m_bg1.getY() >= m_bg1Height) {
            m_bg1.setY(-m_bg1Height);
        }
        // 同理，处理背景2的位置
        if (m_bg2.getY() >= m_bg2Height) {
            m_bg2.setY(-m_bg2Height);
        }
    }

    @Override
    public void render(GRenderer renderer) {
        super.render(renderer);
        // Drawn after the scene's own children.
        if (m_fightingLayer != null) m_fightingLayer.onRender(renderer);
    }

    public void updateGold() {
        m_goldText.setText(m_player.m_gameData.gold.toUnit());
    }

    public void updateDiamond() {
        m_diamondText.setText(String.valueOf(m_player.m_gameData.diamond));
    }

    public void updateLevel() {
        m_curLevelText.setText(Integer.toString(m_player.m_gameData.level));// 更新当前关卡显示文本
        // The next level label is always level + 1; no upper bound is checked.
        m_nextLevelText.setText(Integer.toString(m_player.m_gameData.level + 1));// 更新下一关卡显示文本
    }

    public void updateSecondIncome() {

    }

    /**
     * Divides current exp by the levelExp of the current level's stage config; only the upper end
     * is clamped, so a ratio such as 200 over 100 becomes 1 and the bar never overfills.
     */
    public void updateExpBar() {
        // 计算当前经验值占升级所需经验值的百分比
        float percent = m_player.m_gameData.exp / m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level).levelExp;
        if (percent >= 1.0f) percent = 1.0f;
        m_expBar.setPercent(percent);
        updateCoordinate(percent);
    }

    // 更新滑块
    public void updateCoordinate(float percent) {
        // 经验越少, 滑块的y越大
        float y = m_expBar.getHeight() * (1f-percent) + 38;
        m_coo.runAction(tw.MoveTo(0.1f, 0f, y));
    }

    public void updateLimitUI() {
        // 更新上限星星的UI显示
        int fightingPlaneCount = m_player.m_parkingManager.getFightingPlaneCount();
        int totalLimitCount = m_player.m_gameData.totalLimitCount;
        m_limitText.setText(fightingPlaneCount + "/" + totalLimitCount);
        for (int i = 0; i < 7; i++) {
            GNode node = m_limitNode.getChild("m_star"+i);
            if (i < totalLimitCount) {
                if (i < fightingPlaneCount) {
                    node.m_fui.applyPageId("c1", 1);
                } else {
                    node.m_fui.applyPageId("c1", 0);
                }
                node.setVisible(true);
            } else {
                node.setVisible(false);
            }
        }
    }

    /**
     * Disposes any previous speed particle before creating a new one, so repeated speed changes
     * never stack effects.
     */
    private void updateSpeedEffect() {
        if (m_speedLine != null) {
            m_speedLine.dispose();
            m_speedLine = null;
        }
        String particleName = null;
        int speedMultiple = m_player.getSpeedMultiple();

        // Multiples 1, 2, 3 and 5 map to scroll speeds 1, 2.5, 4 and 6; only 2, 3 and 5 name a
        // particle. Any other multiple leaves m_bgMoveSpeed as it was and adds no particle.
        switch (speedMultiple) {
            case 1:
                m_bgMoveSpeed = 1;
                break;
            case 2:
                m_bgMoveSpeed = 2.5f;
                particleName = m_jsonMeta.m_speedParticleConfig.speed2;
                break;
            case 3:
                m_bgMoveSpeed = 4.0f;
                particleName = m_jsonMeta.m_speedParticleConfig.speed3;
                break;
            case 5:
                m_bgMoveSpeed = 6.0f;
                particleName = m_jsonMeta.m_speedParticleConfig.speed5;
                break;
        }

        if (speedMultiple > 1 && particleName != null) {
            // The particle is added to the fighting layer, centred horizontally at y 0, from
            // res/particles/<name>.plist.
            m_speedLine = new GParticle("res/particles/" + particleName + ".plist");// Particles
            m_fightingLayer.addChild(m_speedLine);
            m_speedLine.setPivotXY(0.5f, 0.5f, true);
            m_speedLine.setPosition(new Vector2(m_mainStage.getWidth() * 0.5f, 0));
        }
        util.logDebug(TAG, "刷新背景移动速度", "攻击倍数：", m_player.getSpeedMultiple(), "速度",  m_bgMoveSpeed, "速度特效" + particleName);
    }

    private void updateSceneParticle() {
        // Same dispose-then-create order as the speed effect; a scene whose sceneParticle is null
        // leaves no particle at all.
        if (m_sceneParticle != null) {
            m_sceneParticle.dispose();
            m_sceneParticle = null;
        }
        JsonMeta.SceneMeta sceneMeta = m_jsonMeta.m_sceneConfig.get(m_sceneID);
        if (sceneMeta.sceneParticle == null) return;

        m_sceneParticle = new GParticle("res/particles/" + sceneMeta.sceneParticle + ".plist"); // Particles
        m_fightingLayer.addChild(m_sceneParticle);
        m_sceneParticle.setPivotXY(0.5f, 0.5f, true);
        m_sceneParticle.setPosition(new Vector2(m_mainStage.getWidth() * 0.5f, 0));

    }

    private void checkAndPlayMusic() {
        // 检查音乐状态，根据需要播放或暂停音乐
        if (m_player.m_setManger.getMusiceStatus()) {
            m_mainStage.m_audioManager.playMusic("main/music/bg_audio");
            util.logDebug("播放音乐");
        } else {
            m_mainStage.m_audioManager.stopMusic();
            util.logDebug("暂停音乐");
        }
    }

    private void initListener() {
        util.logDebug("AAAAAA");
        m_player.m_eventDispatcher.addListener(GameEvent.offline_Reward_valid, this, (e) -> {
            util.logDebug("离线奖励有效");
            checkOfflineIncome();
        });

        m_player.m_eventDispatcher.addListener(GameEvent.player_gold_changed, this, (e) -> updateGold());
        m_player.m_eventDispatcher.addListener(GameEvent.player_diamond_changed, this, (e) -> updateDiamond());
        m_player.m_eventDispatcher.addListener(GameEvent.player_exp_changed, this, (e) -> updateExpBar());
        // A level change refreshes both labels, the star slots (the limit may rise with level) and
        // the scene background.
        m_player.m_eventDispatcher.addListener(GameEvent.player_level_changed, this, (e) -> {
            updateLevel();
            updateLimitUI();
            checkUpdateSceneBg();
        });
        m_player.m_eventDispatcher.addListener(GameEvent.player_limitCount_changed, this, (e) -> updateLimitUI());
        m_player.m_eventDispatcher.addListener(GameEvent.setting_musicSwitch_changed, this, (e) -> checkAndPlayMusic());
        m_player.m_eventDispatcher.addListener(GameEvent.player_speedSystem_changed, this, (e) -> updateSpeedEffect());
        m_player.m_eventDispatcher.addListener(GameEvent.gold_secondIncome_changed, this, (e) -> updateSecondIncome());
        m_player.m_eventDispatcher.addListener(GameEvent.adsCd_changed_freePlane, this, (e) -> updateShopBtnUI());
        // Both the speed dialog closing and a new plane unlock re-run the rating check, since each
        // can complete its conditions.
        m_player.m_eventDispatcher.addListener(GameEvent.close_speed_dialog, this, (e) -> checkEvaluate());
        m_player.m_eventDispatcher.addListener(GameEvent.unlock_new_plane, this, (e) -> checkEvaluate());
    }

    public void checkOfflineIncome() {
        if (m_player.m_guideManger.isCurrentStep()){
            util.logDebug("引导未完成不允许弹出离线收益");
            return;
        }
        BigInt rewardGold = m_player.getOfflineRevenue();
        // The dialog opens only for a non-null reward greater than 0; the amount is passed to the
        // dialog.
        if (rewardGold != null && rewardGold.largeThan(0)) {
            openDialog(OfflineRewardDialog.class, rewardGold);
        }
    }

    // 满足条件时弹出评分引导
    private void checkEvaluate() {
        util.logDebug("评分引导", "hasEvaluated=" + m_player.m_gameData.hasEvaluated,
                "buffCount=" + m_player.m_gameData.speedSystemData.buffCount,
                "maxPlaneId=" + m_player.m_gameData.maxUnlockPlaneId);
        // All of these must hold: not yet rated, rating enabled in the value config, the
        // "isNetworkOK" state true (false when unknown), at least 3 speed buffs and a highest
        // unlocked plane id of at least 6.
        if (m_player.m_gameData.hasEvaluated) {
            return;
        }
        if (!m_mainStage.m_valueConfig.evaluate.isEnabled()) {
            return;
        }
        if (m_mainStage.isSdkStateValid("isNetworkOK", false) && m_player.m_gameData.speedSystemData.buffCount >= 3
                && m_player.m_gameData.maxUnlockPlaneId >= 6) {
            m_stage.getScene().openDialog(ScoreGuideDialog.class);
        }
    }

    public void checkLevelGuide() {
    }

    private void updateShopBtnUI() {
        util.logDebug("updateShopBtnUI", m_player.m_adDataManager.allowShowFreePlaneAd(),
                m_player.m_planeManager.hasDiamondPlane());

        // The "free" page is shown only when the free-plane ad is allowed, a diamond plane exists
        // and the park layer reports the "shop" function as open; otherwise the page is "normal".
        if (m_player.m_adDataManager.allowShowFreePlaneAd() && m_player.m_planeManager.hasDiamondPlane()) {
            if (!m_parkLayer.getIsOpenfun("shop")) {
                m_shopBtn.m_fui.applyPage("btnTab", "normal");
                return;
            }
            m_shopBtn.m_fui.applyPage("btnTab", "free");
        } else {
            m_shopBtn.m_fui.applyPage("btnTab", "normal");
        }
    }

    private void initGuide() {
        util.logDebug("缓存引导ID", m_player.m_guideManger.getGuideId());
        // A positive stored guide id resumes that guide; an id of -1 or a link id of 0 starts
        // guide 1001; any other case falls through to checkLevelGuide.
        if (m_player.m_guideManger.getGuideId() > 0) {
            showGuide(m_player.m_guideManger.getGuideId());
        } else if (m_player.m_guideManger.getGuideId() == -1 || m_player.m_guideManger.getGuideLinkId() == 0) {
            showGuide(1001);
        } else {
            checkLevelGuide();
        }
    }

    private void initGuideListener() {
        // These events start guides 2001, 3001 and 4001; the listeners are owned by this scene and
        // are removed in onExit with the rest.
        m_player.m_eventDispatcher.addListener(GameEvent.guide_goldChip_start, this, (e) -> {
            util.logDebug("Guide_金币碎片开始_开始播放对话");
            showGuide(2001);
        });

        m_player.m_eventDispatcher.addListener(GameEvent.guide_oneKeyBtn_end, this, (e) -> {
            util.logDebug("Guide_解锁一键购买");
            showGuide(3001);
        });

        m_player.m_eventDispatcher.addListener(GameEvent.guide_speed_start, this, (e) -> {
            util.logDebug("加速引导");
            showGuide(4001);
        });
    }

    /**
     * Filled in afterFuiComponent and read only by update.
     */
    private float m_bg1Height;// 背景1初始高度，用于循环滚动
    private float m_bg2Height;// 背景2初始高度，同上

    /**
     * 显示指定引导节点的函数。
     *
     * @param guideId 要显示的引导的唯一标识符。
     */
    public void showGuide(int guideId) {
        // 如果当前引导节点不存在，则创建并添加到容器中。
        if (m_guideNode == null) {
            // Created lazily, once per live node; the dispose listener clears the field, so the
            // next call builds a fresh node instead of reusing a disposed one.
            m_guideNode = new GuideNode();
            addChild(m_guideNode);

            // 添加节点销毁时的监听器，用于清空引用。
            m_guideNode.addDisposeListener((node) -> {
                m_guideNode = null;
            });
        }

        // 通知引导节点显示给定ID的引导。
        m_guideNode.showGuide(guideId);
    }

    // 黄金掉落效果
    public void showSuperGoldDropEffect(String typeName, boolean jump, int count, Vector2 startPos, String str) {
        // Gold flies to the gold icon at local point (25, 25) at scale 0.5; diamond flies to
        // m_addDiamond at (35, 35) at scale 0.1.
        Vector2 targetPos = m_disbox.getChild("m_goldTextIcon").convertToWorldXY(25f, 25f);
        String img = "main/img/gold";
        float scale = 0.5f;
        if ("diamond".equals(typeName)) {
            targetPos = m_disbox.getChild("m_addDiamond").convertToWorldXY(35f, 35f);
            img = "main/img/diamond";
            scale = 0.1f;
            // The number popup waits 2.5 s after a jump drop and 0.5 s otherwise, and adds its own
            // 1.2 s delay in showAddNumberEffect.
            m_timer.setTimer(jump ? 2.5f : 0.5f, () -> {
                showAddNumberEffect(str, "diamond");
            });
        } else {
            m_timer.setTimer(jump ? 2.5f : 0.5f, () -> {
                showAddNumberEffect(str, "gold");
            });
        }

        // Copies are needed because the lambda can capture only effectively final locals.
        String finalImg = img;
        float finalScale = scale;
        Vector2 finalTargetPos = targetPos;
        Timer.Listener task = () -> {
            // 随机横坐标，按5对齐并限制在屏幕范围内
            float nodeWidth = getWidth();
            // For a width of 720 the raw value lies between 20 and 700; the clamps then keep it
            // within [20, width - 20].
            float randomX = MathUtils.random(4, nodeWidth / 5 - 4) * 5;
            if (randomX < 20) {
                randomX = 20;
            }
            if (randomX > nodeWidth - 20) {
                randomX = nodeWidth - 20;
            }

            addGoldDropNode(finalImg, finalScale, randomX, finalTargetPos, jump, startPos);
        };

        // Each of the count drops is scheduled at its own random delay between 0 and 1 s, so the
        // drops come in staggered; a count of 0 or less schedules nothing.
        for (int i = 0; i < count; i++) {
            m_timer.setTimer(MathUtils.random(0, 1f), task);
        }
    }

    void addGoldDropNode(String img, float scale, float randomCoo, Vector2 targetPos, boolean jump, Vector2 startPos) {
        // Each drop gets its own container on the top layer, so the streak added later moves and
        // is removed with it.
        GNode node = m_topLayer.addChild(new GNode());

        GSprite sprite = new GSprite(img);
        sprite.setScale(scale);
        sprite.setPivotXY(0.5f, 0.5f, true);
        node.addChild(sprite);
        // A jumping drop starts at (x, 0) and jumps three times up to the top edge less half the
        // scaled sprite height; the last landing is lowered by 0 to 15 (steps of 3). Its flight is
        // queued with delay 2, while a non-jumping drop starts at startPos with no delay.
        if (jump) {
            node.setXY(randomCoo, 0);
            float h = getHeight() - (sprite.getHeight()*0.5f * scale);
            float offsetHeight = MathUtils.random(0, 5) * 3;
            node.runAction(tw.Sequence(tw.JumpTo(0.5f, randomCoo, h, -100f, 1),
                    tw.JumpTo(0.3f, randomCoo, h, -50f, 1),
                    tw.JumpTo(0.3f, randomCoo, h - offsetHeight, -20f, 1)));
            runFlyAction(node, targetPos, 2);
        } else {
            node.setXY(startPos.x, startPos.y);
            runFlyAction(node, targetPos, 0);
        }
    }

    public void runFlyAction(GNode node, Vector2 pos, float delay) {
        node.runAction(tw.Callback(delay, () -> {
            // The streak is a child placed behind the node (z-order -1) and turned 180 degrees, so
            // it trails the node while it moves.
            GMotionStreak motionStreak = new GMotionStreak("main/img/BulletStreak", 0.35f, 5.0f, 30.0f);
            motionStreak.setPivotXY(0.5f, 1f, true);
            motionStreak.setXY(0, 0);
            motionStreak.setRotation(180);
            node.addChild(motionStreak);
            motionStreak.setZorder(-1);
            motionStreak.updateWorldTransform();

            // The random side is ±1 with roughly equal odds; the curve's control values are drawn
            // fresh for each drop, so drops in one burst take different paths before fading and
            // removing themselves.
            int isLeft = MathUtils.random(100) < 50 ? 1 : -1;
            node.runAction(tw.Sequence(tw.BezierFromTo(0.8f, node.getX(), node.getY(), pos.x, pos.y,
                            MathUtils.random(0.1f, 0.3f), MathUtils.random(0.2f, 0.3f),
                            MathUtils.random(0.5f, 0.9f), MathUtils.random(0.05f, 0.1f), isLeft),
                    tw.AlphaTo(0.1f, 0),
                    tw.RemoveSelf()));
        }));
    }

    public void showAddNumberEffect(String number, String nodeType) {
        // Always green and prefixed with "+", with a 1.2 s delay.
        showNumberEffect("+" + number, 1.2f, nodeType, 0x00ff00);
    }

    public void showNumberEffect(String number, float delay, String nodeType, int color) {
        Vector2 disCoo = new Vector2();
        // For gold or diamond the popup is placed at fractions (1, 0.5) of that text in top-layer
        // space, and the matching changed event is dispatched after the same delay, so the total
        // refreshes as the number appears. Any other nodeType places it at (0, 0) and dispatches
        // nothing.
        if ("gold".equals(nodeType)) {
            disCoo = m_topLayer.convertToLocal(m_goldText, 1, 0.5f);
            m_timer.setTimer(delay, () -> {
                m_player.m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
            });
        } else if ("diamond".equals(nodeType)) {
            disCoo = m_topLayer.convertToLocal(m_diamondText, 1, 0.5f);
            m_timer.setTimer(delay, () -> {
                m_player.m_eventDispatcher.dispatch(GameEvent.player_diamond_changed);
            });
        }

        Vector2 finalDisCoo = disCoo;
        runAction(tw.Callback(delay, () ->{
            // The text starts at scale 0 and alpha 0; scale, fade-in and a 30-unit upward move run
            // together, and after 0.6 s it fades out in 0.2 s and removes itself.
            GTextField numberText = new GTextField("ui://lm9e3o0tskkk1b2", number);
            numberText.setPivotXY(0.5f, 0.5f, true);
            numberText.setColor(color); // 设置颜色
            numberText.setPivotXY(0, 0.5f, true);
            m_topLayer.addChild(numberText);
            numberText.setXY(finalDisCoo.x+5, finalDisCoo.y);
            numberText.setScale(0);
            numberText.setAlpha(0);
            numberText.runAction(tw.ScaleTo(0.2f, 0.22f, EaseType.BackOut));
            // 初始化淡入动画
            numberText.runAction(tw.AlphaTo(0.2f, 1f));
            // 初始化移动动画
            numberText.runAction(tw.MoveBy(0.8f, 0, -30));
            // 初始化消失动画
            numberText.runAction(tw.Sequence(
                    tw.Delay(0.6f),
                    tw.AlphaTo(0.2f, 0),
                    tw.RemoveSelf()));
        }));
    }
}
