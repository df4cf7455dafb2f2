package com.spine;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.FuiException;
import com.calrivio.GNode;
import com.calrivio.GRenderer;
import com.calrivio.Matrix;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

/**
 * A Spine skeleton as a node. The skeleton's origin sits at the node's local (0,0); the node's
 * world matrix (y down) is mapped onto it with Y flipped, since Spine is y up. The node updates
 * its animation state every frame by itself.
 */
public class SpineNode extends GNode {
    public ObjectMap<String, Animation> m_animationDatas = new ObjectMap<>();

    Skeleton m_skeleton;
    // node space to world space, with Y flipped; the batch transform in SpineDraw
    final Matrix4 m_worldMatrix = new Matrix4();
    private SkeletonData m_skeletonData;
    private AnimationState m_state;
    private final Array<AnimationState.AnimationStateListener> m_listeners = new Array<>();
    private boolean m_onceEnded = false;

    /**
     * Package-built node: the skeleton is set later by resetSkeleton or the node's custom data.
     */
    public SpineNode() {
        scheduleUpdate();
    }

    /**
     * skeletonName is the base name a "spine" asset was loaded under, without extension.
     */
    public SpineNode(String skeletonName) {
        this();
        resetSkeleton(skeletonName);
    }

    /**
     * Replaces the skeleton and its animation state. Listeners added earlier stay attached.
     */
    public void resetSkeleton(String skeletonName) {
        SkeletonData data = m_stage.m_assetManager.get(skeletonName, SkeletonData.class);
        if (data == null) {
            throw new FuiException("spine not loaded: " + skeletonName);
        }
        m_skeletonData = data;
        m_skeleton = new Skeleton(data);
        m_state = new AnimationState(new AnimationStateData(data));
        for (int i = 0; i < m_listeners.size; i++) {
            m_state.addListener(m_listeners.get(i));
        }
        m_animationDatas.clear();
        Array<Animation> animations = data.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            m_animationDatas.put(animations.get(i).getName(), animations.get(i));
        }
        m_onceEnded = false;
        m_colorDirty = true;
        m_skeleton.updateWorldTransform();
    }

    /**
     * Plays the animation in a loop on track 0.
     */
    public void playAnimation(String name) {
        playAnimation(name, true);
    }

    public void playAnimation(String name, boolean loop) {
        m_state.setAnimation(0, name, loop);
    }

    /**
     * Plays the animation once on the given track; when it completes the node disposes itself
     * (one-shot effects are never removed by their creators).
     */
    public void playOnceAnimation(String name, int track) {
        AnimationState.TrackEntry entry = m_state.setAnimation(track, name, false);
        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                m_onceEnded = true;
            }
        });
    }

    public Bone getRootBone() {
        return m_skeleton.getRootBone();
    }

    /**
     * Height of the skeleton's setup pose, as stored in its data.
     */
    public float getSkeletionHeight() {
        return m_skeletonData.getHeight();
    }

    public void addAnimationListener(AnimationState.AnimationStateListener listener) {
        m_listeners.add(listener);
        m_state.addListener(listener);
    }

    @Override
    public void update(float dt) {
        if (m_state == null) {
            return;
        }
        m_state.update(dt);
        m_state.apply(m_skeleton);
        m_skeleton.updateWorldTransform();
        if (m_onceEnded) {
            dispose();
        }
    }

    /**
     * Rebuilds the batch transform when the world matrix changed, and the skeleton colour from
     * the node colour and world alpha.
     */
    @Override
    protected void onTransformUpdate() {
        if (m_transformID != m_transform._worldID) {
            Matrix m = m_transform.worldTransform;
            float[] val = m_worldMatrix.val;
            val[Matrix4.M00] = m.a;
            val[Matrix4.M10] = m.b;
            val[Matrix4.M01] = -m.c;
            val[Matrix4.M11] = -m.d;
            val[Matrix4.M03] = m.tx;
            val[Matrix4.M13] = m.ty;
        }
        if (m_colorDirty && m_skeleton != null) {
            m_skeleton.getColor().set(((m_color >> 16) & 0xFF) / 255f, ((m_color >> 8) & 0xFF) / 255f,
                    (m_color & 0xFF) / 255f, m_worldAlpha);
        }
        super.onTransformUpdate();
    }

    @Override
    public void onRender(GRenderer renderer) {
        if (m_skeleton == null) {
            return;
        }
        renderer.setCurrentDraw(renderer.m_spineDraw);
        renderer.m_spineDraw.draw(this);
    }

    /**
     * A package node may name its skeleton in custom data: {"skeleton": "logo", "animation":
     * "animation"} (the animation loops).
     */
    @Override
    public void afterFuiNode(JsonValue customJson) {
        super.afterFuiNode(customJson);
        if (customJson == null || !customJson.has("skeleton")) {
            return;
        }
        resetSkeleton(customJson.getString("skeleton"));
        if (customJson.has("animation")) {
            playAnimation(customJson.getString("animation"));
        }
    }
}
