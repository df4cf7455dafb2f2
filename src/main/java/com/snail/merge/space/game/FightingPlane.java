/*
 * Drives one player plane in the fight. It locks onto a Monster, tweens to a point under that
 * monster's fighting position, wobbles in place while idle, and can be dragged by touch. Each
 * update casts three vertical rays through the physics world. When a ray meets a monster fixture,
 * both body positions go to every ShootManager and lasers are allowed. m_isActioning and
 * m_isTouching pause retargeting and the wobble while a tween or drag is under way.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.calrivio.BigInt;
import com.calrivio.TouchEvent;
import com.calrivio.TouchListener;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.spine.SpineNode;

public class FightingPlane extends Entity implements TouchListener
{
    private final String TAG = "FightingPlane";

    public int m_parkId;
    private int m_planeId;
    private float m_flyRatioX, m_flyRatioY;
    private float m_speed = 100;
    private JsonMeta.PlaneMeta m_planeMeta;
    private Monster m_lockMonster = null;
    /**
     * This is 1 for the first plane on a monster; otherwise it is the monster's lock count once
     * this plane has joined. The value 2 selects a different height band.
     */
    private int m_lockOrder = -1;
    private float m_groundY;
    private String m_animationName;
    private float m_deltaX, m_deltaY;
    private Vector2 m_fightingPos;
    private boolean m_isTouching;
    private boolean m_isActioning;
    public SpineNode m_spineNode;
    private int m_speedMultiple = 1;
    private float m_offsetX;

    public float m_curHp;

    private IntMap<JsonMeta.BulletConfig> m_bulletList;
    private ShootManager[] m_shootManagerList;

    public BigInt m_attack;
    private boolean m_allowShowLaser;

    @Override
    public void onBeginContact(FightingLayer.IMyContact other, Vector2 contactPos)
    {

    }

    public FightingPlane(FightingLayer scene, int parkId, int planeId, Vector2 position, float[] flyRatio)
    {
        super(scene, planeId, "plane", position);

        m_parkId = parkId;
        m_planeId = planeId;
        m_planeMeta = m_jsonMeta.m_planeConfig.get(planeId);

        m_attack = m_planeMeta.attack;

        initSpineNode();

        // Converts the first hit-range value from pixels to physics units, so the side rays sit
        // that far left and right of the body.
        m_offsetX = m_hitRange[0] * scene.m_physicsScale;
        m_isNodeMoveByBody = false;
        m_isBodyMoveByNode = true;

        m_groundY = scene.m_parkLayer.m_goldText.getWorldPosition().y;

        setXY(position.x, position.y);

        // This starting target is the stage centre in x with y between m_groundY - 250 and
        // m_groundY - 150. It is used until a monster is locked.
        m_fightingPos = new Vector2(m_stage.getWidth() * 0.5f, MathUtils.random(m_groundY - 250, m_groundY - 150));

        m_flyRatioX = flyRatio[0];
        m_flyRatioY = flyRatio[1];
        //子弹加载
        m_bulletList = m_planeMeta.planeBulletConfigList;
        m_shootManagerList = new ShootManager[m_bulletList.size];
        for (int i = 0; i < m_bulletList.size; i++)
        {
            JsonMeta.BulletConfig cfg = m_bulletList.get(i);
            JsonMeta.BulletMeta bm = m_jsonMeta.m_bulletConfig.get(cfg.bulletId);
            m_shootManagerList[i] = new ShootManager(this, cfg.bulletId, cfg, bm);
        }

        setTouchListener(this, true);
        // Repeats every 3 seconds (count -1) to re-aim at the locked monster. refreshFightingPos
        // returns early while the plane is busy or already in place.
        m_timer.setTimer(3f, () ->
        {
            refreshFightingPos();
        }, null, -1);
    }

    private void initSpineNode()
    {
        m_spineNode = new SpineNode(m_planeMeta.spineName);
        addChild(m_spineNode);
        playAnimation("stand1", true);
        m_spineNode.setScale(m_planeMeta.spineScale);
        m_spineNode.addAnimationListener(new AnimationState.AnimationStateListener()
        {
            @Override
            public void start(AnimationState.TrackEntry entry)
            {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry)
            {

            }

            @Override
            public void end(AnimationState.TrackEntry entry)
            {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry)
            {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                updateAnimation();
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event)
            {

            }
        });
    }

    @Override
    public boolean hitPoint(float x, float y)
    {
        // The touch point is converted into local space, where the hit area is a 100 by 100 square
        // around the origin: local (49, 50) hits and (50, 0) does not.
        Vector2 pos = m_transform.worldTransform.applyInverseTemp(x, y);
        x = pos.x;
        y = pos.y;
        boolean isInRect = (x >= -50 && x < 50 && y >= -50 && y <= 50);
        return isInRect;
    }

    @Override
    public boolean onTouchDown(TouchEvent ev)
    {
        // While this flag is set, the idle wobble and retargeting pause.
        m_isTouching = true;
        return true;
    }

    @Override
    public void onTouchUp(TouchEvent ev)
    {
        m_isTouching = false;
    }

    @Override
    public void onTouchCancel(TouchEvent ev)
    {
        m_isTouching = false;
    }

    @Override
    public void onTouchMove(TouchEvent ev)
    {
        // The drag applies only while x is within 20 pixels of the stage edges and the touch y is
        // between 20 and the stage height. Once x leaves that band, moves are ignored until
        // checkFly tweens the plane back.
        if (getX() > -20 && getX() < m_stage.getWidth() + 20 && ev.y > 20 && ev.y < m_stage.getHeight())
        {
            addXY(ev.deltaX, ev.deltaY);
        }
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        if (m_body != null)
        {
            // Reset every frame; any of the three rays that hits a monster sets it again before
            // the shoot managers run.
            m_allowShowLaser = false;
            checkRayCast(0);
            checkRayCast(m_offsetX);
            checkRayCast(-m_offsetX);
            checkFly(dt);
        }

        for (ShootManager sm : m_shootManagerList)
        {
            sm.update(dt, m_allowShowLaser);
        }
    }

    private void checkFly(float dt)
    {
        //检测是否需要找目标
        if (m_lockMonster == null || m_lockMonster.m_isDead == true)
        {
            m_lockMonster = null;
            m_lockOrder = -1;
            searchTargetMonster();
        }
        //检测是否在屏幕外
        if (isOutOfScene() && !m_isActioning)
        {
            m_isActioning = true;
            refreshPos();
        }

        autoFly(dt);
    }

    private boolean isOutOfScene()
    {
        return getX() < -20 || getX() > m_stage.getWidth() + 20 || getY() > m_groundY;
    }

    public void onMonsterDead()
    {
        // Called on every monster removal. A plane whose target still lives only re-aims, which
        // follows the repositioning FightingLayer has just done.
        if (m_lockMonster == null)
        {
            return;
        }

        if (m_lockMonster.m_isDead)
        {
            m_lockMonster = null;
            m_lockOrder = -1;
            util.logDebug("怪物死了，刷新 m_lockMonsterKey");
        }
        refreshFightingPos();
    }

    //搜索目标怪物
    private void searchTargetMonster()
    {
        if (m_lockMonster != null)
        {
            return;
        }

        // The first pass takes the first monster with no plane on it, as order 1. The second pass
        // takes the first monster still under maxPlaneLockCount: a count of 1 with a max of 2
        // becomes 2, and the plane gets order 2.
        for (IntMap.Entry<Monster> entry : m_fightingLayer.m_monsters)
        {
            Monster mt = entry.value;
            if (mt.m_planeLockCount == 0)
            {
                mt.m_planeLockCount++;
                m_lockMonster = mt;
                m_lockOrder = 1;
                break;
            }
        }
        if (m_lockMonster == null)
        {
            //此时没有目标怪物 从能攻击的怪里面选取一个
            for (IntMap.Entry<Monster> entry : m_fightingLayer.m_monsters)
            {
                Monster mt = entry.value;
                if (mt.m_planeLockCount < mt.maxPlaneLockCount)
                {
                    mt.m_planeLockCount++;
                    m_lockMonster = mt;
                    m_lockOrder = mt.m_planeLockCount;
                    break;
                }
            }
        }

        refreshFightingPos();
    }

    private void refreshFightingPos()
    {
        if (m_isActioning || m_isTouching)
        {
            return;
        }

        if (m_lockMonster == null)
        {
            return;
        }

        // Already in place means within 20 pixels of the target's fighting x, with y under
        // m_groundY - 100.
        if (Math.abs(getX() - m_lockMonster.m_fightingPos.x) < 20 && getY() < m_groundY - 100)
        {
            return;
        }
        m_isActioning = true;

        // Order-2 planes take y between m_groundY - 150 and m_groundY - 100; all others take
        // m_groundY - 250 to m_groundY - 150. A second plane on a monster therefore flies at a
        // different height from the first.
        float r = m_lockOrder == 2 ? MathUtils.random(m_groundY - 150, m_groundY - 100)
                : MathUtils.random(m_groundY - 250, m_groundY - 150);
        m_fightingPos = new Vector2(m_lockMonster.m_fightingPos.x, r);
        refreshPos();
    }

    private void refreshPos()
    {
        // The duration is straight-line distance over speed: from (100, 200) to (400, 600) is 500
        // pixels, so 5 seconds at speed 100. Callers set m_isActioning first, and the callback
        // clears it when the move ends.
        float duration = (float) Math.sqrt(Math.pow(m_fightingPos.x - getX(), 2) + Math.pow(m_fightingPos.y - getY(), 2)) / (m_speed * m_speedMultiple);
        runAction(tw.Sequence(tw.MoveTo(duration, m_fightingPos.x, m_fightingPos.y), tw.Callback(() ->
        {
            m_isActioning = false;
        })));
    }

    private void autoFly(float dt)
    {
        if (m_isTouching || m_isActioning)
        {
            return;
        }
        float x = getX();
        // Each frame adds cos(t·ratioX) to x and sin(t·ratioY) to y, where t is the accumulated
        // time. That is at most one pixel per axis, and at t = 0 the step is (+1, 0). The
        // per-plane ratios from FightingLayer's table give each plane its own path.
        m_deltaX += dt;
        x += Math.cos(m_deltaX * m_flyRatioX);
        setX(x);

        float y = getY();
        m_deltaY += dt;
        y += Math.sin(m_deltaY * m_flyRatioY);
        setY(y);
    }

    private void checkRayCast(float offsetX)
    {
        final Vector2 bodyPos = m_body.getPosition();
        // Casts from the body straight to y = 0 in physics units. Returning 0 ends the cast at the
        // first Monster fixture reported, and 1 continues past any other fixture.
        m_fightingLayer.m_physicsWorld.rayCast(new RayCastCallback()
        {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
            {
                if (fixture.getUserData() instanceof Monster)
                {
                    Vector2 pos = fixture.getBody().getPosition();
                    checkShootManager(bodyPos, pos);
                    m_allowShowLaser = true;
                    return 0;
                }
                return 1;
            }
        }, new Vector2(bodyPos.x + offsetX, bodyPos.y), new Vector2(bodyPos.x + offsetX, 0));
    }

    private void checkShootManager(Vector2 plane, Vector2 monster)
    {
        for (ShootManager sm : m_shootManagerList)
        {
            sm.checkShoot(plane, monster);
        }
    }

    @Override
    public void destroy()
    {
        // Releases this plane's slot on its target so another plane can lock onto it.
        if (m_lockMonster != null)
        {
            m_lockMonster.m_planeLockCount--;
            m_lockMonster = null;
        }
        for (ShootManager sm : m_shootManagerList)
        {
            if (sm.m_laser != null)
            {
                sm.destroy();
            }
        }
        super.destroy();
    }


    private void playAnimation(String anim, Boolean loop)
    {
        m_animationName = anim;
        m_spineNode.playAnimation(anim, loop);
    }

    private void updateAnimation()
    {

    }
}
