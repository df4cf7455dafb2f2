/*
 * Runs the fight area. It owns a zero-gravity Box2D world, adds and removes FightingPlane and
 * Monster nodes as the player's managers report changes, and steps the world once per update.
 * Contacts found during a step are queued by the contact listener. They reach the IMyContact
 * objects kept as fixture user data only after the step, in updateContact. Removing a monster
 * repositions the rest, shakes three nodes, makes every plane re-aim and dispatches income and
 * guide events.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.calrivio.BigInt;
import com.calrivio.GNode;
import com.calrivio.GRenderer;
import com.calrivio.GStage;
import com.calrivio.Timer;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.GameScene;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.data.MonsterManager;
import com.snail.merge.space.ui.MonsterChip;

public class FightingLayer extends GNode implements MonsterManager.MonsterListener, GStage.KeyDownListener, GuideManager.GuideListener
{
    private final String TAG = "FightingLayer";
    public GNode m_bulletLayer;

    private Timer m_timer = new Timer();
    private GameScene m_scene;
    public ParkLayer m_parkLayer;
    public World m_physicsWorld;
    public final float m_physicsScale = 0.01f;
    public final int m_matrix4Scale = 100;
    // Body positions (world units) to pixels; equals m_matrix4Scale.
    public static final float MET_TO_PIX = 100f;
    private GNode m_boxBottom;
    private Vector2 m_boxBottomInitPos;
    private Vector2 m_parkLayerInitPos;
    private Vector2 m_initPos;

    public IntMap<Monster> m_monsters = new IntMap<Monster>();
    public IntMap<FightingPlane> m_fightingPlanes = new IntMap<FightingPlane>();
    private Monster m_monster;
    private Vector2 m_monsterPos;

    private boolean m_showPhysicsDraw = false;
    private Box2DDebugRenderer m_debugRender;

    private Array<ContactBody> m_contactList = new Array<ContactBody>(ContactBody.class);
    public MainStage m_mainStage;
    protected Player m_player;
    public JsonMeta m_metadata;

    @Override
    public boolean onKeyDown(int keycode)
    {
        // the 0 key toggles the physics debug draw
        if(keycode == Input.Keys.NUM_0)
        {
            m_showPhysicsDraw = !m_showPhysicsDraw;
        }
        return false;
    }

    public int getMonsterCount()
    {
        return m_monsters.size;
    }

    public FightingLayer()
    {
        m_physicsWorld = new World(new Vector2(0, 0), false);

        // The stage is read here, so it must already be set when this node is built. Registering
        // on it lets other code reach this layer through m_mainStage.
        m_mainStage = (MainStage) m_stage;
        m_mainStage.m_fightingLayer = this;
        m_player = m_mainStage.m_player;
        m_metadata = (JsonMeta) m_mainStage.m_metadata;
    }

    @Override
    public void afterFuiNode(JsonValue fuiNode)
    {
        // The parent must be the GameScene holding the bullet layer, park layer and box bottom.
        // Plane creation and the shake use these references later.
        m_scene = (GameScene) parent;
        m_bulletLayer = parent.m_objs.get("m_bulletLayer");
        m_parkLayer = parent.getChild("m_parkLayer");
        m_boxBottom = parent.getChild("m_boxBottom");

        m_player.m_monsterManger.addListener(this);
        m_mainStage.addKeyDownListener(this);

        // The debug renderer is always created here, but nothing is drawn until the 0 key flips
        // m_showPhysicsDraw.
        initWall();
        initContactListener();
        showPhysicsDraw();
    }

    private void initWall()
    {
        // sensor body below the bottom of the screen
        BodyDef bd = new BodyDef();
        // The position is in physics units: for a 720-pixel-wide stage the centre is at x 3.6, and
        // y -2 puts the box below the origin.
        bd.position.set(m_mainStage.getWidth() * m_physicsScale * 0.5f, -2);

        Body wallbody = m_physicsWorld.createBody(bd);
        PolygonShape box = new PolygonShape();
        // These are half-extents. With width 720 the box reaches 14.4 units either side of centre
        // and runs from y -3 to -1.
        box.setAsBox(m_mainStage.getWidth() * m_physicsScale * 2, 1);

        FixtureDef groundFix = new FixtureDef();
        groundFix.shape = box;
        groundFix.density = 0.5f;

        groundFix.friction = 0;
        groundFix.restitution = 1f; // bounce
        // As a sensor it reports contacts without pushing bodies, so the density and restitution
        // above change no motion.
        groundFix.isSensor = true;
        Fixture f = wallbody.createFixture(groundFix);
        box.dispose();
        f.setUserData(new Wall());
    }

    public void showPhysicsDraw()
    {
        m_debugRender = new Box2DDebugRenderer();
    }

    public void initContactListener()
    {
        m_physicsWorld.setContactListener(new ContactListener()
        {
            @Override
            public void beginContact(Contact contact)
            {
                // Every fixture in this world is expected to carry an IMyContact as user data;
                // other user data would fail this cast.
                IMyContact f1 = (IMyContact) contact.getFixtureA().getUserData();
                IMyContact f2 = (IMyContact) contact.getFixtureB().getUserData();
                // collision point, copied: the library reuses the manifold's vectors
                Vector2 pos = new Vector2(contact.getWorldManifold().getPoints()[0]);
                // Box2D locks the world while it steps, so bodies cannot be created or destroyed
                // here. The contact is only stored and is handled after the step.
                m_contactList.add(new ContactBody(f1, f2, pos));
            }

            @Override
            public void endContact(Contact contact)
            {
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold)
            {
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse)
            {

            }
        });
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        m_player.m_eventDispatcher.addListener(GameEvent.monster_count_changed, this,  (os) ->
        {

        });

        m_player.m_eventDispatcher.addListener(GameEvent.monster_kill_changed, this,  (os) ->
        {
            // This uses the monster and position saved by the last onRemoveMonster, so the event
            // must come after a removal.
            newMonsterChip(m_monster);
        });
    }

    @Override
    protected void onExit()
    {
        super.onExit();
        m_player.m_monsterManger.removeListener(this);
    }

    @Override
    public void update(float dt)
    {
        m_timer.update(dt);
        // The world always steps a fixed 1/60 second with 10 velocity and 8 position iterations,
        // whatever dt is. The contact queue this step fills is drained right after.
        m_physicsWorld.step(1 / 60f, 10, 8);
        updateContact();
        recordPlaneData();
    }

    private void recordPlaneData(){
        for (IntMap.Entry<FightingPlane> entry : m_fightingPlanes)
        {
            if(entry != null)
            {
                m_player.m_planeManager.recordData(entry.value.m_parkId, entry.value.getWorldPosition(), entry.value.m_curHp);
            }
        }
    }

    private void updateContact()
    {
        // Both sides are notified, each with the other and the shared point. Pairs where a fixture
        // had no user data are skipped, and clearing afterwards stops any contact being delivered
        // twice.
        for (int i = 0; i < m_contactList.size; i++)
        {
            ContactBody c = m_contactList.get(i);
            if(c.firstContact != null && c.secondContact != null)
            {
                c.firstContact.onBeginContact(c.secondContact, c.contactPos);
                c.secondContact.onBeginContact(c.firstContact, c.contactPos);
            }
        }
        m_contactList.clear();
    }

    public FightingPlane createFightingPlane(int parkId, int planeId, Vector2 spawnPos)
    {
        float[][] flyRatioList = {
            {1.0f, 1.5f},{2f, 2f},{3f, 2f},{3f, 2f},{2f, 3f},{1f, 1.5f},{3f, 2f},{0.5f, 3f},
        };
        // The row depends on how many planes exist: the first plane gets {1.0, 1.5}, the second
        // {2, 2}. There are eight rows, so fewer than eight planes may be present.
        float[] flyRatio = flyRatioList[m_fightingPlanes.size];
        FightingPlane plane = new FightingPlane(this, parkId, planeId, spawnPos, flyRatio);
        addChild(plane);
        m_fightingPlanes.put(parkId, plane);
        onFightingPlaneChange();
        return plane;
    }

    public void removeFightingPlane(int parkId)
    {
        // A plane must exist for parkId. It is destroyed first, which releases its monster lock,
        // and then dropped from the map.
        m_fightingPlanes.get(parkId).destroy();
        m_fightingPlanes.remove(parkId);
        onFightingPlaneChange();
    }

    private void sendSecondIncomeChanged()
    {
        m_player.m_eventDispatcher.dispatch(GameEvent.gold_secondIncome_changed);
    }

    public void onFightingPlaneChange()
    {
        m_scene.updateLimitUI();
        sendSecondIncomeChanged();
        m_scene.updateSecondIncome();
    }

    @Override
    public void onRender(GRenderer renderer)
    {
        if (m_debugRender != null && m_showPhysicsDraw)
        {
            // Flushes pending draws so the debug lines go on top. The projection is scaled by 100
            // so physics-unit coordinates land on pixels.
            renderer.finish();
            Gdx.gl.glLineWidth(3);
            Matrix4 temp = renderer.m_projectionMatrix.cpy().scale(m_matrix4Scale, m_matrix4Scale, 1);
            m_debugRender.render(m_physicsWorld, temp);
        }
    }

    @Override
    public void onAddMonster(int key, int monsterId, BigInt life, Vector2 startPosition, Vector2 markPos)
    {
        Monster monsters = new Monster(this, key, monsterId, life, startPosition, markPos);
        addChild(monsters);
        m_monsters.put(key, monsters);
        sendSecondIncomeChanged();
    }

    @Override
    public void onRemoveMonster(int key)
    {
        if (m_monsters.get(key) != null)
        {
            // The monster and its world position are kept in fields because newMonsterChip runs
            // later from the kill event and places the chip there.
            m_monster = m_monsters.get(key);
            m_monsterPos = m_monster.getWorldPosition();
            m_monster.destroy();
            m_monsters.remove(key);
            refreshMonsterPos();
            checkSceneShake();
            sendSecondIncomeChanged();
            // Every plane is told, not just planes locked on this monster; each plane re-aims, and
            // clears its lock only if its own target is dead.
            for (IntMap.Entry<FightingPlane> entry : m_fightingPlanes)
            {
                entry.value.onMonsterDead();
            }
            //第一次打怪打死了，进入下一阶段
            if (m_player.m_guideManger.allOneFightingEnd())
            {
                util.logDebug("第一次怪物被摧毁结束");
                m_player.m_eventDispatcher.dispatch(GameEvent.guide_OneFightingEnd_end);
            }
        }
    }

    void newMonsterChip(Monster mt)
    {
        MonsterChip mc = new MonsterChip(this, mt);
        mc.setXY(m_monsterPos.x, m_monsterPos.y);
        addChild(mc);
    }

    private void checkSceneShake()
    {
        // Stopping running shakes and resetting to the saved positions keeps repeated kills from
        // leaving the nodes offset.
        stopAllActions();
        m_parkLayer.stopAllActions();
        m_boxBottom.stopAllActions();

        // The rest positions are captured once, on the first shake, and reused after that.
        if (m_initPos == null)
        {
            m_initPos = new Vector2(getX(), getY());
        }

        if (m_boxBottomInitPos == null)
        {
            m_boxBottomInitPos = new Vector2(m_boxBottom.getX(), m_boxBottom.getY());
        }

        if (m_parkLayerInitPos == null)
        {
            m_parkLayerInitPos = new Vector2(m_parkLayer.getX(), m_parkLayer.getY());
        }

        setPosition(m_initPos);
        m_parkLayer.setPosition(m_parkLayerInitPos);
        m_boxBottom.setPosition(m_boxBottomInitPos);

        runAction(tw.Shake(0.3f, 2, 2));
        m_parkLayer.runAction(tw.Shake(0.3f, 2, 2));
        m_boxBottom.runAction(tw.Shake(0.3f, 2, 2));
    }

    @Override
    public void onMonsterHpChanged(int key)
    {
        Monster mt = m_monsters.get(key);
        if (mt != null)
        {
            mt.updateHpText();
        }
    }

    private void refreshMonsterPos()
    {
        // Indices count down from count-1, except with exactly two monsters, where they count up
        // from 0. With three monsters they go 2, 1, 0, and only index 2 gets dir -1 (2 >= 1.5).
        // With two they go 0, 1, and index 1 gets dir -1.
        int index = m_player.m_monsterManger.m_monsterCount - 1;
        if (m_player.m_monsterManger.m_monsterCount == 2)
        {
            index = 0;
        }
        for (IntMap.Entry<Monster> entry : m_monsters)
        {
            if(entry != null)
            {
                Vector2 fightingPos = m_player.m_monsterManger.getMonsterFightingPos(index);
                boolean needDis = (m_player.m_monsterManger.m_monsterCount != 1);
                int dir = 1;
                if (index >= m_player.m_monsterManger.m_monsterCount * 0.5)
                {
                    dir = -1;
                }
                entry.value.refreshPos(fightingPos, needDis, dir);
                if (m_player.m_monsterManger.m_monsterCount == 2)
                {
                    index++;
                }
                else
                {
                    index--;
                }
            }
        }
    }

    public class Wall implements IMyContact
    {
        @Override
        public void onBeginContact(IMyContact other, Vector2 pos)
        {
        }
    }

    public interface IMyContact
    {
        void onBeginContact(IMyContact other, Vector2 pos);
    }

    static class ContactBody
    {
        IMyContact firstContact, secondContact;
        Vector2 contactPos;

        ContactBody(IMyContact firstContact, IMyContact secondContact, Vector2 pos)
        {
            this.firstContact = firstContact;
            this.secondContact = secondContact;
            this.contactPos = pos;
        }
    }
}
