/*
 * Scatters a random number of gold coins from a dead monster's position and later flies each one
 * to the gold counter icon. The constructor caches world positions from the park layer and
 * monster, then calls addChip per coin. Each coin takes two Bezier arcs, bounces, and lands near
 * the bottom box edge. Its landing data is stored in a GoldChipData record. A coin is collected
 * right away unless the guide allows only one monster; in that case it waits for the
 * guide_goldRecycling_end event, which collects every stored coin through goldRecycling.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calrivio.GMotionStreak;
import com.calrivio.GNode;
import com.calrivio.GSprite;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.tw;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;
import com.snail.merge.space.game.FightingLayer;
import com.snail.merge.space.game.Monster;
import com.snail.merge.space.game.ParkLayer;

import java.util.Random;

public class MonsterChip extends GNode
{
    MonsterChip()
    {

    }
    /**
     * One landing record per coin, kept so that aniAllgoldChip can replay the flight to the gold
     * icon with the same curve and timing.
     */
    public class GoldChipData { //存储处理金币动画
        int isAll;//待回收的金币 1回收所有金币 -1 单独一个
        GNode node;
        float prop;
        float GX_Off;
        int GX;
        Vector2 fall_end;
        int isUpDown ; //1向上 2向下
        int upDown_1 ; //偏移位置
        int upDown_2 ; //偏移
        public GoldChipData(int isAll, GNode node, float prop, float GX_Off, int GX, Vector2 fall_end, int isUpDown, int upDown_1, int upDown_2) {
            this.isAll = isAll;
            this.node = node;
            this.prop = prop;
            this.GX_Off = GX_Off;
            this.GX = GX;
            this.fall_end = fall_end;
            this.isUpDown = isUpDown;
            this.upDown_1 = upDown_1;
            this.upDown_2 = upDown_2;
        }
    }
    public MonsterChip(FightingLayer mLayer , Monster monster){

        // Requires the stage to be a MainStage; the cast throws otherwise.
        m_mainStage = (MainStage)m_stage;
        m_player = m_mainStage.m_player;
        m_metadata = (JsonMeta) m_mainStage.m_metadata;
        m_parkLayer = m_mainStage.m_parkLayer;

        m_goldWorldPo = m_parkLayer.m_goldTextIcon.getWorldPosition();

        m_worldPos = m_parkLayer.getWorldPosition();

        m_disbox = m_parkLayer.m_disbox ;

        m_left_w = m_disbox.getChild("m_disboxLeft").getWidth()*0.5f;
        m_right_w = m_disbox.getChild("m_disboxRight").getWidth()*0.5f;

        m_leftPos = m_disbox.getChild("m_disboxLeft").getWorldPosition();
        m_rightPos = m_disbox.getChild("m_disboxRight").getWorldPosition();

        this.m_fightingLayer = mLayer ;

        // Every cached position must be set before the loop below, because addChip reads them for
        // each coin.
        m_monsterWorldPos = monster.getWorldPosition();

        this.m_chip = monster.m_chip;

        // 循环条件每次都重新取随机数
        for(int i= 1 ; i <= MathUtils.random(3,7);i++){
            // The loop bound is rolled on each check, so 3 to 7 coins are made: i = 1 to 3 always
            // pass, since random(3,7) is at least 3.
            GSprite item = new GSprite("main/img/gold");
            item.setName("gold_"+i);
            addChip(item);
            m_allChip.add(item);
        }
        setPivotXY(0.5f,0.5f,true);
        initChip();
    }

    Array<GSprite> m_allChip = new Array<>();

    private Random m_Random = new Random();

    /**
     * Coins are wrapped in a 0.4-scaled node on the top layer at the monster's world position, so
     * every later target is a world coordinate.
     */
    void addChip(GSprite item){

        GNode _node = new GNode();
        _node.setSize(item.getWidth(),item.getHeight());
        _node.setScale(0.4f);
        _node.setPivotXY(0.5f,0.5f,true);
        _node.setPosition(m_monsterWorldPos);
        _node.addChild(item);
        m_mainStage.m_topLayer.addChild(_node);

        //开始处理运动逻辑
        //首先分解 monsterWorldPop 的坐标
        //分解goldTextIcon 的坐标
        int monsterX = (int)m_monsterWorldPos.x;//掉落起点

        int monsterY = (int)m_monsterWorldPos.y;
        float parkY = m_worldPos.y;
        int goldX = (int)m_goldWorldPo.x;//掉落终点
        float goldY = m_goldWorldPo.y;

        // The side bezierX falls on decides the direction of every later x offset: right if
        // bezierX > monsterX, otherwise left, including when they are equal.
        int bezierX = MathUtils.random(monsterX-100,monsterX+100);
        float bG = MathUtils.random(0.6f,1.4f);
        float _bG = 0.3f;//bazier
        Vector2[] bezierPoint = new Vector2[5];
        // Control point heights are fractions of monsterY (40–80% and 10–30%); points 3 and 4 sit
        // 60–100 and 100–200 above point 2.
        bezierPoint[0] = new Vector2( bezierX, MathUtils.random(monsterY*0.4f,monsterY*0.8f) );
        int centreX = MathUtils.random(10,20);//中心X
        bezierPoint[1] = new Vector2(bezierX > monsterX ? centreX+bezierX : bezierX - centreX, MathUtils.random(monsterY*0.1f,monsterY*0.3f) );
        int bottomX = MathUtils.random(25,40);//中心X
        bezierPoint[2] = new Vector2( bezierX > monsterX ? bottomX+bezierX : bezierX - bottomX, MathUtils.random(monsterY*0.8f,monsterY));
        centreX = MathUtils.random(50,60);//中心X
        bezierPoint[3] = new Vector2( bezierX > monsterX ? centreX+bezierX : bezierX - centreX, MathUtils.random(bezierPoint[2].y+60,bezierPoint[2].y+100));
        centreX = MathUtils.random(60,70);//中心X
        bezierPoint[4] = new Vector2( bezierX > monsterX ? centreX+bezierX : bezierX - centreX, MathUtils.random(bezierPoint[2].y+100,bezierPoint[2].y+200));

        // random(70,70) always yields 70, so the landing x is bezierX ± 70; e.g. monsterX 300 and
        // bezierX 350 give 420.
        int chx = MathUtils.random(70,70);
        Vector2 fall_end =new Vector2(bezierX > monsterX ? chx+bezierX : bezierX - chx,m_leftPos.y- 8);//底部
        // x is compared with half the left edge's width; past it, the landing is raised by 30.
        if(fall_end.x > m_left_w){//要偏右
            fall_end.y = m_leftPos.y-8+30;//底部
        }
        float GX_Off;
        int GX = goldX;
        if(GX < fall_end.x){//要偏右
            // Horizontal distance to the gold icon as a fraction of stage width, later used as
            // flight seconds; e.g. 360 px on a 720-wide stage gives 0.5, so the flight takes 0.6
            // s.
            GX_Off = ( fall_end.x - GX )/m_stage.getWidth();
        }else{
            GX_Off = ( GX - fall_end.x)/m_stage.getWidth();
        }

        // 1 bends the return curve upward (y minus offsets), 2 bends it downward.
        int isUpDown = MathUtils.random(1,2) ;
        int upDown_1 = MathUtils.random(40,100) ; //偏移位置
        int upDown_2 = MathUtils.random(20,60) ; //偏移

        GoldChipData tmpData = new GoldChipData(1,_node,bG,GX_Off,GX,fall_end,isUpDown,upDown_1,upDown_2 );
        m_goldChipArr.add(tmpData);
        m_player.m_guideManger.setChipEnd(true);


        // bG (0.6–1.4) scales all timings; with bG 1.0 the rotation and bounce take 0.6 s and each
        // arc takes 0.3 s.
        float ff = 0.6f*bG;
        _node.runAction(tw.RotateTo(ff, MathUtils.random(0,360) ));//旋转到指定角度

        float _ff = _bG*bG;
        _node.runAction(tw.Sequence(
                tw.BezierTo(_ff, bezierPoint[0], bezierPoint[1] , bezierPoint[2]  ),
                tw.BezierTo(_ff, bezierPoint[3], bezierPoint[4] , fall_end )
                ,tw.JumpTo(ff, fall_end.x, fall_end.y , -30.f , 1 , EaseType.BackOut)
                //如果是引导时
                ,tw.Callback( () ->{
                    //最后一个位置
                    if(m_player.m_guideManger.allowOneMonsters()){
                        // In one-monster guide mode the coin stays on the ground; the goldChip
                        // guide starts only at level 3 or lower, with link 1 done and link 2 not
                        // yet done.
                        util.logDebug("是否引导过",m_player.m_guideManger.hadFinishLinkId(1),m_player.m_guideManger.hadFinishLinkId(2));
                        //是引导
                        if(m_player.getLevel()<=3&& ( m_player.m_guideManger.hadFinishLinkId(1) && !m_player.m_guideManger.hadFinishLinkId(2)) ) {
                            //进入 MonsterChip
                            util.logDebug("guide_goldChip_start");
                            m_player.m_eventDispatcher.dispatch(GameEvent.guide_goldChip_start);
                        }
                    }else{
                        // -1 collects this coin alone, with no bG delay and a distance-based
                        // flight time.
                        goldRecycling(-1,_node,bG,GX_Off,GX,fall_end,isUpDown,upDown_1,upDown_2);
                    }

                })
        ));
        // Checked once per coin at spawn, so the event may be sent several times per monster.
        if(!m_player.m_guideManger.allowOneMonsters() && m_player.m_guideManger.allowOneKyBtn()){
            m_player.m_eventDispatcher.dispatch(GameEvent.guide_oneKeyBtn_changed);
        }
    }
    private Array<GoldChipData> m_goldChipArr = new Array<>();
    /**
     * The listener is owned by this node so that onDispose can remove it.
     */
    void initChip(){
        m_player.m_eventDispatcher.addListener(GameEvent.guide_goldRecycling_end,this,(msg)->{
            util.logDebug("飞机资源回收结束");
            aniAllgoldChip();
        });
    }

    /**
     * Replays collection for every stored coin with isAll 1, so each coin waits its own bG before
     * a 0.3 s flight.
     */
    void aniAllgoldChip(){
        GoldChipData tmpData = null;
        for(int i = 0;i<m_goldChipArr.size;i++){
            tmpData = m_goldChipArr.get(i);
            goldRecycling(1,tmpData.node,tmpData.prop,tmpData.GX_Off,tmpData.GX,tmpData.fall_end,tmpData.isUpDown,tmpData.upDown_1,tmpData.upDown_2);
        }
    }

    //金币回收
    void goldRecycling(int isAll,GNode _node ,float bG,float GX_Off,int GX,Vector2 fall_end,int isUpDown ,int upDown_1 ,int upDown_2){
        // A missing node is skipped without sending player_gold_changed.
        if(_node==null){
            util.logDebug("金币回收，金币已丢失了");
            return ;
        }
        GMotionStreak streak = new GMotionStreak("main/img/BulletStreak", 0.35f , 5 , 30 );
        streak.setPivotXY(0.5f, 0.5f,true);

        streak.setXY(_node.getWidth()*0.5f,_node.getHeight()*0.5f);
        streak.setRotation(180);

        _node.addChild(streak);
        // Z-order -1 draws the streak behind the coin sprite.
        streak.setZorder(-1);
        streak.updateWorldTransform();


        // Single collection uses GX_Off + 0.1 s; control x points lie 70% and 20% of the way from
        // GX to the landing only when the landing is right of GX, otherwise both points are at GX.
        _node.runAction(tw.Sequence(
                tw.Delay(isAll == 1 ? bG*1:0),
                tw.Delay(0.3f),
                tw.BezierTo(isAll==1?0.3f : GX_Off*1+0.1f
                        , new Vector2( GX < fall_end.x ? GX+(fall_end.x-GX)*0.7f:GX,isUpDown==1?fall_end.y - upDown_1 : fall_end.y + upDown_1 )
                        , new Vector2( GX < fall_end.x ? GX+(fall_end.x-GX)*0.2f:GX,isUpDown==1?fall_end.y - upDown_2 : fall_end.y + upDown_2)
                        , m_goldWorldPo )
                ,tw.Callback((v)->{//这时再进行刷新金币数量

                    // The gold display refreshes only when a coin arrives, once per coin.
                    m_player.m_eventDispatcher.dispatch(GameEvent.player_gold_changed);
                })
                ,tw.RemoveSelf()
        ));

    }


    private MainStage m_mainStage ;
    private Player m_player ;//玩家数据
    private JsonMeta m_metadata;
    private ParkLayer m_parkLayer ; //停车场
    private FightingLayer m_fightingLayer ; //战斗场景
    private Vector2 m_goldWorldPo;
    private Vector2 m_worldPos;
    private GNode m_disbox ;
    //边框
    private float m_left_w ;
    private float m_right_w ;
    private Vector2 m_leftPos;
    private Vector2 m_rightPos;
    private Vector2 m_monsterWorldPos;//怪物死亡的世界坐标

    private int[] m_chip;

    @Override
    protected void onDispose() {
        // Removes every listener registered with this node as owner, including the one from
        // initChip.
        m_player.m_eventDispatcher.removeListener(this);
    }
}
