/*
 * Tracks a player's progress through a tutorial made of numbered segments, keeping the saved state
 * (step, linkId, finishIds, flags) in the player's GuideData and the active step's config in
 * m_guideMeta. A guide id holds its segment in the thousands, so 3005 belongs to segment 3, and a
 * saved step of 0 marks the segment finished. load() must run before any method that reads m_data,
 * m_gameData or m_jsonMeta, because the constructor only stores the player. The allow* queries
 * gate game actions by the active step's tag, by the monster manager's state or by finished
 * segments, while the two allowShow* checks gate offers by counters and cooldowns.
 */
package com.snail.merge.space.game;

import com.badlogic.gdx.utils.Array;
import com.calrivio.util;
import com.snail.merge.space.GameEvent;
import com.snail.merge.space.GuideTagType;
import com.snail.merge.space.JsonMeta;
import com.snail.merge.space.Player;
import com.snail.merge.space.data.ParkingData;

public class GuideManager {
    private JsonMeta m_jsonMeta;
    private Player m_player;
    private Player.GuideData m_data; /* 各种引导数据 */
    private Player.GuideData m_guideData; /* 各种引导数据 */
    private Player.GameData m_gameData; /* 关卡数据 */
    private Array<GuideListener> m_listeners;
    private boolean m_isGuideShow;
    /**
     * Null when no step has been shown or the id has no config entry; most allow* checks treat
     * null as "no active step".
     */
    private JsonMeta.GuideStepMeta m_guideMeta; // 当前引导
    private int m_curGuideId; // 当前引导Id
    private JsonMeta.StageMeta m_stageConfig;
    private int m_level;
    
    /**
     * 引导Listener
     */
    public interface GuideListener {
    }
    
    public GuideManager(Player player) {
        m_player = player;
        m_listeners = new Array<>();
    }
    
    /**
     * A saved step of -1 means the guide has not started (isInitGuide returns false); when
     * getCheastPlaneId() is above 1, a step of -1 is moved to 0.
     */
    public void load() {
        m_jsonMeta = m_player.m_jsonMeta;
        m_data = m_player.m_gameData.guideData;
        m_gameData = m_player.m_gameData;
        if(m_player.m_planeManager.getCheastPlaneId() > 1) {
            if(m_data.step ==-1){
                m_data.step=0;
            }
        }
        // Arms GuideShow so that its first call after loading dispatches guide_Show_end once.
        m_isGuideShow=true;
    }
    
    public void setChipEnd(boolean isChipEnd){
        m_data.isChipEnd=isChipEnd;
    }
    public boolean getChipEnd(){
        return m_data.isChipEnd;
    }
    
    public boolean isStep(){
        return false;
    }
    /**
     * Sets the active step without touching saved data; unlike setCurStepId it neither changes
     * m_data nor saves.
     */
    public void GuideShow(int guideId){
        m_curGuideId = guideId;
        m_guideMeta = m_player.m_jsonMeta.m_guideConfig.get(guideId);
        if( m_isGuideShow) {
            m_player.m_eventDispatcher.dispatch(GameEvent.guide_Show_end);
            m_isGuideShow=false;
        }
        util.logDebug("guideId",guideId);
    }
    /**
     * Example: guideId 3005 whose meta has saveTag 0 stores step 0, sets linkId to 3 and adds 3 to
     * finishIds; a guideId equal to the saved step changes nothing but is still saved.
     */
    public void setCurStepId(int guideId) {
        m_curGuideId = guideId;
        m_guideMeta = m_player.m_jsonMeta.m_guideConfig.get(guideId);
        if(m_data.step!=guideId){
            if(m_guideMeta!=null){
                m_data.step = m_guideMeta.saveTag;
            }
            else {
                // With no config entry the step is saved as 0, which also marks the current linkId
                // finished below.
                m_data.step = 0;
            }
            // Integer division keeps only the segment; for guideId 0 linkId keeps its old value,
            // so that segment is the one marked finished.
            if(guideId!=0)
                m_data.linkId=guideId/1000;
            if(m_data.step==0){
                util. logDebug("严格等于0");
                if(!m_data.finishIds.contains(m_data.linkId)){
                    m_data.finishIds.add(m_data.linkId);
                }
            }

        }
        // Runs on every call, even when the saved step was unchanged.
        m_player.m_isDirty = true;
        m_player.save();
    }
    public void setPlaneUnlock(){
        m_data.isPlaneUnlock=true;
    }
    public boolean getPlaneUnlock(){
        return m_data.isPlaneUnlock;
    }
    
