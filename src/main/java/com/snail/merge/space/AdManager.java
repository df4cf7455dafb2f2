package com.snail.merge.space;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Ad backend used by AdHelper. positionId values come from ValueConfig ad configs, and AdHelper
 * ignores the result of loadVideoAd.
 */
public interface AdManager {
    AdPlayer getAdPlayer();

    void loadCardAd(int positionId);

    void setAdPlayer(AdPlayer adPlayer);

    void showAdByTag(String tag);

    void setAdCounter(String key, int count, int total);

    void setAdParams(String key, ObjectMap<String, Integer> params);

    void setStringParam(String key, String value);

    boolean showVideoAd(int positionId, int pointId);

    boolean checkFlag(String key, boolean defaultValue);

    void refresh();

    boolean loadVideoAd(int positionId);

    void clearAll();

    void showCardAd(int positionId);

    void pause();

    boolean hasCardAdCache(int positionId);

    String getLastTag();

    ObjectMap<String, Object> getParams();

    String getAdName(int positionId);
}
