/*
 * Moves a missile bullet along a cubic Bézier curve from start to end, placing its Box2D body with
 * setTransform on each update and turning it to face its motion. Control points come from
 * bulletMeta.missbleParams as an x offset and a fraction of the vertical distance below the start;
 * when those are missing an error prompt is shown and defaults are used. The duration is the
 * straight distance divided by speed, and once it ends the body keeps moving with a linear
 * velocity along its last direction. initVelocity is overridden to do nothing, so the parent sets
 * no starting velocity.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.calrivio.BigInt;
import com.snail.merge.space.ui.PromptTis;

/**
 * 导弹子弹
 */
public class Missile extends Bullet {

    private final String TAG = "Missble";
    private final String m_direction;
    private Vector2 m_startPoint;
    private Vector2 m_endPoint;
    private Vector2 m_controlPoint1;
    private Vector2 m_controlPoint2;
    private float m_speed;
    private float m_passTime = 0;
    private float m_duration;
    private Vector2 m_lastPos = null;
    BigInt m_attack;

    /**
     * 构造导弹
     * @param layer
     * @param type
     * @param bulletId
     * @param startPos
     * @param endPos
     * @param attack
     * @param angle
     * @param direction
     */
    public Missile(FightingLayer layer, String type, int bulletId, Vector2 startPos, Vector2 endPos, BigInt attack,float angle,String direction) {
        super(layer, type, bulletId, startPos, attack,angle);
        m_attack = attack;
        m_direction = direction;
        // Coordinates are truncated to whole numbers.
        m_startPoint = new Vector2((int)startPos.x, (int)startPos.y);
        m_endPoint = new Vector2((int)endPos.x, (int)endPos.y);
        calControPoints();
        m_speed = m_bulletMeta.speed / 0.5f;
        // Example: meta speed 300 becomes 600, and a straight distance of 600 takes 1 second.
        m_duration = endPos.cpy().sub(startPos).len() / m_speed;
    }

    /**
     * 计算控制点坐标
     */
    private void calControPoints() {
        // Example with the defaults: start (100, 800) and end (100, 200) give sy 600, then control
        // points (0, 620) and (0, 440).
        float sy = Math.abs(m_endPoint.y - m_startPoint.y);
        float[][] missbleParams = m_bulletMeta.missbleParams;
        if(missbleParams == null) {
            PromptTis promptTis = new PromptTis();
            promptTis.setTitle(m_entityID+" missbleParams Error");
            m_stage.getScene().addChild(promptTis);
            missbleParams = new float[][]{{-100,0.3f},{-100,0.6f}};
        }
        m_controlPoint1 = new Vector2(m_startPoint.x+missbleParams[0][0],m_startPoint.y-(missbleParams[0][1]*sy));
        m_controlPoint2 = new Vector2(m_startPoint.x+missbleParams[1][0],m_startPoint.y-(sy*missbleParams[1][1]));
    }

    /**
     * 更新导弹轨迹
     * @param detla
     */
    @Override
    public void update( float detla){
        super.update(detla);
        // After the duration nothing more is done here, and the velocity set on the final step
        // carries the body on.
        if(m_passTime < m_duration && m_body!=null){
            m_passTime += detla;
            float t = m_passTime / m_duration;
            Vector2 bezierPos = getBezierPos(m_startPoint,m_controlPoint1,m_controlPoint2,
                    m_endPoint,t);
            // The first step turns from the start point, so the rotation has a direction to work
            // from even when this step already ends the path.
            if(m_lastPos == null){
                m_lastPos = m_startPoint;
            }
            // Scaled by 0.01 to world units; the body angle stays 0 and only the node rotation
            // turns.
            m_body.setTransform(bezierPos.cpy().scl(0.01f),0);
            Vector2 deltaPos = new Vector2(bezierPos.x-m_lastPos.x,bezierPos.y-m_lastPos.y);
            // Plus 90 degrees turns the movement angle into the node's rotation.
            float angle = deltaPos.angle() + 90;
            setRotation(angle);
            m_lastPos = bezierPos;
            if(m_passTime >= m_duration){//在最后确定方向
                // Uses the final step's direction with the speed converted to world units.
                m_body.setLinearVelocity(deltaPos.nor().scl(m_speed*0.01f));
            }
        }
    }

    @Override
    public void initVelocity() {
        //不调用父类，重写防止子弹被初始化
    }
}