    public void setFinisIds(int linkid){
        if(!m_data.finishIds.contains(linkid)){
            m_data.finishIds.add(linkid);
        }
    }
    
    //一键跳过
    public void jumpGuide(){
        setFinisIds(1);
        setFinisIds(2);
        setFinisIds(3);
        setFinisIds(4);
        m_data.isChipEnd=true;
        m_data.linkId=4;
        m_data.speed = true;
        m_data.isPlaneUnlock=true;

        m_player.m_isDirty = true;
    }
    
    /**
     * False only while the saved step is -1, the "not started" value.
     */
    public Boolean isInitGuide() {
        if(m_data.step== -1) {
            return  false;
        }
        return true;
    }
    public int getCurGuideId() {
        return m_curGuideId;
    }
    
    public int getGuideId() {
        return m_data.step;
    }
    public int getGuideLinkId(){
        return m_data.linkId;
    }
    public GuideTagType getCurGuideTagType() {
        if(m_guideMeta!=null) {
            return  m_guideMeta.tag;
        }
        return null;
    }
    
    /**
     * Adding planes is blocked only while the active step's tag is AddPlane.
     */
    public boolean allowAddPlane() {
        if(m_guideMeta!=null)
            return m_guideMeta.tag != GuideTagType.AddPlane;
        else 
            return true;
    }
    public boolean allowDragePlaneFightingEnd() {
        if(m_guideMeta!=null)
            return m_guideMeta.tag == GuideTagType.DragPlaneFighting||m_guideMeta.tag == GuideTagType.DragPlane;
            else
                return false;
    }
    public boolean allowGoldRecyclingEnd() {
        if(m_guideMeta!=null)
            return m_guideMeta.tag == GuideTagType.DragPlaneFighting;
            else
                return false;
    }
    public boolean allowOneKeyBtn(){
        if(m_guideMeta!=null)
            return m_guideMeta.tag == GuideTagType.DragPlaneFighting;
            else
                return false;
    }
    public boolean allowCallMosnter() {
        if( m_guideMeta != null) {
            GuideTagType t = m_guideMeta.tag;
            util.logDebug("tag",t);
            return t == GuideTagType.CallNpc;
        } else {
            // Example: with no active step, a saved step of -1 or 1003 allows the call, while 0 or
            // 2001 does not.
            return m_guideMeta==null && m_data.step<=1006&&m_data.step!=0;
        }
    }
    
    public boolean isMonsterCallBlocked(){
        // Not blocked while segment 3 runs after 1 and 2 are done, nor once 1, 2 and 3 are all
        // done.
        if((hadFinishLinkId(1)&&hadFinishLinkId(2))&&getCurrentStep()==3){
            return false;
        }
        if(hadFinishLinkId(1)&&hadFinishLinkId(2)&&hadFinishLinkId(3)){
            return false;
        }else{
            return true;
        }
    }
    public boolean allOneFightingEnd(){
        GuideTagType m_guideType=m_player.m_monsterManger.m_guideType;
        return    m_guideType==GuideTagType.OneMonsters;
    }
    public boolean allowOneKyBtn(){
        GuideTagType m_guideType=m_player.m_monsterManger.m_guideType;
        int  count=m_player.m_monsterManger.m_monsterCount;
        return  m_guideType==GuideTagType.FiveMonsters&&count<=0;
    }
    public boolean allowOneMonsters(){
        GuideTagType m_guideType=m_player.m_monsterManger.m_guideType;
        return  m_guideType==GuideTagType.OneMonsters;
    }
    /**
     * With no active step, allowed once the guide has started, meaning the step is anything but
     * -1.
     */
    public boolean allowGoldChipStart(){
        if(m_guideMeta!=null)
            return m_guideMeta.tag == GuideTagType.PlayGoldChip;
        else if(!isInitGuide())
            return  false;
        else return  true;
    }
    public boolean allowMonsterChipEnd(){
        if(m_guideMeta!=null)
            return m_guideMeta.tag == GuideTagType.GoldChipStart||m_guideMeta.tag==GuideTagType.PlayGoldChip;
        else return  false;
    }
    
