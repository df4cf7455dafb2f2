/*
 * Base for game objects that own a Box2D body and keep it in step with their scene node. The
 * constructor takes the player and metadata from the fighting layer, builds a box fixture whose
 * size and collision filter depend on the type string, and schedules updates. Each update then
 * copies the body position to the node, or the other way round. Positions are scaled by 0.01 into
 * physics units and by 100 back.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.calrivio.GNode;
import com.calrivio.Timer;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.Player;

public class Entity extends GNode implements FightingLayer.IMyContact{
    Player m_player;
    public JsonMeta m_jsonMeta;
    public FightingLayer m_fightingLayer;
    Vector2 m_velocity;
    public Body m_body;
    public Vector2 m_pos;
    public int m_entityID;
    public String m_type;
    /**
     * Half-width and half-height of the hit box in world units, read from the config for the type.
     */
    protected float[] m_hitRange;
    Timer m_timer = new Timer();
    /**
     * By default the node follows the body. Set this false and m_isBodyMoveByNode true to drive
     * the body from the node, or set both false to stop syncing.
     */
    protected boolean m_isNodeMoveByBody = true;
    protected boolean m_isBodyMoveByNode = false;

    public Entity(){
    }
    public Entity(FightingLayer fightingLayer, int entityID, String type, Vector2 pos) {
        m_fightingLayer = fightingLayer;
        m_player = m_fightingLayer.m_mainStage.m_player;
        m_jsonMeta = m_fightingLayer.m_metadata;
        m_entityID = entityID;
        m_type = type;
        m_pos = pos;
        initBody();
        scheduleUpdate();
    }

    public void initBody(){
        BodyDef bodyDef = new BodyDef();
        int group=0;
        int mask=0;
        int catagory=0;
        boolean isBullet = false;
        boolean isSensor=false;

        // Plane (category 2, mask 1) meets monster (category 3, mask 2) because 2&2 and 3&1 are
        // non-zero. Planes and monster bullets collide, and so do plane bullets and monsters.
        // Plane bullets skip planes because 2&1 is 0. Negative shared groups keep monsters off
        // monsters and bullets off bullets.
        switch (m_type){
            case "plane":
                m_hitRange = m_jsonMeta.m_planeConfig.get(m_entityID).hitRange;
                group = -4;
                mask = 1;
                catagory = group + 6;
                break;
            case "planeBullet":
                m_hitRange = m_jsonMeta.m_bulletConfig.get(m_entityID).hitRange;
                group = -1;
                mask = 1;
                catagory = 3;
                isBullet = true;
                isSensor = true;
                break;
            case "monster":
                m_hitRange = m_jsonMeta.m_monsterConfig.get(m_entityID).hitRange;
                group = -2;
                mask = 2;
                catagory = 3;
                break;
            case "monsterBullet":
                m_hitRange = m_jsonMeta.m_bulletConfig.get(m_entityID).hitRange;
                group = -1;
                mask = 2;
                catagory = 1;
                isBullet = true;
                isSensor = true;
                break;

        }
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // world units to physics units
        bodyDef.position.set(m_pos.x * 0.01f, m_pos.y * 0.01f);
        m_body = m_fightingLayer.m_physicsWorld.createBody(bodyDef);
        PolygonShape shape = new PolygonShape();

        // setAsBox takes half extents, so hitRange {30, 50} yields a 60 by 100 unit box. An
        // unknown type leaves m_hitRange null, and this line throws.
        shape.setAsBox(m_hitRange[0] *0.01f, m_hitRange[1]*0.01f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0;
        fixtureDef.restitution = 1f;
        fixtureDef.filter.groupIndex = (short) group;
        fixtureDef.filter.maskBits = (short) mask;
        fixtureDef.filter.categoryBits = (short)catagory;
        m_body.setBullet(isBullet);
        fixtureDef.isSensor = isSensor;
        Fixture fixture = m_body.createFixture(fixtureDef);
        fixture.setUserData(this);
        shape.dispose();

    }

    public void destroy(){
        // Box2D refuses body removal during a step. A call made while the world is locked has no
        // effect here.
        if(m_fightingLayer.m_physicsWorld.isLocked()){
            return;
        }
        if(m_body == null) return;
        this.dispose();
        m_body.getWorld().destroyBody(m_body);
        m_body = null;
    }
    @Override
    public void update(float dt){
        // The timer keeps advancing even after the body is gone.
        m_timer.update(dt);
        if(m_body == null) return;
        if(m_isNodeMoveByBody){
            // physics units to world units
            m_pos.x = m_body.getPosition().x * 100f;
            m_pos.y = m_body.getPosition().y * 100f;
            setXY(m_pos.x, m_pos.y);
        }else if(m_isBodyMoveByNode){
            m_pos = getWorldPosition();
            // cpy keeps m_pos in world units while the body gets physics units. Rotation is reset
            // to 0.
            Vector2 bodyPos = m_pos.cpy().scl(0.01f);
            m_body.setTransform(bodyPos, 0);
        }

    }

    public Vector2 getBezierPos(Vector2 startPos, Vector2 conp1, Vector2 conp2, Vector2 endPos, float percent) {
        Vector2 pos = new Vector2();
        float t = percent;
        // Only the upper end is clamped, so a negative percent extrapolates before the start
        // point.
        if (t > 1.0f) {
            t = 1.0f;
        }
        pos.x = bezierat(startPos.x, conp1.x, conp2.x, endPos.x, t);
        pos.y = bezierat(startPos.y, conp1.y, conp2.y, endPos.y, t);
        return pos;
    }

    private float  bezierat(float a,float b,float c,float d  , float t)
    {
        // At t 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so x values 0, 0, 100, 100 give
        // 50.
        return (float) (
                Math.pow( (1 - t), 3) * a  +
                        3 * t * Math.pow( (1 - t), 2)* b  +
                        3 * Math.pow( t, 2) * (1 - t)*c  +
                        Math.pow(t,  3)* d
        );
    }

    @Override
    public void onBeginContact(FightingLayer.IMyContact c, Vector2 normal) {

    }
}
