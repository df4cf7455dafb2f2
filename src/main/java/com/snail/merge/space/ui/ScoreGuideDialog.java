/*
 * Runs the rating prompt built from the "main/GameScore" layout. Each time the dialog shows, five
 * star buttons are wired up. Tapping a star logs the tap, animates the filled stars up to that one
 * and switches the "scoreGuide" page: five stars go to "guideGP", fewer go to "option". On the
 * option page, picking an entry on the "optionBtn" controller stores its state index and reveals
 * the submit button, which logs that index together with the star count. On the "guideGP" page the
 * store button opens the store link. The top close button logs a different event depending on how
 * many stars were tapped.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.Array;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

public class ScoreGuideDialog extends GDialog {

    /**
     * 页面的按钮关闭
     */
    private GButton m_bottomClose;
    /**
     * 评价引导中间提示
     */
    private GTextField m_center;

    /**
     * 关闭
     */
    private GButton m_close;
    private JsonMeta.PlaneMeta m_config;
    private JsonMeta.ConstantMeta m_constantConfig;
    private GButton m_evaluateText1;
    private GButton m_evaluateText2;
    private GButton m_evaluateText3;
    private GButton m_evaluateText4;
    private int m_optionID;
    /**
     * State index last chosen on the "optionBtn" controller; it is sent as the first value of the
     * "evaluate_submit" event.
     */
    private int m_pageId;
    private String m_evaluate1;
    private String m_evaluate2;
    private String m_evaluate3;
    private String m_evaluate4;
    private Player m_player;
    private JsonMeta m_jsonMeta;
    /**
     * 星级
     */
    private Array<StarItem> m_starList;
    private GButton m_submitBtn;
    private GTextField m_title;
    /**
     * Page name last requested for the "scoreGuide" controller. It stays set between shows of the
     * same instance.
     */
    private String m_scoreID;
    /**
     * 0 until a star is tapped, then 1 to 5. The close button uses it to pick which close event to
     * log.
     */
    private int m_starCount;

    public ScoreGuideDialog() {
        initWithFuiUrl("main/GameScore");
        MainStage stage = (MainStage) m_stage;
        this.m_player = stage.m_player;
        this.m_jsonMeta = (JsonMeta) stage.m_metadata;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onShow() {
        // Logged on every show, before any star is tapped.
        this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_active", 0, 0);
        this.m_submitBtn = this.getChild("m_submitBtn");
        // Stays hidden until the controller listener sees an "optionBtn" choice, so submit cannot
        // be pressed without a choice. initTouchEvents attaches to this button, so it needs onShow
        // to have run first.
        this.m_submitBtn.setVisible(false);
        /**
         * 评论的内容
         */
        this.m_evaluate1 = this.m_jsonMeta.m_constantConfig.evaluate.evaluate1;
        this.m_evaluate2 = this.m_jsonMeta.m_constantConfig.evaluate.evaluate2;
        this.m_evaluate3 = this.m_jsonMeta.m_constantConfig.evaluate.evaluate3;
        this.m_evaluate4 = this.m_jsonMeta.m_constantConfig.evaluate.evaluate4;
        this.m_evaluateText1 = this.getChild("m_evaluateText1");
        this.m_evaluateText2 = this.getChild("m_evaluateText2");
        this.m_evaluateText3 = this.getChild("m_evaluateText3");
        this.m_evaluateText4 = this.getChild("m_evaluateText4");
        // initStar must come before initUI, because switchScoreGuid may call hideStarBtn, which
        // walks m_starList.
        this.initStar();
        this.initUI();
        this.initOption();
        this.updateUI();
    }

    @Override
    protected void onClose() {
        super.onClose();
    }

    /**
     * Each text is copied onto its button only when both are non-null. Otherwise the button keeps
     * the title from the layout.
     */
    void initOption() {
        if ((this.m_evaluate1 != null) && (this.m_evaluateText1 != null)) {
            this.m_evaluateText1.setTitle(this.m_evaluate1);
        }
        if ((this.m_evaluate2 != null) && (this.m_evaluateText2 != null)) {
            this.m_evaluateText2.setTitle(this.m_evaluate2);
        }
        if ((this.m_evaluate3 != null) && (this.m_evaluateText3 != null)) {
            this.m_evaluateText3.setTitle(this.m_evaluate3);
        }
        if ((this.m_evaluate4 != null) && (this.m_evaluateText4 != null)) {
            this.m_evaluateText4.setTitle(this.m_evaluate4);
        }
    }

    /**
     * Children are looked up by index: star 3 uses "star_3_Btn", "star_3_active" and "star_3".
     */
    void initStar() {
        this.m_starList = new Array<>();
        for (int i = 1; i <= 5; i += 1) {
            String startStrBtn = "star_" + i + "_Btn";
            String startStrActive = "star_" + i + "_active";
            String startStrDefault = "star_" + i;
            GButton btnNode = this.getChild(startStrBtn);
            GSprite activeNode = this.getChild(startStrActive);
            GSprite defaultNode = this.getChild(startStrDefault);
            // The filled sprite starts transparent, so only the outline shows until effectStar
            // fades it in.
            activeNode.setAlpha(0);
            StarItem aitem = new StarItem();
            aitem.starBtn = btnNode;
            aitem.starIcon = activeNode;
            aitem.starDefault = defaultNode;
            this.m_starList.add(aitem);
        }

        for (int i = 0; i < this.m_starList.size; i += 1) {
            StarItem item = this.m_starList.get(i);
            // Converts the 0-based list index to a 1-based rating for the lambda: the item at
            // index 2 reports 3 stars.
            int finalIndex = i + 1;
            item.starBtn.addClickListener((_btn) -> {
                this.m_player.setEvaluate();
                /**
                 * 星级被点击触发
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_tap",
                        finalIndex, 0);
                this.m_starCount = finalIndex;
                this.effectStar(finalIndex);
                // A rating of 5 goes to the store prompt. Ratings 1 to 4 go to the feedback
                // options.
                if (finalIndex == 5) {
                    this.switchScoreGuid("guideGP");
                } else {
                    this.switchScoreGuid("option");
                }
            });
        }
    }

    /**
     * 隐藏所有按钮
     */
    void hideStarBtn() {
        for (int i = 0; i < this.m_starList.size; i += 1) {
            this.m_starList.get(i).starBtn.setVisible(false);
        }
    }

    /**
     * Stores the name and applies it as the page of the "scoreGuide" controller.
     */
    void setScoreGuid(String scoreGuid) {
        this.m_scoreID = scoreGuid;
        this.m_fui.applyPage("scoreGuide", scoreGuid);
    }

    /**
     * Stars below starCount fade and pop in one after another, 0.1 s apart, and each gets a
     * particle burst 0.2 s after its own start. For starCount 3, stars 0, 1 and 2 start at 0, 0.1
     * and 0.2 s, and burst at 0.2, 0.3 and 0.4 s.
     */
    void effectStar(int starCount) {
        int effectID = 0;
        for (int i = 0; i < this.m_starList.size; i += 1) {
            StarItem item = this.m_starList.get(i);
            GButton btnNode = item.starBtn;
            GNode activeNode = item.starIcon;
            GNode defaultNode = item.starDefault;
            util.logDebug("点击了", i, starCount);
            if (i <= starCount - 1) {
                // Scale is reset to 0 so the BackOut tween to 1 gives a pop with overshoot over
                // 0.3 s.
                activeNode.setScale(0);
                activeNode.setVisible(true);
                // Clears tweens from an earlier tap so a new tap restarts the animation instead of
                // stacking on it.
                activeNode.stopAllActions();
                float delay = effectID * 0.1f;
                activeNode.runAction(tw.AlphaTo(0.3f, 1).delay(delay));
                activeNode.runAction(tw.ScaleTo(0.3f, 1, EaseType.BackOut).delay(delay));
                activeNode.runAction(tw.Callback(delay + 0.2f, () -> {
                    GParticle particle = new GParticle("res/particles/star_explosion.plist");
                    particle.setIsAutoRemove(true);
                    // The burst is centred on the outline sprite and added as its child;
                    // auto-remove drops it when it finishes.
                    particle.setXY(defaultNode.getWidth() * 0.5f, defaultNode.getHeight() * 0.5f);
                    particle.setScale(1.2f);
                    defaultNode.addChild(particle);
                }));
                effectID += 1;
            } else {
                // Stars above the new rating are hidden at once, with no tween.
                activeNode.setAlpha(0);
            }
        }
    }

    void initUI() {
        // On the first show m_scoreID is null, so switchScoreGuid only reads the current page
        // name. On later shows of the same instance it re-applies the last page.
        this.switchScoreGuid(this.m_scoreID);
    }

    void switchScoreGuid(String scoreID) {
        this.m_scoreID = scoreID;
        // With no name, nothing is applied or logged; the field just takes the controller's
        // current page.
        if ((this.m_scoreID == null) || (this.m_scoreID == "")) {
            this.m_scoreID = this.m_fui.getCurPageName("scoreGuide");
        } else {
            // A name other than these three is kept in m_scoreID but changes nothing on screen.
            if (this.m_scoreID.equals("guide")) {
                this.setScoreGuid("guide");
            } else if (this.m_scoreID.equals("option")) {
                /**
                 * 1-4星弹出其他星级选项的时候
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_otherStar",
                        0, 0);
                this.setScoreGuid("option");
                this.hideStarBtn();
                // Also moves the "optionBtn" controller to m_optionID.
                this.m_fui.applyPageId("optionBtn", this.m_optionID);
            } else if (this.m_scoreID.equals("guideGP")) {
                /**
                 * 5星弹出5星评价pg的时候，收集玩家点击5星星级
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_fiveStar",
                        0, 0);
                this.setScoreGuid("guideGP");
                this.hideStarBtn();
            }
        }
    }

    @Override
    protected void initTouchEvents() {
        this.m_close = this.getChild("m_close");
        this.m_close.addClickListener((m_btn) -> {
            // 5 stars logs "evaluate_fiveStar_close", 1 to 4 logs "evaluate_otherStar_close", and
            // no tap yet (0) logs "evaluate_close".
            if (this.m_starCount == 5) {
                /**
                 * 用户在pg引导主动点击关闭按钮
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper
                        .tagEvaluateEvent("evaluate_fiveStar_close", 0, 0);
            } else if (this.m_starCount != 0) {
                /**
                 * 用户在选项页主动点击关闭按钮
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper
                        .tagEvaluateEvent("evaluate_otherStar_close", 0, 0);
            } else {
                /**
                 * 点击关闭按钮
                 */
                this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_close", 0,
                        0);
            }
            this.close();
        });
        this.m_bottomClose = this.getChild("m_bottomClose");
        // Closes without logging any event.
        this.m_bottomClose.addClickListener((m_btn) -> {
            this.close();
        });
        // Fires for every controller change. Only "optionBtn" changes are acted on.
        this.m_fui.addControllerListener((hostObject,
                controller,
                callIndex,
                callValue,
                stateIndex,
                stateValue) -> {
            if ((controller != null) && (controller.equals("optionBtn"))) {
                util.logDebug("设置选择好的ID", stateIndex);
                this.m_pageId = stateIndex;
                this.m_submitBtn.setVisible(true);
            }
        });
        GButton gpBtn = this.getChild("m_gpBtn");
        // Logs the store visit, opens the store link through the stage's SDK and closes the
        // dialog.
        gpBtn.addClickListener((_btn) -> {
            /**
             * 去谷歌商店评论
             */
            this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_GP", 0, 0);
            ((MainStage) m_stage).m_sdk.openStoreLink();
            this.close();
        });

        this.m_submitBtn.addClickListener(_btn -> {
            // For example, choosing option state 2 after a 3-star tap logs the values 2 and 3.
            this.m_player.m_mainStage.m_tagHelper.m_logEventHelper.tagEvaluateEvent("evaluate_submit",
                    this.m_pageId, this.m_starCount);
            this.close();
        });
    }

    public void updateUI() {}

    /**
     * Groups the parts of one star: the button that takes taps, the outline sprite that hosts the
     * particle, and the filled sprite that is animated.
     */
    class StarItem {
        GButton starBtn;
        GNode starDefault;
        GNode starIcon;
    }

}