    /**
     * 返回当前步骤CurrentStep
     * @return
     */
    public int getCurrentStep(){
        // Integer division: 3005 gives 3, and both 0 and -1 give 0, which falls outside segments 1
        // to 4.
        return   m_data.step/1000;
    }
    
    /**
     * 保存的步骤或当前引导Id处于第1~4段引导时返回true
     */
    public boolean isCurrentStep(){
        for(int i=1;i<=4;i++) {
            if (getCurrentStep()==i){
                return  true;
            }
        }
        // Checked second so that a step shown through GuideShow, which is not saved, still counts.
        for(int i=1;i<=4;i++) {
            if (m_curGuideId/1000==i){
                return  true;
            }
        }
        return  false;
    }
    
    /**
     * 处于第1~4段引导中，或引导1、3未完成时返回true
     * @return
     */
    public boolean isRecallPlane(){
        if(isCurrentStep()||(!hadFinishLinkId(1) || !hadFinishLinkId(3))){
            return  true;
        } else {
            return  false;
        }
    }
    public boolean hadFinishLinkId(int linkid){
        return m_data.finishIds.contains(linkid);
    }
    
    /**
     * Matching is by identity, so the same listener is never added twice.
     */
    public void addListener(GuideListener listener) {
        for (GuideListener l : m_listeners) {
            if (l == listener) {
                return; // already in list !
            }
        }
        m_listeners.add(listener);
    }
    
    /**
     * Removes only the first identical entry; an absent listener is ignored.
     */
    public void removeListener(GuideListener listener) {
        for (int i = 0; i < m_listeners.size; i++) {
            if (m_listeners.get(i) == listener) {
                m_listeners.removeIndex(i);
                break;
            }
        }
    }

    //是否允许引导增加飞机
    public boolean allowShowLimitGuide(){
        // All five checks must pass: a total count below 7, the required base reached, a full
        // limit, and both the free-limit and shared cooldowns expired.
        int limit = m_player.m_gameData.totalLimitCount;
        if(limit >= 7){//超过总限制
            return false;
        }
        if(m_gameData.maxUnlockPlaneId < m_player.m_mainStage.m_valueConfig.freeLimit.getGuide_plane_number()){//未到达指定基地
            return false;
        }
        if(!m_player.m_parkingManager.isLimitFull()){
            return false;
        }
        if(m_player.m_gameData.guideData.freeLimitCd>0){
            return false;
        }
        if(m_player.m_gameData.guideData.publicCd>0){
            return false;
        }

        return true;
    }

    //是否运送增加停车位
    public boolean allowShowParkGuide(){
        int park = m_player.m_gameData.totalParkCount;
        if(park>= ParkingData.PARK_COUNT){//超过总限制
            return false;
        }
        // The offer appears only when every parking spot is taken.
        if(m_player.m_parkingManager.getEmptyParkCount() != 0) {//未全满
            return false;
        }

        if(m_gameData.maxUnlockPlaneId < m_player.m_mainStage.m_valueConfig.freePark.getGuide_plane_number()){//未到达指定基地
            return false;
        }

        if(m_player.m_gameData.guideData.freeParkCd>0){
            return false;
        }
        if(m_player.m_gameData.guideData.publicCd>0){
            return false;
        }
        return true;
    }

    /**
     * Dispatches both events at most once, after scanning levels 1 to getLevel(); each level with
     * an openfun entry tests the current level's openfun for any of the listed feature substrings,
     * and the method returns without dispatching if that string is null.
     */
    public void allowOpenfun(){
        m_level = m_player.m_gameData.level;

        boolean hasOpenfun = false;
        m_stageConfig = m_jsonMeta.m_stageConfig.get(m_level);
        for (int i = 1;i<=m_player.getLevel();i++){
            JsonMeta.StageMeta meta = m_jsonMeta.m_stageConfig.get(i);
            if (meta!=null){
                if (meta.openfun!=null){
                    String openfun = m_stageConfig.openfun;
                    if (openfun==null){
                        return;
                    }
                    if (openfun.contains("speed") || openfun.contains("recycle")
                            || openfun.contains("setting") || openfun.contains("shop")
                            || openfun.contains("parkingPlus")){
                        hasOpenfun = true;
                    }
                }
            }
        }
        if (hasOpenfun){
            m_player.m_eventDispatcher.dispatch(GameEvent.player_parkCount_changed);
            m_player.m_eventDispatcher.dispatch(GameEvent.guide_parkLayer_changed);
        }
    }
}
