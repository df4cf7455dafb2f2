/*
 * Creates a short-lived circular physics sensor where an exploding bullet hits, along with a
 * one-shot explosion animation. The constructor builds the body, plays the effect, which sets the
 * lifetime to the animation's length, and schedules per-frame updates. update counts that lifetime
 * down and then removes both the node and its body. For the two bullet owner types, its collision
 * filter uses the same values as Entity's bullet filter.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.snail.merge.space.JsonMeta;
import com.spine.SpineNode;

public class Bomb extends GNode implements FightingLayer.IMyContact{
    private Body m_body;
    private FightingLayer m_fightingLayer;
    private String m_ownerType;
    public BigInt m_attack;
    private Vector2 m_pos;
    private JsonMeta.BulletMeta m_bulletMeta;
    public int m_configId;
    /**
     * Set once the body is destroyed, so that update stops trying to destroy it.
     */
    private boolean m_isDead = false;
    private float m_lifeDuration;

    public Bomb(FightingLayer fightingLayer,String ownerType,BigInt attack, Vector2 pos,JsonMeta.BulletMeta bulletMeta,int configId){
        m_fightingLayer = fightingLayer;
        m_ownerType = ownerType;
        m_attack = attack;
        m_pos = pos;
        m_bulletMeta = bulletMeta;
        m_configId = configId;
        initBody();

        showBombEffect();
        scheduleUpdate();
    }

    private void showBombEffect(){
        SpineNode spineNode = new SpineNode(m_bulletMeta.bombEffect);
        spineNode.setPivotXY(0.5f,0.5f,true);
        m_fightingLayer.addChild(spineNode);

        spineNode.playOnceAnimation("animation",0);
        spineNode.getRootBone().setScale(m_bulletMeta.bombEffectScale);
        spineNode.setXY(m_pos.x,m_pos.y);
        spineNode.setRotation(getRotation());

        m_lifeDuration = spineNode.m_animationDatas.get("animation").getDuration();
    }

    @Override
    public void update(float delta){
        super.update(delta);

        // A 0.5 second animation at 60 frames per second counts down for about 30 frames. After
        // that, destruction is attempted every frame until it succeeds.
        if(m_lifeDuration > 0){
            m_lifeDuration -= delta;
        }else {
            if(!m_isDead){
                destory();
            }
        }
    }

    private void destory(){
        // Box2D forbids destroying bodies during a world step. Returning here leaves m_isDead
        // false, so the next update tries again.
        if(m_fightingLayer.m_physicsWorld.isLocked()){
            return;
        }
        if(!m_isDead){
            if(m_body == null) return;
            m_isDead = true;
            this.dispose();
            m_body.getWorld().destroyBody(m_body);
            m_body = null;
        }

    }
    @Override
    public void onBeginContact(FightingLayer.IMyContact c, Vector2 normal){

    }
    public void initBody(){
        BodyDef bodyDef = new BodyDef();
        int group=0;
        int mask=0;
        int catagory=0;
        boolean isBullet = false;
        boolean isSensor=false;

        // Only the two bullet owner types set filter values. Any other string keeps category and
        // mask at 0, so the fixture collides with nothing. A null owner type throws.
        switch (m_ownerType){
            case "planeBullet":
                // A shared negative group stops bullet and bomb fixtures from ever colliding with
                // each other.
                group = -1;
                mask = 1;
                catagory = 3;
                isBullet = true;
                isSensor = true;
                break;
            case "monsterBullet":
                group = -1;
                mask = 2;
                catagory = 1;
                isBullet = true;
                isSensor = true;
                break;

        }

        // Static, since the explosion does not move. The radius uses the same 0.01 scale as the
        // position.
        bodyDef.type = BodyDef.BodyType.StaticBody;
        // world units to physics units
        bodyDef.position.set(m_pos.x * 0.01f, m_pos.y * 0.01f);
        m_body = m_fightingLayer.m_physicsWorld.createBody(bodyDef);
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(m_bulletMeta.bombRadius*0.01f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0;
        fixtureDef.restitution = 1f;
        fixtureDef.filter.groupIndex = (short) group;
        fixtureDef.filter.maskBits = (short) mask;
        fixtureDef.filter.categoryBits = (short)catagory;
        m_body.setBullet(isBullet);
        fixtureDef.isSensor = isSensor;
        Fixture fixture = m_body.createFixture(fixtureDef);
        // Contact handling can reach this Bomb through the fixture's user data.
        fixture.setUserData(this);
        circleShape.dispose();

    }
}
