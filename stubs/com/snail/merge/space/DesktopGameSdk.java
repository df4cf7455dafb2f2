// Stand-in for the platform SDK bridge (GameSdkInterface; GameSdkBridge on Android) on the desktop
// start: options from system properties (-Dtestmode=true, -DisLog=true), events logged, a video ad
// finishes at once with its reward, a card ad shows and closes, purchases stay unpaid, links logged.
package com.snail.merge.space;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;

public class DesktopGameSdk implements GameSdkInterface {
    private static final String TAG = "DesktopGameSdk";
    private GameHelperInterface m_helper;
    private final ObjectMap<String, Object> m_states = new ObjectMap<>();
    private final IntSet m_cardAds = new IntSet();
    private final long m_firstInstallTime = System.currentTimeMillis();

    public DesktopGameSdk() {
        syncSdkStates();
    }

    private void log(String text) {
        Gdx.app.log(TAG, text);
    }

    @Override public String getVersionName() { return "1.0-desktop"; }
    @Override public long getAppFirstInstallTime() { return m_firstInstallTime; }

    @Override
    public boolean hasOption(String key, boolean defValue) {
        String value = System.getProperty(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override public void logEvent(String value) { log("event " + value); }
    @Override public void logEvent(String key, int value) { log("event " + key + " " + value); }
    @Override public void logEvent(String key, int value1, int value2) { log("event " + key + " " + value1 + " " + value2); }
    @Override public void logMemoryUsage() { }
    @Override public void setHelper(GameHelperInterface helper) { m_helper = helper; }
    @Override public GameHelperInterface getHelper() { return m_helper; }
    @Override public boolean isAllowGDPR() { return true; }

    @Override
    public void syncSdkStates() {
        m_states.put("isNetworkOK", Boolean.TRUE);
        m_states.put("language", "en");
    }

    @Override public ObjectMap<String, Object> getSdkStates() { return m_states; }
    @Override public String getABJsonData(int key) { return null; }

    @Override
    public void logLevelUpBaseEvent(int g_level, int g_game_time, int g_levelup_time, int g_ad_rewards_all,
            int g_merge_all, int g_maxlv, int g_ad_rewards_1, int g_ad_rewards_2, int g_ad_rewards_3,
            int g_ad_rewards_4, int g_ad_rewards_5, int g_ad_rewards_6, int g_ad_rewards_7) {
        log("levelUp event level " + g_level);
    }

    @Override public void openFeedback() { log("open feedback"); }
    @Override public void openStoreLink() { log("open store link"); }
    @Override public void showLeaderboard() { log("show leaderboard"); }
    @Override public void showPrivacyCenter() { log("show privacy center"); }

    @Override
    public void loadCardAd(int pos) {
        m_cardAds.add(pos);
    }

    /** A loaded card ad shows and is closed at once. */
    @Override
    public void showCardAd(int pos) {
        log("card ad " + pos);
        m_cardAds.remove(pos);
        m_helper.onCardAdShow();
        m_helper.onCardAdFinish("close");
    }

    @Override public boolean hasCardAdCache(int pos) { return m_cardAds.contains(pos); }
    @Override public void showBanner(int pos) { }
    @Override public void setBannerVisible(boolean visible) { }
    @Override public boolean isAlreadyShowBanner(int pos) { return true; }
    @Override public void removeBanner(int id) { }
    @Override public boolean loadVideoAd(int videoAdKey) { return true; }

    /** The video is watched to the end at once: shown, then finished with its reward, on the render thread. */
    @Override
    public boolean showVideoAd(int videoAdKey, int canShowVideoType) {
        log("video ad " + videoAdKey + " point " + canShowVideoType);
        Gdx.app.postRunnable(() -> {
            m_helper.onVideoAdShow(canShowVideoType, 0);
            m_helper.onVideoAdFinish(canShowVideoType, "finish");
        });
        return true;
    }

    @Override public void checkVideoAdCache(int adKey, CacheListener listener) { listener.run(true); }

    /** The purchase is never paid. */
    @Override
    public void recharge(String payload, String productId) {
        log("purchase " + payload + " " + productId + " (not paid)");
    }

    @Override
    public void queryPurchases() {
        m_helper.onPurchaseQueryFinish(new Array<GameHelperInterface.PurchaseState>());
    }
}
