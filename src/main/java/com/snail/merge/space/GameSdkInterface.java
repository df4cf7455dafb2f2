/*
 * Declares the platform services the game calls through one interface: app version and install
 * time, option flags, analytics events, consent and privacy screens, card, banner and video ads,
 * store, feedback and leaderboard links, purchases, and synchronised SDK states. Ad methods take
 * an integer position or key to pick the placement.
 */
package com.snail.merge.space;

import com.badlogic.gdx.utils.ObjectMap;

public interface GameSdkInterface {

    String getVersionName();

    long getAppFirstInstallTime();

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

    void logLevelUpBaseEvent(int g_level, int g_game_time, int g_levelup_time, int g_ad_rewards_all, int g_merge_all, int g_maxlv, int g_ad_rewards_1, int g_ad_rewards_2, int g_ad_rewards_3, int g_ad_rewards_4, int g_ad_rewards_5, int g_ad_rewards_6, int g_ad_rewards_7);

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

    /**
     * The cache result comes back through CacheListener as a single boolean, not as a return
     * value.
     */
    void checkVideoAdCache(int adKey, CacheListener listener);

    void recharge(String payload, String productId);

    void queryPurchases();

    public interface CacheListener {
        void run(boolean data);
    }
}
