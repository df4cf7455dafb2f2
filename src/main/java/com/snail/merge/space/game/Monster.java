/*
 * A monster in the fighting layer. The constructor reads its stage and monster config, works out a
 * speed for each axis, builds a spine node and an hp label, and sets a timer for its entry. After
 * a bezier entry flight, each update casts a ray upward to find a plane for the ShootManagers, and
 * the monster drifts back and forth inside the stage margins. Hits from missiles, lasers, bullets
 * and bombs are scaled and charged to the monster manager by config id, not to m_curHp. refreshPos
 * cancels any running move and sends the monster to a new position.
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
import com.calrivio.GTextField;
import com.calrivio.tween.Action;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.JsonMeta;
import com.spine.SpineNode;

public class Monster extends Entity {
    public SpineNode m_spineNode;
    private String m_animationName;

    private GTextField m_hpText;

    public int m_planeLockCount;//被锁定数量
    public int maxPlaneLockCount = 2;//最大被锁定数量
    public boolean m_isDead = false;//是否死亡

    public int m_configId; //关联怪物刷新配置id
    private JsonMeta.StageMonsterConfig m_monsterConfig; //怪物刷新配置
    private JsonMeta.MonsterMeta m_monsterMeta;//怪物配置
    public BigInt m_attack;//攻击
    public BigInt m_initHp;//最大初始血量
    public double m_goldReward;//击杀后金币奖励
    public BigInt m_IncomeProportion;//初始血量与金币比例系数（初始血量/金币）
    public int[] m_chip; //掉落碎片id

    public BigInt m_curHp;
    private Vector2 m_appearPos;
    public Vector2 m_fightingPos;
    private float m_moveX;
    private float m_intervalX;
    private float m_moveY;
    private float m_intervalY;
    private float m_speedX;
    private float m_speedY;
    private float m_xCD; //x轴向移动间隔及持续时间
    private float m_yCD; //y轴向移动间隔及持续时间
    private float m_delayTime;//怪物出现后延迟移动时间

    private IntMap<JsonMeta.BulletConfig> m_bulletList; //怪物子弹配置列表
    ShootManager[] m_shootManagerList; //怪物射击管理器列表
    /**
     * Set to true only for the duration of the updateAnimation call in checkAutoMove.
     */
    private boolean m_isInActionCD; //是否处于动画播放时间段内
    /**
     * m_lastPos and m_lastAngle hold the previous sample for updateRotation, so the first sample
     * only records a position.
     */
    private Vector2 m_lastPos;
    private float m_lastAngle;
    private boolean m_allowRotate=true;//允许旋转
    /**
     * Gates checkAutoMove. It stays false through the entry flight and any refreshPos move, and
     * becomes true only from their final callbacks.
     */
    private boolean m_allowAutoMove;

    public Monster(FightingLayer layer, int configId, int id, BigInt curHp, Vector2 startPos, Vector2 fightingPos) {
        super(layer, id, "monster", startPos);
        this.m_configId = configId;
        // The spawn entry is chosen by the player's current level and then by configId, so
        // configId must exist in that level's list.
        m_monsterConfig = m_jsonMeta.m_stageConfig.get(m_player.m_gameData.level).stageMonsterConfigList.get(configId);
        m_monsterMeta = m_jsonMeta.m_monsterConfig.get(id);
        m_attack = m_monsterMeta.attack;
        // Initial hp comes from the monster manager for this monster id, not from the meta.
        m_initHp = m_player.m_monsterManger.getMonsterInitHp(id);
        m_goldReward = m_monsterMeta.goldReward;
        // Hp per unit of gold: for example, 1000 hp with a gold reward of 50 gives 1000 × 0.02 =
        // 20.
        m_IncomeProportion = m_initHp.mul(1.0/m_goldReward);
        m_chip = m_monsterMeta.monsterChip;

        m_curHp = curHp;
        m_appearPos = startPos;
        this.m_fightingPos = fightingPos;
        m_moveX = m_monsterMeta.moveRule[0];
        m_intervalX = m_monsterMeta.moveRule[1];
        m_moveY = m_monsterMeta.moveRule[2];
        m_intervalY = m_monsterMeta.moveRule[3];
        // Units per second on each axis: for example, moveRule[0] = 60 over moveRule[1] = 3 s
        // gives 20 per second. The sign is randomised later in showMoveAction1.
        m_speedX = m_moveX / m_intervalX;
        m_speedY = m_moveY / m_intervalY;

        initSpineNode();
        initHpText();
        m_delayTime = m_monsterConfig.delayTime;
        // Until the first guide link is done on levels 1 and 2, the monster waits only 0.5 s
        // before entering.
        if(!m_player.m_guideManger.hadFinishLinkId(1) && m_player.getLevel() <= 2){
            util.logDebug("还未完成第一次新手引导>加快延迟时间");
            m_delayTime = 0.5f;
        }
        // From this point the body follows the node, so the tween-driven entry flight also moves
        // the physics body.
        m_timer.setTimer(m_delayTime, () -> {
            this.m_isNodeMoveByBody = false;
            this.m_isBodyMoveByNode = true;
            showAppearAction();
        });
        m_bulletList = m_monsterMeta.monsterBulletConfigList;
        // There is one ShootManager per bullet config. The list is read by int keys 0 through
        // size-1, so the keys are expected to be consecutive from 0.
        m_shootManagerList = new ShootManager[m_bulletList.size];
        for (int i = 0; i < m_bulletList.size; i++) {
            JsonMeta.BulletConfig bulletConfig = m_bulletList.get(i);
            JsonMeta.BulletMeta bulletMeta = m_jsonMeta.m_bulletConfig.get(bulletConfig.bulletId);
            ShootManager shootManager = new ShootManager(this, bulletConfig.bulletId, bulletConfig, bulletMeta);
            m_shootManagerList[i] = shootManager;
        }
    }

    private void initHpText(){
        m_hpText = new GTextField("main/fonts/default","");
        m_hpText.setPivotXY(0.5f, 0.5f,true);
        addChild(m_hpText);
        // The label is created empty, and updateHpText fills it with the manager's current hp.
        m_hpText.setScale(0.12f);
        updateHpText();
    }

    private void initSpineNode() {
        m_spineNode = new SpineNode(this.m_monsterMeta.spineName);
        addChild(m_spineNode);
        m_animationName = "stand1";
        m_spineNode.playAnimation(m_animationName);
        m_spineNode.setScale(m_monsterMeta.scale);
        // Only complete is used. Each finished animation loop advances the chain in
        // updateAnimation.
        m_spineNode.addAnimationListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                updateAnimation();
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {

            }
        });
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // With no body there is nothing to ray-cast from and no shooting or movement this frame.
        if(m_body==null){
            return;
        };
        checkRayCast();
        checkAutoMove(dt);

        for (ShootManager shootManager : m_shootManagerList) {
            shootManager.update(dt, false);
        }
    }

    /**
     * The heading is the negated angle of the displacement since the last sample, and 180 is
     * treated as 0. A change of more than 10 degrees rotates over 2 s and blocks further updates
     * until the tween's callback runs. For example, going from 0 to -90 gives a difference of 90,
     * so the 2 s path is taken.
     */
    private void updateRotation(){
        if(!m_allowRotate){
            util.logDebug("暂停刷新角度");
            return;
        }
        Vector2 newPos = new Vector2(getX(),getY());
        if(m_lastPos == null){
            m_lastPos = newPos;
            return;
        }
        float newAngle = -new Vector2(newPos.x - m_lastPos.x, newPos.y- m_lastPos.y).angle();
        if(newAngle==180){
            newAngle =0;
        }
        float delay = 0.016f;
        if(Math.abs(newAngle - m_lastAngle)>10)
        {
            delay = 2;
            m_allowRotate = false;
            util.logDebug("改变delay");
            //旋转超过10度
        }
        util.logDebug("测试",newAngle);

        runAction(tw.Sequence(
                tw.RotateTo(delay,newAngle),
                tw.Callback(()->{
                    m_allowRotate = true;
                })
        ));
        m_lastAngle = newAngle;
        m_lastPos = newPos;
    }


    /**
     * Casts from the body position to 50 units straight up. A plane fixture triggers the shoot
     * check and ends the cast by returning 0. A wall ends the cast without shooting. Returning 1
     * for anything else lets the cast carry on past it.
     */
    private void checkRayCast(){
        Vector2 bodyPos = m_body.getPosition();
        m_fightingLayer.m_physicsWorld.rayCast(new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                //如果不是FightingPlane，或者直接无视
                if(fixture.getUserData() instanceof FightingPlane){

                    Vector2 fighterPos = fixture.getBody().getPosition();
                    checkShootManager(bodyPos, fighterPos);
                    return 0;
                } else if (fixture.getUserData() instanceof FightingLayer.Wall) {
                    return 0;
                }
                return 1;
            }
        },bodyPos, new Vector2(bodyPos.x, bodyPos.y +50));
    }

    private void checkShootManager(Vector2 monsterPos, Vector2 fighterPos) {
        for (ShootManager shootManager : m_shootManagerList) {
            shootManager.checkShoot(monsterPos, fighterPos);
        }
    }

    @Override
    public void destroy() {
        // The flag makes a second destroy call a no-op, so shoot managers are not torn down twice.
        if(m_isDead) return;
        m_isDead = true;
        for(ShootManager shootManager: m_shootManagerList){
            // Only managers that currently hold a laser are destroyed here.
            if(shootManager.m_laser != null){
                shootManager.destroy();
            }
        }
        super.destroy();
    }

    @Override
    public void onBeginContact(FightingLayer.IMyContact other, Vector2 normal) {
        if(other instanceof Missile){
            Missile missile = (Missile)other;
            makeDamage(missile.m_attack);
        } else if (other instanceof Laser) {
            Laser laser = (Laser)other;
            makeDamage(laser.m_attack);
        }else if (other instanceof Bullet) {
            Bullet bullet = (Bullet)other;
            makeDamage(bullet.m_attack);
        }else if (other instanceof Bomb) {
            Bomb bomb = (Bomb)other;
            // A bomb carrying this monster's own config id does no damage to it.
            if(bomb.m_configId!=m_configId){
                makeDamage(bomb.m_attack);
            }
        }

    }

    public void makeDamage(BigInt damage) {
        // The hit is scaled by the player's speed multiple before it is charged: 100 at a multiple
        // of 2 costs 200 hp. The hp is kept by the monster manager under m_configId.
        BigInt realDamage = damage.mul(m_player.getSpeedMultiple());
        m_player.m_monsterManger.costHp(m_configId, realDamage);
        //飘血
        showDamageText(realDamage);
    }

    private void showDamageText(BigInt damage){
        GTextField damageText = new GTextField("main/fonts/default",damage.toUnit());
        damageText.setPivotXY(0.5f, 0.5f,true);
        damageText.setFontSize(15f);
        m_fightingLayer.addChild(damageText);
        damageText.setAlpha(0);
        float startX = getX() + MathUtils.random(-20,20);
        float startY = getY() + MathUtils.random(-10,10);

        damageText.setXY(startX, startY);
        damageText.runAction(
                tw.Sequence(
                        tw.Spawn(
                                tw.AlphaTo(0.3f,1),
                                tw.MoveTo(0.3f,startX,startY - MathUtils.random(15))
                        ),
                        tw.Delay(0.1f),
                        tw.Spawn(
                                tw.AlphaTo(0.3f,0),
                                tw.MoveTo(0.3f,startX,startY - MathUtils.random(30,50))
                        )
                        ,tw.RemoveSelf()
                )
        );
    }

    public void updateHpText(){
        if(m_hpText==null)return;
        BigInt curHp = m_player.m_monsterManger.getMonsterCurHp(m_configId);
        // Any remaining hp of 1 or less, including zero or below, is displayed as 1.
        if(curHp.lessEqual(1)){
            curHp = new BigInt(1);
        }
        // The displayed value is a new BigInt built from the string form of curHp.
        BigInt fullHp = new BigInt(String.valueOf(curHp));
        m_hpText.setText(fullHp.toUnit());
    }
    /**
     * Stopping all actions also cancels an entry or earlier move still running. Auto movement
     * stays off until 0.5 s after arrival. The jump height is 10 to 30 times dir, so a dir of
     * 0 gives a flat move.
     */
    public void refreshPos(Vector2 destination, Boolean jump, int dir) {
        m_allowAutoMove = false;
        this.stopAllActions();
        this.runAction(
                tw.Sequence(
                    jump ? tw.JumpTo(1, destination.x, destination.y, MathUtils.random(10,30)*dir
                            ,1)
                            :tw.MoveTo(2, destination.x, destination.y, EaseType.BackOut)
                    ,tw.Delay(0.5f)
                    ,tw.Callback((Action a) -> {
                        m_allowAutoMove = true;
                    })
                )
        );

        // The destination is stored immediately, before the move tween finishes.
        m_fightingPos = destination;
    }

    private void showAppearAction() {
        float moveTime = 1;
        // The entry flight takes 1 s, or 0.5 s in the same early-guide case as the shortened
        // delay.
        if(!m_player.m_guideManger.hadFinishLinkId(1)
                && m_player.getLevel() <= 2)
            moveTime = 0.5f;
        m_allowAutoMove = false;
        // The curve uses control points at 20% and 80% of the horizontal distance, pushed twice
        // the vertical distance away.
        Vector2[] monsterController = getControlPointList(m_appearPos,m_fightingPos,new float[]{0.2f, 2, 0.8f, 2});
        // After landing, the monster waits a random whole number of seconds from 0 to 5 before the
        // first drift leg starts.
        runAction(tw.Sequence(
                tw.BezierTo(moveTime, monsterController[0], monsterController[1], m_fightingPos),
                tw.Delay(MathUtils.random(5)),
                tw.Callback(() -> {
                    showMoveAction1();
                    m_allowAutoMove = true;
                })
        ));
    }

    /**
     * Both points share a y offset of the vertical distance times its scalar times bias. For
     * example, a start of (100,800) and an end of (300,400) give a direction of (200,-400) and a
     * bias of -1. The points are then (140,1600) and (260,1600), so the curve bulges away from the
     * end point.
     */
    private Vector2[] getControlPointList(Vector2 startPos, Vector2 endPos, float[] scalars){
        Vector2 direction = new Vector2(endPos.x - startPos.x, endPos.y - startPos.y);
        Vector2 currentDirection = new Vector2(-direction.y, direction.x + 1).nor();
        currentDirection = currentDirection.scl(100);
        int bias = 1;
        if (startPos.y > endPos.y) {
            bias = -1;
        }
        return new Vector2[]{
                new Vector2(startPos.x + direction.x * scalars[0], startPos.y+ direction.y * scalars[1] * bias),
                new Vector2(startPos.x + direction.x * scalars[2], startPos.y+ direction.y * scalars[3] * bias)
        };
    }

    /**
     * The first leg lasts half an interval on each axis and starts in a random direction. This
     * keeps the monster centred on its landing spot for the full-length legs that follow.
     */
    private void showMoveAction1() {
        m_xCD = m_intervalX * 0.5f;
        m_yCD = m_intervalY * 0.5f;
        m_speedX = MathUtils.random() > 0.5 ? m_speedX : -m_speedX; //50%的概率开局向另一个方向移动
        m_speedY = MathUtils.random() > 0.5 ? m_speedY : -m_speedY;
        checkAndChangeAnim();
    }

    /**
     * Each later leg lasts a full interval and reverses both axes, so the monster sweeps back and
     * forth across the landing point.
     */
    private void showMoveAction2() {
        m_xCD = m_intervalX;
        m_yCD = m_intervalY;
        m_speedX = -m_speedX;
        m_speedY = -m_speedY;
        checkAndChangeAnim();
    }

    private void checkAndChangeAnim(){
    }

    /**
     * Moves through the turn, keep and resect animations for each side, then back to stand1. The
     * keep animations loop until both axis timers have run out.
     */
    private void updateAnimation(){
        switch (m_animationName){
            case "turn_left":
                playAnimation("keep_left",true);
                break;
            case "keep_left":
                if(m_xCD <= 0 && m_yCD<=0){
                    playAnimation("resect_left",false);
                }
                break;
            case "resect_left":
                playAnimation("stand1",true);
                break;
            case "turn_right":
                playAnimation("keep_right",true);
                break;
            case "keep_right":
                if(m_xCD <= 0 && m_yCD<=0){
                    playAnimation("resect_right",false);
                }
                break;
            case "resect_right":
                playAnimation("stand1",true);
                break;
        }
    }

    private void playAnimation(String animname, Boolean loop) {
        m_animationName = animname;
        m_spineNode.playAnimation(animname, loop);
    }

    /**
     * Each axis moves only while its timer is positive, so the axis with the shorter interval
     * stops first and waits for the other. Near an edge the speed flips but this frame's position
     * is still applied. For example, on a 720-wide stage, x = 679 with speed 20 and dt 0.1 gives
     * 681, which passes the 680 limit: the speed becomes -20, x is set to 681, and the next frame
     * moves it back.
     */
    private void checkAutoMove(float deltaTime) {
        if(!m_allowAutoMove)return;
        if (m_xCD > 0) {
            m_xCD -= deltaTime;
            float newX = this.getX() + m_speedX * deltaTime;
            if (newX > this.m_stage.getWidth() - 40 || newX < 40) {
                m_speedX = -m_speedX; //撞墙反向移动
            }
            this.setX(newX);
        }
        if (m_yCD > 0) {
            m_yCD -= deltaTime;
            float newY = this.getY() + m_speedY * deltaTime;
            if (newY > this.m_stage.getHeight() - 40 || newY < 40) {
                m_speedY = -m_speedY; //撞墙反向移动
            }
            this.setY(newY);
        }
        // Once both timers are spent, the animation is advanced and the next reversed leg starts
        // in the same frame.
        if (m_xCD <= 0 && m_yCD<=0 && !m_isInActionCD) {
            m_isInActionCD = true;
            this.updateAnimation();
            m_isInActionCD = false;
            this.showMoveAction2();
        }
    }
}
