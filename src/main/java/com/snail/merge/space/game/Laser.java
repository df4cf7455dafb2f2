/*
 * Draws a vertical laser beam for a fighting plane: each update fades it in or out, casts a Box2D
 * ray straight down from the plane's body, stretches the Spine root bone to reach the hit, and
 * damages the nearest monster on a cooldown. The bullet meta's hitType decides how far the beam
 * reaches and whether damage is dealt directly or through a Bomb. Box2D positions are in world
 * units, one hundredth of node units, so hit points are scaled by 100 before effects are placed on
 * the layer. Construction reads the bullet meta and builds the Spine node; update does nothing
 * while the owner has no body.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.esotericsoftware.spine.Bone;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.tween.tw;
import com.snail.merge.space.JsonMeta;
import com.spine.SpineNode;

/**
 * 激光类
 */
public class Laser extends GNode {

    private static final int HIT_TYPE_DISAPPEAR = 1;
    private static final int HIT_TYPE_PIERCE = 2;
    private static final int HIT_TYPE_BOMB = 3;
    private static final int ASSET_TYPE_IMG = 1;
    private static final int ASSET_TYPE_SPINE = 2;
    private static final int ASSET_TYPE_PARTICLE = 3;

    private final String TAG = "Laser";
    private float m_initDamageCD;
    /**
     * Counts down in update and is reset to m_initDamageCD after each hit; it starts full, so the
     * first hit waits one whole intervalTime.
     */
    private float m_damageCD;
    private int m_bulletId;
    private FightingLayer m_fightingLayer;
    private FightingPlane m_planeOwner;
    public BigInt m_attack;
    private float m_deltaY; // 激光开始发射的Y坐标相对于飞机的偏移
    private float m_deltaX; //激光开始发射的X坐标相对于飞机的偏移
    private float m_bodyDeltaX; //激光检测射线的X坐标相对于飞机的偏移
    private Bone m_rootBone;
    /**
     * Last Y scale applied to the root bone, kept to skip setting an unchanged scale.
     */
    private float m_scaleY;
    private float m_scaleX;
    private JsonMeta.BulletMeta m_bulletMeta;
    private SpineNode m_laserNode;
    private String m_type;
    private JsonMeta.BulletConfig m_bulletConfig;

    /**
     * 构造激光对象
     * @param layer
     * @param bulletId
     * @param planeOwner
     * @param bulletConfig
     * @param attack
     */
    public Laser(FightingLayer layer, int bulletId, FightingPlane planeOwner, JsonMeta.BulletConfig bulletConfig, BigInt attack) {
        m_fightingLayer = layer;
        m_bulletId = bulletId;
        m_bulletMeta = m_fightingLayer.m_metadata.m_bulletConfig.get(m_bulletId);
        m_planeOwner = planeOwner;
        m_type="planeBullet";
        m_bulletConfig = bulletConfig;

        m_initDamageCD =m_bulletConfig.intervalTime;
        m_damageCD=m_initDamageCD;
        m_attack = attack;
        m_deltaX=bulletConfig.deltaX;
        m_deltaY=bulletConfig.deltaY;
        // Converts the node offset to world units: a deltaX of 30 shifts the ray by 0.3.
        m_bodyDeltaX=m_deltaX* 0.01f;
        m_scaleX=m_bulletMeta.scale;
        // Runs last because createLaser reads m_scaleX.
        createLaser();
    }

    /**
     * 更新激光
     * @param dt 时间差
     * @param isOnPath 为true时淡入显示，否则淡出
     */
    public void update(float dt,boolean isOnPath) {
        if(m_planeOwner.m_body==null)
            return;
        // Starts a 0.15 second alpha tween on every update, toward 1 on the path and 0 off it.
        if(isOnPath){
            this.runAction(tw.AlphaTo(0.15f,1));
        }else{
            this.runAction(tw.AlphaTo(0.15f,0));
        }
        checkRayCast();
        // Decremented after the ray check, so a hit can only land on a frame after the cooldown
        // reached zero.
        if (m_damageCD > 0) {
            m_damageCD -= dt;
        }
    }

