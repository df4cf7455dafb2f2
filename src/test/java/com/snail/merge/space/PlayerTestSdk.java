/*
 * Stands in for the game SDK in model tests: every option reads as its default, ads never load,
 * show or cache, purchases and logging do nothing, and no A/B data is returned. The helper handed
 * to setHelper is only kept so that getHelper can give it back. The methods share no other state,
 * so they can be called in any order and any number of times.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * The SDK as the model tests need it: no options, no ads, no purchases; calls are ignored.
 */
class PlayerTestSdk implements GameSdkInterface {
    /**
     * Null until setHelper is called; it holds whichever helper was set last.
     */
    private GameHelperInterface m_helper;

    @Override public String getVersionName() { return "test"; }
    @Override public long getAppFirstInstallTime() { return 0; }
    /**
     * Returns defValue for every key, so code reading options takes its default path.
     */
    @Override public boolean hasOption(String key, boolean defValue) { return defValue; }
    @Override public void logEvent(String value) { }
    @Override public void logEvent(String key, int value) { }
    @Override public void logEvent(String key, int value1, int value2) { }
    @Override public void logMemoryUsage() { }
    @Override public void setHelper(GameHelperInterface helper) { m_helper = helper; }
    @Override public GameHelperInterface getHelper() { return m_helper; }
    /**
     * Always true, so code that checks GDPR consent runs as if consent were given.
     */
    @Override public boolean isAllowGDPR() { return true; }
    @Override public void syncSdkStates() { }
    /**
     * A new empty map on each call, so a caller's changes to it never reach the next caller.
     */
    @Override public ObjectMap<String, Object> getSdkStates() { return new ObjectMap<String, Object>(); }
    /**
     * Null for every key, so no A/B data is ever available.
     */
    @Override public String getABJsonData(int key) { return null; }
    @Override public void logLevelUpBaseEvent(int f0, int f1, int f2, int f3, int f4, int f5, int f6, int f7,
            int f8, int f9, int f10, int f11, int f12) { }
    @Override public void openFeedback() { }
    @Override public void openStoreLink() { }
    @Override public void showLeaderboard() { }
    @Override public void loadCardAd(int pos) { }
    @Override public void showCardAd(int pos) { }
    @Override public boolean hasCardAdCache(int pos) { return false; }
    @Override public void showBanner(int pos) { }
    @Override public void setBannerVisible(boolean visible) { }
    @Override public boolean isAlreadyShowBanner(int pos) { return false; }
    @Override public void removeBanner(int id) { }
    /**
     * False here and in showVideoAd: no video ad ever loads or plays.
     */
    @Override public boolean loadVideoAd(int videoAdKey) { return false; }
    @Override public boolean showVideoAd(int videoAdKey, int canShowVideoType) { return false; }
    @Override public void showPrivacyCenter() { }
    /**
     * Answers the listener at once on the caller's thread, always with false, so code waiting on
     * the cache check never waits.
     */
    @Override public void checkVideoAdCache(int adKey, CacheListener listener) { listener.run(false); }
    @Override public void recharge(String payload, String productId) { }
    @Override public void queryPurchases() { }
}
