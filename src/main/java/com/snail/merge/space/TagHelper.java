/*
 * Routes game UI events into ad SDK calls and analytics logging. A rewarded video request goes
 * through showVideo, which records the pending point id and starts a short lock timer; the SDK's
 * completion callback onVideoFinish then passes the result to the player. Interstitial "card" ads
 * come in open/close pairs. The open hook preloads when the placement is enabled and the shared
 * cooldown has passed. The close hook either shows a cached ad and parks the caller's continuation
 * until onCardAdFinish, or runs the continuation at once. All of this state sits in single fields,
 * so one card ad and one video point are tracked at a time.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;
import com.calrivio.util;

public class TagHelper{
    /**
     * Set when a video is requested and cleared by the first onVideoFinish, so any later or
     * unrequested finish callbacks are ignored.
     */
    private boolean m_isVideoValid;
    /**
     * Point id of the latest video request, -1 before any request; it is not reset after
     * finishing, so show and click callbacks keep reporting the last point.
     */
    private int m_videoPointId=-1;
    ValueConfig m_config;
    GameSdkInterface m_sdk;
    MainStage m_mainsStage;
    public LogEventHelper m_logEventHelper;


    public TagHelper(MainStage mainStage){
        // Fills the static ordinal lookup table; each construction overwrites it with the same
        // values.
        VideoPointTypeList=VideoPointType.values();
        m_mainsStage= mainStage;
        m_config=m_mainsStage.m_valueConfig;
        m_sdk=m_mainsStage.m_sdk;
        m_logEventHelper=new LogEventHelper(m_mainsStage);
    }


    public void enterMainScene(){
        if(m_config.nofbvideo.isEnabled()){
            m_sdk.loadVideoAd(m_config.nofbvideo.position_id);
        }
        m_logEventHelper. tagEnterMainScene();
        // An enterGameCount of exactly 1 marks the first entry, and only that entry logs the
        // level-up base event.
        if(m_mainsStage.m_player.m_gameData.enterGameCount==1){
            m_logEventHelper.logLevelUpBaseEvent(true);
        }
    }

    private void checkBanner(){
        // checkLoadAB runs on the banner config before the already-shown and GDPR checks; the
        // banner is shown only when both pass and the config is enabled.
        m_config.banner.checkLoadAB(m_sdk);
        if(m_sdk.isAlreadyShowBanner(m_config.banner.position_id)){
            return;
        }
        if(!m_sdk.isAllowGDPR()){
            return;
        }
        showBanner();
    }

    private void showBanner(){
        if(m_config.banner.isEnabled()){
            m_sdk.showBanner(m_config.banner.position_id);
        }
    }

    /**
     * Only preloads; pointId is used just for the debug log.
     */
    public void loadVideo(ValueConfig.BaseAdConfig config, int pointId){
        config.checkLoadAB(m_sdk);
        if(config.isEnabled()){
            util.logDebug("TagHelper", "loadVideo..."+pointId,config.position_id);
            m_sdk.loadVideoAd(config.position_id);
        }
    }

    public void showVideo(ValueConfig.BaseAdConfig config,int pointId){
        util.logDebug("TagHelper","showVideo...","pointID="+pointId,"positinID="+config.position_id,config.isEnabled());
        m_logEventHelper.clickVideoBtn(pointId);
        // While the "LockVideoPointId" timer exists, repeat taps return before any state changes,
        // though the click has already been logged above.
        if(m_mainsStage.m_player.m_timer.hasTimer("LockVideoPointId")){
            return;
        }
        // Recorded here so that onVideoFinish knows a request is pending and which point should
        // receive the result.
        m_isVideoValid=true;
        m_videoPointId=pointId;
        // The lock lasts 2 timer units unless onVideoFinish removes it earlier.
        m_mainsStage.m_player.m_timer.setTimer(2, null, "LockVideoPointId");
        config.checkLoadAB(m_sdk);
        if(config.isEnabled()){
            m_sdk.loadVideoAd(m_config.nofbvideo.position_id);
            m_sdk.showVideoAd(config.position_id,pointId);
        }
    }

    public void clickMainSpeedBtn(){
        util.logDebug("TagHelper","主界面点击速度弹窗入口按钮...");
        int pointId= VideoPointType.SpeedBuffVideo.ordinal();
        // Preloads only once the point's play count has reached the configured threshold; for
        // example, a threshold of 3 with 2 plays skips loading.
        if(m_mainsStage.m_player.m_adDataManager.getAdPlayCount(pointId) >=m_config.speedBuff.getWatchedTime()){
            loadVideo(m_config.speedBuff,pointId);
        }
    }

    public void clickSpeedVideoBtn(){
        util.logDebug("TagHelper","速度界面点击视频按钮....");
        int pointId= VideoPointType.SpeedBuffVideo.ordinal();
        showVideo(m_config.speedBuff,pointId);
    }

    public void clickFreePlaneVideoBtn(){
        util.logDebug("TagHelper","商店界面点击免费飞机视频按钮....");
        int pointId= VideoPointType.FreePlaneVideo.ordinal();
        showVideo(m_config.freePlane,pointId);
    }

    public void clickFreeLimitVideoBtn(){
        util.logDebug("TagHelper","免费上阵数界面点击视频按钮....");
        int pointId= VideoPointType.FreeLimitVideo.ordinal();
        showVideo(m_config.freeLimit,pointId);
    }

    public void clickFreeParkVideoBtn(){
        util.logDebug("TagHelper","主界面底部点击➕按钮....");
        int pointId= VideoPointType.FreeParkVideo.ordinal();
        showVideo(m_config.freePark,pointId);
    }

    public void clickFreeGoldVideoBtn(){
        util.logDebug("TagHelper","金币不足界面点击视频按钮....");
        int pointId= VideoPointType.FreeGoldVideo.ordinal();
        showVideo(m_config.freeGold,pointId);
    }

    public void clickFreeUpgradePlaneVideoBtn(){
        util.logDebug("TagHelper","免费升级飞机界面点击视频按钮....");
        int pointId= VideoPointType.FreeUpgradePlaneVideo.ordinal();
        showVideo(m_config.freeUpgradePlane,pointId);
    }

    public void clickDoubleLevelRewardVideoBtn(){
        util.logDebug("TagHelper","升级界面点击双倍升级奖励视频按钮....");
        int pointId= VideoPointType.DoubleLevelUpRewardVideo.ordinal();
        showVideo(m_config.doubleLevelReward,pointId);
    }

    /**插屏广告*/
    public void onOpenPlaneUnlockDialog(){
        if(m_config.unlockNewPlane.isEnabled()&&alllowShowCardAd()){
            m_sdk.loadCardAd(m_config.unlockNewPlane.position_id);
        }
    }
    private Runnable m_planeUnlockCarListener;
   /**
    * A null continuation is allowed. Otherwise it runs at once when the ad is disabled, is in
    * cooldown, or has no cache; when a cached ad is shown, it is stored and run from
    * onCardAdFinish instead.
    */
   public void onClosePlaneUnlockDialog(Runnable planeUnlockCarListener){
       if(m_config.unlockNewPlane.isEnabled()&&alllowShowCardAd()){
           if(m_sdk.hasCardAdCache(m_config.unlockNewPlane.position_id)){
               m_planeUnlockCarListener=planeUnlockCarListener;
               showCardAd(m_config.unlockNewPlane);
           }else if(planeUnlockCarListener!=null){
               planeUnlockCarListener.run();
           }
       }else if(planeUnlockCarListener!=null){
           planeUnlockCarListener.run();
       }
   }

    public void onOpenPlayerLevelUpDialog(){
        if(m_config.levelUp.isEnabled() && alllowShowCardAd()){
            m_sdk.loadCardAd(m_config.levelUp.position_id);
        }
    }

    private Runnable m_levelUpCarListener;
    public void onCloseLevelUpDialog(Runnable levelUpCarListener){
        if(m_config.levelUp.isEnabled() && alllowShowCardAd()){
            if(m_sdk.hasCardAdCache(m_config.levelUp.position_id)){
                m_levelUpCarListener=levelUpCarListener;
                showCardAd(m_config.levelUp);
            }else if(levelUpCarListener!=null){
                levelUpCarListener.run();
            }
        }else if(levelUpCarListener!=null){
            levelUpCarListener.run();
        }
    }

    public void onOpenShopDialog(){
        if(m_config.backMainScene.isEnabled()&& alllowShowCardAd()){
            m_sdk.loadCardAd(m_config.backMainScene.position_id);
        }
    }

    private Runnable m_backMainSceneListener;
    public void onBackToMainScenFromShop(Runnable backMainSceneListener){
        if(m_config.backMainScene.isEnabled()&& alllowShowCardAd()){
            if(m_sdk.hasCardAdCache(m_config.backMainScene.position_id)){
                m_backMainSceneListener=backMainSceneListener;
                showCardAd(m_config.backMainScene);
            }else if(backMainSceneListener!=null){
                backMainSceneListener.run();
            }
        }else if(backMainSceneListener!=null){
            backMainSceneListener.run();
        }
    }

    /**
     * Works in seconds. For example, with a split time of 60 and a last card shown at 1000, a now
     * of 1030 gives 30 < 60, which is false; a now of 1060 is true.
     */
    private boolean alllowShowCardAd(){
        long now=System.currentTimeMillis()/1000;
        long all= m_mainsStage.m_valueConfig.totalControl.getAllNativeSplitTime();
        long last=m_mainsStage.m_player.m_adDataManager.getCardShowTime();
        long time=now-last;
        if(time>=all){
            return true;
        }else {
            if(util.IsLog){
                util.logDebug("CardAd","公共间隔cd all split time:"+time+"<"+all);
            }
            return false;
        }
    }

    /**
     * Position id of the card ad currently showing, or -1 when none is showing.
     */
    private int m_showingCarAdPid=-1;
    public void showCardAd(ValueConfig.BaseAdConfig config) {
        if(util.IsLog){
            util.logDebug("CardAd","showingCarAd", config.position_id,config.adName);
        }
        // A request made while another card ad is showing is dropped, and no second SDK show call
        // is made.
        if(m_showingCarAdPid!=-1){
            return;
        }
        m_showingCarAdPid=config.position_id;
        m_sdk.showCardAd(config.position_id);
    }

    public void onCardAdFinish(String cardId){
        if(util.IsLog){
            util.logDebug("CardAd","onCardAdFinish", m_showingCarAdPid);
        }
        // Matches the finished position id to reset that placement's cooldown; if two configs
        // share an id, the first matching branch wins.
        if(m_showingCarAdPid==m_mainsStage.m_valueConfig.unlockNewPlane.position_id){
            m_mainsStage.m_player.m_adDataManager.resetAdsCd(VideoPointType.UnlockNewPlaneNative);
        }else if(m_showingCarAdPid==m_mainsStage.m_valueConfig.levelUp.position_id){
            m_mainsStage.m_player.m_adDataManager.resetAdsCd(VideoPointType.PlayerLevelUpNative);
        }else if(m_showingCarAdPid==m_mainsStage.m_valueConfig.backMainScene.position_id){
            m_mainsStage.m_player.m_adDataManager.resetAdsCd(VideoPointType.BackMainSceneNative);
        }
        // Cleared before the listeners run, so a listener may start another card ad.
        m_showingCarAdPid=-1;
        // All stored continuations run and are cleared, not only the one tied to the finished
        // placement.
        if(m_planeUnlockCarListener!=null){
            m_planeUnlockCarListener.run();
            m_planeUnlockCarListener=null;
        }
        if(m_levelUpCarListener!=null){
            m_levelUpCarListener.run();
            m_levelUpCarListener=null;
        }
        if(m_backMainSceneListener!=null){
            m_backMainSceneListener.run();
            m_backMainSceneListener=null;
        }
    }

    public void onCardAdShow(){
        m_mainsStage.m_player.m_adDataManager.openCardAd();
    }

    public void  onVideoFinish(int pointId, String finishType){
        if(!m_isVideoValid){
            return;
        }
        m_isVideoValid=false;
        // Uses the point id stored by showVideo, not the pointId argument.
        int pid=m_videoPointId;
        // Removing the lock lets the next tap through at once instead of waiting for the timer.
        m_mainsStage.m_player.m_timer.removeTimerByKey("LockVideoPointId");
        // "load_failed" only shows a tip and never reaches the player. "finish" counts as success.
        // Any other value, such as "close", reports a failure to the player.
        if(finishType.equals("load_failed")){
            m_mainsStage.getScene().showTips(m_mainsStage.m_player.m_jsonMeta.m_constantConfig.tipsInfo.videoLoadFailed);
        }else{
            boolean success=finishType.equals("finish");
            if(success){//视频观看次数
                m_mainsStage.m_player.m_adDataManager.addTotalVideoFinishCount(1);
                m_logEventHelper.onVideoFinish( pid) ;
            }
            m_mainsStage.m_player.onVideoFinish(pid, success);
        }
    }

    /**
     * The position and platform are ignored; the event is logged against the last requested point.
     */
    public void onVideoAdShow(int position,int platform) {
        m_logEventHelper.onVideoAdShow( m_videoPointId);
    }

    public void onVideoAdClick (int position,int platform){
        m_logEventHelper.onVideoAdClick(m_videoPointId);
    }

    public void onPurchaseSuccess(String product_id){
        m_mainsStage.m_player.onPurchaseSuccess(product_id);
    }

    public void onPurchaseQueryFinish(Array<GameHelperInterface.PurchaseState> listPurchaseState) {

    }

    /**
     * Ordinals serve as point ids throughout, so reordering or inserting constants changes the ids
     * passed to the SDK, logs and ad data.
     */
    public static enum VideoPointType {
        SpeedBuffVideo,
        FreePlaneVideo,
        FreeLimitVideo,
        FreeParkVideo,
        FreeUpgradePlaneVideo,
        FreeGoldVideo,
        DoubleLevelUpRewardVideo,
        UnlockNewPlaneNative,
        PlayerLevelUpNative,
        BackMainSceneNative,
    }

    /**
     * Null until the first TagHelper is constructed.
     */
    public static VideoPointType[] VideoPointTypeList;
}
