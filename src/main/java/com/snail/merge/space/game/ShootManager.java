/*
 * Fires one kind of bullet for either a fighting plane or a monster, chosen by which constructor
 * built it. The owner calls update every frame to advance the start-delay timer, the cooldown and
 * any laser, and calls checkShoot with its body position and target to fire. Each type has its own
 * gate: normal bullets and missiles fire when the cooldown has run out, and a laser is created
 * only once, for planes only. Nothing fires until the configured delay has passed.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.calrivio.Timer;
import com.snail.merge.space.JsonMeta;

public class ShootManager {
    /**
     * Values compared against the bullet meta's bulletType in checkShoot.
     */
    private static final int BULLET_TYPE_NORMAL = 1;
    private static final int BULLET_TYPE_LASER = 2;
    private static final int BULLET_TYPE_MISSBLE = 3;

    private Timer m_timer = new Timer();
    /**
     * Cooldown in the same time units as dt; a shot is allowed only when it is zero or below.
     */
    private float m_cd = 0;

    private int m_bulletId;
    private JsonMeta.BulletConfig m_bulletConfig;
    private JsonMeta.BulletMeta m_bulletMeta;
    private int m_bulletType;
    private float m_intervalTime;
    private float m_angle;

    /**
     * Set by the delay timer; until then checkShoot never fires.
     */
    private boolean m_startShoot;

    private FightingPlane m_planeOwner;
    /**
     * Tag passed to each spawned bullet or missile to say which side fired it.
     */
    private String m_ownerType;
    private BigInt m_attack;
    private GNode m_bulletLayer;
    private FightingLayer m_fightingLayer;

    private Monster m_monsterOwner;
    public ShootManager(int bulletId,JsonMeta.BulletConfig bulletConfig
        ,JsonMeta.BulletMeta bulletMeta) {
        m_bulletId = bulletId;
        m_bulletConfig = bulletConfig;
        m_bulletMeta = bulletMeta;
        m_bulletType = m_bulletMeta.bulletType;
        m_intervalTime = m_bulletConfig.intervalTime;
        m_angle = m_bulletConfig.angle;
        // The first shot waits delayTime after construction.
        m_timer.setTimer(bulletConfig.delayTime, () -> {
            m_startShoot = true;
        });
    }



    public ShootManager(FightingPlane planeOwner, int bulletId, JsonMeta.BulletConfig bulletConfig
        , JsonMeta.BulletMeta bulletMeta) {
        this(bulletId,bulletConfig,bulletMeta);
        m_planeOwner = planeOwner;
        m_fightingLayer = m_planeOwner.m_fightingLayer;
        m_bulletLayer = m_fightingLayer.m_bulletLayer;
        m_ownerType = "planeBullet";

        // Damage is the plane's attack times damageRatio; a zero product is raised to 1, so a
        // plane bullet always deals some damage.
        m_attack = m_planeOwner.m_attack.mul(bulletConfig.damageRatio);
        if(m_attack.isZero())
            m_attack = new BigInt(1);
    }

    public ShootManager(Monster monsterOwner,int bulletId,JsonMeta.BulletConfig bulletConfig
        ,JsonMeta.BulletMeta bulletMeta) {
        this(bulletId,bulletConfig,bulletMeta);
        m_monsterOwner = monsterOwner;
        m_fightingLayer = m_monsterOwner.m_fightingLayer;
        m_bulletLayer = m_fightingLayer.m_bulletLayer;
        m_ownerType = "monsterBullet";

        // Unlike the plane path, a monster's damage is not raised when it is zero.
        m_attack = m_monsterOwner.m_attack.mul(bulletConfig.damageRatio);
    }

    private Vector2 m_bodyPos;
    private Vector2 m_ownerPos;
    private Vector2 m_targetPos;
    public void checkShoot(Vector2 bodyPos,Vector2 target) {
        m_bodyPos = bodyPos;
        // Both positions are converted to pixels with MET_TO_PIX. The spawn calls read these
        // cached values.
        m_ownerPos = m_bodyPos.cpy().scl(m_fightingLayer.MET_TO_PIX);
        m_targetPos = target.cpy().scl(m_fightingLayer.MET_TO_PIX);
        switch(m_bulletType) {
            case BULLET_TYPE_NORMAL:
            {
                if(m_cd <= 0 && m_startShoot) {
                    shootNormalBullet();
                    // The cooldown is reloaded right after firing, so the next shot waits
                    // m_intervalTime.
                    m_cd = m_intervalTime;
                }
                break;
            }
            case BULLET_TYPE_LASER:
            {
                // Only one laser exists per manager; later calls do nothing while m_laser is set.
                if(m_planeOwner != null && m_laser == null && m_startShoot) {
                    shootLaser();
                }
                break;
            }
            case BULLET_TYPE_MISSBLE:
            {
                if(m_cd <= 0 && m_startShoot) {
                    shootMissble();
                    m_cd = m_intervalTime;
                }
                break;
            }
        }
    }

    private void shootNormalBullet() {
        if(m_planeOwner != null)
            createBullet();
        else if(m_monsterOwner != null) {
            // Monsters play their attack animation first, and the bullet spawns after delayTime.
            // It then uses whatever m_ownerPos the latest checkShoot stored.
            m_monsterOwner.m_spineNode.playAnimation("attack1",false);
            m_timer.setTimer(m_bulletConfig.delayTime,()->{
                createBullet();
            });
        }
    }

    private void shootLaser() {
        if(m_planeOwner != null) {
            if(m_laser == null){
                createLaser();
            }
        }
    }

    private void shootMissble() {
        if(m_planeOwner != null || m_monsterOwner != null)
            createMissble();
    }

    private void createBullet() {
        Vector2 startWorldPos = new Vector2(m_ownerPos.x + m_bulletConfig.deltaX,m_ownerPos.y + m_bulletConfig.deltaY);
        Bullet bullet = new Bullet(m_fightingLayer,m_ownerType,m_bulletId,startWorldPos,m_attack,m_angle);
        m_bulletLayer.addChild(bullet);
    }

    private void createLaser(){
        Laser laser = new Laser(m_fightingLayer,m_bulletId,m_planeOwner,m_bulletConfig,m_attack);
        m_planeOwner.addChild(laser);
        // The laser is attached to the plane at the config offset, so it moves with the plane;
        // z-order -1 draws it behind the plane.
        laser.setPosition(new Vector2(m_bulletConfig.deltaX,m_bulletConfig.deltaY));
        laser.setZorder(-1);
        m_laser = laser;
    }

    private void createMissble() {
        Vector2 startWorldPos = new Vector2(m_ownerPos.x + m_bulletConfig.deltaX,m_ownerPos.y + m_bulletConfig.deltaY);
        // The side is taken from the sign of the x offset; an offset of 0 counts as "left".
        String fireXDir = (m_bulletConfig.deltaX > 0) ? "right" : "left";
        Missile missile = new Missile(m_fightingLayer,m_ownerType,m_bulletId,startWorldPos,m_targetPos,m_attack
            ,m_angle,fireXDir);
        m_bulletLayer.addChild(missile);
    }

    public Laser m_laser;
    public void update(float dt,boolean isOnPath) {
        m_timer.update(dt);
        // The cooldown counts down by dt and is reloaded to m_intervalTime once it is zero or
        // below.
        if(m_cd > 0)
            m_cd -= dt;
        else
            m_cd = m_intervalTime;
        if(m_laser != null) {
            m_laser.update(dt,isOnPath);
        }
    }

    /**
     * Only the laser is torn down here, because bullets and missiles belong to the bullet layer.
     */
    public void destroy(){
        if(m_laser != null){
            m_laser.destroy();
        }
    }
}
