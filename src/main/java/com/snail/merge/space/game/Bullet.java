/*
 * A projectile fired by a plane or a monster, built on Entity's physics body. The constructor
 * looks up the bullet config by id, adds an image, spine or particle visual, aims and launches the
 * body, and plays a muzzle effect at the spawn point. Each contact then ends the bullet, lets it
 * pass through, or spawns a Bomb. Each update removes the bullet once it strays well off the
 * stage.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GParticle;
import com.calrivio.GSprite;
import com.snail.merge.space.JsonMeta;
import com.spine.SpineNode;

public class Bullet extends Entity{
    private int m_bulletId;
    public JsonMeta.BulletMeta m_bulletMeta;
    public float m_angle;
    /**
     * Values of the config's hitType, chosen in onBeginContact.
     */
    private final static int HIT_TYPE_DISAPPEAR = 1;
    private final static int HIT_TYPE_PIERCE = 2;
    private final static int HIT_TYPE_BOMB = 3;

    /**
     * Values of assetType, hitEffectType and shootEffectType. Hit and shoot effects handle only
     * the spine and particle types.
     */
    private final static int ASSET_TYPE_IMG = 1;
    private final static int ASSET_TYPE_SPINE = 2;
    private final static int ASSET_TYPE_PARTICLE = 3;

    /**
     * This is the same Vector2 as Entity's m_pos, which update rewrites in place. It is read only
     * in the constructor, while it still holds the spawn point.
     */
    private Vector2 m_appearPos;
    public BigInt m_attack;
    public Bullet(FightingLayer fightingLayer,String type, int id, Vector2 pos, BigInt attack,float angle) {
        super(fightingLayer,id,type, pos);
        m_bulletMeta = m_jsonMeta.m_bulletConfig.get(id);
        m_attack = attack;
        m_appearPos = pos;
        m_angle = angle;
        m_bulletId = id;
        // Any other asset type adds no visual.
        switch (m_bulletMeta.assetType){
            case ASSET_TYPE_IMG:
                initSprite();
                break;
            case ASSET_TYPE_SPINE:
                initSpine();
                break;
            case ASSET_TYPE_PARTICLE:
                initParticle();
                break;

        }
        initRotation();
        initVelocity();
        showShootEffect();
    }
    public void initRotation(){
        this.setRotation(-m_angle);
        // Monster bullets face the mirrored direction. Angle 30 gives -30 for a plane bullet but
        // 210 for a monster bullet.
        if(m_type.equals("monsterBullet")){
            this.setRotation(180 + m_angle);
        }
    }

    public void initVelocity(){
        // Angle 0 gives roughly (0, -1), from sin and cos of 180 degrees. Angle 90 gives roughly
        // (-1, 0).
        float angle = m_angle+180;
        float angleX = (float) Math.sin(Math.toRadians(angle));
        float angleY = (float) Math.cos(Math.toRadians(angle));
        Vector2 velocity = new Vector2(angleX, angleY);
        // world units to physics units
        m_velocity = velocity.scl(m_bulletMeta.speed*0.01f);
        if(m_type.equals("monsterBullet")){
            // Flipping y sends a monster bullet at angle 0 along roughly (0, 1) instead.
            m_velocity = new Vector2(m_velocity.x, -m_velocity.y);

        }
        m_body.setLinearVelocity(m_velocity);
    }
    private void initSprite(){
        GSprite sprite = new GSprite("main/img/bullet/"+m_bulletMeta.assetName);
        this.addChild(sprite);
        sprite.setPivotXY(0.5f,0.5f,true);
        sprite.setScale(m_bulletMeta.scale);
    }
    private void initParticle(){
        GParticle particle = new GParticle("res/particles/"+m_bulletMeta.assetName+".plist");
        this.addChild(particle);
        particle.setPivotXY(0.5f,0.5f,true);
        particle.setScale(m_bulletMeta.scale);
    }
    private void initSpine(){
        SpineNode spineNode = new SpineNode(m_bulletMeta.assetName);
        spineNode.setRotation(-90);
        spineNode.setPivotXY(0.5f,1f,true);
        this.addChild(spineNode);
        spineNode.playAnimation("stand",true);

        spineNode.getRootBone().setScale(m_bulletMeta.scale);
    }
    @Override
    public void onBeginContact(FightingLayer.IMyContact c, Vector2 normal){
        // Walls never trigger hit effects or removal.
        if (c instanceof FightingLayer.Wall) {
            return;
        }
        switch (m_bulletMeta.hitType){
            case HIT_TYPE_DISAPPEAR:
                showHitEffect();
                destroy();
                break;
            // Piercing bullets show the hit effect but keep flying and can hit again.
            case HIT_TYPE_PIERCE:
                showHitEffect();
                break;
            case HIT_TYPE_BOMB:
                // Bomb bullets react only to monsters. Contact with anything else does nothing,
                // and so does an unknown hitType.
                if(c instanceof Monster){
                    makeBombDamage(((Monster) c).m_configId);
                    destroy();
                }
                break;
        }
    }

    private void makeBombDamage(int configId){
        // The bomb is placed at this bullet's current position and takes its owner type, attack
        // and config, plus the struck monster's config id.
        Bomb bomb = new Bomb(m_fightingLayer,m_type,m_attack,m_pos,m_bulletMeta,configId);
        m_fightingLayer.addChild(bomb);
    }

    @Override
    public void update(float delta){
        super.update(delta);
        if(m_body != null){
            checkOutOfScene();
        }
    }

    public void checkOutOfScene(){
        if(m_body == null) return;
        // A 200-unit margin lets bullets leave the screen fully. On a 1280-high stage, y below
        // -200 or above 1480 removes the bullet.
        if(m_pos.y < -200 || m_pos.y > m_fightingLayer.m_mainStage.getHeight()+200){
            destroy();
        }else if(m_pos.x <-200 || m_pos.x > m_fightingLayer.m_mainStage.getWidth()+200){
            destroy();
        }
    }

    public void setMotionStreak(boolean isShow){
    }
    private void showHitEffect(){
        if(m_body == null) return;
        // physics units to world units
        Vector2 pos = m_body.getPosition().scl(100f);
        switch (m_bulletMeta.hitEffectType){
            case ASSET_TYPE_SPINE:
                showSpineEffect(m_bulletMeta.hitEffect,"animation",pos,m_bulletMeta.hitEffectScale);
                break;
            case ASSET_TYPE_PARTICLE:
                showParticleEffect(m_bulletMeta.hitEffect,pos,m_bulletMeta.hitEffectScale);
                break;
        }
    }

    private void showShootEffect(){
        switch (m_bulletMeta.shootEffectType){
            case ASSET_TYPE_SPINE:
                showSpineEffect(m_bulletMeta.shootEffect, "animation",m_appearPos,m_bulletMeta.shootEffectScale);
                break;
            case ASSET_TYPE_PARTICLE:
                showParticleEffect(m_bulletMeta.shootEffect, m_appearPos,m_bulletMeta.shootEffectScale);
                break;
        }
    }

    private void showSpineEffect(String spineName,String animationName, Vector2 pos,float scale){
        SpineNode spineNode = new SpineNode(spineName);
        spineNode.setPivotXY(0.5f,0.5f,true);
        m_fightingLayer.addChild(spineNode);

        spineNode.playOnceAnimation(animationName,0);
        spineNode.getRootBone().setScale(scale);
        spineNode.setXY(pos.x,pos.y);
        spineNode.setRotation(getRotation());
    }

    private void showParticleEffect(String particleName,Vector2 pos,float scale){
        GParticle particle = new GParticle("res/particles/"+particleName+".plist");
        m_fightingLayer.addChild(particle);
        particle.setPivotXY(0.5f,0.5f,true);
        particle.setIsAutoRemove(true);
        particle.setScale(scale);
        particle.setXY(pos.x,pos.y);
    }
}
