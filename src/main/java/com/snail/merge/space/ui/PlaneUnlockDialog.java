/*
 * Dialog announcing a newly unlocked plane. It fills six preset item slots from the plane config
 * and the shop's upgrade list, then keeps only the fifth slot visible. It adds a starry particle
 * background stretched to the stage. After 0.4 s it marks the plane-unlock guide step. Closing
 * goes through the tag helper and is blocked while that guide step is unfinished at level 2 or
 * below. On exit it sends the unlock-guide event.
 */
package com.snail.merge.space.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.calrivio.GButton;
import com.calrivio.GDialog;
import com.calrivio.GNode;
import com.calrivio.GParticle;
import com.calrivio.GProgressBar;
import com.calrivio.GSprite;
import com.calrivio.Timer;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.MainStage;
import com.snail.merge.space.Player;

//新飞机
public class PlaneUnlockDialog extends GDialog {

    public PlaneUnlockDialog() {
        initWithFuiUrl("main/GamePlaneSynthesisTips");
        MainStage stage = (MainStage) m_stage;
        m_player = stage.m_player;
        m_jsonMeta = (JsonMeta) stage.m_metadata;//json组件
        // Without scheduled updates, update would not run and the delayed setPlaneUnlock timer
        // would never fire.
        scheduleUpdate();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Registers under a fixed name in the parent's lookup map; onExit removes that entry.
        parent.m_objs.put("PlaneUnlockDialog",this );
    }
    @Override
    protected void onExit() {
        super.onExit();
        parent.m_objs.remove("PlaneUnlockDialog");
        m_player.m_eventDispatcher.dispatch(GameEvent.guide_ad_unlockNewPlane);
        m_player.m_eventDispatcher.removeListener(this);
    }

    @Override
    protected void onShow() {
        // initPage must run before initPlaneItems, which reads the slot list it fills.
        initPage();
        initPlaneItems();
        ((MainStage)m_stage).m_tagHelper.onOpenPlaneUnlockDialog();
        initSkyParticle();
        UpdateBackgroundUI();
        m_timer.setTimer(0.4f, ()->{
            m_player.m_guideManger.setPlaneUnlock();
        });

    }
    private GProgressBar m_Crichance;
    private GProgressBar m_AttackSpeed;
    private GProgressBar m_Damage;

    private JsonMeta m_jsonMeta;
    private JsonMeta.ShopMeta m_planeMeta;
    private IntMap<JsonMeta.PlaneMeta> m_planeConfig;
    private Player m_player;
    private Array<PlaneUnlockItem> m_planeItemList; //获得解锁新飞机

    //初始化全部
    void initPage(){
        // Slots are named m_unlockItem_1 to m_unlockItem_6, and each must be a PlaneUnlockItem.
        m_planeItemList = new Array<>();
        for(int i = 1 ; i<=6 ;i++){
            PlaneUnlockItem item = getChild("m_unlockItem_"+i);
            m_planeItemList.add(item);
        }
    }
    private void initPlaneItems()//初始化解锁itemList
    {
        m_planeConfig = m_jsonMeta.m_planeConfig;//飞机配置表

        int listSize = m_player.m_shopManager.getupdatePlaneItems().size;//有数量的一个列表
        // Slot i shows plane i − bindex; with 6 slots and 3 listed planes, slots 4–6 show planes
        // 1–3 and slots 1–3 are hidden.
        int bindex=m_planeItemList.size-listSize;//要在哪个是显示
        for(int i = m_planeItemList.size ; i>0  ;i--){
            PlaneUnlockItem item = m_planeItemList.get(i-1);
            int planeId = i-bindex;
            if(planeId>0){
                //如果当前idMax 飞机长度 就等于飞机
                if( m_player.m_gameData.maxUnlockPlaneId == m_planeConfig.size){
                    if(m_planeItemList.size == i ){
                        item.hide();
                    }else{
                        item.init(planeId+1, m_planeConfig.get(planeId+1));
                    }
                }else{
                    util.logDebug("i-chaz",planeId,i,bindex);
                    item.init( planeId, m_planeConfig.get( planeId ));
                }
            }else{
                item.hide();
            }
        }
        // Regardless of the filling above, only slot 5 stays visible afterwards.
        hideItemsExceptFifth();
    }

    void hideItemsExceptFifth(){
        for(int _i = m_planeItemList.size ; _i>0  ;_i--){
            PlaneUnlockItem item = m_planeItemList.get(_i-1);
            if(_i!=5){
                item.hide();
            }
        }
    }
    /**
     * Linear search by plane id; returns null when no slot holds that id.
     */
    PlaneUnlockItem getIsItem(int i){
        for(int ii = 0 ; ii<m_planeItemList.size ;ii++){
            PlaneUnlockItem item = m_planeItemList.get( ii );
            if(i == item.m_planeID){
                return item;
            }
        }
        return null;
    }

    void UpdateBackgroundUI(){
        GSprite bc = (GSprite) m_objs.get("m_background");
        bc.setSize(m_stage.getWidth(),m_stage.getHeight());
    }
    private Timer m_timer = new Timer();
    @Override
    protected void initTouchEvents() {
        GButton closeBtn = (GButton)m_objs.get("m_TipsClose");
        closeBtn.addClickListener((e)->{
            ((MainStage)m_stage).m_tagHelper.onClosePlaneUnlockDialog(()->{
                //如果引导还是需要进行
                if(!m_player.m_guideManger.getPlaneUnlock()  && m_player.getLevel()<=2 ){
                    // Only logs, so the dialog stays open until the guide step is recorded.
                    util.logDebug(" 飞机解锁关闭 > 需要完成引导 ");
                }else{
                    close();
                }
            });
        });
    }

    private void initSkyParticle() {
        GNode starrySky = m_objs.get("m_StarrySky");
        GParticle particle = new GParticle("res/particles/StarrySky.plist");
        starrySky.addChild(particle);
        // The particle is centred horizontally at 40% of the stage height.
        particle.setXY(m_stage.getWidth()*0.5f, m_stage.getHeight()*0.4f);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Drives m_timer, which has no other source of time.
        m_timer.update(delta);

    }
}
