/*
 * Draws the tutorial overlay that covers the whole stage and walks the player through guide steps
 * read from the guide config. showGuide is the entry point: it hides or disposes the previous
 * step's panel, loads the step's metadata, and builds one of several lazily created panels chosen
 * by the step type. It then plays an entry animation and applies any gameplay tag. A step ends
 * through gotoNextStep, which can be called by a screen tap (after a 0.5 second guard timer), a
 * highlighted button's click, a game event listener, or a timer. Step id 0 disposes the overlay.
 * update ticks the shared Timer that drives both the tap guard and delayed steps, and hides the
 * overlay while an unrelated dialog is open.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GScene;
import com.calrivio.GSprite;
import com.calrivio.GTextField;
import com.calrivio.Timer;
import com.calrivio.TouchEvent;
import com.calrivio.TouchListener;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.GuideTagType;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.spine.SpineNode;

public class GuideNode extends GNode implements TouchListener{
    /**
     * Ticked only from update, so its timers (the "InvalidTouch" guard and delayed step changes)
     * stop while this node is not updating.
     */
    private Timer m_timer = new Timer();
    /**
     * These initializers read m_stage and the player's guide config once, when the node is built,
     * so the overlay stays bound to that stage.
     */
    private MainStage m_mainStage = (MainStage) m_stage;
    private Player m_player = m_mainStage.m_player;
    private IntMap<JsonMeta.GuideStepMeta> m_guideConfig = ((JsonMeta)m_stage.m_metadata).m_guideConfig;
    /**
     * Id of the step now shown; 0 means no step, and gotoNextStep ignores calls while it is 0.
     */
    private int m_guideId;
    private JsonMeta.GuideStepMeta m_guideMeta;
    private GNode m_halfContent;
    private GNode m_peopContent;
    private GNode m_fullContent;
    private GNode m_headContent;
    /**
     * Each raw position is captured when its panel is first loaded, so later steps can reset the
     * panel before adding that step's headOffset, rather than adding offsets on top of each other.
     */
    private Vector2 m_headContentRawPosition;
    private Vector2 m_headSpineRawPosition;
    private float m_headSpineRawScale;
    private Vector2 m_halfContentRawPosition;
    private Vector2 m_peopContentRawPosition;
    private Vector2 m_fullContentRawPosition;
    private GNode m_buttonFinger;
    private GNode m_buttonMaskNode;
    /**
     * Hole rectangle in world coordinates; while set, touches inside it go through the overlay.
     */
    private Rectangle m_maskRect;
    /**
     * One-shot action run on the first touch inside the hole, then cleared.
     */
    private Runnable m_onTouchHole;
    /**
     * When true, any tap (after the guard timer runs out) moves to the next step.
     */
    private boolean m_isClickToNext;
    public GuideNode() {
        // Sized to the full stage so the panels and hitPoint cover the whole screen.
        setSize(m_stage.getWidth(),m_stage.getHeight());
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Z-order 100 keeps the overlay above the scene content it points at.
        setZorder(100);
        setTouchListener(this,true);
        scheduleUpdate();
    }

    @Override
    protected void onExit() {
        super.onExit();
    }
    public void showGuide(int guideId){
        // The guide manager is told about every call, even a repeat of the current id, before the
        // early return.
        m_player.m_guideManger.GuideShow(guideId);//引导显示
        // Repeated calls for the same step do nothing else, so a step is never rebuilt while it is
        // showing.
        if (m_guideId == guideId)return;
        m_player.m_guideManger.setCurStepId(guideId);
        m_guideId = guideId;
        boolean isShowAnim = false;
        GNode bgNode = null ;
        GNode modelNode =  null;
        // Per-step input state is cleared first, so a hole, hole action or tap-to-advance flag
        // from the last step cannot leak into this one.
        m_buttonMaskNode = null;
        m_maskRect = null;
        m_onTouchHole = null;
        m_isClickToNext= false;
        if (m_headContent!=null){
            // isShowAnim records whether some panel was visible just before; if so, the new panel
            // appears at full opacity with no fade, so going from one panel to the next does not
            // flicker.
            isShowAnim = m_headContent.getVisible();
            m_headContent.setVisible(false);
            if (m_headContent.getMaskNode()!=null)m_headContent.getMaskNode().setVisible(false);
        }
        if (m_halfContent !=null){
            // The half panel is disposed rather than hidden, so showHalfGuide reloads it and
            // captures its raw position again.
            m_halfContent.dispose();
            m_halfContent = null;
        }
        if(m_peopContent != null){
            isShowAnim = m_peopContent.getVisible()||isShowAnim;
            m_peopContent.setVisible(false);
        }
        if (m_fullContent != null){
            isShowAnim = m_fullContent.getVisible()||isShowAnim;
            m_fullContent.setVisible(false);
        }
        if (m_buttonFinger != null)
        {
            m_buttonFinger.dispose();
            m_buttonFinger = null;
        }
        // Id 0 marks the end of the chain: the overlay disposes itself, and onDispose removes its
        // event listeners.
        if (guideId ==0){
            dispose();
            return;
        }
        // The id must exist in m_guideConfig; a missing id gives a null meta and the type check
        // below throws.
        JsonMeta.GuideStepMeta meta = m_guideConfig.get(guideId);
        m_guideMeta = meta;
        if (meta.type.equals("peop")){//显示动画
            showPeopGuide();
            bgNode = m_peopContent.getChild("bg") ;
            modelNode = m_peopContent.getChild("node");
            modelNode.setAlpha(0f);
            modelNode.setScale(0.4f);
            modelNode.runAction(tw.Spawn(
                    tw.AlphaTo(0.3f,1f),
                    tw.ScaleTo(0.3f,1f)));
        }else if (meta.type.equals("full")){
            showFullGuide();
            bgNode = m_fullContent.getChild("bg") ;
            modelNode = m_fullContent.getChild("node");
        }else if (meta.type.equals("half")){
            showHalfGuide();
            bgNode = m_halfContent.getChild("bg") ;
            modelNode = m_halfContent.getChild("node");

        }else if (meta.type.equals("head")){//头像指引显示动画
            showHeadGuide();
            bgNode = m_headContent.getChild("maskMain","bg") ;
            modelNode = m_headContent.getChild("node");

        }else if (meta.type.equals("mask")){
            showMaskGuide();

        }else if (meta.type.equals("hide")){//隐藏引导
            // A "hide" step shows no panel. With orderType "Delay", order1 holds the wait in
            // seconds, e.g. "1.5" advances after 1.5 seconds of updates.
            if ("Delay".equals(meta.orderType)){
                float delay =  Float.parseFloat(meta.order1);
                m_timer.setTimer(delay,this::gotoNextStep);
            }
        }
        if (bgNode!=null){

            // Fade-in: the dim background goes from 0 to 0.7 alpha in 0.2 s, while the content
            // pops from 0.4 to full scale and alpha in 0.3 s. The stopAllActions calls drop any
            // entry tween still running on a reused panel.
            if (!isShowAnim){
                bgNode.stopAllActions();
                bgNode.setAlpha(0);
                bgNode.runAction(tw.AlphaTo(0.2f,0.7f));
                modelNode.stopAllActions();
                modelNode.setAlpha(0f);
                modelNode.setScale(0.4f);
                modelNode.runAction(tw.Spawn(
                        tw.AlphaTo(0.3f,1f),
                        tw.ScaleTo(0.3f,1f)
                ));
            }else{
                bgNode.setAlpha(0.7f);
                modelNode.setAlpha(1f);
            }
        }


        // Tags run after the panel is built, so a tag that registers a listener or timer can end a
        // step that is already on screen.
        if (meta.tag!=null){
            handleGuideTag(meta.tag);
        }



    }

    private void showMaskGuide() {

    }

    private void showHalfGuide() {
        if (m_halfContent == null) {
            // Loaded on first use and sized to the overlay; "node" is the part that gets moved by
            // headOffset.
            m_halfContent = addChildWithUrl("main/img/新手引导/半身像-指引节点");
            m_halfContent.setSize(getWidth(),getHeight());
            GNode node =  m_halfContent.getChild("node");
            m_halfContentRawPosition = new Vector2(node.getX(),node.getY());
        }

        JsonMeta.GuideStepMeta meta = m_guideMeta;

        GNode node =  m_halfContent.getChild("node");
        // Reset to the loaded position first, so headOffset [dx, dy] is always measured from the
        // layout position, e.g. [0, -50] moves the panel 50 down from where the layout put it.
        node.setPosition(m_halfContentRawPosition);
        if (meta.headOffset!=null)node.addXY(meta.headOffset[0],meta.headOffset[1]);
        m_halfContent.setVisible(true);

        ((GTextField)m_halfContent.getChild("node","title")).setText(meta.text);

        // A non-empty peopType shows a static image; otherwise a skeleton animation is used, with
        // model falling back to "tubo".
        if (meta.peopType!=null&&!meta.peopType.isEmpty()){
            GSprite sprite = m_halfContent.getChild("node","peopImg");
            util.logDebug("meta.peopType",meta.peopType);
            sprite.setTextureWithName("main/img/people/"+meta.peopType);
        }else{
            SpineNode spineNode = m_halfContent.getChild("node","model","spineNode");
            spineNode.resetSkeleton(meta.model!=null?meta.model:"tubo");
            spineNode.playAnimation(meta.animation);
            if (meta.model != null){
                // A custom model is shrunk to 0.3 and moved to a fixed spot in place of the
                // layout's placement.
                spineNode.setScale(0.3f);
                spineNode.setXY(-40,291);
            }
        }
        m_isClickToNext= true;//可以点击跳转到下一步
        // The named timer acts as a guard: onTouchDown ignores taps until it expires, so the tap
        // that opened this step cannot also skip it.
        m_timer.setTimer(0.5f,null,"InvalidTouch");//0.5 秒内点击无效
    }

    private void showPeopGuide() {
        // Same lazy-load and reset pattern as the half panel, but this panel is only hidden
        // between steps, so its raw position is captured once.
        if (m_peopContent == null) {
            m_peopContent = addChildWithUrl("main/img/新手引导/静态人物-指引节点");
            m_peopContent.setSize(getWidth(),getHeight());
            GNode node =  m_peopContent.getChild("node");
            m_peopContentRawPosition = new Vector2(node.getX(),node.getY());
        }

        JsonMeta.GuideStepMeta meta = m_guideMeta;

        GNode node =  m_peopContent.getChild("node");
        node.setPosition(m_peopContentRawPosition);
        if (meta.headOffset!=null)node.addXY(meta.headOffset[0],meta.headOffset[1]);
        m_peopContent.setVisible(true);

        ((GTextField)m_peopContent.getChild("node","title")).setText(meta.text);

        GSprite sprite = m_peopContent.getChild("node","peopImg");
        // peopType is used here without a null check, unlike the half and full panels.
        sprite.setTextureWithName("main/img/people/"+meta.peopType);
        m_isClickToNext= true;//可以点击跳转到下一步
        m_timer.setTimer(0.5f,null,"InvalidTouch");//0.5 秒内点击无效
    }


    private void showFullGuide() {
        if (m_fullContent == null) {
            m_fullContent = addChildWithUrl("main/img/新手引导/全身像-指引节点");
            m_fullContent.setSize(getWidth(),getHeight());
            GNode node =  m_fullContent.getChild("node");
            m_fullContentRawPosition = new Vector2(node.getX(),node.getY());
        }

        JsonMeta.GuideStepMeta meta = m_guideMeta;

        GNode node =  m_fullContent.getChild("node");
        node.setPosition(m_fullContentRawPosition);
        if (meta.headOffset!=null)node.addXY(meta.headOffset[0],meta.headOffset[1]);
        m_fullContent.setVisible(true);

        ((GTextField)m_fullContent.getChild("node","title")).setText(meta.text);

        GSprite sprite = m_fullContent.getChild("node","peopImg");
        SpineNode spineNode = m_fullContent.getChild("node","spineNode");
        // Only one of image or skeleton stays visible, because this panel is reused and the last
        // step may have shown the other.
        if (meta.peopType!=null&&!meta.peopType.isEmpty()){
            sprite.setVisible(true);
            sprite.setTextureWithName("main/img/people/"+meta.peopType);
            spineNode.setVisible(false);
        }else{
            spineNode.setVisible(true);
            spineNode.resetSkeleton("tubo");
            spineNode.playAnimation(meta.animation);
            sprite.setVisible(false);
        }

        m_isClickToNext= true;//可以点击跳转到下一步
        m_timer.setTimer(0.5f,null,"InvalidTouch");//0.5 秒内点击无效

    }
    private void showHeadGuide() {
        // Besides the panel position, the skeleton's layout position and scale are saved, because
        // custom models below overwrite both.
        if (m_headContent == null) {
            m_headContent = addChildWithUrl("main/img/新手引导/头像-指引节点");
            m_headContent.setSize(getWidth(),getHeight());
            GNode pnode =  m_headContent.getChild("node");

            m_headContentRawPosition = new Vector2(pnode.getX(), pnode.getY());

            GNode node = m_headContent.getChild("node", "model", "spineNode");
            m_headSpineRawPosition = new Vector2(node.getX(), node.getY());
            m_headSpineRawScale = node.getScaleX();
        }

        JsonMeta.GuideStepMeta meta =m_guideMeta;
        GNode node =  m_headContent.getChild("node");
        GNode finger = m_headContent.getChild("finger");
        // The looping finger is hidden at the start of each step; only the MoveLoop case shows it
        // again.
        finger.setVisible(false);
        m_headContent.setVisible(true);
        node.setPosition(m_headContentRawPosition);
        node.setVisible(true);
        ((GTextField)m_headContent.getChild("node","title")).setText(meta.text);


        GSprite sprite = m_headContent.getChild("node","model","peopImg");
        SpineNode spineNode = m_headContent.getChild("node","model","spineNode");
        if (meta.peopType!=null&&!meta.peopType.isEmpty()){
            sprite.setVisible(true);
            sprite.setIconUrl("main/img/people/"+meta.peopType);
            sprite.setPosition(m_headSpineRawPosition) ;
            spineNode.setVisible(false);
        }else{
            spineNode.setVisible(true);
            spineNode.resetSkeleton(meta.model!=null?meta.model:"tubo");
            spineNode.setPosition(m_headSpineRawPosition) ;
            spineNode.setScale(m_headSpineRawScale);
            if (meta.model != null){
                spineNode.setScale(0.3f);
                spineNode.setXY(-40,291);
            }
            spineNode.playAnimation(meta.animation);
        }

        // With no orderType the head panel only shows text at its default spot and waits for a
        // tap.
        if (meta.orderType ==null){// 只显示介绍
            m_isClickToNext= true;//可以点击跳转到下一步
            m_timer.setTimer(0.5f,null,"InvalidTouch");//0.5 秒内点击无效
            return;
        }

        if (meta.orderType!=null){
            // order1 is a comma-separated child path from the scene root, e.g. "parkLayer,buyBtn"
            // looks up buyBtn under parkLayer.
            GNode tagNode = m_stage.getScene().getChild(meta.order1.split(","));
            if (tagNode== null){
                // If the target is not in the scene the step is skipped, so the guide cannot get
                // stuck on a missing node.
                gotoNextStep();//节点不存在时跳过
                return;
            }
            // The target's center, converted into the panel's local space, anchors both the speech
            // panel and the mask hole.
            Vector2 vec2 = m_headContent.convertToLocal(tagNode, 0.5f, 0.5f);

            node.setPosition(vec2) ;
            if (meta.headOffset!=null)node.addXY(meta.headOffset[0],meta.headOffset[1]);

            // node1 is the main hole over the target; node2 is a second hole used only by MoveLoop
            // and Delay, so it starts hidden.
            GNode node1Head = m_headContent.getChild("maskMain","mask","node1");
            GNode node2Head = m_headContent.getChild("maskMain","mask","node2");
            node2Head.setVisible(false);

            m_buttonMaskNode = node1Head ;
            node1Head.setPosition(vec2);
            if (meta.maskOffset!=null)node1Head.addXY(meta.maskOffset[0],meta.maskOffset[1]);
            // The hole matches the target's size unless maskSize gives [w, h]; MoveLoop and Delay
            // read entries 2 and 3 for node2.
            float maskW = tagNode.getWidth();
            float maskH = tagNode.getHeight();
            if (meta.maskSize!=null){
                maskW = meta.maskSize[0];
                maskH = meta.maskSize[1];

            }
            m_headContent.getChild("maskMain","mask").setVisible(true);
            node1Head.stopAllActions();//先停掉所有动作
            node1Head.setSize(maskW,maskH);
            Vector2 vec2Mask = node1Head.getWorldPosition();
            // The rectangle is centered on the hole's world position, e.g. a world position of
            // (300, 500) with a 100 by 80 hole gives x 250, y 460, width 100, height 80.
            m_maskRect = new Rectangle(vec2Mask.x - maskW*0.5f , vec2Mask.y-maskH*0.5f,maskW,maskH);

            // The hole starts at four times its size and springs down to normal.
            node1Head.setScale(4);
            node1Head.runAction(tw.Sequence(
                    tw.ScaleTo(1,1,EaseType.BackOut)));//BackOut类型ScaleTo效果

            switch (meta.orderType){
                case "info"://信息显示
                    m_isClickToNext= true;//可以点击跳转到下一步
                    m_timer.setTimer(0.5f,null,"InvalidTouch");//0.5 秒内点击无效
                    break;
                case "Button"://需要点击按钮
                    showFingerNode(node1Head.getX(),node1Head.getY());
                    GButton targetBtn = (GButton) tagNode;
                    // The step ends when the real button is clicked; touches reach it through the
                    // hole because m_maskRect was set above.
                    addButtonClickListener(targetBtn, this::gotoNextStep);
                    break;
                case "MoveLoop"://移动到指定位置
                    // order2 uses the same path format as order1 and names the destination node;
                    // unlike order1, it is not checked for null.
                    GNode tagMoveToNode = m_stage.getScene().getChild(meta.order2.split(","));
                    vec2= m_headContent.convertToLocal(tagMoveToNode, 0.5f, 0.5f);
                    node2Head.setVisible(true);
                    node2Head.setPosition(vec2);
                    if (meta.maskSize!=null){
                        if (meta.maskSize.length>2){
                            node2Head.setSize(meta.maskSize[2],meta.maskSize[3]);
                        }
                    }
                    if (meta.maskOffset!=null)if (meta.maskOffset.length>2)node2Head.addXY(meta.maskOffset[2],meta.maskOffset[3]);
                    node2Head.setScale(4);
                    node2Head.runAction(tw.Sequence(
                            tw.Delay(0.3f),
                            tw.ScaleTo(1,1,EaseType.BackOut)));
                    finger.setVisible(true);
                    finger.stopAllActions();
                    finger.setXY(node1Head.getX(),node1Head.getY());
                    finger.setAlpha(0);
                    // The 0.001 s MoveTo jumps the finger back to its start on every loop. The
                    // finger then fades in, slides to node2 in 0.5 s, waits, fades out, and
                    // repeats without end.
                    finger.runAction(tw.Sequence(
                            tw.Delay(0.2f),
                            tw.MoveTo(0.001f,finger.getX(),finger.getY()),
                            tw.AlphaTo(0.1f,1f),
                            tw.MoveTo(0.5f,node2Head.getX(),node2Head.getY()),
                            tw.Delay(1),
                            tw.AlphaTo(0.1f,0f)).repeat(-1));

                    // The first touch inside the hole removes the dim background and hides the
                    // panel, so the player can see the drag they make.
                    m_onTouchHole = ()->{
                        m_headContent.getChild("maskMain","bg").setAlpha(0);
                        node.setVisible(false);
                    };

                    break;
                case "Delay"://延迟显示
                    GNode tagDelayNode = m_stage.getScene().getChild(meta.order2.split(","));
                    vec2= m_headContent.convertToLocal(tagDelayNode, 0.5f, 0.5f);
                    node2Head.setVisible(true);
                    node2Head.setPosition(vec2);
                    if (meta.maskSize!=null){
                        if (meta.maskSize.length>2){
                            node2Head.setSize(meta.maskSize[2],meta.maskSize[3]);
                        }
                    }
                    if (meta.maskOffset!=null)if (meta.maskOffset.length>2)node2Head.addXY(meta.maskOffset[2],meta.maskOffset[3]);
                    node2Head.setScale(4);
                    node2Head.runAction(tw.Sequence(
                            tw.Delay(0.3f),
                            tw.ScaleTo(1,1,EaseType.BackOut)));
                    // As in MoveLoop, but with no finger; only the two holes are shown, and the
                    // first touch in the hole clears the dimming.
                    m_onTouchHole = ()->{
                        m_headContent.getChild("maskMain","bg").setAlpha(0);
                        node.setVisible(false);
                    };
                    break;
            }

        }
    }

    private void showFingerNode(float x, float y) {
        if (m_buttonFinger!=null) {
            m_buttonFinger.dispose();
            m_buttonFinger = null;
        }
        // Chooses one of two finger animation assets by position: when x is past three quarters of
        // the stage width, the first one is used, so the animation does not run off the right
        // edge.
        boolean isLeft = x > m_stage.getWidth()*0.75f;
        String link = isLeft ? "左":"右" ;
        GNode node = addChildWithUrl("main/img/新手引导/手指动画-"+link);
        node.setXY(x,y );
        m_buttonFinger = node;
    }

    private void handleGuideTag(GuideTagType tag) {
        util.logDebug("新手引导TAG",tag);
        util.logDebug("怪物数量",m_player.m_monsterManger.getMonsterCount());

        switch (tag){
            case AddPlane:
                m_player.m_parkingManager.GuideAddPlaneToPark();
                break;

            case DragPlaneFighting:
                // Makes sure there is at least one monster and one open parking slot, so the
                // player can do the drag that this step waits for.
                if (m_mainStage.m_fightingLayer.getMonsterCount() <= 0){ m_player.m_monsterManger.checkgGuideMonsterList();}
                if (m_player.m_parkingManager.getOpenParkCount()<=0) {m_player.m_parkingManager.GuideAddPlaneToPark();}
                // Listeners are registered with this node as owner, so onDispose can remove them
                // all at once.
                m_player.m_eventDispatcher.addListener(GameEvent.guide_dragePlaneFighting_end,this,
                        os -> {
                    gotoNextStep();
                });
                break;
            case OneFightingEnd://一次战斗结束
                if (m_mainStage.m_fightingLayer.getMonsterCount() <= 0){ m_player.m_monsterManger.checkgGuideMonsterList();}
                if (m_player.m_parkingManager.getOpenParkCount()<=0) {m_player.m_parkingManager.GuideAddPlaneToPark();}
                m_player.m_eventDispatcher.addListener(GameEvent.guide_OneFightingEnd_end,this,
                        os -> {
                    gotoNextStep();
                });
                break;
            case CallNpc://npc
                if (m_mainStage.m_fightingLayer.getMonsterCount() <= 0){ m_player.m_monsterManger.checkgGuideMonsterList();}
                break;
            case PauseGoldChip:
                // Advances by itself after one second of updates, with no player input.
                m_timer.setTimer(1,this::gotoNextStep,"gotoNextStep");
                break;
            case PlayGoldChip:
                m_player.m_eventDispatcher.dispatch(GameEvent.guide_goldRecycling_end);
                // The one-key button check runs one second after the gold recycling event is sent.
                m_timer.setTimer(1,()->{
                    m_player.m_monsterManger.checkgGuideOneKeyBtn();
                },"checkgGuideOneKeyBtn");
                break;
            case MergePlane:
                m_player.m_eventDispatcher.addListener(GameEvent.guide_mergePlane_end,this,os -> {
                    gotoNextStep();
                    util.logDebug("完成合并");
                 });
                break;
            case isPlaneUnlock:
                m_player.m_guideManger.setPlaneUnlock();
                break;
            case DragPlane:
                // Clears the level-up dialog flag before waiting for the drag event; after
                // advancing, monsters are refilled if the fighting layer is empty.
                m_player.m_isShowingLevelUpDialog= false;
                m_player.m_eventDispatcher.addListener(GameEvent.guide_dragePlaneFighting_end,this,
                        os->{
                            gotoNextStep();
                    if (m_mainStage.m_fightingLayer.getMonsterCount() <= 0)
                    {
                        util.logDebug("拖动战机到战斗区域");
                        m_player.m_monsterManger.checkMonsterList();
                    }
                });
                break;
            case OneKeyBtn://一键
                // Steps 1 and 2 are marked finished, and the change event is sent only while the
                // one-key button is still hidden.
                m_player.m_guideManger.setFinisIds(1);
                m_player.m_guideManger.setFinisIds(2);
                if (!m_mainStage.m_parkLayer.m_oneKeyBtn.getVisible()) {
                    util.logDebug("发送一键购买解锁变动",GuideTagType.OneKeyBtn);
                    m_player.m_eventDispatcher.dispatch(GameEvent.guide_oneKeyBtn_changed);//监听一键,检查
                }

                break;
        }
    }

    private void addButtonClickListener(GButton button,Runnable runnable){
        // Two dispose listeners unlink each other. If the overlay is disposed first, self removes
        // the click listener and the button's listener. If the button is disposed first, target
        // removes self from the overlay.
        DisposePair pair = new DisposePair();//dispose-时移除点击,addDispose移除自身

        // A click clears the hole and runs the callback, then runs both cleanups, so the listener
        // fires once and no references are left behind.
        GButton.ClickListener listener = button.addClickListener(nodePair -> {
            m_buttonMaskNode = null;
            m_maskRect = null;
            runnable.run();//执行回调
            pair.target.onNodeDispose(nodePair);//释放目标
            pair.self.onNodeDispose(this);
        });

        pair.self = t -> {
            button.removeClickListener(listener);
            button.removeDisposeListener(pair.target);
        };
        pair.target  = t -> {
            removeDisposeListener(pair.self);
        };
        addDisposeListener(pair.self);
        button.addDisposeListener(pair.target);
    }

    /**
     * Holder that lets the two lambdas refer to each other, since each is created before the other
     * exists.
     */
    static class DisposePair{
        DisposeListener self;
        DisposeListener target;
    }

    public void gotoNextStep() {
        // Ignored once the overlay has ended, so late events or timers do nothing.
        if (m_guideId == 0 || m_guideMeta == null)return;
        // Moves on to the step's configured next id; a next of 0 disposes the overlay through
        // showGuide.
        showGuide(m_guideMeta.next);
    }

    @Override
    public boolean hitPoint(float x, float y) {
        // Claims every point, so the overlay gets all touches and onTouchDown decides what passes
        // through.
        return true;
    }

    @Override
    public boolean onTouchDown(TouchEvent event) {
        // The advance check runs before the hole check, so a tap-to-advance step moves on even
        // when the tap lands in the hole.
        if (m_isClickToNext&&!m_timer.hasTimer("InvalidTouch"))gotoNextStep();
        if (m_maskRect!=null&&m_maskRect.contains(event.x,event.y)){
            if (m_onTouchHole!=null){
                m_onTouchHole.run();
                m_onTouchHole = null;
            }
            // Returning false inside the hole lets the touch reach the highlighted node below;
            // everywhere else the touch is consumed.
            return false;//点击镂空触发事件
        }
        return true;
    }

    @Override
    public void onTouchMove(TouchEvent event) {

    }

    @Override
    public void onTouchUp(TouchEvent event) {

    }

    @Override
    public void onTouchCancel(TouchEvent event) {

    }

    @Override
    public void update(float dt) {
        m_timer.update(dt);
        // Like the idle hints, the guide waits while a dialog is open, unless its step points into one.
        GScene scene = m_stage.getScene();
        // Only the first segment of order1 is checked, so a step whose path starts at a dialog
        // stays visible over that dialog.
        setVisible(!scene.hasAnyDialog() || m_guideMeta != null && m_guideMeta.order1 != null
                && scene.getChild(m_guideMeta.order1.split(",")[0]) instanceof GDialog);
    }


    @Override
    protected void onDispose() {
        // Drops every event listener that handleGuideTag registered with this node as owner, so no
        // late event can call gotoNextStep on a disposed overlay.
        m_player.m_eventDispatcher.removeListener(this);
    }
}
