package com.snail.merge.space;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Platform SDK bridge used by the game for options, analytics, ads, banners, purchases and store
 * links.
 */
public interface GameSdkInterface {

    String getVersionName();

    long getAppFirstInstallTime();

    /**
     * defValue is the fallback for an unset key. GameScene reads "testmode" with false.
     */
    boolean hasOption(String key, boolean defValue);

    void logEvent(String value);

    void logEvent(String key, int value);

    void logEvent(String key, int value1, int value2);

    void logMemoryUsage();

    void setHelper(GameHelperInterface helper);

    GameHelperInterface getHelper();

    boolean isAllowGDPR();

    void syncSdkStates();

    ObjectMap<String, Object> getSdkStates();

    String getABJsonData(int key);

    void logLevelUpBaseEvent(int field0, int field1, int field2, int field3, int field4, int field5, int field6, int field7, int field8, int field9, int field10, int field11, int field12);

    void openFeedback();

    void openStoreLink();

    void showLeaderboard();

    void loadCardAd(int pos);

    void showCardAd(int pos);

    boolean hasCardAdCache(int pos);

    void showBanner(int pos);

    void setBannerVisible(boolean visible);

    boolean isAlreadyShowBanner(int pos);

    void removeBanner(int id);

    boolean loadVideoAd(int videoAdKey);

    boolean showVideoAd(int videoAdKey, int canShowVideoType);

    public void showPrivacyCenter();

    void checkVideoAdCache(int adKey, CacheListener buyCallback);

    void recharge(String payload, String productId);

    void queryPurchases();

    /**
     * Receives a single boolean from checkVideoAdCache once the cache check finishes.
     */
    public interface CacheListener {
        void run(boolean data);
    }
}
