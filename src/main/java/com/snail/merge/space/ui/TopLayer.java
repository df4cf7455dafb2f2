/*
 * A per-stage overlay node that registers itself on `MainStage` as `m_topLayer` so other UI can
 * reach it. It hosts one-off particle effects and flying icons drawn above other layers.
 * `scheduleUpdate` makes the frame update run, and that update advances the layer's own timer.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GSprite;
import com.calrivio.Timer;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

/**
 * 顶层界面
 */
public class TopLayer extends GNode {
    /**
     * Advanced every frame in `update`.
     */
    private Timer m_timer = new Timer();
    private Player m_player;
    private MainStage m_mainStage;
    private JsonMeta m_jsonMeta;

    public TopLayer() {
        MainStage stage = (MainStage) m_stage;
        // Publishing itself on the stage is how dialogs such as the level-up prompt find this
        // layer; a later instance replaces the reference.
        stage.m_topLayer = this;
        m_player = stage.m_player;
        m_mainStage = stage;
        m_jsonMeta = (JsonMeta) m_mainStage.m_metadata;
        scheduleUpdate();
    }

    /**
     * 添加粒子效果
     */
    public void addGParticle(Vector2 position, String name) {
        // The effect name maps to a `.plist` file under `res/particles`.
        GParticle particle = new GParticle("res/particles/" + name + ".plist");
        particle.setPosition(position);
        addChild(particle);
    }

    /**
     * The icon is centred on its pivot and starts at `fromPos` with the given scale. It then moves
     * to `toPos` with sine-out easing over a duration of 1 while scaling to the same value, fires
     * the callback, and removes itself from this layer.
     */
    public void showIconFlyAction(final String iconPath, Vector2 fromPos,
                                         Vector2 toPos, float scale, final Runnable onComplete) {
        GSprite flyIcon = new GSprite(iconPath);
        flyIcon.setPivotXY(0.5f, 0.5f, true);
        addChild(flyIcon);
        flyIcon.setScale(scale);
        flyIcon.setXY(fromPos.x, fromPos.y);
        flyIcon.runAction(tw.Sequence(
                tw.Spawn(tw.ScaleTo(1, scale),
                        tw.MoveTo(1, toPos.x, toPos.y, EaseType.SineOut)),
                tw.Callback(() -> {
                    // `onComplete` may be null; the park icon flight in the upgrade prompt passes
                    // null.
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }),
                tw.RemoveSelf()
        ));
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    protected void onExit() {
        super.onExit();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        m_timer.update(delta);
    }

    @Override
    public void afterFuiNode(JsonValue node) {
        super.afterFuiNode(node);
    }

    @Override
    protected void afterFuiComponent(JsonValue component) {
        super.afterFuiComponent(component);
    }
}
