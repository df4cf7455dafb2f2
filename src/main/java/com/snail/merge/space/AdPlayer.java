package com.snail.merge.space;

import com.badlogic.gdx.utils.Array;

/**
 * Platform-side ad display. positionId picks the configured ad position, and pointId says where in
 * the game it was triggered.
 */
public interface AdPlayer {
    void hide();

    void hideAt(int positionId, int pointId);

    void hideByTag(String tag);

    void load();

    void setAdInfos(Array<AdInfo> adInfos);

    void setTag(String tag);

    void show(int positionId);

    void showAt(int positionId, int pointId);

    void showWithTag(int positionId, String tag);

    class AdInfo {
        public String name;
    }
}
