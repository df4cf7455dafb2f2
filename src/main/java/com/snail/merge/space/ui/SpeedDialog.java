/*
 * Dialog for the speed buff. It shows the speed multiple, an energy ring, the remaining buff time
 * as minutes and seconds, and progress through the speed-video levels from m_SpeedVideoConfig.
 * onShow binds the child widgets and fills everything. Speed-system and buff-duration events
 * refresh the display while it is open. The video button grants the buff directly until the speed
 * guide is done and after that requests a video; the diamond button pays speedBuff_diamondPrice.
 * While entered, the dialog is registered in parent.m_objs under "SpeedDialog".
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.IntMap;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GProgressBar;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.ResultCode;

public class SpeedDialog extends GDialog {
    /**
     * Advanced by update(delta) every frame.
     */
    private Timer m_timer = new Timer();
    private GButton m_videoBtn;
    private GButton m_diamondBtn;
    private GNode m_StarrySky;
    private GNode  m_circle;
    private GNode  m_circleActive;
    private GSprite m_energy;
    private GNode  m_SpeedTimeNode;
    private GTextField m_countdownLeft;
    private GTextField m_countdownRight;


    //gamespeed
    private GNode  m_speedVideo;
    private GTextField m_adLevel;
    private GTextField m_adTime;
    private GProgressBar m_adExp;
    private GTextField m_adExpText;
    private GTextField m_netTimeText;
    private GTextField m_addTimeText;
    private GButton m_infoBtn;
    private Player m_player;
    private JsonMeta m_jsonMeta;
    private JsonMeta.ConstantMeta m_constantConfig;
    private IntMap<JsonMeta.SpeedVideoMeta> m_speedVideoConfig;
    private String TAG="SpeedDialog";
    //buff要恢复的钻石数量
    private int m_diamonPrice;
    public SpeedDialog() {
        initWithFuiUrl("main/GameSpeed");
        MainStage stage = ((MainStage) m_stage);
        m_player = stage.m_player;
        m_jsonMeta = ((JsonMeta) stage.m_metadata);
        m_speedVideoConfig = m_jsonMeta.m_SpeedVideoConfig;
        scheduleUpdate();
    }

    @Override
    protected void onExit() {
        super.onExit();
        // The parent's entry and all listeners owned by this dialog are dropped together when it
        // leaves.
        parent.m_objs.remove("SpeedDialog");
        m_player.m_eventDispatcher.removeListener(this);
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        parent.m_objs.put("SpeedDialog", this);
        m_player.m_eventDispatcher.addListener(GameEvent.player_speedSystem_changed, this, o -> {
            updateUI();
        });

    }

    @Override
    protected void onShow() {
        // initTouchEvents reads m_speedVideo and m_diamondBtn set here, so it depends on onShow
        // having run first.
        m_speedVideo = getChild("m_speedVideo");

        //gameSpeed
        m_circle = getChild("m_circle");
        m_circleActive = m_circle.getChild("m_circleActive");
        m_energy = m_circleActive.getChild("m_energy");
        m_SpeedTimeNode = getChild("m_SpeedTimeNode");
        m_countdownLeft = m_SpeedTimeNode.getChild("m_countdownLeft");
        m_countdownRight = m_SpeedTimeNode.getChild("m_countdownRight");


        //gameSpeedInfo
        m_adLevel = m_speedVideo.getChild("m_adLevel");
        m_adTime = m_speedVideo.getChild("m_adTime");
        m_adExp = m_speedVideo.getChild("m_adExp");
        m_adExpText = m_speedVideo.getChild("m_adExpText");
        m_netTimeText = m_speedVideo.getChild("m_netTimeText");
        m_videoBtn = m_speedVideo.getChild("m_adVideoBtn");
        m_diamondBtn = m_speedVideo.getChild("m_adDamond");
        m_addTimeText = m_videoBtn.getChild("m_addTimeText");
        //buff要恢复的钻石数量
        m_diamonPrice=m_jsonMeta.m_constantConfig.speedBuff_diamondPrice;
        GTextField diamond = m_diamondBtn.getChild("m_priceText");
        diamond.setText(String.valueOf(m_diamonPrice));

        //particle
        initSkyParticle();

        // Texts and bars are filled before the listeners are added, so the first frame already
        // shows current data.
        updateRuntimeText();
        updateUI();
        scheduleUpdate();
        initListener();
        UpdateBackgroundUI();


        // Logs speed-buff event 2 each time the dialog is shown.
        m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagSpeedBuffEvent(2);
    }

    @Override
    protected void onClose() {
        m_player.m_eventDispatcher.dispatch(GameEvent.close_speed_dialog);
    }

    private void initListener() {
        m_player.m_eventDispatcher.addListener(GameEvent.speedBuff_duration_update, this, objs -> {
            this.updateRuntimeText();
        });

        m_player.m_eventDispatcher.addListener(GameEvent.player_speedSystem_changed, this, objs -> {
            this.updateRuntimeText();//时间刷新
            this.updateUI();//进度条刷新
        });
    }

    private void UpdateBackgroundUI() {
        GSprite background = (GSprite) m_objs.get("m_background");
        // The background is stretched to the full stage size.
        background.setSize(m_stage.getWidth(),m_stage.getHeight());
    }

    private void initSkyParticle() {
        //particle
        m_StarrySky = m_objs.get("m_StarrySky");
        GParticle starrySky = new GParticle("res/particles/StarrySky.plist");
        m_StarrySky.addChild(starrySky);
        // The star particle is centred horizontally at 40% of the stage height.
        starrySky.setXY(m_stage.getWidth() * 0.5f, m_stage.getHeight() * 0.4f);
    }

    @Override
    protected void initTouchEvents() {


        GButton closeBtn = (GButton) m_objs.get("m_SpeedClose");//关闭按钮
        closeBtn.addClickListener((e) -> {

            // Closing is allowed once guide link 4 is done, the player level is above 3, or the
            // speed guide is finished; otherwise the click is only logged.
            if ((m_player.m_guideManger.hadFinishLinkId(4) || m_player.getLevel() > 3) || m_player.m_gameData.guideData.speed) {
                close();
            } else {
                util.logDebug("加速关闭 > 需要完成引导");
            }
        });

        m_videoBtn = m_speedVideo.getChild("m_adVideoBtn");
        m_videoBtn.addClickListener(button -> {
            //未完成引导时直接发放buff，否则看视频
            if (!m_player.m_gameData.guideData.speed) {
                util.logDebug(TAG, "未完成指引，第一次点击，直接奖励buff时间");
                // The guide flag is set before the reward, so the next click takes the video path
                // and the button text switches from "Free" to a time.
                m_player.setSpeedGuide();
                m_player.rewardSpeedBuff(true);
            } else {
                util.logDebug(TAG, "已完成指引，看视频");
                ((MainStage) m_stage).m_tagHelper.clickSpeedVideoBtn();
            }

        });

        m_diamondBtn.addClickListener(button -> {
            m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagSpeedBuffEvent(7);
            // The buff is granted only when costDiamond reports the payment succeeded; otherwise
            // the not-enough-diamond tip is shown.
            if (m_player.costDiamond(m_diamonPrice)) {
                m_player.rewardSpeedBuff();
                m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagSpendDiamondEvent("buy_speedBuff");
            } else {
                m_stage.getScene().showTips(ResultCode.DiamondNotEnough);
            }
        });



        m_infoBtn = m_speedVideo.getChild("m_infoBtn");
        m_infoBtn.addClickListener(button -> {
            //加速信息
            SpeedInfoDialog d = new SpeedInfoDialog();
            m_stage.getScene().addChild(d);
            d.show();
        });



    }

    @Override
    public void update(float delta) {
        m_timer.update(delta);
    }

    public void updateSpeedLevel() {
        int speed = m_player.getSpeedMultiple();
        // The page name is the multiple as text, so a multiple of 2 selects page "2".
        m_circle.m_fui.applyPage("speedLevel", speed + "");
    }

    public void updateRuntimeText() {

        int duration = m_player.m_gameData.speedSystemData.duration;
        // Duration in seconds is split into zero-padded minutes and seconds: 125 gives "02" and
        // "05".
        m_countdownLeft.setText((duration / 60 > 9 ? "" : "0") + duration / 60);
        m_countdownRight.setText((duration % 60 > 9 ? "" : "0") + duration % 60);

    }


    public void updateUI() {
        updateSpeedSystem();
        //green circle
        int energy = m_player.m_gameData.speedSystemData.energy;
        // Each energy point turns the ring 36 degrees, so 3 points rotate it to 108 and 10 make a
        // full turn; zero snaps back without a tween.
        if (energy > 0)
            m_energy.runAction(tw.Sequence(tw.RotateTo(0.5f, 36 * energy)));
        else m_energy.setRotation(0);
        updateSpeedLevel();
    }

    void updateSpeedSystem() {
        Player.SpeedSystemData speedSystemData = m_player.m_gameData.speedSystemData;
        int level = speedSystemData.videoLevel;
        int curExp = speedSystemData.videoExp;
        int totalExp = -1;
        int curTime = 0;
        // A level at or past the config size counts as maxed: the exp shows as "∞", the bar as 0
        // and the time as 0. Otherwise the time comes from the next level and the exp target from
        // the current one: 30 exp against a target of 50 shows "30/50" and a 0.6 bar.
        if (level >= m_jsonMeta.m_SpeedVideoConfig.size) {
            //满级状态
            totalExp = -1;
            curTime = 0;
        } else {
            curTime = m_speedVideoConfig.get(level + 1).time;
            totalExp = m_speedVideoConfig.get(level).exp;
        }
        m_adLevel.setText("Lv" + level);
        m_adTime.setText(curTime + "S");
        m_adExpText.setText(curExp + "/" + (totalExp == -1 ? "∞" : totalExp));
        float p = totalExp != -1 ? curExp / (float) totalExp : 0;
        m_adExp.stopAllActions();
        // With no exp the bar is set with a 0 duration instead of the 0.6 tween.
        if (speedSystemData.videoExp <= 0) {
            m_adExp.runAction(tw.PercentTo(0.0f, p));
        } else {
            m_adExp.runAction(tw.PercentTo(0.6f, p));
        }

        // The same formatted buff duration feeds both the button and the net-time text, but the
        // button reads "Free" until the speed guide is done.
        String time = util.formatTime(  m_player.getAddBuffDuration(), "m:s");
        if (!m_player.m_gameData.guideData.speed) {
            m_addTimeText.setText("Free");
        }else{
            m_addTimeText.setText(time);
        }

        m_netTimeText.setText(time);
    }


}