    /**
     * 碰撞点检测
     */
    private void checkRayCast() {
        final Vector2 bodyPos = (m_planeOwner.m_body.getPosition());
        // One-element array and a preallocated vector so the anonymous callback can pass its
        // results out.
        final Monster[] target = {null};
        final Vector2 hitPoint = new Vector2();
        // Casts straight down from the owner body, shifted by m_bodyDeltaX, to y = -5 in world
        // units. Box2D reports fixtures in no order of distance: returning the fraction clips the
        // ray at this monster, so only nearer ones are reported after it and the last one is the
        // nearest; returning 1 lets it continue past walls and other fixtures.
        m_fightingLayer.m_physicsWorld.rayCast(new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                if(fixture.getUserData() instanceof Monster) {
                    // 始终执行，落在怪物身上恢复原长度
                    switch (m_bulletMeta.hitType) {
                        case HIT_TYPE_DISAPPEAR:
                            updateLaser(Math.abs(bodyPos.y-point.y));
                            break;
                        case HIT_TYPE_PIERCE:
                            // Pierce reaches one world unit below y = 0 whatever it hits: a body
                            // at y 8 gives length 9.
                            updateLaser(bodyPos.y+1f);
                            break;
                        case HIT_TYPE_BOMB:
                            updateLaser(Math.abs(bodyPos.y-point.y));
                            break;
                    }
                    target[0] = (Monster) fixture.getUserData();
                    // The library reuses point, so it is copied.
                    hitPoint.set(point);
                    setVisible(true);
                    return fraction;
                } else if(fixture.getUserData() instanceof FightingLayer.Wall) {
                    // Returning 1 keeps the ray going, so a monster reported afterward can still
                    // set the length again.
                    updateLaser(bodyPos.y+1f);
                    return 1f;
                } else {
                    return 1f;
                }
            }
        }, new Vector2(bodyPos.x+m_bodyDeltaX,bodyPos.y),new Vector2(bodyPos.x+m_bodyDeltaX,-5f));
        Monster monster = target[0];
        // Damage lands on the nearest monster at most once per intervalTime; the bomb type spawns
        // a Bomb instead of damaging directly.
        if (monster != null && m_damageCD <= 0) {
            if(m_bulletMeta.hitType == HIT_TYPE_BOMB) {
                // hitPoint is scaled in place by makeBombDamage; it is a new vector on each ray
                // cast, so nothing else sees the change.
                makeBombDamage(hitPoint,monster.m_configId);
            } else {
                monster.makeDamage(m_attack);
                checkAndShowDamageEffect(hitPoint);
            }
            m_damageCD = m_initDamageCD;
        }
    }

    /**
     * 更新激光长度
     * @param newLength
     */
    private void updateLaser(float newLength) {
        // Scale is newLength*100 over the skeleton height plus 100: a 5 unit hit with a 400 high
        // skeleton gives 500/500 = 1.0.
        if(m_rootBone != null) {

            float legHeight= m_laserNode.getSkeletionHeight()+100;//基准直线高度
            float scaleRte=(newLength*100)/legHeight;//缩放比例
            if(m_scaleY != scaleRte) {
                m_rootBone.setScaleY(scaleRte);
                m_scaleY = scaleRte;
            }
        }
    }




    /**
     * 创建爆炸伤害
     * @param pos
     * @param configId
     */
    private void makeBombDamage(Vector2 pos,int configId) {
        // Converts from world to node units, changing the passed vector itself.
        pos=pos.scl(100f);
        Bomb bomb = new Bomb(m_fightingLayer,m_type,m_attack,pos,m_bulletMeta,configId);
        m_fightingLayer.addChild(bomb);
    }

    /**
     * 创建Spine Node
     */
    private void createLaser() {
        SpineNode spine = new SpineNode("Laser");
        // Rotated by -90 degrees and pivoted at the top centre of its bounds.
        spine.setRotation(-90);
        spine.setPivotXY(0.5f, 1f, true);
        addChild(spine);
        spine.playAnimation("Loop");
        m_rootBone = spine.getRootBone();
        m_laserNode = spine;
        m_rootBone.setScaleX(m_scaleX);
    }

    /**
     * 检测并显示伤害特效
     * @param pos Box2D坐标
     */
    private void checkAndShowDamageEffect(Vector2 pos) {
        pos=pos.scl(100f);
        // The image type and any unlisted type show no effect.
        switch (m_bulletMeta.hitEffectType) {
            case ASSET_TYPE_IMG:
                break;
            case ASSET_TYPE_SPINE:
                showSpineEffect("Hit1","animation",pos,m_bulletMeta.hitEffectScale);
                break;
            case ASSET_TYPE_PARTICLE:
                showParticleEffect(m_bulletMeta.hitEffect,pos,m_bulletMeta.hitEffectScale);
                break;
        }
    }

    /**
     * 在Node坐标位置显示Spine特效
     * @param pos 格子Node坐标
     */
    private void showSpineEffect(String spineName,String actionName,Vector2 pos,float scale) {
        SpineNode parentSpineNode = new SpineNode(spineName);
        parentSpineNode.setPivotXY(0.5f, 0.5f, true);
        m_fightingLayer.addChild(parentSpineNode);
        parentSpineNode.playOnceAnimation(actionName, 0);
        Bone bone = parentSpineNode.getRootBone();
        bone.setScale(scale);
        parentSpineNode.setXY(pos.x,pos.y);
        parentSpineNode.setRotation(getRotation());
    }

    /**
     * 在Node坐标位置显示粒子效果
     * @param imgPath 粒子资源图路径
     * @param pos 格子Node坐标
     */
    private void showParticleEffect(String imgPath,Vector2 pos,float scale) {
        GParticle particle=new GParticle("res/particles/"+imgPath+".plist");
        m_fightingLayer.addChild(particle);
        particle.setPivotXY(0.5f,0.5f,true);
        // The particle node is set to remove itself.
        particle.setIsAutoRemove(true);
        particle.setScale(scale);
        particle.setXY(pos.x, pos.y);
    }

    /**
     * 销毁激光对象
     */
    public void destroy() {
        dispose();
    }
}
